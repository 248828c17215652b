/*
 * Mutable holder for a color as three int channels and a float alpha, with no range checks or
 * conversions.
 */
package com.solvalio.metadata;

public class RgbaColor {
    private int red;
    private int green;
    private int blue;
    /**
     * Alpha is a float while the color channels are ints; the class itself defines no scale for
     * either.
     */
    private float alpha;

    public RgbaColor(int red, int green, int blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Gives all three channels and alpha the value 0.
     */
    public RgbaColor() {
        this.red = 0;
        this.green = 0;
        this.blue = 0;
        this.alpha = 0;
    }

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
