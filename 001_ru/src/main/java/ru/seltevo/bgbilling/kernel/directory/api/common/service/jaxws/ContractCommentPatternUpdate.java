/*
 * JAXB wrapper for the root element contractCommentPatternUpdate that carries one
 * ContractCommentPattern bean as a child element. With FIELD access JAXB reads and writes the
 * field directly, so the getter and setter serve only Java callers.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.directory.api.common.bean.ContractCommentPattern;

@XmlRootElement(name = "contractCommentPatternUpdate", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCommentPatternUpdate", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class ContractCommentPatternUpdate
{
    /**
     * The empty namespace makes this child element unqualified, even though the root element sits
     * in the service namespace.
     */
    @XmlElement(name = "contractCommentPattern", namespace = "")
    private ContractCommentPattern contractCommentPattern;

    public ContractCommentPatternUpdate() {
        super();
    }

    public ContractCommentPattern getContractCommentPattern()
    {
        return contractCommentPattern;
    }

    public void setContractCommentPattern(ContractCommentPattern contractCommentPattern)
    {
        this.contractCommentPattern = contractCommentPattern;
    }

}
