/*
 * Assigns a single VLAN from a VLAN resource block to a subscriber for a date period. The
 * subscriber may be a contract, an account or a device, recorded in subscriberType as one of the
 * SUBSCRIBER_TYPE_* codes. Each property is an XML attribute, and setters return this for
 * chaining.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import ru.seltevo.common.model.Id;

public class VlanResourceSubscription extends Id {
    /**
     * Codes for subscriberType. setSubscriberType accepts any short without checking it against
     * these.
     */
    public final static short SUBSCRIBER_TYPE_CONTRACT = 0; // для договора
    public final static short SUBSCRIBER_TYPE_ACCOUNT = 1; // для лицевого счета
    public final static short SUBSCRIBER_TYPE_DEVICE = 2; // для устройства

    private int vlanResourseId;
    /**
     * One VLAN id, unlike VlanResource, which holds a range.
     */
    private int vlan;
    private Date dateFrom;
    private Date dateTo;
    /**
     * Defaults to 0, which equals SUBSCRIBER_TYPE_CONTRACT, so an unset type reads as a contract.
     */
    private short subscriberType;
    /**
     * Read together with subscriberType, which records which kind of subscriber this id belongs
     * to.
     */
    private int subscriberId;
    private String subscriberTitle;

    @XmlAttribute
    public int getVlanResourseId() {
        return vlanResourseId;
    }

    public VlanResourceSubscription setVlanResourseId(int vlanResourseId) {
        this.vlanResourseId = vlanResourseId;

        return this;
    }

    @XmlAttribute
    public int getVlan() {
        return vlan;
    }

    public VlanResourceSubscription setVlan(int vlan) {
        this.vlan = vlan;

        return this;
    }

    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    public VlanResourceSubscription setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;

        return this;
    }

    @XmlAttribute
    public Date getDateTo() {
        return dateTo;
    }

    public VlanResourceSubscription setDateTo(Date dateTo) {
        this.dateTo = dateTo;
        return this;
    }

    @XmlAttribute
    public short getSubscriberType() {
        return subscriberType;
    }

    public VlanResourceSubscription setSubscriberType(short subscriberType) {
        this.subscriberType = subscriberType;

        return this;
    }

    @XmlAttribute
    public int getSubscriberId() {
        return subscriberId;
    }

    public VlanResourceSubscription setSubscriberId(int subscriberId) {
        this.subscriberId = subscriberId;

        return this;
    }

    @XmlAttribute
    public String getSubscriberTitle() {
        return subscriberTitle;
    }

    public VlanResourceSubscription setSubscriberTitle(String subscriberTitle) {
        this.subscriberTitle = subscriberTitle;

        return this;
    }

    /**
     * Covariant override so chaining from setId keeps this type.
     */
    @Override
    public VlanResourceSubscription setId(int id) {
        super.setId(id);

        return this;
    }
}
