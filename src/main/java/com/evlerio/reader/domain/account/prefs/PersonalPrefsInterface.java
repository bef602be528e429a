/*
 * Declares the gender values that personal preferences use.
 */
package com.evlerio.reader.domain.account.prefs;

/**
 * Personal preference values.
 */
public interface PersonalPrefsInterface {
    /**
     * Stored by ordinal, so reordering these constants changes what saved values mean.
     */
    enum UserGender {
        UNKNOWN, MALE, FEMALE
    }
}
