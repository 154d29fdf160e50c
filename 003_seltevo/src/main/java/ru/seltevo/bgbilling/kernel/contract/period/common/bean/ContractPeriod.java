/*
 * Models a saved period of a contract: the owning contract and user, a job id, a period with time,
 * the time of the last update, and two flags about a close event. Setters return this object for
 * chaining, and the int constructor only sets the inherited id. It is a JAXB root element, so it
 * can be marshalled on its own as well as inside the search results that ContractPeriodService
 * returns.
 */
package ru.seltevo.bgbilling.kernel.contract.period.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.xml.XmlAdapters;

@XmlRootElement
public class ContractPeriod extends Id {
    /**
     * Numeric fields start at 0, references at null and both flags at false, so a new instance
     * reads as 0, null and false until the setters run.
     */
    private long jobId = 0;
    private int userId = 0;
    private int contractId = 0;
    private PeriodWithTime period = null;
    private LocalDateTime lastUpdate = null;
    private boolean generateCloseEvent = false;
    private boolean sentCloseEvent = false;

    public ContractPeriod() {
    }

    public ContractPeriod(int id) {
        super.setId(id);
    }

    public long getJobId() {
        return jobId;
    }

    public ContractPeriod setJobId(long jobId) {
        this.jobId = jobId;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public ContractPeriod setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public int getContractId() {
        return contractId;
    }

    public ContractPeriod setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    public PeriodWithTime getPeriod() {
        return period;
    }

    public ContractPeriod setPeriod(PeriodWithTime period) {
        this.period = period;
        return this;
    }

    @XmlAttribute
    @XmlJavaTypeAdapter(type = LocalDateTime.class, value = XmlAdapters.LocalDateTimeAdapter.class)
    public LocalDateTime getLastUpdate() {
        return this.lastUpdate;
    }

    public ContractPeriod setLastUpdate(LocalDateTime lastUpdate) {
        this.lastUpdate = lastUpdate;
        return this;
    }

    public boolean isGenerateCloseEvent() {
        return generateCloseEvent;
    }

    public ContractPeriod setGenerateCloseEvent(boolean generateCloseEvent) {
        this.generateCloseEvent = generateCloseEvent;
        return this;
    }

    public boolean isSentCloseEvent() {
        return sentCloseEvent;
    }

    public ContractPeriod setSentCloseEvent(boolean sentCloseEvent) {
        this.sentCloseEvent = sentCloseEvent;
        return this;
    }
}
