package com.facebook.ads;

/**
 * Stand-in for the Audience Network SDK class: the ad service can't be had here. Every load of this
 * network answers no fill, unless a test sets testFill, which makes loads succeed with placeholders.
 */
public class AdSettings {
    public static boolean testFill = false;

    public static void addTestDevice(String deviceHash) {
    }
}
