/*
 * Eleven constants naming how a column's cells are shown; the text and radio variants are split by
 * alignment.
 */
package ru.seltevo.bgbilling.kernel.table.common.enums;

/**
 * Способ отображения ячеек колонки таблицы.
 */
public enum BGUTableCellRenderer
{
    TEXT_LEFT,
    TEXT_CENTER,
    TEXT_RIGHT,
    TEXT_COLOR_CENTER,
    INTEGER,
    DECIMAL,
    DATE,
    DATE_TIME,
    BOOLEAN,
    RADIO_LEFT,
    RADIO_CENTER
}
