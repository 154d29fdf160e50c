package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;

/**
 * Деревья типов приходов и расходов для старых клиентов; новые берут их из PaymentService и
 * ChargeService.
 */
@Deprecated
@WebService
public interface PaymentAndChargeService
{
	/**
	 * @param editable фильтр по редактируемости (0 - редактируемые, 1 - нет, -1 - все)
	 */
	@Deprecated
	PaymentTypeItem getPaymentTree( @WebParam( name = "editable" ) int editable ) throws BGException;

	/**
	 * Same editable filter as getPaymentTree: 0 gives editable types, 1 non-editable, -1 all.
	 */
	@Deprecated
	PaymentTypeItem getChargeTree( @WebParam( name = "editable" ) int editable ) throws BGException;
}
