/*
 * Adds an int value to ParamValue that stays 0 until set. The overridden id setters return this as
 * ParamListValue, so the value and both ids can be set in one chain.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

public class ParamListValue extends ParamValue {
    private int value;

    public int getValue() {
        return value;
    }

    public ParamListValue setValue(int value) {
        this.value = value;
        return this;
    }

    @Override
	public ParamListValue setObjectId(int value) {
        super.setObjectId(value);
        return this;
    }

    @Override
	public ParamListValue setParamId(int paramId) {
        super.setParamId(paramId);
        return this;
    }
}
