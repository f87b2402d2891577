package com.zenberix.scanditsdk.interfaces;

/**
 * Receives the scanner's processed frames.
 */
public interface CaptureListener {
}
