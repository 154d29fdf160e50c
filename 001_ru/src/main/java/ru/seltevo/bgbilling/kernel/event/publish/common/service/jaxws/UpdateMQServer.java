/*
 * JAXB request wrapper for the updateMQServer operation, carrying a whole MQServer bean. JAXB
 * binds it through the field as an unqualified mqServer element. MQServer's own mapping decides
 * how its id, title and data appear inside that element.
 */
package ru.seltevo.bgbilling.kernel.event.publish.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQServer;

@XmlRootElement(
    namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/",
    name = "updateMQServer")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "updateMQServer",
    namespace = "http://service.common.publish.event.kernel.bgbilling.seltevo.ru/")
public class UpdateMQServer {

    /**
     * This is null if the request lacks the mqServer element.
     */
    @XmlElement(namespace = "", name = "mqServer")
    private MQServer mqServer;

    public MQServer getMqServer() {
        return mqServer;
    }

    public void setMqServer(MQServer mqServer) {
        this.mqServer = mqServer;
    }
}
