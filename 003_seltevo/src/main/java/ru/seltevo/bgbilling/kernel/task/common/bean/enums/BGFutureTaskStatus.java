package ru.seltevo.bgbilling.kernel.task.common.bean.enums;

import java.util.stream.Stream;

/**
 * Statuses of a future task, each with a numeric code and a display title. ALL uses code 0 and
 * stands for every status.
 */
public enum BGFutureTaskStatus
{
    ALL(0, "все"),
    //все статусы
    ACTIVE(1, "активная"),
    //только активные
    EXECUTED(2, "выполненная"),
    //только выполненные
    CANCEL(3, "отменённая");

    private int code = 1;
    private String title;

    BGFutureTaskStatus(int code, String title)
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

    /**
     * Возвращает {@link BGFutureTaskStatus} по коду, для неизвестного кода - {@link #ALL}
     */
    public static BGFutureTaskStatus getBGFutureTaskStatusByCode(int code)
    {
        // An unknown code maps to ALL, so this never returns null.
        return Stream.of(values()).filter(a -> a.getCode() == code).findFirst().orElse(ALL);
    }
}
