/*
 * Builds line segments from text using a fixed table of stroke glyphs, scaled and laid out left to
 * right on one baseline. parseLines walks the upper-cased text, copies each glyph's segments
 * shifted by a running x origin, and advances that origin by one cell plus the gap for every
 * character.
 */
package com.normelia.maine.tfrepo.tf_views.tf_overscroll.spark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns text into the line segments of a simple stroke font, for SparkView to draw.
 */
public class PathLineParser {

    /** Glyph cell width and height in font units. */
    private static final int GLYPH_WIDTH = 40;

    /** Each glyph: x1,y1,x2,y2 per segment in font units, y growing downwards. */
    private static final Map<Character, int[]> GLYPHS = new HashMap<>();

    static {
        GLYPHS.put('A', new int[]{0, 60, 20, 0, 20, 0, 40, 60, 10, 30, 30, 30});
        GLYPHS.put('D', new int[]{0, 0, 0, 60, 0, 0, 25, 0, 25, 0, 40, 15, 40, 15, 40, 45, 40, 45, 25, 60, 25, 60, 0, 60});
        GLYPHS.put('G', new int[]{40, 0, 0, 0, 0, 0, 0, 60, 0, 60, 40, 60, 40, 60, 40, 30, 40, 30, 20, 30});
        GLYPHS.put('I', new int[]{20, 0, 20, 60, 5, 0, 35, 0, 5, 60, 35, 60});
        GLYPHS.put('L', new int[]{0, 0, 0, 60, 0, 60, 40, 60});
        GLYPHS.put('N', new int[]{0, 60, 0, 0, 0, 0, 40, 60, 40, 60, 40, 0});
        GLYPHS.put('O', new int[]{0, 0, 40, 0, 40, 0, 40, 60, 40, 60, 0, 60, 0, 60, 0, 0});
        GLYPHS.put('.', new int[]{16, 54, 24, 54, 24, 54, 24, 60, 24, 60, 16, 60, 16, 60, 16, 54});
    }

    /**
     * The segments {x1, y1, x2, y2} of the text, in dp: font units times scale, glyphs gap units
     * apart. Letters are upper-cased; a character with no glyph leaves a blank cell.
     */
    public static ArrayList<float[]> parseLines(String text, float scale, int gap) {
        ArrayList<float[]> lines = new ArrayList<>();
        // Null text yields an empty list rather than an exception.
        if (text == null) {
            return lines;
        }
        float originX = 0;
        for (char c : text.toUpperCase().toCharArray()) {
            int[] glyph = GLYPHS.get(c);
            if (glyph != null) {
                // Stepping by four reads one x1, y1, x2, y2 segment at a time; the i + 3 < length
                // test skips any trailing partial group.
                for (int i = 0; i + 3 < glyph.length; i += 4) {
                    lines.add(new float[]{
                            originX + glyph[i] * scale, glyph[i + 1] * scale,
                            originX + glyph[i + 2] * scale, glyph[i + 3] * scale});
                }
            }
            // The origin advances even for characters with no glyph; with scale 2 and gap 10, each
            // cell moves x by (40 + 10) * 2 = 100.
            originX += (GLYPH_WIDTH + gap) * scale;
        }
        return lines;
    }
}
