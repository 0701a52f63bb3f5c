package com.ixnevex.android.framework.utilities.resources;

public class ColorUtil {

    /**
     * Truncates toward zero before clamping, so 254.9 gives 254, 300.2 gives 255 and -0.7 gives 0.
     */
    public static int limit0_255(double intValue) {
        int i = (int) intValue;
        if (i <= 0) {
            i = 0;
        } else if (i >= 255) {
            i = 255;
        }
        return i;
    }

    /**
     * Change color brightness rate.
     * 
     * @param rate_1
     *                factor applied to the luminance of the color
     */
    public static int changeBright(int colorArgb, double rate_1) {
        int r = (colorArgb >> 16) & 0xFF;
        int g = (colorArgb >> 8) & 0xFF;
        int b = colorArgb & 0xFF;
        // A near-black color has almost no luminance, so scaling it would barely change it.
        // Raising each channel to 10 first lets brightening work: black at rate 2 gets Y 10, then
        // Y 20.
        if (r < 10 && g < 10 && b < 10 && rate_1 >= 1) {
            r = g = b = 10;
        }

        // Only Y (luminance) is scaled below. U and V stay as they are, so the hue stays roughly
        // the same.
        final double y1 = ((r * 0.299) + (g * 0.587) + (b * 0.114));
        final double u1 = ((r * -0.169) + (g * -0.331) + (b * 0.5) + 128);
        final double v1 = ((r * 0.5) + (g * -0.419) + (b * -0.081) + 128);

        final double y2 = y1 * rate_1;
        final double u2 = u1;
        final double v2 = v1;

        // The inverse transform can give values outside 0..255, so each channel is clamped.
        final double r2 = y2 - 0.0009267 * (u2 - 128) + 1.4016868 * (v2 - 128);
        final double g2 = y2 - 0.3436954 * (u2 - 128) - 0.714169 * (v2 - 128);
        final double b2 = y2 + 1.7721604 * (u2 - 128) + 0.0009902 * (v2 - 128);

        r = limit0_255(r2);
        g = limit0_255(g2);
        b = limit0_255(b2);
        // Alpha is always taken unchanged from the input.
        return ((0xFF000000 & colorArgb) | r << 16 | g << 8 | b);
    }

    /**
     * This method is used to apply a bright difference on the colorArgb give in
     * parameter.
     * 
     * @param colorArgb
     *                the ARGB color
     * @param decal
     *                value added to the luminance of the color
     * @return the modified ARGB color
     */
    public static int decalBright(int colorArgb, int decal) {
        int r = (colorArgb >> 16) & 0xFF;
        int g = (colorArgb >> 8) & 0xFF;
        int b = colorArgb & 0xFF;

        final double y1 = ((r * 0.299) + (g * 0.587) + (b * 0.114));
        final double u1 = ((r * -0.169) + (g * -0.331) + (b * 0.5) + 128);
        final double v1 = ((r * 0.5) + (g * -0.419) + (b * -0.081) + 128);

        final double y2 = y1 + decal;
        final double u2 = u1;
        final double v2 = v1;

        final double r2 = y2 - 0.0009267 * (u2 - 128) + 1.4016868 * (v2 - 128);
        final double g2 = y2 - 0.3436954 * (u2 - 128) - 0.714169 * (v2 - 128);
        final double b2 = y2 + 1.7721604 * (u2 - 128) + 0.0009902 * (v2 - 128);

        r = limit0_255(r2);
        g = limit0_255(g2);
        b = limit0_255(b2);
        return ((0xFF000000 & colorArgb) | r << 16 | g << 8 | b);
    }

    /**
     * this method is used to pass a between ARGB color this to its lighter if
     * possible.<br />
     * if the colorArgb couldn't be pass lighter then it return the same colorArgb
     * as parameter.
     * 
     * @return int
     */
    public static int lighter(int colorArgb) {
        // Doubles luminance. Channels already near 255 clamp, so white comes back as white.
        return changeBright(colorArgb, 2);
    }

    /**
     * this method is used to pass a between ARGB color this to its darker if
     * possible.<br />
     * if the colorArgb couldn't be pass darker then it return the same colorArgb
     * as parameter.
     * 
     * @return int
     */
    public static int darker(int colorArgb) {
        return changeBright(colorArgb, 0.5);
    }
}
