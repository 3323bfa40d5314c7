/* Stand-in for MPAndroidChart (not served by the registries reached here): only the members the app calls. */
package com.github.mikephil.charting.components;

public class Description {
    /**
     * Empty here, unlike the library's "Description Label".
     */
    private String text = "";

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
