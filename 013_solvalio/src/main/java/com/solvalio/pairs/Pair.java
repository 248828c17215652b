/*
 * Bundles one ProcessTarget with one ImageProcessSettings; both are set in the constructor and,
 * having no setters, only read back afterwards.
 */
package com.solvalio.pairs;

import com.solvalio.imaging.ImageProcessSettings;
import com.solvalio.viewer.model.ProcessTarget;

public class Pair {
    private ProcessTarget first;
    private ImageProcessSettings second;

    /**
     * Stores both references as given without null checks, so either getter may return null.
     */
    public Pair(ProcessTarget first, ImageProcessSettings second){
        this.first = first;
        this.second = second;
    }

    public ProcessTarget getFirst() {
        return first;
    }

    public ImageProcessSettings getSecond() {
        return second;
    }

}
