package com.cysavio.meat.model;

import java.util.List;

/**
 * One page section: the rows of widget JSON it lays out vertically.
 */
public class Section {
    /**
     * Null until set; there is no empty default here.
     */
    private List<Rows> rows;

    public List<Rows> getRows() {
        return rows;
    }

    public void setRows(List<Rows> rows) {
        this.rows = rows;
    }
}
