package com.zenberix.scanditsdk.interfaces;

/**
 * A recognition as the scanner's listeners receive it.
 */
public interface ScanResult {
}
