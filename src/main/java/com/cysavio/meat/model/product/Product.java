/*
 * Collects a product's display data: title, condition, image references, image list, price, swatch
 * and availability. It also has two public maps for variations and options, which the constructor
 * creates empty so callers can fill them directly.
 */
package com.cysavio.meat.model.product;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Product {
    private String title;
    private String condition;
    private ProductImageRefs image;
    private String swatch;
    private ProductAvailability availability;
    private List<ProductImage> images;
    private ProductPrice price;
    /**
     * Kept as a raw Gson JsonObject, so its keys are not mapped to typed fields.
     */
    private JsonObject identifiers;

    /**
     * Nested lookup from a string key to a second string key to a set of strings. It is public and
     * mutable, so callers write into it directly.
     */
    public Map<String, Map<String, Set<String>>> variationMap;
    public Map<String, Variation> productOptions;

    public ProductImageRefs getImage() {
        return image;
    }

    public void setImage(ProductImageRefs image) {
        this.image = image;
    }

    public ProductAvailability getAvailability() {
        return availability;
    }

    public void setAvailability(ProductAvailability availability) {
        this.availability = availability;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public List<ProductImage> getImages() {
        return images;
    }

    public void setImages(List<ProductImage> images) {
        this.images = images;
    }

    public ProductPrice getPrice() {
        return price;
    }

    public void setPrice(ProductPrice price) {
        this.price = price;
    }

    public String getSwatch() {
        return swatch;
    }

    public void setSwatch(String swatch) {
        this.swatch = swatch;
    }

    private ProductDescription description;

    /**
     * Creating both maps here keeps them non-null on every instance built by this constructor,
     * unless a caller replaces the public fields.
     */
    public Product() {
        variationMap = new HashMap<String, Map<String, Set<String>>>();
        productOptions = new HashMap<String, Variation>();
    }
}
