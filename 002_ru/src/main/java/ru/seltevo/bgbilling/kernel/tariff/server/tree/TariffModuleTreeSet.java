package ru.seltevo.bgbilling.kernel.tariff.server.tree;

/**
 * Деревья модуля тарифов договора.
 */
public class TariffModuleTreeSet
{
	/**
	 * Тариф договора (contract_tariff), по дереву которого считается запрос.
	 */
	public static class Entry
	{
		private final int contractTariffId;

		public Entry( int contractTariffId )
		{
			this.contractTariffId = contractTariffId;
		}

		public int getContractTariffId()
		{
			return contractTariffId;
		}
	}
}
