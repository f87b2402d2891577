package com.zenberix.scanditsdk.interfaces;

/**
 * The scanner as the app sees it.
 */
public interface BelritraSDK {
}
