/*
 * Maps contract person types to int codes and display titles. getCode gives 0 for FIZIC and 1 for
 * URIC.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums;

/**
 * Лицо договора; код совпадает со значением personType договора.
 */
public enum ContractFace
{
    FIZIC( 0, "физ. лицо" ),
    URIC( 1, "юр. лицо" );

    private final int code;
    private final String title;

    ContractFace( int code, String title )
    {
        this.code = code;
        this.title = title;
    }

    public int getCode()
    {
        return code;
    }

    public String getTitle()
    {
        return title;
    }
}
