/*
 * Wraps the list of allowed statuses so JAXB writes each Status as an element.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;

/**
 * Параметры смены статуса договора: статусы, которые можно установить.
 */
public class ContractStatusChangeParameters
{
    /**
     * Null until setStatusList is called; the list reference is stored as given.
     */
    private List<Status> statusList;

    @XmlElement
    public List<Status> getStatusList()
    {
        return statusList;
    }

    public ContractStatusChangeParameters setStatusList( List<Status> statusList )
    {
        this.statusList = statusList;
        return this;
    }
}
