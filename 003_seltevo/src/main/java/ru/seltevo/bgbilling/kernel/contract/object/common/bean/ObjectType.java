/*
 * Extends IdTitle with a comment, a hidden flag, a name macro string and a list of module ids.
 * Every setter returns this as ObjectType, so setters can be chained.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

public class ObjectType extends IdTitle {
    private String comment = null;
    /**
     * Defaults to true, so a new type counts as hidden until setHidden(false) is called.
     */
    private boolean hidden = true;
    private String nameMakros;
    private List<Integer> moduleList;


    @XmlAttribute
    public String getComment() {
        return comment;
    }

    /**
     * Unlike the other getters, this one has no XmlAttribute annotation. It returns the same list
     * reference given to setModuleList, so changes made through that list affect this object.
     */
    public List<Integer> getModuleList() {
        return moduleList;
    }

    @XmlAttribute
    public String getNameMakros() {
        return nameMakros;
    }

    @XmlAttribute
    public boolean isHidden() {
        return hidden;
    }

    public ObjectType setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public ObjectType setHidden(boolean hidden) {
        this.hidden = hidden;
        return this;
    }

    @Override
    public ObjectType setId(int id) {
        super.setId(id);
        return this;
    }

    public ObjectType setModuleList(List<Integer> moduleList) {
        this.moduleList = moduleList;
        return this;
    }

    public ObjectType setNameMakros(String nameMakros) {
        this.nameMakros = nameMakros;
        return this;
    }


    @Override
	public ObjectType setTitle(String title) {
        super.setTitle(title);
        return this;
    }
}
