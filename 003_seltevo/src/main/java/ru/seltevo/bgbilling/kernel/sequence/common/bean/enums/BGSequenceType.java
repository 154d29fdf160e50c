package ru.seltevo.bgbilling.kernel.sequence.common.bean.enums;

/**
 * Область применения последовательности.
 */
public enum BGSequenceType
{
    /**
     * The only constant, and the default type of BGSequence.
     */
    CONTRACT
}
