/*
 * A mutable bean holding one form input's id, its current value, its validation settings and an
 * index, all set and read through plain accessors.
 */
package com.cysavio.meat.model;

/**
 * One form input. A minLength of -1 means no minimum length.
 */
public class FormField {
    private String id;
    private String value;
    private boolean required;
    private int minLength = -1;
    /**
     * Null until set, meaning no named validation method.
     */
    private String validationMethod;
    /**
     * Defaults to 0 until set.
     */
    private int index;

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

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public String getValidationMethod() {
        return validationMethod;
    }

    public void setValidationMethod(String validationMethod) {
        this.validationMethod = validationMethod;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
