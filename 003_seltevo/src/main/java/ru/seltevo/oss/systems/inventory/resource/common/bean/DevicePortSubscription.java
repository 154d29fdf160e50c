/*
 * Ties a subscriber to a port of a device for a date range, keeping the subscriber's title next to
 * its id. Each field has a getter marked as an XML attribute and a setter that returns this, so a
 * record can be built in one chain. XmlSeeAlso tells JAXB to include the Id class in the same
 * context.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;

import ru.seltevo.common.model.Id;

/**
 * Подключение абонента на порту оборудования
 */
@XmlSeeAlso({Id.class})
public class DevicePortSubscription extends Id {

    private int deviceId;
    private int portId;
    private Date dateFrom;
    private Date dateTo;
    private int subscriberId;
    // Stored separately from subscriberId; nothing here checks that the two refer to the same
    // subscriber.
    private String subscriberTitle;

    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    @XmlAttribute
    public Date getDateTo() {
        return dateTo;
    }

    @XmlAttribute
    public int getDeviceId() {
        return deviceId;
    }

    @XmlAttribute
    public int getPortId() {
        return portId;
    }

    @XmlAttribute
    public int getSubscriberId() {
        return subscriberId;
    }

    @XmlAttribute
    public String getSubscriberTitle() {
        return subscriberTitle;
    }

    public DevicePortSubscription setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
        return this;
    }

    public DevicePortSubscription setDateTo(Date dateTo) {
        this.dateTo = dateTo;
        return this;
    }

    public DevicePortSubscription setDeviceId(int deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    // Narrows the inherited setter's return type so that setId can sit inside a chain.
    @Override
    public DevicePortSubscription setId(int id) {
        super.setId(id);
        return this;
    }

    public DevicePortSubscription setPortId(int portId) {
        this.portId = portId;
        return this;
    }

    public DevicePortSubscription setSubscriberId(int subscriberId) {
        this.subscriberId = subscriberId;
        return this;
    }

    public DevicePortSubscription setSubscriberTitle(String subscriberTitle) {
        this.subscriberTitle = subscriberTitle;
        return this;
    }

}
