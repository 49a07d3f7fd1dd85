package com.norrador.ggtalk.utility;

import android.graphics.Color;

/**
 * Text colours that stay readable over a background colour.
 */
public class ColorUtils {

    private static final int DARK = 0xB3000000;

    /**
     * White over a dark colour, 70 % black over a light one.
     */
    public static int getFlatComplimentColor(int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5 ? Color.WHITE : DARK;
    }

    public static boolean isWhite(int color) {
        return color == Color.WHITE;
    }
}
