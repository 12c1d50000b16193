/*
 * Turns a product availability JSON object into a ProductAvailability, reading an id, a value and
 * optional cart and wishlist forms from its "online" entry. Each form is built as a ProductForm
 * through the deserialization context and then tagged with an id naming its purpose. The cart form
 * always ends up with a "qty" field.
 */
package com.cysavio.meat.model.product;

import com.cysavio.meat.model.FormField;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ProductAvailability {

    private String id;
    private String value;
    private ProductForm addToCart;
    private ProductForm addToWishlist;

    public ProductForm getAddToCart() {
        return addToCart;
    }

    public void setAddToCart(ProductForm addToCart) {
        this.addToCart = addToCart;
    }

    public ProductForm getAddToWishlist() {
        return addToWishlist;
    }

    public void setAddToWishlist(ProductForm addToWishlist) {
        this.addToWishlist = addToWishlist;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public static class Deserializer implements JsonDeserializer<ProductAvailability> {
        @Override
        public ProductAvailability deserialize(JsonElement je, Type type, JsonDeserializationContext ctx) throws JsonParseException {
            JsonObject jo = je.getAsJsonObject();
            ProductAvailability pa;

            // Without an "online" key, the result is an empty instance whose id, value and both
            // forms are null.
            if (!jo.has("online")) {
                pa = new ProductAvailability();
            } else {
                // From here jo steps down into nested objects, so later lookups read inside
                // "online" and then inside "forms", not the outer object.
                jo = jo.get("online").getAsJsonObject();

                pa = new ProductAvailability();
                pa.setId(jo.get("id").getAsString());
                pa.setValue(jo.get("value").getAsString());

                // If "forms" is anything other than a JSON object, for example JSON null, both
                // forms stay null while id and value are still set.
                if (jo.get("forms").isJsonObject()) {
                    jo = jo.get("forms").getAsJsonObject();
                    if (jo.has("add_to_cart")) {
                        ProductForm pf = ctx.deserialize(jo.get("add_to_cart"), ProductForm.class);
                        // The id is overwritten after deserializing, so this form's id is
                        // "add_to_cart" whatever the JSON held.
                        pf.getForm().setId("add_to_cart");

                        // A cart form whose inputs lack "qty" gets one with value "1". For
                        // example, inputs {"sku":"A1"} yield fields sku and qty=1, while inputs
                        // that already carry qty keep their own value.
                        if (!pf.getForm().getFieldsMap().containsKey("qty")) {
                            FormField qtyField = new FormField();
                            qtyField.setId("qty");
                            qtyField.setValue("1");
                            pf.getForm().addField(qtyField);
                        }

                        pa.setAddToCart(pf);
                    }
                    if (jo.has("add_to_wishlist")) {
                        ProductForm pf = ctx.deserialize(jo.get("add_to_wishlist"), ProductForm.class);
                        pf.getForm().setId("add_to_wishlist");

                        pa.setAddToWishlist(pf);
                    }
                }
            }

            return pa;
        }
    }
}
