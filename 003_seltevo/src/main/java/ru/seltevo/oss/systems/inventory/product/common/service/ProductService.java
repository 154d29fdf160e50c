/*
 * SOAP web service contract with a single operation that returns the product spec activation
 * modes. Any failure reaches the caller as a BGException.
 */
package ru.seltevo.oss.systems.inventory.product.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;

/**
 * Продукты: спецификации продуктов и режимы их активации.
 */
@WebService
public interface ProductService
{
	@WebMethod
	public List<ProductSpecActivationMode> productSpecActivationModeList()
		throws BGException;
}
