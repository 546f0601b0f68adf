/*
 * An industry shown as a tree node that is also a leaf: getBranch returns null so TreeView has
 * nothing to expand below it, and the checked flag records whether the user ticked it. Its id is a
 * number, not text.
 */
package com.soldario.entity;

import com.soldario.view.TreeView;

import java.util.List;

/**
 * 所属行业（data.txt 的 trades、lawyer-practice-info 的 tradeList），单个行业没有下级
 */
public class Trades implements TreeView.Fruit, TreeView.Item {

    private int tradeId;
    private String tradeName;
    private boolean checked;

    public int getTradeId() {
        return tradeId;
    }

    public String getTradeName() {
        return tradeName;
    }

    @Override
    public String getFruitText() {
        return tradeName;
    }

    @Override
    public List<? extends TreeView.Item> getBranch() {
        return null;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
