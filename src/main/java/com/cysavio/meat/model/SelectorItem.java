package com.cysavio.meat.model;

/**
 * One value of a Selector, with an optional swatch image URL.
 */
public class SelectorItem {
    private String title;
    private String value;
    /**
     * Null when the item has no swatch.
     */
    private String swatch;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSwatch() {
        return swatch;
    }

    public void setSwatch(String swatch) {
        this.swatch = swatch;
    }
}
