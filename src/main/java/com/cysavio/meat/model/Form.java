package com.cysavio.meat.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps fields both as an ordered list and as a map by id; every setter must update both so they
 * stay in step.
 */
public class Form {

	private String action;
	private String successAction;
	private String errorAction;
	private List<FormField> fields = new ArrayList<>();

    /**
     * Map to allow for faster lookup for form fields via the id
     */
	private Map<String, FormField> fieldsMap = new HashMap<>();
	private String id;
	private String method;
	private String variations;
    private String type;

	/**
	 * Get The Action
	 *
	 * @return String with the Action
	 */
	public String getAction() {
		return action;
	}

	/**
	 * Set the Action
	 *
	 * @param action
	 *            String with the Action
	 */
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Get Variations Value
	 *
	 * @return String with the Variations
	 */
	public String getVariations() {
		return variations;
	}

	/**
	 * Set the Variations Value
	 *
	 * @param variations
	 *            String with the Variations
	 */
	public void setVariations(String variations) {
		this.variations = variations;
	}

	/**
	 * Get the Form's Success Action
	 *
	 * @return String with the Form's Success Action
	 */
	public String getSuccessAction() {
		return successAction;
	}

	/**
	 * Set the success action
	 *
	 * @param action
	 *            String with the success action
	 */
	public void setSuccessAction(String action) {
		this.successAction = action;
	}

	/**
	 * Get the Form's Error Action
	 *
	 * @return String with the Form's Error Action
	 */
	public String getErrorAction() {
		return errorAction;
	}

	/**
	 * Set the Form's Error Action
	 *
	 * @param action
	 *            String with the Form's Error Action
	 */
	public void setErrorAction(String action) {
		this.errorAction = action;
	}

	/**
	 * Gets the Form's Fields
	 *
	 * @return List<FormField> with all the Form field
	 */
	public List<FormField> getFields() {
		return fields;
	}

    /**
     * Gets the Form's Fields in map form to allow for a faster search for read and writes (usually lookups by id)
     *
     * @return Map<String, FormField> with all the Form fields
     */
    public Map<String, FormField> getFieldsMap() {
		// Returns the live map; writes to it do not reach the list.
		return fieldsMap;
	}

    /**
     * Sets the form Field of some id to the specified value
     *
     * @param id the id of the form Field to look for
     * @param value the value to set the form field to
     */
	public void setFieldValue(String id, String value) {
		// An unknown id is silently ignored.
		FormField oldFF = fieldsMap.get(id);
		if (oldFF != null) {
			oldFF.setValue(value);
		}
	}

    /**
     * Gets the value of a form field with a specific id
     *
     * @param id id of the form field to look for
     *
     * @return value of the form field with a specific id
     */
	public String getFieldValue(String id) {
		FormField oldFF = fieldsMap.get(id);
		// Returns null both for an unknown id and for a field whose value is null.
		return oldFF != null ? oldFF.getValue() : null;
	}

    /**
     * Sets the form's fields to the list specified. The Map of strings to fields will also be set to maintain quick lookups
     *
     * @param fields List of all the form's fields
     */
	public void setFields(List<FormField> fields) {
		// Stores the caller's list itself, so later changes to it bypass the map. With duplicate
		// ids the map keeps the last one while the list keeps all of them.
		this.fields = fields;
        fieldsMap.clear();
		for (FormField ff : fields) {
			fieldsMap.put(ff.getId(), ff);
		}
	}

    /**
     * Sets the form's fields to the map specified. The list of form fields will also be updated
     *
     * @param fields Map of all the form's fields by id
     */
    public void setFields(Map<String, FormField> fields) {
        // The order of the new list follows the map's iteration order, which HashMap does not
        // define.
        List<FormField> list = new ArrayList<>(fields.size());
        for (Map.Entry<String, FormField> entry : fields.entrySet()) {
            list.add(entry.getValue());
        }

        // Stores the caller's map itself rather than a copy.
        this.fieldsMap = fields;
        this.fields = list;
    }

    /**
     * Adds a Form Field to the form. If the field exists, the old field will be entirely replaced.
     * Both the list and map of fields will be updated
     *
     * @param field FormField to add to the form
     */
    public void addField(FormField field) {
        // Replacing an existing id moves that field to the end of the list. Removing it first
        // keeps the list free of duplicates.
        FormField current = fieldsMap.get(field.getId());
        if (current != null) {
            fields.remove(current);
        }
        fieldsMap.put(field.getId(), field);
        fields.add(field);
    }

	/**
	 * Get the Form's id
	 *
	 * @return String with the Form's id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the Form's id
	 *
	 * @param id String with the Form's id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get the Form's method
	 *
	 * @return String with the Form's method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * Sets the Form's method
	 *
	 * @param method String with the Form's method
	 */
	public void setMethod(String method) {
		this.method = method;
	}
}
