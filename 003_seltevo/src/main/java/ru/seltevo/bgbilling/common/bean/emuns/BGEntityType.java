package ru.seltevo.bgbilling.common.bean.emuns;

/**
 * Вид сущности биллинга, к которой относится запись (например, запланированная задача);
 * хранится в БД по имени константы.
 */
public enum BGEntityType {
    /**
     * Договор.
     */
    CONTRACT,
    /**
     * Объект договора.
     */
    CONTRACT_OBJECT
}
