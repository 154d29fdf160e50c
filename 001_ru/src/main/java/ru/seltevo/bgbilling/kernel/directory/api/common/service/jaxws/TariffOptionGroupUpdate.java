/*
 * JAXB wrapper for the root element tariffOptionGroupUpdate that carries one TariffOptionGroup
 * bean as the unqualified child element tariffOptionGroup, read and written on the field.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.directory.api.common.bean.TariffOptionGroup;

@XmlRootElement(name = "tariffOptionGroupUpdate", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffOptionGroupUpdate", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class TariffOptionGroupUpdate
{
    /**
     * Null until set. A null bean is left out when marshalled, and an absent element leaves the
     * field null on unmarshalling.
     */
    @XmlElement(name = "tariffOptionGroup", namespace = "")
    private TariffOptionGroup tariffOptionGroup;

    public TariffOptionGroupUpdate() {
        super();
    }

    public TariffOptionGroup getTariffOptionGroup()
    {
        return tariffOptionGroup;
    }

    public void setTariffOptionGroup(TariffOptionGroup tariffOptionGroup)
    {
        this.tariffOptionGroup = tariffOptionGroup;
    }

}
