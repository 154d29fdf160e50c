/*
 * JAXB wrapper for the root element tariffOptionGroupGet, with the same shape as
 * tariffOptionGroupDelete: one string id child element, bound on the field.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "tariffOptionGroupGet", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffOptionGroupGet", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class TariffOptionGroupGet
{
    /**
     * A string rather than an int, so a missing element leaves it null instead of zero, and its
     * contents pass through unchecked.
     */
    @XmlElement(name = "id", namespace = "")
    private java.lang.String id;

    public TariffOptionGroupGet() {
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
