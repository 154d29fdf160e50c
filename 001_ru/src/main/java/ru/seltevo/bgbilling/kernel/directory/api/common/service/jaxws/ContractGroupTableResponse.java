/*
 * JAXB wrapper for the root element contractGroupTableResponse, whose single return element holds
 * the whole result as one string.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractGroupTableResponse", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractGroupTableResponse", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class ContractGroupTableResponse
{
    /**
     * Declared as java.lang.String in full. The value is null until set, and JAXB leaves a null
     * field out of the marshalled XML.
     */
    @XmlElement(name = "return", namespace = "")
    private java.lang.String _return;

    public ContractGroupTableResponse() {
        super();
    }

    public java.lang.String getReturn()
    {
        return _return;
    }

    public void setReturn(java.lang.String _return)
    {
        this._return = _return;
    }

}
