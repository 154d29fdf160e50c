package ru.seltevo.common.model;

/**
 * Объект, привязанный к договору по его коду.
 */
public interface ContractIdable {
	int getContractId();
}
