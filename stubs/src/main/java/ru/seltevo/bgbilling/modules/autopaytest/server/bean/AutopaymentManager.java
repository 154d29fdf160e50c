package ru.seltevo.bgbilling.modules.autopaytest.server.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean.AbstractAutopaymentManager;
import ru.seltevo.common.model.SearchResult;

/**
 * Платёжная система модуля autopaytest из AutopaymentTest: запоминает проведённые автоплатежи и
 * отдаёт их поиском.
 */
public class AutopaymentManager
	extends AbstractAutopaymentManager
{
	public static final List<Autopayment> INVOKED = Collections.synchronizedList( new ArrayList<>() );

	public AutopaymentManager( Connection con, int moduleId )
	{
		super( con, moduleId );
	}

	@Override
	public void searchAutopayment( SearchResult<Autopayment> searchResult, int contractId )
	{
		INVOKED.stream().filter( a -> a.getContractId() == contractId ).forEach( searchResult.getList()::add );
	}

	@Override
	public Autopayment getCurrentAutopayment( int contractId )
	{
		return null;
	}

	@Override
	public void invokeAutopayment( int contractId, BigDecimal amount )
	{
		INVOKED.add( new Autopayment().setContractId( contractId ).setSum( amount ).setMode( AutopaymentMode.AUTO ) );
	}
}
