/*
 * Binds the XML root element contractCommentPatternDelete, which carries a single int identifier
 * as an unqualified child element. Because access type is FIELD, JAXB reads and writes the field
 * directly, so the getter and setter serve only Java callers.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "contractCommentPatternDelete", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCommentPatternDelete", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class ContractCommentPatternDelete
{
    /**
     * Being a primitive int, this field holds 0 rather than null when the element is absent from
     * the incoming XML.
     */
    @XmlElement(name = "contractCommentPatternId", namespace = "")
    private int contractCommentPatternId;

    public ContractCommentPatternDelete() {
        super();
    }

    public int getContractCommentPatternId()
    {
        return contractCommentPatternId;
    }

    public void setContractCommentPatternId(int contractCommentPatternId)
    {
        this.contractCommentPatternId = contractCommentPatternId;
    }

}
