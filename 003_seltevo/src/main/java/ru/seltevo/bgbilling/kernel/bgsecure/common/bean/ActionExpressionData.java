/*
 * Data bean pairing an id and title, inherited from IdTitle, with a component id and a service id,
 * name, operation and expression. Four of the getters are marked as XML attributes. Every setter
 * returns this so an object can be filled in one chained expression. setId and setTitle are
 * overridden so chaining keeps the ActionExpressionData type.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.common.model.IdTitle;

public class ActionExpressionData extends IdTitle {
    private String componentId;
    private int serviceId;
    private String serviceName;
    private String serviceOperation;
    private String serviceExpression;

    @XmlAttribute
    public String getComponentId() {
        return componentId;
    }

    public String getServiceExpression() {
        return serviceExpression;
    }

    @XmlAttribute
    public int getServiceId() {
        return serviceId;
    }

    @XmlAttribute
    public String getServiceName() {
        return serviceName;
    }

    @XmlAttribute
    public String getServiceOperation() {
        return serviceOperation;
    }

    public ActionExpressionData setComponentId(String componentId) {
        this.componentId = componentId;
        return this;
    }

    public ActionExpressionData setServiceExpression(String serviceExpression) {
        this.serviceExpression = serviceExpression;
        return this;
    }

    public ActionExpressionData setServiceId(int serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public ActionExpressionData setServiceName(String serviceName) {
        this.serviceName = serviceName;
        return this;
    }

    public ActionExpressionData setServiceOperation(String serviceOperation) {
        this.serviceOperation = serviceOperation;
        return this;
    }

    /**
     * Overridden only to narrow the return type, so new
     * ActionExpressionData().setId(1).setServiceId(2) compiles without a cast.
     */
    @Override
    public ActionExpressionData setId(int id) {
        super.setId(id);
        return this;
    }

    @Override
    public ActionExpressionData setTitle(String title) {
        super.setTitle(title);
        return this;
    }
}
