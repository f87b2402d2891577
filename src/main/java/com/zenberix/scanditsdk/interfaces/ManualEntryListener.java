/*
 * Callback for a code the user typed by hand.
 */
package com.zenberix.scanditsdk.interfaces;

/**
 * Receives a code typed in instead of scanned.
 */
public interface ManualEntryListener {
    void onManualEntry(String text);
}
