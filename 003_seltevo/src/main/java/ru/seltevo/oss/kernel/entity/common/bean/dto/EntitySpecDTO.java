/*
 * Holds an entity spec's id and title, inherited from IdTitle, plus a comment and a title macro
 * string, and exposes the two added values as XML attributes. Every setter, including the
 * overridden id and title ones, returns this so that calls can be chained.
 */
package ru.seltevo.oss.kernel.entity.common.bean.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

public class EntitySpecDTO extends IdTitle {

    private String comment;
    
    /**
     * Starts as an empty string rather than null, so the getter returns a non-null value until a
     * setter replaces it.
     */
    private String entityTitleMacros = "";

    @XmlAttribute
    public String getComment() {
        return comment;
    }

    @XmlAttribute
    public String getEntityTitleMacros() {
    	return entityTitleMacros;
    }
    
    public EntitySpecDTO setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public EntitySpecDTO setEntityTitleMacros(String entityTitleMacros) {
    	this.entityTitleMacros = entityTitleMacros;
    	return this;
    }

    @Override
    public EntitySpecDTO setId(int id) {
        super.setId(id);
        return this;
    }

    @Override
    public EntitySpecDTO setTitle(String title) {
        super.setTitle(title);
        return this;
    }

}
