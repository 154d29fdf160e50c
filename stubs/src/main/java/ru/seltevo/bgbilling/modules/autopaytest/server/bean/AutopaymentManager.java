// Заглушка (stand-in) платёжной системы вне программы: модуль autopaytest, см. README, раздел Stand-ins.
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
 * Заглушка платёжной системы (настоящая - вне программы) для модуля с именем autopaytest: ничего не
 * платит, лишь запоминает в памяти автоплатежи, проведённые вызовом autopaymentInvoke, и отдаёт их
 * поиском; действующего автоплатежа нет.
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
