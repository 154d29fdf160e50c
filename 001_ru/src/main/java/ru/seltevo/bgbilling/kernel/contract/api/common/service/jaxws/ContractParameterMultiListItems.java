/*
 * Request wrapper for the contractParameterMultiListItems operation, holding a single parameter
 * type identifier with the same layout as the contractParameterListItems request.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * JAX-B for 'contractParameterMultiListItems' method.
 */
@XmlRootElement(name = "contractParameterMultiListItems", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParameterMultiListItems", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractParameterMultiListItems {

    /**
     * Primitive int bound by field access; an incoming message without parameterTypeId leaves it
     * at 0, and an unset instance also sends 0.
     */
    @XmlElement(name = "parameterTypeId", namespace = "")
    private int parameterTypeId;

    public int getParameterTypeId() {
        return parameterTypeId;
    }

    public void setParameterTypeId(int parameterTypeId) {
        this.parameterTypeId = parameterTypeId;
    }
}
