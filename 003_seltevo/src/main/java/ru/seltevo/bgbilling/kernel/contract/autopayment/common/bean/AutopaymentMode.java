package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

/**
 * Режим автоплатежа; код передаётся в шаблоны как autopayment.mode.
 */
public enum AutopaymentMode
{
    /**
     * Templates get the explicit code field, not ordinal(), so the constants can be reordered
     * without changing the codes.
     */
    OFF( 0 ),
    WEEK( 1 ),
    MONTH( 2 ),
    AUTO( 3 );

    private final int code;

    AutopaymentMode( int code )
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }
}
