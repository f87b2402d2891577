/*
 * Chooses the scanner's expected code distance.
 */
package com.zenberix.scanditsdk;

/**
 * How far from the camera codes are expected.
 */
public enum WorkingRange {
    STANDARD, LONG
}
