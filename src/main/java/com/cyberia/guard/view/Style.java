/*
 * Three fixed Crouton looks that differ only in their ARGB background colour. The private
 * constructor keeps them the only instances.
 */
package com.cyberia.guard.view;

/** Look of a Crouton: its background colour. */
public class Style {
    public static final Style ALERT = new Style(0xffff4444);
    public static final Style CONFIRM = new Style(0xff99cc00);
    public static final Style INFO = new Style(0xff33b5e5);

    /**
     * Read directly by Crouton within the package.
     */
    final int backgroundColor;

    private Style(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
