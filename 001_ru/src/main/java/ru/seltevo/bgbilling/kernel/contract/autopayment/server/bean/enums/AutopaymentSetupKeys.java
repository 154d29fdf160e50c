/*
 * Each constant of this enum pairs a setup parameter name with a default value, a title and a
 * description. The four ParameterMapKey getters return those strings exactly as they were stored.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean.enums;

import ru.seltevo.common.ParameterMapKey;

public enum AutopaymentSetupKeys
        implements ParameterMapKey
{
    ;

    private String name;
    private String defaultValue;
    private String title;
    private String description;

    /**
     * The constructor stores the four strings as given and checks none of them for null.
     */
    AutopaymentSetupKeys( String name, String defaultValue, String title, String description)
    {
        this.name = name;
        this.defaultValue = defaultValue;
        this.title = title;
        this.description = description;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getDefaultValue()
    {
        return defaultValue;
    }

    @Override
    public String getTitle()
    {
        return title;
    }

    @Override
    public String getDescription()
    {
        return description;
    }
}
