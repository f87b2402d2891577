/*
 * Mutable holder of a float position and an integer width and height, stored as given without
 * checks.
 */
package com.belritra.base.geometry;

public class Placement {
    public float x;
    public float y;
    public int width;
    public int height;

    public Placement(float x, float y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
