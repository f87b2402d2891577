/*
 * A mutable focus request built by FocusEventFactory and passed to SbICamera.setFocus; its public
 * fields start at continuous focus with no area and no trigger, and the factory overwrites the
 * ones it needs. FocusArea is an immutable value whose equality compares all four floats.
 */
package com.belritra.base.camera;

/**
 * A focus request: mode, optional area (fractions of the frame) and whether to trigger a focus
 * run now.
 */
public class SbFocusEvent {

    public enum FocusMode {
        OFF, AUTO, MACRO, CONTINUOUS, INFINITY
    }

    /**
     * A fresh event means continuous focus; createDefault switches this to OFF and createTouch to
     * AUTO.
     */
    public FocusMode focusMode = FocusMode.CONTINUOUS;
    /**
     * Null unless set; only createTouch sets it, and hasArea tests for it.
     */
    public FocusArea area = null;
    public boolean triggerFocus = false;

    public boolean hasArea() {
        return area != null;
    }

    public static class FocusArea {
        private final float left;
        private final float top;
        private final float width;
        private final float height;

        public FocusArea(float left, float top, float width, float height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        public float getLeft() {
            return left;
        }

        public float getTop() {
            return top;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        @Override
        public boolean equals(Object o) {
            // Floats are compared with ==, so an area is equal only to one with exactly the same
            // four values; no tolerance is applied.
            if (!(o instanceof FocusArea)) return false;
            FocusArea a = (FocusArea) o;
            return left == a.left && top == a.top && width == a.width && height == a.height;
        }

        @Override
        public int hashCode() {
            // Mixes the four float bit patterns with weights 31, 17, 7 and 1, so equal areas give
            // equal hashes.
            return Float.floatToIntBits(left) * 31 + Float.floatToIntBits(top) * 17 + Float.floatToIntBits(width) * 7 + Float.floatToIntBits(height);
        }

        @Override
        public String toString() {
            return "FocusArea(" + left + ", " + top + ", " + width + " x " + height + ")";
        }
    }
}
