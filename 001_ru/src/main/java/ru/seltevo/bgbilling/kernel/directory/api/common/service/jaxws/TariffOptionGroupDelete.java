/*
 * JAXB wrapper for the root element tariffOptionGroupDelete that carries one identifier as an
 * unqualified id child element.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "tariffOptionGroupDelete", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffOptionGroupDelete", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class TariffOptionGroupDelete
{
    /**
     * Unlike the int identifier in contractCommentPatternDelete, this id is a string, so it can be
     * null or any text, and nothing here parses or checks it.
     */
    @XmlElement(name = "id", namespace = "")
    private java.lang.String id;

    public TariffOptionGroupDelete() {
        super();
    }

    public java.lang.String getId()
    {
        return id;
    }

    public void setId(java.lang.String id)
    {
        this.id = id;
    }

}
