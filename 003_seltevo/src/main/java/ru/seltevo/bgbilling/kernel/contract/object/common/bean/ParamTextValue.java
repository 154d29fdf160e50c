/*
 * Adds a String value to ParamValue that stays null until set. The id setter overrides return
 * ParamTextValue, so typed chaining continues through setObjectId and setParamId.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

public class ParamTextValue extends ParamValue {
    private String value;

    public String getValue() {
        return value;
    }

    public ParamTextValue setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
	public ParamTextValue setObjectId(int value) {
        super.setObjectId(value);
        return this;
    }

    @Override
	public ParamTextValue setParamId(int paramId) {
        super.setParamId(paramId);
        return this;
    }
}
