/*
 * Range of VLAN ids from vlanFrom to vlanTo with validity dates, a comment and a category. The
 * VLAN bounds and dates are XML attributes, while the comment and category carry no annotation.
 * Most setters return void, and only setCategoryId returns this for chaining.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.IdTitle;

/**
 * Блок vlan идентификаторов
 */
public class VlanResource extends IdTitle {
    /**
     * No check ties vlanFrom to vlanTo or limits either to a valid VLAN range; callers must keep
     * the bounds consistent.
     */
    private int vlanFrom;
    private int vlanTo;
    private Date dateFrom;
    private Date dateTo;
    private String comment;
    private int categoryId;

    /**
     * No-argument constructor, needed by frameworks such as JAXB that instantiate beans
     * reflectively.
     */
    public VlanResource() {
    }

    public VlanResource(int id, String title) {
        super(id, title);
    }

    @XmlAttribute
    public int getVlanFrom() {
        return vlanFrom;
    }

    public void setVlanFrom(int vlanFrom) {
        this.vlanFrom = vlanFrom;
    }

    @XmlAttribute
    public int getVlanTo() {
        return vlanTo;
    }

    public void setVlanTo(int vlanTo) {
        this.vlanTo = vlanTo;
    }

    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    @XmlAttribute
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getCategoryId() {
        return categoryId;
    }

    /**
     * The only chaining setter in this class.
     */
    public VlanResource setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        return this;
    }
}
