package com.facebook.ads;

/** Stand-in for the Audience Network SDK type: the ad service can't be had here. */
public interface Ad {
}
