/*
 * Plain holder for one review: its ratings, date, author, title and description, with getters
 * only. There is no setter or constructor, so only code that writes private fields directly, such
 * as Gson's reflection, fills them; otherwise every getter returns null.
 */
package com.cysavio.meat.model.reviews;

import java.util.Date;

/**
 * One review as the Review widget reads it from JSON.
 */
public class ReviewDetail {

    private ReviewRatings ratings;
    private Date date;
    private ReviewAuthor author;
    private String title;
    private String description;

    public ReviewRatings getRatings() {
        return ratings;
    }

    public Date getDate() {
        return date;
    }

    public ReviewAuthor getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
