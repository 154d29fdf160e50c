/*
 * JAXB wrapper for the root element contractGroupTable that carries one boolean flag,
 * calcContracts, as an unqualified child element read and written directly on the field.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractGroupTable", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractGroupTable", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class ContractGroupTable
{
    /**
     * A primitive boolean, so it defaults to false when the element is absent and can never be
     * null.
     */
    @XmlElement(name = "calcContracts", namespace = "")
    private boolean calcContracts;

    public ContractGroupTable() {
        super();
    }

    public boolean isCalcContracts()
    {
        return calcContracts;
    }

    public void setCalcContracts(boolean calcContracts)
    {
        this.calcContracts = calcContracts;
    }

}
