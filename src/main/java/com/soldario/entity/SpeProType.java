/*
 * Holds one special-affairs category id and name from the shared data file.
 */
package com.soldario.entity;

/**
 * 专项事务分类（data.txt 的 speProTypes）
 */
public class SpeProType {

    private String categoryId;
    private String categoryName;

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
