/*
 * Implements both the public RecognitionResult and ScanResult over one list of codes, so one
 * object serves both kinds of listener; the engine gives it an empty list or a list of one code.
 */
package com.belritra.barcodepicker.internal;

import com.belritra.barcodepicker.RecognitionResult;
import com.belritra.recognition.Barcode;
import com.zenberix.scanditsdk.interfaces.ScanResult;

import java.util.List;

/**
 * The codes the engine recognised in a frame.
 */
public class InternalRecognitionResult implements RecognitionResult, ScanResult {

    /**
     * Stored as given, without a copy.
     */
    private final List<Barcode> barcodes;

    public InternalRecognitionResult(List<Barcode> barcodes) {
        this.barcodes = barcodes;
    }

    public List<Barcode> getBarcodes() {
        return barcodes;
    }
}
