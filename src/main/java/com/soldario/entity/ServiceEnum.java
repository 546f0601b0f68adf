/*
 * Holds one dictionary entry: an id paired with its display name.
 */
package com.soldario.entity;

/**
 * 字典项（data.txt 的 educationDict、yesNoDict、lawyerPostDict）
 */
public class ServiceEnum {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
