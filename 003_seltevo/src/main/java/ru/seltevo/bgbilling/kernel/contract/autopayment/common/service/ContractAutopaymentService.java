package ru.seltevo.bgbilling.kernel.contract.autopayment.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.math.BigDecimal;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

/**
 * Автоплатежи договора в модуле платёжной системы: разрешение автоплатежа договору, доступные
 * режимы и их проверка, автоплатежи платёжной системы и их выполнение. ContractAutopayment и
 * Autopayment приходят только в SearchResult, поэтому перечислены для JAXB.
 */
@WebService
@XmlSeeAlso( { ContractAutopayment.class, Autopayment.class } )
public interface ContractAutopaymentService
{
	/**
	 * История разрешения автоплатежа договору в модуле.
	 */
	SearchResult<ContractAutopayment> searchContractAutopayment( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "period" ) Period period,
		@WebParam( name = "sort" ) String[] sort, @WebParam( name = "page" ) Page page ) throws BGException;

	// Current permission of autopayment for the contract in this module. setEnabled changes it,
	// and searchContractAutopayment shows its history.
	boolean isEnabled( @WebParam( name = "contractId" ) int contractId ) throws BGException;

	/**
	 * @return true, если разрешение изменено этим вызовом
	 */
	boolean setEnabled( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "enabled" ) boolean enabled ) throws BGException;

	/**
	 * Режимы, доступные договору, с их суммами по умолчанию и пределами; null - автоплатёж выключен
	 * в модуле или для договора.
	 */
	List<ContractAutopaymentMode> contractAutopaymentModeList( @WebParam( name = "contractId" ) int contractId ) throws BGException;

	/**
	 * Проверяет, что режим доступен договору и его суммы в пределах; иначе - исключение.
	 */
	void contractAutopaymentModeCheck( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "autopaymentMode" ) ContractAutopaymentMode autopaymentMode ) throws BGException;

	// Autopayments of the contract within period, one page of results; sort lists the sort fields,
	// as in searchContractAutopayment.
	SearchResult<Autopayment> autopaymentSearch( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "period" ) Period period,
		@WebParam( name = "sort" ) String[] sort, @WebParam( name = "page" ) Page page ) throws BGException;

	/**
	 * Выполняет автоплатёж договора на сумму amount через платёжную систему модуля.
	 */
	void autopaymentInvoke( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "amount" ) BigDecimal amount ) throws BGException;
}
