/*
 * Callback for scanned codes, given as data and symbology name, and for typed codes.
 */
package com.zenberix.scanditsdk.interfaces;

/**
 * Receives each scanned code (its data and symbology name) and each typed-in code.
 */
public interface ScanListener {
    void onBarcodeScanned(String data, String symbology);

    void onManualEntry(String text);
}
