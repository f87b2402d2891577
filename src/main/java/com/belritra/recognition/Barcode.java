/*
 * Immutable value for one decoded code: its text, its symbology and composite flag as plain ints,
 * and its corners as a Quadrilateral, all fixed at construction.
 */
package com.belritra.recognition;

/**
 * A decoded code: its data, symbology (a com.zenberix.scanditsdk.Symbology ordinal) and
 * composite flag (0: none), and where it lies in the frame.
 */
public class Barcode {
    private final String data;
    private final int symbology;
    private final int compositeFlag;
    private final Quadrilateral location;

    /**
     * Nothing is checked: null data or location, or any int, is stored as given.
     */
    public Barcode(String data, int symbology, int compositeFlag, Quadrilateral location) {
        this.data = data;
        this.symbology = symbology;
        this.compositeFlag = compositeFlag;
        this.location = location;
    }

    public String getData() {
        return data;
    }

    public int getSymbology() {
        return symbology;
    }

    public int getCompositeFlag() {
        return compositeFlag;
    }

    public Quadrilateral getLocation() {
        return location;
    }
}
