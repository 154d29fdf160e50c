package ru.seltevo.bgbilling.kernel.tariff.common.bean;

/**
 * Уровень, к которому привязан тарифный счётчик.
 */
public enum TariffCounterType
{
    CONTRACT
}
