package ru.seltevo.bgbilling.client.event;

/**
 * Событие шины (EventBus): данные договора изменились, его дерево нужно обновить.
 */
public class UpdateContractTreeEvent
{
	private final int moduleId;
	private final int contractId;

	/**
	 * Both codes are fixed at construction, and the event carries no other state for subscribers.
	 */
	public UpdateContractTreeEvent( int moduleId, int contractId )
	{
		this.moduleId = moduleId;
		this.contractId = contractId;
	}

	public int getModuleId()
	{
		return moduleId;
	}

	public int getContractId()
	{
		return contractId;
	}
}
