/*
 * Adds a boolean value to ParamValue that defaults to false. Every setter, including the inherited
 * id setters, returns this as ParamFlagValue.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

public class ParamFlagValue extends ParamValue{
    private boolean value;

    public boolean getValue() {
        return value;
    }

    public ParamFlagValue setValue(boolean value) {
        this.value = value;
        return this;
    }

    @Override
	public ParamFlagValue setObjectId(int value) {
        super.setObjectId(value);
        return this;
    }

    @Override
	public ParamFlagValue setParamId(int paramId) {
        super.setParamId(paramId);
        return this;
    }
}
