/*
 * JAXB wrapper for the root element contractCommentPatternListResponse, holding
 * ContractCommentPattern beans in a list field bound to repeated return elements. Field access
 * means JAXB fills the list directly and bypasses the setter.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.directory.api.common.bean.ContractCommentPattern;

@XmlRootElement(name = "contractCommentPatternListResponse", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCommentPatternListResponse", namespace = "http://service.common.api.directory.kernel.bgbilling.seltevo.ru/")
public class ContractCommentPatternListResponse
{
    /**
     * Starts as null, and nothing here replaces it with an empty list, so getReturn can hand back
     * null and callers should check before iterating.
     */
    @XmlElement(name = "return", namespace = "")
    private List<ContractCommentPattern> _return;

    public ContractCommentPatternListResponse() {
        super();
    }

    public List<ContractCommentPattern> getReturn()
    {
        return _return;
    }

    public void setReturn(List<ContractCommentPattern> _return)
    {
        this._return = _return;
    }

}
