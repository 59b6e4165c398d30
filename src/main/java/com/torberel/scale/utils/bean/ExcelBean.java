/*
 * Immutable pair of strings, set once in the constructor and only read afterwards; the constructor
 * does not check for null.
 */
package com.torberel.scale.utils.bean;

/**
 * One name and value row of the summary sheet of an exported sales report.
 */
public class ExcelBean {
    private final String name;
    private final String value;

    public ExcelBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
