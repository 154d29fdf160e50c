/*
 * Event for a contract password change, carrying the contract id, the user id and the new
 * password. It is an XML root element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;

@XmlRootElement
public class ContractPasswordChangedEvent extends Event {

    private static final long serialVersionUID = -1;

    /**
     * Annotated on the field itself, since there is no setter and the value is fixed once the
     * object is built.
     */
    @XmlAttribute
    final private String password;

    /**
     * Used by JAXB; the final field must be assigned, so it is set to null.
     */
    protected ContractPasswordChangedEvent() {
        password = null;
    }

    public ContractPasswordChangedEvent(int userId, int contractId, String password) {
        // Passes 0 first, then contractId, then userId, which differs from this constructor's own
        // parameter order.
        super(0, contractId, userId);
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
