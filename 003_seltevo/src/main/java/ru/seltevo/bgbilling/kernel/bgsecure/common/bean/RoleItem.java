/*
 * Role node in a tree, built from IdTitle and a list of child roles, plus a menu title. The
 * two-argument constructor sets id and title through the parent's setters. Children start as an
 * empty list, so a new node can be iterated without a null check.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.TreeNode;

public class RoleItem extends IdTitle implements TreeNode<RoleItem> {
    /**
     * Starts as a new empty ArrayList. setChildren replaces the list reference, and a null passed
     * there would replace it with null.
     */
    private List<RoleItem> children = new ArrayList<>();
    private String menuTitle = "";

    public RoleItem() {}

    public RoleItem(int id, String title) {
        super.setId(id);
        super.setTitle(title);
    }

    @Override
    public List<RoleItem> getChildren() {
        return children;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public RoleItem setChildren(List<RoleItem> children) {
        this.children = children;
        return this;
    }

    @Override
    public RoleItem setId(int id) {
        super.setId(id);
        return this;
    }

    public RoleItem setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
        return this;
    }

    @Override
    public RoleItem setTitle(String title) {
        super.setTitle(title);
        return this;
    }

}
