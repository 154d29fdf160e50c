/*
 * JAXB wrapper for the root element tariffOptionGroupGetResponse, whose single return element
 * holds one TariffOptionGroup bean. Through field access the bean is marshalled as a nested
 * element.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.directory.api.common.bean.TariffOptionGroup;

@XmlRootElement(name = "tariffOptionGroupGetResponse", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffOptionGroupGetResponse", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class TariffOptionGroupGetResponse
{
    /**
     * Holds one bean, not a list as in tariffOptionGroupListResponse. It is null until set, and
     * while it is null no return element is written.
     */
    @XmlElement(name = "return", namespace = "")
    private TariffOptionGroup _return;

    public TariffOptionGroupGetResponse() {
        super();
    }

    public TariffOptionGroup getReturn()
    {
        return _return;
    }

    public void setReturn(TariffOptionGroup _return)
    {
        this._return = _return;
    }

}
