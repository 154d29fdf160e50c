package ru.seltevo.bgbilling.kernel.sequence.common.bean.enums;

/**
 * Режим сброса счётчика последовательности.
 */
public enum BGSequenceMode
{
    /** Не сбрасывается. */
    NONE,
    /**
     * Each period value resets the counter once per that period: a day, a month or a year.
     */
    DAY,
    MONTH,
    YEAR
}
