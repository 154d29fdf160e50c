/*
 * Serves as the base for typed parameter values, holding an object id and a parameter id. Because
 * it is Serializable, its subclasses are serializable too, and its setters return this for
 * chaining.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import java.io.Serializable;

public class ParamValue implements Serializable {
    private int objectId;
    private int paramId;

    public int getObjectId() {
        return objectId;
    }

    public int getParamId() {
        return paramId;
    }

    public ParamValue setObjectId(int value) {
        this.objectId = value;
        return this;
    }

    public ParamValue setParamId(int paramId) {
        this.paramId = paramId;
        return this;
    }
}
