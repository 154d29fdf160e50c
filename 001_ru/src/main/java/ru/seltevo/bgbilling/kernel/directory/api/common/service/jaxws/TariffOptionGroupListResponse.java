/*
 * JAXB wrapper for the root element tariffOptionGroupListResponse. It mirrors
 * contractCommentPatternListResponse but holds TariffOptionGroup beans, and each list entry
 * becomes one repeated return element.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.directory.api.common.bean.TariffOptionGroup;

@XmlRootElement(name = "tariffOptionGroupListResponse", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffOptionGroupListResponse", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class TariffOptionGroupListResponse
{
    /**
     * The getter returns this same list object and the setter stores the caller's list, so changes
     * on either side show through. The field starts as null.
     */
    @XmlElement(name = "return", namespace = "")
    private List<TariffOptionGroup> _return;

    public TariffOptionGroupListResponse() {
        super();
    }

    public List<TariffOptionGroup> getReturn()
    {
        return _return;
    }

    public void setReturn(List<TariffOptionGroup> _return)
    {
        this._return = _return;
    }

}
