package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Set;

/**
 * Параметры блокировки договора
 */
public class ContractLimitParameters {

	// контрактыне группы
	private Set<Integer> contractLabelIds;
	// Максимальное количество недоплаченных счетов
	private int maxNotPayoffed;
	// Максимальное количество частично оплаченных счетов
	private int maxPartialPayoffed;
	// Максимальное количество просроченных часов для блокировки
	private int maxExpiredForBlock;
	// Блокировка по счетам
	// Интервал дней от cегодня до даты счета (пропущенных календарных дней) - минимум
	private int minDays;
	// Интервал дней от cегодня до даты счета (пропущенных календарных дней) - максимум
	private int maxDays;
	// Количество дней отсрочки для блокировки
	private int delayDays;
	// Значение режима лимита по умолчанию
	// LimitMode.MODE_ENABLED - 0 - Режим активен;
	// LimitMode.MODE_DISABLED - 1 - Режим отключен;
	// LimitMode.MODE_DISABLED_FOR_EXPIRED - 2 - Режим отключен при блокировке за просроченные услуги.
	private int defaultMode = 0;
	// Минимальный лимит
	private BigDecimal minSumm;
	// Максимальный лимит
	private BigDecimal maxSumm;
	// Минимальный лимит по дням услуг
	private BigDecimal minLimit;

	/**
	 * This constructor leaves contractLabelIds null, so getGroups throws until a set is given.
	 */
	public ContractLimitParameters() {
	}

	/**
	 * Arguments are positional, and maxNotPayoffed through defaultMode are adjacent ints, so a
	 * swapped order still compiles. The set is stored as passed, not copied.
	 */
	public ContractLimitParameters(Set<Integer> contractLabelIds,
		int maxNotPayoffed,
		int maxPartialPayoffed,
		int maxExpiredForBlock,
		int minDays,
		int maxDays,
		int delayDays,
		int defaultMode,
		BigDecimal minSumm,
		BigDecimal maxSumm,
		BigDecimal minLimit) {

		this.contractLabelIds = contractLabelIds;
		this.maxDays = maxDays;
		this.maxExpiredForBlock = maxExpiredForBlock;
		this.maxNotPayoffed = maxNotPayoffed;
		this.maxPartialPayoffed = maxPartialPayoffed;
		this.maxSumm = maxSumm;
		this.minDays = minDays;
		this.minSumm = minSumm;
		this.minLimit = minLimit;
		this.delayDays = delayDays;
		this.defaultMode = defaultMode;
	}

	/**
	 * @return the contractLabelIds
	 */
	public Set<Integer> getContractLabelIds() {
		return contractLabelIds;
	}

	/**
	 * @return the defaultMode
	 */
	public int getDefaultMode() {
		return defaultMode;
	}

	/**
	 * @return the delayDays
	 */
	@XmlAttribute
	public int getDelayDays() {
		return delayDays;
	}

	/**
	 * @return the groups
	 */
	@XmlAttribute
	public long getGroups() {
		// Packs label ids into a 64-bit mask, one bit per id at position id - 2. contractLabelIds
		// must not be null here.
		long groups = 0;
		for (int id : contractLabelIds) {
			// Ids of 66 and above would need a bit past 63, so they are skipped.
			if (id < 66) {
				// Example: ids {2, 5} set bits 0 and 3, giving 1 | 8 = 9. Id 65 sets bit 63 and
				// makes the result negative.
				groups |= 1L << (id - 2);				
			}
		}

		return groups;
	}

	/**
	 * @return the maxDays
	 */
	@XmlAttribute
	public int getMaxDays() {
		return maxDays;
	}

	/**
	 * @return the maxExpiredForBlock
	 */
	@XmlAttribute
	public int getMaxExpiredForBlock() {
		return maxExpiredForBlock;
	}

	/**
	 * @return the maxNotPayoffed
	 */
	@XmlAttribute
	public int getMaxNotPayoffed() {
		return maxNotPayoffed;
	}

