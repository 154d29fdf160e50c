/*
 * JAXB request wrapper for the getMQServer operation, in the service namespace. It holds the id of
 * the server to fetch and binds it straight through the field as an unqualified mqServerId
 * element.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/",
    name = "getMQServer")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getMQServer",
    namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/")
public class GetMQServer {

    /**
     * This is 0 if the request omits the element, because the field is a primitive.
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
