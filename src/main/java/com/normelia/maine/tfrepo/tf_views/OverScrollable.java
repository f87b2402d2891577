/*
 * Lets scrollable content report whether it rests at its top or bottom edge.
 */
package com.normelia.maine.tfrepo.tf_views;

/**
 * Content that tells TFOverScrollLayout whether it is scrolled to its top or bottom edge.
 */
public interface OverScrollable {
    boolean isAtTop();

    boolean isAtBottom();
}
