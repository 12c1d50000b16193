/*
 * Holds a product's full image reference and optional large and small thumbnails. The Deserializer
 * reads them from JSON with a "full" string and an optional "thumbs" object.
 */
package com.cysavio.meat.model.product;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ProductImageRefs {

    private String full;
    private String thumbSmall;
    private String thumbLarge;

    public ProductImageRefs() {

    }

    /**
     * The constructor takes large before small, the reverse of the field order, so arguments must
     * be passed as full, large, small.
     */
    public ProductImageRefs(String full, String thumb_large, String thumb_small) {
        this.full = full;
        this.thumbLarge = thumb_large;
        this.thumbSmall = thumb_small;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    public String getThumbLarge() {
        return thumbLarge;
    }

    public void setThumbLarge(String thumbLarge) {
        this.thumbLarge = thumbLarge;
    }

    public String getThumbSmall() {
        return thumbSmall;
    }

    public void setThumbSmall(String thumbSmall) {
        this.thumbSmall = thumbSmall;
    }

    public static class Deserializer implements JsonDeserializer<ProductImageRefs> {
        @Override
        public ProductImageRefs deserialize(JsonElement je, Type type, JsonDeserializationContext ctx) throws JsonParseException {
            JsonObject jo = je.getAsJsonObject();
            JsonObject jo_thumb = null;
            // Without "thumbs", both thumbnails are null. For example,
            // {"full":"a","thumbs":{"large":"b","small":"c"}} gives full a, large b and small c,
            // while {"full":"a"} gives a, null, null.
            if (jo.has("thumbs")) {
                jo_thumb = jo.get("thumbs").getAsJsonObject();
            }
            return (jo_thumb != null) ? new ProductImageRefs(
                    jo.get("full").getAsString(),
                    jo_thumb.get("large").getAsString(),
                    jo_thumb.get("small").getAsString()) : new ProductImageRefs(jo.get("full").getAsString(), null, null);
        }
    }
}
