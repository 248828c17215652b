package com.solvalio.parser;

import com.solvalio.preflight.profile.ProfileInfo;

/**
 * An exception thrown when a profile requested by the caller could not be loaded
 */
public class ProfileLoadException extends Exception {

    private ProfileInfo profile;

    /**
     * The profile must not be null; its name becomes the exception message.
     */
    public ProfileLoadException(ProfileInfo profile) {
        super(profile.getName());
        this.profile = profile;
    }

    /**
     * @return the profile that could not be loaded
     */
    public ProfileInfo getProfile(){
        return profile;
    }

}
