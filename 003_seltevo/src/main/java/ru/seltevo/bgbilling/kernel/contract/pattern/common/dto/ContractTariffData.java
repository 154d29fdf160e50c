/*
 * Holds one tariff entry listed for a contract pattern: the id and title from the parent, plus a
 * selection flag, a tariff group, a position and a validity period. JAXB maps the scalar getters
 * to attributes and the period to a child element, and every setter returns this object for
 * chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

public class ContractTariffData extends IdTitle {
    private boolean selected;
    /**
     * The group and position start at 0 and selected starts at false, so an entry built without
     * those setters still marshals with these values; period stays null until it is set.
     */
    private int tariffGroupId = 0;
    private Period period;
    private int pos = 0;

    @XmlElement
    public Period getPeriod() {
        return period;
    }

    @XmlAttribute
    public int getPos() {
        return pos;
    }

    @XmlAttribute
    public int getTariffGroupId() {
        return tariffGroupId;
    }

    @XmlAttribute
    public boolean isSelected() {
        return selected;
    }

    @Override
    public ContractTariffData setId(int id) {
        super.setId(id);
        return this;
    }

    public ContractTariffData setPeriod(Period period) {
        this.period = period;
        return this;
    }

    public ContractTariffData setPos(int pos) {
        this.pos = pos;
        return this;
    }

    public ContractTariffData setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public ContractTariffData setTariffGroupId(int tariffGroupId) {
        this.tariffGroupId = tariffGroupId;
        return this;
    }

    @Override
    public ContractTariffData setTitle(String title) {
        super.setTitle(title);
        return this;
    }
}
