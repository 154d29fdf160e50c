/*
 * Describes an autopayment attached to a contract within a module, with a period and the ids and
 * display names of two users, as a plain bean whose setters return this for chaining. Ids default
 * to 0, and the names and period default to null until set. Nothing here checks that the fields
 * agree with each other.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.PeriodWithTime;

public class ContractAutopayment extends Id {

    private int contractId = 0;
    private int moduleId = 0;
    private PeriodWithTime period = null;
    private int userFromId = 0;
    private int userToId = 0;

    /**
     * The names sit beside the ids and are not derived from them, so each must be set on its own.
     */
    private String userFromName;
    private String userToName;

    public ContractAutopayment() {
    }

    /**
     * Sets only the inherited id; contract, module, user ids and period keep their defaults until
     * their setters are called.
     */
    public ContractAutopayment(int autopaymentId) {
        super.setId(autopaymentId);
    }

    public int getContractId() {
        return contractId;
    }

    public ContractAutopayment setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    public int getModuleId() {
        return moduleId;
    }

    public ContractAutopayment setModuleId(int moduleId) {
        this.moduleId = moduleId;
        return this;
    }

    public PeriodWithTime getPeriod() {
        return period;
    }

    public ContractAutopayment setPeriod(PeriodWithTime period) {
        this.period = period;
        return this;
    }

    public int getUserFromId() {
        return userFromId;
    }

    public ContractAutopayment setUserFromId(int userFromId) {
        this.userFromId = userFromId;
        return this;
    }

    public int getUserToId() {
        return userToId;
    }

    public ContractAutopayment setUserToId(int userToId) {
        this.userToId = userToId;
        return this;
    }

    public String getUserFromName() {
        return userFromName;
    }

    public ContractAutopayment setUserFromName(String userFromName) {
        this.userFromName = userFromName;
        return this;
    }

    public String getUserToName() {
        return userToName;
    }

    public ContractAutopayment setUserToName(String userToName) {
        this.userToName = userToName;
        return this;
    }
}
