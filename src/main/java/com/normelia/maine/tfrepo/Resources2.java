/*
 * Integer resource ids grouped by resource type in nested classes, in the same shape as an Android
 * R class. The groups are view ids, one layout, dimensions, animations, and a styleable array with
 * its index constant. The values must match the resources compiled into the app package, since
 * nothing here checks them. Code passes them to calls such as findViewById or
 * getDimensionPixelSize in place of generated R fields.
 */
package com.normelia.maine.tfrepo;

/**
 * Resource identifiers.
 */
public final class Resources2 {
    /**
     * View ids looked up inside inflated layouts; each must be unique within a layout.
     */
    public static final class Id {
        public static final int tf_content_deck = 2132017184;
        public static final int colorDoneButton = 2132017758;
        public static final int colorPreview = 2132017759;
        public static final int colorTypeButton = 2132017760;
        public static final int panelViewFlipper = 2132017761;
        public static final int hsvContainer = 2132017762;
        public static final int huePicker = 2132017763;
        public static final int satBrightPicker = 2132017764;
        public static final int alphaPicker = 2132017765;
        public static final int rgbContainer = 2132017766;
        public static final int hexEditText = 2132017767;
        public static final int redEditText = 2132017768;
        public static final int redSlider = 2132017769;
        public static final int greenEditText = 2132017770;
        public static final int greenSlider = 2132017771;
        public static final int blueEditText = 2132017772;
        public static final int blueSlider = 2132017773;
        public static final int alphaContainer = 2132017774;
        public static final int alphaEditText = 2132017775;
        public static final int alphaSlider = 2132017776;
    }

    public static final class Layout {
        public final static int tf_color_picker = 2130968765;
    }

    public static final class Dimen {
        public static final int tab_bar_top_padding = 2131558738;
        public static final int tf_accent_height = 2131558739;
        public static final int tf_toolbar_height = 2131558740;
        public static final int tf_toolbar_horz_margins = 2131558741;
        public static final int tf_toolbar_logo_height = 2131558742;
        public static final int tf_toolbar_logo_margins = 2131558743;
        public static final int tf_toolbar_vert_margins = 2131558744;
    }

    /**
     * Animation resources, e.g. for loadAnimation or activity transitions.
     */
    public static final class Anim {
        public static final int in_from_left = 2131099655;
        public static final int in_from_right = 2131099656;
        public static final int out_to_left = 2131099657;
        public static final int out_to_right = 2131099658;
    }

    public static final class Styleable {

        /**
         * Attribute array passed to obtainStyledAttributes; its order fixes the indexes below.
         */
        public static final int[] RoundedStyle =  {
                2130772455
        };

        /**
         * Index of the only attribute in RoundedStyle within the returned TypedArray.
         */
        public static final int RoundedStyle_bg_color = 0;
    }
}
