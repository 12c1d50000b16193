/*
 * A mutable model holding everything a page needs to render: title, type, HTML or message, color
 * settings, tab-bar and reload flags, forms, top and bottom anchor rows, and sections. Every field
 * except sections stays null, false or 0 until its setter is called.
 */
package com.cysavio.meat.model;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A page as built by StandardWidgetsHandler.createPage. The section list starts empty, so a page
 * without sections can still be built and appended to.
 */
public class Page {
    private String title;
    private String titleImage;
    private String type;
    private String html;
    private String message;
    private boolean success;
    /**
     * Raw JSON color values keyed by name; null until set.
     */
    private Map<String, JsonElement> colors;
    /**
     * pageColor defaults to 0, so this flag is the only way to tell a color that was set from
     * none.
     */
    private boolean hasColor;
    private int pageColor;
    private boolean hideTabbar;
    private boolean reloadOnAppear;
    /**
     * Forms and the anchor row lists below stay null until set, so callers must check for null
     * before iterating.
     */
    private List<Form> forms;
    private List<Rows> topAnchors;
    private List<Rows> bottomAnchors;
    /**
     * Starts as an empty list so sections can be appended without a null check.
     */
    private List<Section> sections = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleImage(String titleImage) {
        this.titleImage = titleImage;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Map<String, JsonElement> getColors() {
        return colors;
    }

    public void setColors(Map<String, JsonElement> colors) {
        this.colors = colors;
    }

    public boolean hasColor() {
        return hasColor;
    }

    public void setHasColor(boolean hasColor) {
        this.hasColor = hasColor;
    }

    public int getPageColor() {
        return pageColor;
    }

    public void setPageColor(int pageColor) {
        this.pageColor = pageColor;
    }

    public boolean hideTabbar() {
        return hideTabbar;
    }

    public void setHideTabbar(boolean hideTabbar) {
        this.hideTabbar = hideTabbar;
    }

    public boolean reloadOnAppear() {
        return reloadOnAppear;
    }

    public void setReloadOnAppear(boolean reloadOnAppear) {
        this.reloadOnAppear = reloadOnAppear;
    }

    public List<Form> getForms() {
        return forms;
    }

    public void setForms(List<Form> forms) {
        this.forms = forms;
    }

    public List<Rows> getTopAnchors() {
        return topAnchors;
    }

    public void setTopAnchors(List<Rows> topAnchors) {
        this.topAnchors = topAnchors;
    }

    public List<Rows> getBottomAnchors() {
        return bottomAnchors;
    }

    public void setBottomAnchors(List<Rows> bottomAnchors) {
        this.bottomAnchors = bottomAnchors;
    }

    /**
     * Returns the live list; adding to it changes this page.
     */
    public List<Section> getSections() {
        return sections;
    }

    /**
     * Replaces the list outright; passing null undoes the empty default.
     */
    public void setSections(List<Section> sections) {
        this.sections = sections;
    }
}
