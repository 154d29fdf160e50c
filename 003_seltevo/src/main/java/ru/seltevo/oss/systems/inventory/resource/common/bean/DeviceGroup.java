/*
 * Models a device group as a tree node, with id and title from IdTitle, a parent id, a city id, a
 * comment and a list of child groups. Setters other than setChildren return this for chaining.
 * Three negative constants name special groups.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.TreeNode;

/**
 * Группы оборудования.
 */
public class DeviceGroup extends IdTitle implements TreeNode<DeviceGroup> {

	/**
	 * Группа сетевого доступа
	 */
	public static final int GROUP_ACCESS = -1;

	/**
	 * Группа биллинга
	 */
	public static final int GROUP_ACCOUNTING = -2;

	/**
	 * Группа NAS
	 */
	public static final int GROUP_NAS = -3;

	
	private int cityId;
	
	/**
	 * Zero by default. The children list is stored separately, and nothing here keeps it
	 * consistent with parentId.
	 */
	private int parentId;

	/**
	 * Дочерние группы
	 */
    private List<DeviceGroup> children;

    private String comment;
     
    public DeviceGroup() {
		super();
	}

	public DeviceGroup(int id, String title) {
		super(id, title);
	}

	@Override
	public DeviceGroup setId(int id) {
		super.setId(id);
		return this;
	}

    @Override
    public DeviceGroup setTitle(String title) {
    	super.setTitle(title);
        return this;
    }

    public String getComment() {
        return comment;
    }

    public DeviceGroup setComment(String comment) {
        this.comment = comment;
        return this;
    }

	public int getParentId() {
		return parentId;
	}

	public DeviceGroup setParentId(int parentId) {
		this.parentId = parentId;
		return this;
	}

	public int getCityId() {
		return cityId;
	}

	public DeviceGroup setCityId(int cityId) {
		this.cityId = cityId;
		return this;
	}
    
	@Override
	public List<DeviceGroup> getChildren() {
		return children;
	}

	/**
	 * Returns void, so it ends a setter chain; the list is stored as given.
	 */
	public void setChildren(List<DeviceGroup> children) {
		this.children = children;
	}
}
