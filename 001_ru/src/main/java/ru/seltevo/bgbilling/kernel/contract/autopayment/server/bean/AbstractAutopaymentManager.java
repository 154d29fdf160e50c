package ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean;

import java.math.BigDecimal;
import java.sql.Connection;

import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.server.bean.AbstractTransactionManager;
import ru.seltevo.common.model.SearchResult;

/**
 * Автоплатежи платёжной системы модуля. Модуль &lt;имя&gt; даёт реализацию
 * ru.seltevo.bgbilling.modules.&lt;имя&gt;.server.bean.AutopaymentManager с конструктором
 * (Connection, int moduleId).
 */
public abstract class AbstractAutopaymentManager
	extends AbstractTransactionManager
{
	/**
	 * Module implementations must keep a public constructor with exactly this (Connection, int)
	 * signature, as the class comment requires. The module id is passed on to the transaction
	 * manager.
	 */
	public AbstractAutopaymentManager( Connection con, int moduleId )
	{
		super( con, moduleId );
	}

	/**
	 * Автоплатежи договора за период и страницу searchResult - в его список.
	 */
	public abstract void searchAutopayment( SearchResult<Autopayment> searchResult, int contractId )
		throws Exception;

	/**
	 * @return действующий автоплатёж договора или null, если его нет
	 */
	public abstract Autopayment getCurrentAutopayment( int contractId )
		throws Exception;

	/**
	 * Проводит автоплатёж договора на сумму amount в платёжной системе.
	 */
	public abstract void invokeAutopayment( int contractId, BigDecimal amount )
		throws Exception;
}
