/*
 * Wraps the single string result of the contractCardXml operation in an unqualified return child
 * element, bound by field access in the same namespace as the request wrapper.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAX-B for 'contractCardXmlResponse' method.
 */
@XmlRootElement(name = "contractCardXmlResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCardXmlResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractCardXmlResponse {

    /**
     * The leading underscore is needed because return is a Java keyword; the annotation maps the
     * field back to the element return, and it stays null when that element is absent.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    public String getReturn() {
        return _return;
    }

    public void setReturn(String _return) {
        this._return = _return;
    }
}
