/*
 * Wraps a Form so Gson can build one from a product form JSON object that has an "action" string
 * and an "inputs" object. The nested Deserializer turns each input into a required field and sets
 * the method to POST.
 */
package com.cysavio.meat.model.product;

import com.cysavio.meat.model.Form;
import com.cysavio.meat.model.FormField;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class ProductForm {
    private Form form;

    public ProductForm() {

    }

    public ProductForm(Form form) {
        this.form = form;
    }

    public Form getForm() {
        return form;
    }

    public void setForm(Form form) {
        this.form = form;
    }

    public static class Deserializer implements JsonDeserializer<ProductForm> {
        @Override
        public ProductForm deserialize(JsonElement je, Type type, JsonDeserializationContext ctx) throws JsonParseException {
            JsonObject jo = je.getAsJsonObject();
            Form form = new Form();
            form.setAction(jo.get("action").getAsString());
            // The method is not read from the JSON, so every form built here posts.
            form.setMethod("POST");
            ArrayList<FormField> ff_list = new ArrayList<FormField>();

            // Fields follow the JSON object's entry order, and each value is read with
            // getAsString. For example, inputs {"id":"7","qty":"2"} give fields id=7 and qty=2,
            // both marked required.
            for (Map.Entry<String, JsonElement> item : jo.get("inputs").getAsJsonObject().entrySet())  {
                FormField ff = new FormField();
                ff.setId(item.getKey());
                ff.setRequired(true);
                ff.setValue(item.getValue().getAsString());
                ff_list.add(ff);
            }

            form.setFields(ff_list);

            return new ProductForm(form);
        }
    }
}
