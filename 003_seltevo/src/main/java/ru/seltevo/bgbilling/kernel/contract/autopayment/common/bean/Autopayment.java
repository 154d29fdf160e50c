/*
 * Holds one autopayment record for a contract: the mode, its settings text, a sum, a period and a
 * token. Its setters return the same object so calls can be chained.
 * ContractAutopaymentMode.toAutopayment fills mode, modeData and sum, and
 * ContractAutopaymentMode.fromAutopayment reads them back. Unset fields stay null, except
 * contractId, which starts at 0, and mode, which starts at OFF.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.PeriodWithTime;

@XmlRootElement
public class Autopayment extends Id {

    private String accessToken = null;
    private int contractId = 0;
    private String data = null;
    private AutopaymentMode mode = AutopaymentMode.OFF;
    /**
     * Key=value lines as written by ContractAutopaymentMode.toData, for example
     * "autopayment.mode.week.day=3\nautopayment.mode.week.sum=50".
     */
    private String modeData = null;
    private PeriodWithTime period = null;
    private BigDecimal sum = null;

    @XmlAttribute
    public String getAccessToken() {
        return accessToken;
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    @XmlAttribute
    public String getData() {
        return data;
    }

    @XmlAttribute
    public AutopaymentMode getMode() {
        return mode;
    }

    @XmlAttribute
    public String getModeData() {
        return modeData;
    }

    public PeriodWithTime getPeriod() {
        return period;
    }

    @XmlAttribute
    public BigDecimal getSum() {
        return sum;
    }

    public Autopayment setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        return this;
    }

    public Autopayment setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    public Autopayment setData(String data) {
        this.data = data;
        return this;
    }

    /**
     * Wraps the inherited Id setter only so that it returns Autopayment, letting the id be set in
     * the same call chain as the other fields.
     */
    public Autopayment setId(int id) {
        super.setId(id);
        return this;
    }

    public Autopayment setMode(AutopaymentMode mode) {
        this.mode = mode;
        return this;
    }

    public Autopayment setModeData(String modeData) {
        this.modeData = modeData;
        return this;
    }

    public Autopayment setPeriod(PeriodWithTime period) {
        this.period = period;
        return this;
    }

    public Autopayment setSum(BigDecimal sum) {
        this.sum = sum;
        return this;
    }

}
