// Stand-in for Cocoa-Java's NSColor: RGBA components, with HSB through java.awt.Color; set() is the renderer's part.
package com.apple.cocoa.application;

import java.awt.Color;

public class NSColor {
    private final float red, green, blue, alpha;

    private NSColor(float red, float green, float blue, float alpha) {
        this.red = clamp(red);
        this.green = clamp(green);
        this.blue = clamp(blue);
        this.alpha = clamp(alpha);
    }

    private static float clamp(float f) { return Math.max(0, Math.min(1, f)); }

    public static NSColor colorWithCalibratedWhite(float white, float alpha) { return new NSColor(white, white, white, alpha); }
    public static NSColor colorWithCalibratedRGB(float red, float green, float blue, float alpha) { return new NSColor(red, green, blue, alpha); }
    public static NSColor colorWithCalibratedHSB(float hue, float saturation, float brightness, float alpha) {
        Color c = new Color(Color.HSBtoRGB(hue, clamp(saturation), clamp(brightness)));
        return new NSColor(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, alpha);
    }
    public static NSColor blackColor() { return colorWithCalibratedWhite(0, 1); }
    public static NSColor disabledControlTextColor() { return colorWithCalibratedWhite(0.5f, 1); }
    public static NSColor selectedControlColor() { return colorWithCalibratedRGB(0.71f, 0.84f, 1.0f, 1); }

    /**
     * Gives back the same color for any space name, unlike Cocoa, which converts the color into
     * the named space.
     */
    public NSColor colorUsingColorSpaceName(String name) { return this; }

    private float[] hsb() { return Color.RGBtoHSB(Math.round(red * 255), Math.round(green * 255), Math.round(blue * 255), null); }
    public float hueComponent() { return hsb()[0]; }
    public float saturationComponent() { return hsb()[1]; }
    public float brightnessComponent() { return hsb()[2]; }
    public float alphaComponent() { return alpha; }

    /**
     * Draws nothing; Cocoa makes the color the current fill and stroke color.
     */
    public void set() { }
}
