/*
 * JAXB wrapper that carries the tariffGroupTitles result, a list of IdTitle entries, back to the
 * caller.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Response wrapper for the tariffGroupTitles operation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tariffGroupTitlesResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "tariffGroupTitlesResponse", namespace = "http://service.common.tariff.kernel.bgbilling.seltevo.ru/")
public class TariffGroupTitlesResponse {

    /**
     * Named with a leading underscore because return is a Java keyword; the annotation maps it
     * back to unqualified "return" elements with an empty namespace.
     */
    @XmlElement(name = "return", namespace = "")
    private List<IdTitle> _return;

    /**
     * Gets the value of the return property.
     */
    public List<IdTitle> getReturn() {
        // Hands out the stored list itself, so it stays null until set.
        return _return;
    }

    /**
     * Sets the value of the return property.
     */
    public void setReturn(List<IdTitle> value) {
        // Keeps the caller's list reference, so later changes to that list show through here.
        this._return = value;
    }

}
