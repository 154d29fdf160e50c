/*
 * Response wrapper for contractIdTitleCommentGet whose single return element holds a
 * ContractIdTitleComment bean, which JAXB marshals through that bean's own mapping.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractIdTitleComment;

/**
 * JAX-B for 'contractIdTitleCommentGetResponse' method.
 */
@XmlRootElement(name = "contractIdTitleCommentGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractIdTitleCommentGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractIdTitleCommentGetResponse {

    /**
     * Field access binds this private field directly; it stays null when the response has no
     * return element, so callers of getReturn must allow for null.
     */
    @XmlElement(name = "return", namespace = "")
    private ContractIdTitleComment _return;

    public ContractIdTitleComment getReturn() {
        return _return;
    }

    public void setReturn(ContractIdTitleComment _return) {
        this._return = _return;
    }
}
