/*
 * A case type node for a two-wheel picker: the same name and id serve the first wheel, where it is
 * a top category, and the second wheel, where it is a subcategory taken from a parent's child
 * list.
 */
package com.soldario.entity;

import com.soldario.view.MyWheelView;

import java.util.List;

/**
 * 案件类型（data.txt 的 caseTypes）：大类在第一个滚轮，child 中的子类在第二个滚轮
 */
public class CaseType implements MyWheelView.WheelItem {

    private String id;
    private String name;
    private List<CaseType> child;

    public List<CaseType> getChild() {
        return child;
    }

    @Override
    public String getOneWheelName() {
        return name;
    }

    @Override
    public String getTwoWheelName() {
        return name;
    }

    /**
     * Returns null because case types have no third level.
     */
    @Override
    public String getThreeWheelName() {
        return null;
    }

    @Override
    public String getOneWheelId() {
        return id;
    }

    @Override
    public String getTwoWheelId() {
        return id;
    }

    @Override
    public String getThreeWheelId() {
        return null;
    }
}
