/*
 * A node of the practice-major tree shown by TreeView: getBranch hands TreeView this node's
 * children, a node without children is a leaf, and the checked flag holds whether the user ticked
 * this node.
 */
package com.soldario.entity;

import com.soldario.view.TreeView;

import java.util.List;

/**
 * 擅长领域树（data.txt 的 majors、lawyer-practice-info 的 lawyerMajors），没有 children 的为叶子
 */
public class Major implements TreeView.Fruit {

    private String id;
    private String name;
    private List<Major> children;
    private boolean checked;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Major> getChildren() {
        return children;
    }

    @Override
    public String getFruitText() {
        return name;
    }

    @Override
    public List<? extends TreeView.Item> getBranch() {
        return children;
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
