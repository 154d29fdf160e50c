package ru.seltevo.bgbilling.kernel.tariff.server.tree;

/**
 * Контекст тарифа, общий для узлов одного дерева тарифа при разборе запроса.
 */
public class TariffContext
{
}