	/**
	 * @return the maxPartialPayoffed
	 */
	@XmlAttribute
	public int getMaxPartialPayoffed() {
		return maxPartialPayoffed;
	}

	/**
	 * @return the maxSumm
	 */
	@XmlAttribute
	public BigDecimal getMaxSumm() {
		return maxSumm;
	}

	/**
	 * @return the minDays
	 */
	@XmlAttribute
	public int getMinDays() {
		return minDays;
	}

	/**
	 * @return сумма минимального лимита по количеству дней
	 */
	@XmlAttribute
	public BigDecimal getMinLimit() {
		return minLimit;
	}

	/**
	 * @return сумма минимального лимита по сумме счетов
	 */
	@XmlAttribute
	public BigDecimal getMinSumm() {
		return minSumm;
	}

	/**
	 * @param contractLabelIds
	 *                  the contractLabelIds to set
	 */
	public ContractLimitParameters setCcontractLabelIds(Set<Integer> contractLabelIds) {
		// Replaces the set that getGroups reads. It is stored by reference, so later changes by
		// the caller show in the mask.
		this.contractLabelIds = contractLabelIds;
		return this;
	}

	/**
	 * @param defaultMode
	 *                  the defaultMode to set
	 */
	public ContractLimitParameters setDefaultMode(int defaultMode) {
		// Takes a LimitMode code. The field default 0 is MODE_ENABLED.
		this.defaultMode = defaultMode;
		return this;
	}

	/**
	 * @param delayDays
	 *                  the delayDays to set
	 */
	public ContractLimitParameters setDelayDays(int delayDays) {
		this.delayDays = delayDays;
		return this;
	}

	/**
	 * @param groups
	 *                  ignored; groups are derived from contractLabelIds
	 */
	public ContractLimitParameters setGroups(long groups) {
		// The value is discarded, so setting groups never changes contractLabelIds. Change the
		// label ids to change the mask.
		return this;
	}

	/**
	 * @param maxDays
	 *                  the maxDays to set
	 */
	public ContractLimitParameters setMaxDays(int maxDays) {
		this.maxDays = maxDays;
		return this;
	}

	/**
	 * @param maxExpiredForBlock
	 *                  the maxExpiredForBlock to set
	 */
	public ContractLimitParameters setMaxExpiredForBlock(int maxExpiredForBlock) {
		this.maxExpiredForBlock = maxExpiredForBlock;
		return this;
	}

	/**
	 * @param maxNotPayoffed
	 *                  the maxNotPayoffed to set
	 */
	public ContractLimitParameters setMaxNotPayoffed(int maxNotPayoffed) {
		this.maxNotPayoffed = maxNotPayoffed;
		return this;
	}

	/**
	 * @param maxPartialPayoffed
	 *                  the maxPartialPayoffed to set
	 */
	public ContractLimitParameters setMaxPartialPayoffed(int maxPartialPayoffed) {
		this.maxPartialPayoffed = maxPartialPayoffed;
		return this;
	}

	/**
	 * @param maxSumm
	 *                  the maxSumm to set
	 */
	public ContractLimitParameters setMaxSumm(BigDecimal maxSumm) {
		this.maxSumm = maxSumm;
		return this;
	}

	/**
	 * @param minDays
	 *                  the minDays to set
	 */
	public ContractLimitParameters setMinDays(int minDays) {
		this.minDays = minDays;
		return this;
	}

	/**
	 * @param minLimit
	 *                  сумма минимального лимита по количеству дней
	 */
	public ContractLimitParameters setMinLimit(BigDecimal minLimit) {
		this.minLimit = minLimit;
		return this;
	}

	/**
	 * @param minSumm
	 *                  сумма минимального лимита по сумме счетов
	 */
	public ContractLimitParameters setMinSumm(BigDecimal minSumm) {
		this.minSumm = minSumm;
		return this;
	}

}
