/*
 * Links a script to a contract for a period and carries a comment. The id and the contract id come
 * from the parent, and the two overrides narrow their return type so every setter here returns
 * this object and can be chained.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.bean;

import ru.seltevo.common.model.IdContractId;
import ru.seltevo.common.model.Period;

public class ContractScript
        extends IdContractId {

    private int scriptId;
    private String script;
    private Period period;
    private String comment;

    @Override
    public ContractScript setId(int id) {
        super.setId(id);
        return this;
    }

    @Override
    public ContractScript setContractId(int contractId) {
        super.setContractId(contractId);
        return this;
    }

    /**
     * Идентификатор скрипта.
     */
    public int getScriptId() {
        return scriptId;
    }

    /**
     * scriptId and the script text are separate fields, and nothing here keeps them consistent
     * with each other; each one is set on its own.
     */
    public ContractScript setScriptId(int scriptId) {
        this.scriptId = scriptId;
        return this;
    }

    /**
     * Тело скрипта.
     */
    public String getScript() {
        return script;
    }

    public ContractScript setScript(String script) {
        this.script = script;
        return this;
    }

    /**
     * Период действия.
     */
    public Period getPeriod() {
        return period;
    }

    public ContractScript setPeriod(Period period) {
        this.period = period;
        return this;
    }

    /**
     * Примечание о скрипте.
     */
    public String getComment() {
        return comment;
    }

    public ContractScript setComment(String comment) {
        this.comment = comment;
        return this;
    }
}
