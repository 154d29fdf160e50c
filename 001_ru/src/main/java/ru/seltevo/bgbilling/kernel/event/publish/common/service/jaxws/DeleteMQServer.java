/*
 * JAXB request wrapper for the deleteMQServer web-service operation, in the service namespace. It
 * carries one server id as an unqualified mqServerId element. Field access means JAXB binds the
 * private field directly, not the getter and setter.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/",
    name = "deleteMQServer")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "deleteMQServer",
    namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/")
public class DeleteMQServer {

    /**
     * As a primitive int, this stays 0 when the element is absent from the request.
     */
    @XmlElement(namespace = "", name = "mqServerId")
    private int mqServerId;

    public int getMqServerId() {
        return mqServerId;
    }

    public void setMqServerId(int mqServerId) {
        this.mqServerId = mqServerId;
    }
}
