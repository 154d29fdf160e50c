/*
 * JAXB request wrapper for the patternInfoGet web service call, carrying a pattern id and two
 * boolean flags. Field access binds the annotated private fields directly, and the accessors only
 * serve Java code. propOrder fixes the element order as patternId, onlyUsing, onlyPatternTitle.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name = "patternInfoGet", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "patternInfoGet", namespace = "http://service.common.pattern.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "patternId",
    "onlyUsing",
    "onlyPatternTitle"
})

public class PatternInfoGet {
    public int getPatternId() {
        return patternId;
    }

    public void setPatternId(int patternId) {
        this.patternId = patternId;
    }

    public boolean isOnlyUsing() {
        return onlyUsing;
    }

    public void setOnlyUsing(boolean onlyUsing) {
        this.onlyUsing = onlyUsing;
    }

    public boolean isOnlyPatternTitle() {
        return onlyPatternTitle;
    }

    public void setOnlyPatternTitle(boolean onlyPatternTitle) {
        this.onlyPatternTitle = onlyPatternTitle;
    }

    // An empty namespace makes each child element unqualified, while the root element sits in the
    // service namespace.
    @XmlElement(name = "patternId", namespace = "")
    private int patternId;

    @XmlElement(name = "onlyUsing", namespace = "")
    private boolean onlyUsing;

    @XmlElement(name = "onlyPatternTitle", namespace = "")
    private boolean onlyPatternTitle;
}
