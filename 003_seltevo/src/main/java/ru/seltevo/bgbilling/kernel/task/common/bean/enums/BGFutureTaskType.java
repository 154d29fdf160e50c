package ru.seltevo.bgbilling.kernel.task.common.bean.enums;

/**
 * Тип отложенного действия; в базе хранится имя константы.
 */
public enum BGFutureTaskType
{
    /** Запланированная смена статуса. */
    CONTRACT_STATUS( "смена статуса" );

    /**
     * This is display text only. The database stores the constant name, so renaming
     * CONTRACT_STATUS breaks rows that are already stored.
     */
    private final String title;

    BGFutureTaskType( String title )
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }
}
