/*
 * Checks small parsing and formatting rules by calling the static helpers directly and comparing
 * exact results. The rules cover colours in and out of JSON, font styles read with or without a
 * reset, the glyph-by-glyph line layout of spark text, and splitting app URLs into an action and
 * decoded parameters.
 */
package com.normelia.maine.tfrepo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.normelia.maine.tfrepo.tf_views.tf_overscroll.spark.PathLineParser;
import com.normelia.maine.tfrepo.util.ColorUtil;
import com.normelia.maine.tfrepo.util.FontStyle;
import com.normelia.maine.tfrepo.util.JsonHelper;
import com.velvatro.android.network.UrlHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void coloursReadBackWhatIsWrittenAndFallBackToTheDefault() throws Exception {
        JSONObject json = new JSONObject();
        // An ARGB string written by ColorUtil must read back with its alpha of 0x80 intact. A
        // plain int colour must read back as well.
        JsonHelper.putValue(json, "translucent", ColorUtil.toArgbString(0x80123456));
        JsonHelper.putValue(json, "number", Color.RED);
        // Five hex digits is not a valid colour, so reading it gives the default, as JSON null and
        // an absent key do.
        JsonHelper.putValue(json, "broken", "#12345");
        JsonHelper.putValue(json, "missing", null);
        assertEquals(0x80123456, JsonHelper.getColor(json, "translucent", Color.WHITE));
        assertEquals(Color.RED, JsonHelper.getColor(json, "number", Color.WHITE));
        assertEquals(Color.WHITE, JsonHelper.getColor(json, "broken", Color.WHITE));
        assertEquals(Color.WHITE, JsonHelper.getColor(json, "missing", Color.WHITE));
        assertEquals(Color.WHITE, JsonHelper.getColor(json, "absent", Color.WHITE));
        // A bare six-digit hex with no leading # still parses and gets full alpha, so 00ff00
        // becomes 0xFF00FF00.
        assertEquals(0xFF00FF00, JsonHelper.parseColor("00ff00", Color.BLACK));
        assertEquals("JSON null is the default", "x", JsonHelper.getString(json, "missing", "x"));
        JsonHelper.putValue(json, "nan", Double.NaN);
        assertTrue("a value JSON can't hold is left out", !json.has("nan"));
        // stripAlpha sets the alpha byte to FF and keeps the RGB, so 0x00123456 becomes
        // 0xFF123456.
        assertEquals(0xFF123456, ColorUtil.stripAlpha(0x00123456));
    }

    @Test
    public void fontReadsOnlyWhatIsGivenUnlessReset() throws Exception {
        FontStyle font = new FontStyle(Color.BLUE, 24f);
        // Without a reset only the given keys change, so size becomes 12 and the blue colour
        // stays.
        font.readJson(new JSONObject().put("size", 12), false);
        assertEquals(Color.BLUE, font.color);
        assertEquals(12f, font.size, 0f);
        // With a reset, keys not given go back to black and 17 before the name is applied.
        font.readJson(new JSONObject().put("name", "serif"), true);
        assertEquals(Color.BLACK, font.color);
        assertEquals(17f, font.size, 0f);
        // toString must produce JSON that the JSON constructor reads back, name included.
        FontStyle copy = new FontStyle(new JSONObject(font.toString()));
        assertEquals("serif", copy.name);
        // Null JSON with a reset leaves the font unchanged.
        font.readJson(null, true);
        assertEquals("serif", font.name);
    }

    @Test
    public void sparkTextIsLaidOutGlyphByGlyph() {
        ArrayList<float[]> loading = PathLineParser.parseLines("LOADING...", 0.25f, 14);
        // Each glyph adds a fixed number of lines: L 2, O 4, A 3, D 6, I 3, N 3, G 5, and each of
        // the three dots 4.
        assertEquals(2 + 4 + 3 + 6 + 3 + 3 + 5 + 3 * 4, loading.size());
        float[] firstOfO = PathLineParser.parseLines("LO", 0.25f, 14).get(2);
        // L's two lines come first, so index 2 is O's first line. It starts one 40-unit cell plus
        // the 14-unit gap in, times the 0.25 scale: (40 + 14) * 0.25 = 13.5.
        assertEquals((40 + 14) * 0.25f, firstOfO[0], 0.001f);
        // With scale 1 and no gap, index 2 is the second L's first line at 80, two cells in,
        // because ? adds no lines but still takes a cell.
        assertEquals("an unknown character leaves a blank cell", PathLineParser.parseLines("L?L", 1f, 0).get(2)[0], 80f, 0.001f);
        assertTrue(PathLineParser.parseLines(null, 1f, 0).isEmpty());
    }

    @Test
    public void appUrlsNameAnActionWithDecodedParameters() {
        // With scheme "app", the host becomes the action and the query splits into percent-decoded
        // parameters. The pair holding a second = yields no "bad" entry.
        UrlHandler.ParsedUrl parsed = UrlHandler.parseUrl("app://push?venue=club&url=http%3A%2F%2Fhost%2Fa%3Fb%3Dc&bad=a=b", "app");
        assertEquals("push", parsed.getAction());
        assertEquals("club", parsed.getParams().get("venue"));
        assertEquals("http://host/a?b=c", parsed.getParams().get("url"));
        assertNull(parsed.getParams().get("bad"));
        // A URL with no query gives an empty map rather than null.
        assertTrue(UrlHandler.parseUrl("app://pop", "app").getParams().isEmpty());
    }
}
