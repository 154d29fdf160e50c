package ru.seltevo.bgbilling.kernel.tariff.server.tree;

/**
 * Контекст обхода дерева модуля: состояние одного прохода по узлам.
 */
public class TreeContext
{
}
