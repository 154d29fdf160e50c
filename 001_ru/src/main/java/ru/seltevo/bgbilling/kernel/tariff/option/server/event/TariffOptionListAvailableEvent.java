/*
 * An event that carries the inputs for working out which tariff options a contract may use: a
 * date, the contract, the tariff ids, the contract's current options and two flags. It also
 * carries a list of options that can be replaced. Every input is final and set in the constructor.
 * Only tariffOptionList can change after that, through setTariffOptionList, so a handler can swap
 * the list that the publisher later reads back with getTariffOptionList.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.event;

import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;

/**
 * Запрос списка опций, доступных договору: слушатели могут изменить флаги опций или заменить список.
 */
public class TariffOptionListAvailableEvent
	extends Event
{
	private final Date date;
	private final Contract contract;
	private final Set<Integer> tariffIds;
	private final List<ContractTariffOption> contractOptionList;
	private final boolean onlyAvailable;
	private final boolean web;
	/**
	 * This is the only non-final field and the only state that changes after construction.
	 */
	private List<TariffOption> tariffOptionList;

	public TariffOptionListAvailableEvent( int contractId, int userId, Date date, Contract contract, Set<Integer> tariffIds,
										   List<ContractTariffOption> contractOptionList, boolean onlyAvailable, boolean web,
										   List<TariffOption> tariffOptionList )
	{
		// Event is given 0 as its first argument. TariffTreeModifiedEvent passes its module id in
		// that same position.
		super( 0, contractId, userId );
		this.date = date;
		this.contract = contract;
		this.tariffIds = tariffIds;
		this.contractOptionList = contractOptionList;
		this.onlyAvailable = onlyAvailable;
		this.web = web;
		this.tariffOptionList = tariffOptionList;
	}

	public Date getDate()
	{
		return date;
	}

	public Contract getContract()
	{
		return contract;
	}

	public Set<Integer> getTariffIds()
	{
		return tariffIds;
	}

	public List<ContractTariffOption> getContractOptionList()
	{
		return contractOptionList;
	}

	public boolean isOnlyAvailable()
	{
		return onlyAvailable;
	}

	public boolean isWeb()
	{
		return web;
	}

	public List<TariffOption> getTariffOptionList()
	{
		return tariffOptionList;
	}

	/**
	 * The list is stored as given, not copied, and getTariffOptionList returns the same reference.
	 * A handler can therefore replace the list here or change its contents in place.
	 */
	public void setTariffOptionList( List<TariffOption> tariffOptionList )
	{
		this.tariffOptionList = tariffOptionList;
	}
}
