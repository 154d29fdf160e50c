package ru.seltevo.bgbilling.kernel.contract.label.common.bean;

/**
 * Тип узла дерева меток договора.
 */
public enum ContractLabelType
{
    /** Категория меток. */
    LABEL,
    /** Метка. */
    LABEL_ITEM,
    /** Элемент группы. */
    GROUP_ITEM
}
