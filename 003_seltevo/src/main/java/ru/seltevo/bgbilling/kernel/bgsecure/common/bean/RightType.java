package ru.seltevo.bgbilling.kernel.bgsecure.common.bean;

import java.util.stream.Stream;

/**
 * Тип права; код хранится в колонке type таблицы user_right_rule.
 */
public enum RightType
{
    SYSTEM( (byte)0 );

    private final byte code;

    RightType( byte code )
    {
        this.code = code;
    }

    public byte getCode()
    {
        return code;
    }

    /**
     * Returns null for a code with no matching type.
     */
    public static RightType getRightTypeByCode( int code )
    {
        // The byte code widens to int for the comparison. 0 returns SYSTEM, and any other code
        // returns null.
        return Stream.of( values() ).filter( a -> a.getCode() == code ).findFirst().orElse( null );
    }
}
