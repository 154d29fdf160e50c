/*
 * Extends the global script log entry with the contract it belongs to, which is written as an XML
 * attribute. The data, date and title setters are overridden only to return this type, so chains
 * that mix them with setContractId still compile.
 */
package ru.seltevo.bgbilling.kernel.contract.script.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog;

public class ContractScriptLog extends GlobalScriptLog {
    private int contractId;

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    public ContractScriptLog setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    @Override
    public ContractScriptLog setData(String data) {
        super.setData(data);
        return this;
    }

    @Override
    public ContractScriptLog setDate(Date time) {
        super.setDate(time);
        return this;
    }

    @Override
    public ContractScriptLog setTitle(String title) {
        super.setTitle(title);
        return this;
    }
}
