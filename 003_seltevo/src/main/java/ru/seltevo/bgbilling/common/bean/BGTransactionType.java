package ru.seltevo.bgbilling.common.bean;

/**
 * Тип транзакции платежа.
 */
public enum BGTransactionType {
    /**
     * Оплата банковской картой.
     */
    CARD
}
