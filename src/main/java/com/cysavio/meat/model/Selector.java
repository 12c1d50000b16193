package com.cysavio.meat.model;

import java.util.Map;

/**
 * A product option selector such as "color" or "size": its name, its order among the selectors
 * and its items keyed by value.
 */
public class Selector {
    private String name;
    /**
     * Null until set, so unboxing an unset priority throws. The setter takes only int.
     */
    private Integer priority;
    /**
     * Keyed by value, so two items with the same value keep only the last.
     */
    private Map<String, SelectorItem> valueMap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Map<String, SelectorItem> getValueMap() {
        return valueMap;
    }

    public void setValueMap(Map<String, SelectorItem> valueMap) {
        this.valueMap = valueMap;
    }
}
