/*
 * The three artist sex values, matched by their upper-case names.
 */
package com.ixderex.music.model;

/**
 * Artist sex; the names are compared with upper-case text, so they stay upper case.
 */
public enum Sex {
    MALE,
    FEMALE,
    GROUP
}
