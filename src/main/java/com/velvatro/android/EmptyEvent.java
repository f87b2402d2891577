package com.velvatro.android;

/**
 * An event with no data.
 */
public class EmptyEvent {
}
