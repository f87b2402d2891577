/*
 * Builds a ColorMatrixColorFilter by post-concatenating one matrix per effect onto an identity
 * ColorMatrix. Each apply method clamps its input and adds nothing at zero, so a zero setting
 * leaves the matrix unchanged. createColorFilter applies hue, contrast, brightness and then the
 * sepia step. Because postConcat runs later matrices after earlier ones, reordering these calls
 * changes the result.
 */
package com.belritra.base.graphics;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class ColorFilters {

    // @formatter:off
    private static double[] curveTable = {
            0.00, 0.01, 0.02, 0.04, 0.05, 0.06, 0.07,
            0.08, 0.10, 0.11, 0.12, 0.14, 0.15, 0.16,
            0.17, 0.18, 0.20, 0.21, 0.22, 0.24, 0.25,
            0.27, 0.28, 0.30, 0.32, 0.34, 0.36, 0.38,
            0.40, 0.42, 0.44, 0.46, 0.48, 0.50, 0.53,
            0.56, 0.59, 0.62, 0.65, 0.68, 0.71, 0.74,
            0.77, 0.80, 0.83, 0.86, 0.89, 0.92, 0.95,
            0.98, 1.0, 1.06, 1.12, 1.18, 1.24, 1.30,
            1.36, 1.42, 1.48, 1.54, 1.60, 1.66, 1.72,
            1.78, 1.84, 1.90, 1.96, 2.00, 2.12, 2.25,
            2.37, 2.50, 2.62, 2.75, 2.87, 3.00, 3.20,
            3.40, 3.60, 3.80, 4.00, 4.30, 4.70, 4.90,
            5.00, 5.50, 6.00, 6.50, 6.80, 7.00, 7.30,
            7.50, 7.80, 8.00, 8.40, 8.70, 9.00, 9.40,
            9.60, 9.80, 10.00
        };
    // @formatter:on

    public static void applyHue(ColorMatrix m, float hue) {
        // Clamps to ±180 degrees and converts to radians, e.g. 90 becomes π/2. A result of 0 skips
        // the matrix entirely.
        hue = clamp(hue, 180f) / 180f * (float) Math.PI;

        if (hue != 0) {
            float cosVal = (float) Math.cos(hue);
            float sinVal = (float) Math.sin(hue);
            // Luminance weights for the standard hue-rotation matrix, which turns colors about the
            // gray axis.
            float lumR = 0.213f;
            float lumG = 0.715f;
            float lumB = 0.072f;
            float[] mat = new float[] {
                    lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG),
                    lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0, lumR + cosVal * (-lumR) + sinVal * (0.143f),
                    lumG + cosVal * (1 - lumG) + sinVal * (0.140f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0,
                    0, lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG)
                            + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0, 0, 0, 0, 1, 0, 0,
                    0, 0, 0, 1};

            m.postConcat(new ColorMatrix(mat));
        }
    }

    public static void applyBrightness(ColorMatrix m, float brightness) {
        // Adds the clamped value to the R, G and B offsets in 0–255 units. E.g. 20 lifts every
        // channel by 20 before the filter clamps the result.
        brightness = clamp(brightness, 100f);

        if (brightness != 0f) {
            m.postConcat(new ColorMatrix(new float[] {
                    1f, 0f, 0f, 0f, brightness, 0f, 1f, 0f, 0f, brightness, 0f, 0f, 1f, 0f, brightness, 0f, 0f,
                    0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f
            }));
        }
    }

    public static void applyContrast(ColorMatrix m, int contrast) {
        contrast = (int) clamp(contrast, 100f);

        if (contrast != 0) {
            final int PER = 100;
            float contrastValue;

            // Negative contrast maps linearly. E.g. -50 gives 63.5, a scale of 0.5, which pulls
            // channels toward 63.5.
            if (contrast < 0) {
                contrastValue = (((contrast / (float) PER) * 127) + 127);
            } else {
                float frac = contrast % 1;

                if (frac == 0f) {
                    // Positive contrast indexes the 101-entry curve by the clamped value 0..100.
                    // An entry v gives contrastValue 127(1+v), and so a scale of 1+v.
                    contrastValue = (float) curveTable[contrast];
                } else {
                    contrastValue = (float) curveTable[contrast] * (1 - frac);
                    contrastValue += (float) curveTable[contrast + 1] * frac;
                }

                contrastValue = (contrastValue * 127) + 127;
            }

            // Scales each color channel by contrastValue/127 and offsets it by
            // 0.5(127−contrastValue), which keeps a channel value of 63.5 fixed. Alpha passes
            // through unchanged.
            m.postConcat(new ColorMatrix(new float[] {
                    contrastValue / 127, 0, 0, 0, 0.5f * (127 - contrastValue), 0, contrastValue / 127, 0, 0,
                    0.5f * (127 - contrastValue), 0, 0, contrastValue / 127, 0, 0.5f * (127 - contrastValue), 0,
                    0, 0, 1, 0, 0, 0, 0, 0, 1
            }));
        }
    }

    public static void applySepia(ColorMatrix m, float sepia) {
        sepia = clamp(sepia, 100f);

        if (sepia != 0f) {
            float amount;

            if (sepia > 0.0f) {
                // Positive input counts three times as much as negative input. E.g. 20 gives
                // amount 1.6, and -100 gives 0.
                amount = (sepia * 3.00f / 100.00f);
            } else {
                amount = (sepia / 100.00f);
            }

            amount += 1;

            // Each output channel is amount times itself plus (1−amount) times a weighted gray of
            // the input. So amount 1 is identity, 0 is full gray, and values above 1 push colors
            // away from gray.
            float rr = (1 - amount) * 0.3086f;
            float rg = (1 - amount) * 0.6094f;
            float rb = (1 - amount) * 0.0820f;
            float gr = rr;
            float gg = rg;
            float gb = rb;
            float br = rr;
            float bg = rg;
            float bb = rb;

            m.postConcat(new ColorMatrix(new float[] {
                    rr + amount, rg, rb, 0f, 0f, gr, gg + amount, gb, 0f, 0f, br, bg, bb + amount, 0f, 0f, 0f, 0f,
                    0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f
            }));
        }
    }

    /**
     * Limits value to -limit..limit, e.g. clamp(250, 180) is 180.
     */
    protected static float clamp(float value, float limit) {
        return Math.min(limit, Math.max(-limit, value));
    }

    /**
     * Color filter creation.
     * @param brightness brightness value, clamped to -100...100.
     * @param contrast contrast value, clamped to -100...100.
     * @param sepia sepia value, clamped to -100...100.
     * @param hue hue shift in degrees, clamped to -180...180.
     * @return color filter.
     */
    public static ColorFilter createColorFilter(int brightness, int contrast, int sepia,
                                                int hue) {
        // Starts from identity, and the int hue is used directly as degrees.
        ColorMatrix colorMatrix = new ColorMatrix();
        applyHue(colorMatrix, hue);
        applyContrast(colorMatrix, contrast);
        applyBrightness(colorMatrix, brightness);
        applySepia(colorMatrix, sepia);
        return new ColorMatrixColorFilter(colorMatrix);
    }
}
