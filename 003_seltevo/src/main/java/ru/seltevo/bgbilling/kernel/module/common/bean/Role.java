/*
 * A role that forms a tree through its list of child roles, and carries a list of permission kits
 * and a menu id exported as an XML attribute. Both lists start empty, so the getters return a list
 * unless a setter stored null. The setters keep the caller's list object itself, so later changes
 * to that list show up in the role.
 */
package ru.seltevo.bgbilling.kernel.module.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.TreeNode;

public class Role
    extends IdTitle
    implements TreeNode<Role>
{
    private List<Role> children = new ArrayList<Role>();
    private List<PermissionKit> permissionKits = new ArrayList<PermissionKit>();

    private int menuId;

    @Override
    public List<Role> getChildren()
    {
        return children;
    }

    @XmlAttribute
    public int getMenuId()
    {
        return menuId;
    }

    public List<PermissionKit> getPermissionKits()
    {
        return permissionKits;
    }

    public Role setChildren( List<Role> children )
    {
        this.children = children;
        return this;
    }

    @Override
    public Role setId( int id )
    {
        super.setId( id );
        return this;
    }

    public Role setMenuId( int menuId )
    {
        this.menuId = menuId;
        return this;
    }

    public Role setPermissionKits( List<PermissionKit> permissionKits )
    {
        this.permissionKits = permissionKits;
        return this;
    }

    @Override
    public Role setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

}
