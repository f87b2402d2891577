/*
 * Callback for one scanner recognition.
 */
package com.zenberix.scanditsdk.interfaces;

/**
 * Receives each recognition of the scanner.
 */
public interface BarcodeListener {
    void onScan(ScanResult result);
}
