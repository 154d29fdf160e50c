/*
 * Exposes contract reserves and reserve types as a web service. Each reserve call opens a
 * ReserveDao on the service connection and runs inside tryReturn or tryCall. Single reserve types
 * are read, saved and deleted through the ReserveType directory taken from the context. Listing
 * types goes straight to ReserveTypeDao instead.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.service;

import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.ReserveDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.ReserveTypeDao;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Period;

/**
 * Веб-сервис резервов договоров и справочника типов резервов (изменения типов - через справочник,
 * чтобы его кэш совпадал с БД).
 */
@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService" )
public class ReserveServiceImpl
	extends AbstractService
	implements ReserveService
{
	@Override
	public List<Reserve> reserveList( int contractId, Period period, int reserveMembers )
		throws BGException
	{
		return tryReturn( () -> new ReserveDao( getConnection() ).getReserveList( contractId, period, reserveMembers ) );
	}

	/**
	 * Создаёт (id 0 и меньше) или изменяет резерв.
	 *
	 * @return код резерва
	 */
	@Override
	public int updateReserve( Reserve reserve )
		throws BGException
	{
		// Rejects the call before any database work unless the contract and type ids are positive
		// and the sum, period and period start are set; the period end is not checked.
		if( reserve == null || reserve.getContractId() <= 0 || reserve.getTypeId() <= 0 || reserve.getSum() == null
			|| reserve.getPeriod() == null || reserve.getPeriod().getDateFrom() == null )
		{
			throw new BGIllegalArgumentException();
		}
		return tryReturn( () -> {
			new ReserveDao( getConnection() ).update( reserve );
			// Returns the id read from the reserve after the DAO call, so for a new reserve the
			// result is whatever id update left in the object.
			return reserve.getId();
		} );
	}

	@Override
	public void closeReserve( int reserveId )
		throws BGException
	{
		tryCall( () -> new ReserveDao( getConnection() ).close( reserveId ) );
	}

	@Override
	public BigDecimal reserveSum( int contractId )
		throws BGException
	{
		return tryReturn( () -> new ReserveDao( getConnection() ).getReserveSum( contractId ) );
	}

	@Override
	public ReserveType reserveTypeGet( int reserveTypeId )
		throws BGException
	{
		return tryReturn( () -> getReserveTypeDirectory().getDirectoryItem( reserveTypeId ) );
	}

	@Override
	public List<ReserveType> reserveTypeList( boolean used )
		throws BGException
	{
		return tryReturn( () -> new ReserveTypeDao( getConnection() ).list( used ) );
	}

	@Override
	public int reserveTypeUpdate( ReserveType reserveType )
		throws BGException
	{
		// Returns the id of the item that the directory returns from the update, not the id of the
		// argument.
		return tryReturn( () -> getReserveTypeDirectory().updateDirectoryItem( reserveType ).getId() );
	}

	@Override
	public int reserveTypeDelete( int reserveTypeId )
		throws BGException
	{
		return tryReturn( () -> getReserveTypeDirectory().deleteDirectoryItem( reserveTypeId ) );
	}

	/**
	 * Reserve type directory looked up by class, with 0 as the second argument; every type call
	 * except the list goes through it.
	 */
	private Directory<ReserveType> getReserveTypeDirectory()
		throws BGException
	{
		return context.getDirectory( ReserveType.class, 0 );
	}
}
