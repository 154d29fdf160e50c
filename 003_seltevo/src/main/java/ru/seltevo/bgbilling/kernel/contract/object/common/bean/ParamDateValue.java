/*
 * Adds a Calendar value to ParamValue, with every setter returning this as ParamDateValue.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

import java.util.Calendar;

public class ParamDateValue extends ParamValue {
    private Calendar value;

    public Calendar getValue() {
        return value;
    }

    /**
     * Stores the Calendar reference itself, so later changes made by the caller alter this value
     * too.
     */
    public ParamDateValue setValue(Calendar value) {
        this.value = value;
        return this;
    }

    @Override
	public ParamDateValue setObjectId(int value) {
        super.setObjectId(value);
        return this;
    }

    @Override
	public ParamDateValue setParamId(int paramId) {
        super.setParamId(paramId);
        return this;
    }
}
