/*
 * Lists the barcode types the scanner recognises, in a fixed order.
 */
package com.zenberix.scanditsdk;

/**
 * The code types the scanner knows; its ordinal is a barcode's symbology number.
 */
public enum Symbology {
    /**
     * Because the ordinal is the number, inserting or reordering constants renumbers them. QR is
     * currently 9.
     */
    EAN13, UPC12, EAN8, UPCE, CODE39, CODE93, CODE11, CODE128, ITF, QR, DATAMATRIX, PDF417,
    MSI_PLESSEY, GS1_DATABAR, GS1_DATABAR_EXPANDED, GS1_DATABAR_LIMITED, CODABAR, AZTEC, MAXICODE,
    TWO_DIGIT_ADD_ON, FIVE_DIGIT_ADD_ON
}
