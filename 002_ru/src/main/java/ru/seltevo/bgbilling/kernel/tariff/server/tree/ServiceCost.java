package ru.seltevo.bgbilling.kernel.tariff.server.tree;

/**
 * Услуга, найденная в дереве тарифа, с параметрами её стоимости.
 */
public class ServiceCost
{
	/**
	 * Code of the service found in the tree; 0 until set.
	 */
	public int serviceId;
}
