/*
 * Holds one history entry of a contract parameter: the value, when it was set, and by whom. All
 * three are marshalled as XML attributes, and the setters chain.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;

import ru.seltevo.common.xml.XmlAdapters;

public class ContractParameterHistoryData {

    /**
     * All three fields stay null until set, and JAXB leaves out attributes whose value is null.
     */
    private LocalDateTime when = null;
    private String value = null;
    private String who = null;

    @XmlAttribute
    public String getValue() {
        return value;
    }

    /**
     * JAXB has no built-in mapping for LocalDateTime, so XmlAdapters.LocalDateTimeAdapter converts
     * the value for the attribute.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(value = XmlAdapters.LocalDateTimeAdapter.class, type = LocalDateTime.class)
    public LocalDateTime getWhen() {
        return when;
    }

    @XmlAttribute
    public String getWho() {
        return who;
    }

    public ContractParameterHistoryData setValue(String value) {
        this.value = value;
        return this;
    }

    public ContractParameterHistoryData setWhen(LocalDateTime when) {
        this.when = when;
        return this;
    }

    public ContractParameterHistoryData setWho(String who) {
        this.who = who;
        return this;
    }
}
