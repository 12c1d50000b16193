/*
 * Describes one product image by its alt text and three image references: a thumbnail plus
 * one-times and two-times variants. Values are set all at once through the four-argument
 * constructor or one by one through setters.
 */
package com.cysavio.meat.model.product;

public class ProductImage {

    private String alt;
    private String thumb;
    private String oneX;
    private String twoX;

    public ProductImage() {

    }

    public ProductImage(String alt, String thumb, String oneX, String twoX) {
        this.alt = alt;
        this.thumb = thumb;
        this.oneX = oneX;
        this.twoX = twoX;
    }

    public String getAlt() {
        return alt;
    }

    public void setAlt(String alt) {
        this.alt = alt;
    }

    public String getOneX() {
        return oneX;
    }

    public void setOneX(String oneX) {
        this.oneX = oneX;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTwoX() {
        return twoX;
    }

    public void setTwoX(String twoX) {
        this.twoX = twoX;
    }
}
