/*
 * JAXB response wrapper that carries the single String result of the patternInfoGet call.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "patternInfoGetResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "patternInfoGetResponse", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")

public class PatternInfoGetResponse {

    /**
     * The element is named "return", which is a Java keyword, so the field is spelled _return and
     * the annotation maps it to that name.
     */
    @XmlElement(name = "return", namespace = "")
    private String _return;

    public String getReturn() {
        return this._return;
    }

    public void setReturn(String new_return) {
        this._return = new_return;
    }

}
