/*
 * Response wrapper for contractParameterMultiListItems, returning the IdTitle items as repeated
 * unqualified return elements in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * JAX-B for 'contractParameterMultiListItemsResponse' method.
 */
@XmlRootElement(name = "contractParameterMultiListItemsResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterMultiListItemsResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterMultiListItemsResponse {

    /**
     * Each list item becomes its own return element in list order; getReturn hands out the stored
     * list itself, so changes by the caller alter this object's content.
     */
    @XmlElement(name = "return", namespace = "")
    private List<IdTitle> _return;

    public List<IdTitle> getReturn() {
        return _return;
    }

    public void setReturn(List<IdTitle> _return) {
        this._return = _return;
    }
}
