/*
 * Holds one pixel's RGB and HSV values with a bitmask of colour-band filters, and decides whether
 * the pixel counts. It maps hue to an approximate wavelength and checks that against the band bits
 * and minimum saturation and value.
 */
package com.draleza.spottestanalyser.db.models;

//spot image pixel data
public class SpotWellPixel {
    
    public int r;
    public int g;
    public int b;
    public float h;
    public float s;
    public float v;
    
    /**
     * Each band has its own bit so bands can be combined with OR; 0x3F sets all six.
     */
    public static byte PIXEL_PASSS_NO_FILTER = 0x00;
    public static byte PIXEL_PASSS_FILTER_RED = 0x01;
    public static byte PIXEL_PASSS_FILTER_ORANGE = 0x02;
    public static byte PIXEL_PASSS_FILTER_YELLOW = 0x04;
    public static byte PIXEL_PASSS_FILTER_GREEN = 0x08;
    public static byte PIXEL_PASSS_FILTER_BLUE = 0x10;
    public static byte PIXEL_PASSS_FILTER_VIOLET = 0x20;
    public static byte PIXEL_PASSS_ALL_FILTER = 0x3F;
    byte filters = PIXEL_PASSS_NO_FILTER;
    
    public SpotWellPixel(int r, int g, int b, float h, float s, float v, byte filters) {
        this.filters = filters;
        this.r = r;
        this.g = g;
        this.b = b;
        this.h = h;
        this.s = s;
        this.v = v;
    }
    
    public boolean isUseable() {
        int wavelength = getWavelength();
        // A pixel passes if the bit for its band is set, or if no filter is set at all; for
        // example hue 100 gives 557 nm, in the green band, which needs bit 0x08.
        boolean use_pixel = ((wavelength < 700 && wavelength >= 635) && (filters & PIXEL_PASSS_FILTER_RED) == PIXEL_PASSS_FILTER_RED) ||
                ((wavelength < 635 && wavelength >= 590) && (filters & PIXEL_PASSS_FILTER_ORANGE) == PIXEL_PASSS_FILTER_ORANGE) ||
                ((wavelength < 590 && wavelength >= 560) && (filters & PIXEL_PASSS_FILTER_YELLOW) == PIXEL_PASSS_FILTER_YELLOW) ||
                ((wavelength < 560 && wavelength >= 520) && (filters & PIXEL_PASSS_FILTER_GREEN) == PIXEL_PASSS_FILTER_GREEN) ||
                ((wavelength < 520 && wavelength >= 450) && (filters & PIXEL_PASSS_FILTER_BLUE) == PIXEL_PASSS_FILTER_BLUE) ||
                ((wavelength < 450 && wavelength >= 395) && (filters & PIXEL_PASSS_FILTER_VIOLET) == PIXEL_PASSS_FILTER_VIOLET) ||
                (filters == PIXEL_PASSS_NO_FILTER);
        // Pixels must also have saturation above 0.3 and value above 0.2, whatever the filters.
        use_pixel = use_pixel && s > 0.3 && v > 0.2;
        return use_pixel;
    }
    
    /**
     * Hues above 270 would map below 400 nm, so they are clamped: above 335 to 655, inside the red
     * band, and from 270 to 335 to 395, the violet band's lower edge.
     */
    public int getWavelength() {
        //approximate wavelength from hue
        //wavelength = 650 - 0.9259259*hue
        if (h > 335.0f) {
            return 655; //red
        } else if (h > 270.0f) {
            return 395; //violet
        } else {
            return (int) (650.0f - (h * 0.9259259f));
        }
    }
    
    /**
     * The same formula without the clamping, so hue 300 gives 372, outside every filter band.
     */
    public int getWavelengthRGB() {
        //wavelength = 650 - 0.9259259*hue
        return (int) (650.0f - (h * 0.9259259f));
    }
}
