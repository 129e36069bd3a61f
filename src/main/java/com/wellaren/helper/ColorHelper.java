/*
 * Derives colours from the configured theme. getContrastColor weighs red, green and blue by 0.299,
 * 0.587 and 0.114, and getThemeType applies it to the action bar colour.
 */
package com.wellaren.helper;

import android.graphics.Color;

import com.wellaren.data.Config;

/**
 * Colour rules of the theme.
 */
public final class ColorHelper {
    public enum ThemeType {
        DARK, LIGHT
    }

    public final Config.Theme themeColors;

    public ColorHelper(Config.Theme themeColors) {
        this.themeColors = themeColors;
    }

    /**
     * White on dark colours, black on light ones, by perceived brightness.
     */
    public static int getContrastColor(int color) {
        double brightness = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        // Pure red gives 0.299 × 255 ≈ 76, which is below 128, so the result is white.
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }

    /**
     * DARK when the action bar is dark, so its icons are to be light.
     */
    public ThemeType getThemeType() {
        // Throws IllegalArgumentException when the colour cannot be parsed.
        int color = Color.parseColor(themeColors.ActionBarBgColor);
        return getContrastColor(color) == Color.WHITE ? ThemeType.DARK : ThemeType.LIGHT;
    }
}
