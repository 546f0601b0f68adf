/*
 * Holds one trial level, a numeric category id and its name, from the shared data file.
 */
package com.soldario.entity;

/**
 * 审判级别（data.txt 的 trialLevel）
 */
public class TrialLevel {

    private int categoryId;
    private String categoryName;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
