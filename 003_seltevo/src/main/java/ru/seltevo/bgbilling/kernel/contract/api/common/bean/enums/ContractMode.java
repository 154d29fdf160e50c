/*
 * Maps balance modes to byte codes taken from Contract.CREDIT_BALANCE_MODE and
 * Contract.DEBET_BALANCE_MODE, so the codes always follow those constants. Each mode also carries
 * a display title.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;

/**
 * Режим баланса договора; код совпадает со значением balanceMode договора.
 */
public enum ContractMode
{
    CREDIT( Contract.CREDIT_BALANCE_MODE, "кредит" ),
    DEBET( Contract.DEBET_BALANCE_MODE, "дебет" );

    private final byte code;
    private final String title;

    ContractMode( byte code, String title )
    {
        this.code = code;
        this.title = title;
    }

    public byte getCode()
    {
        return code;
    }

    public String getTitle()
    {
        return title;
    }
}
