/*
 * Declares a SOAP service that exchanges customer parameters as plain strings: a search takes raw
 * data and the name of a search implementation, the available names come from
 * getParametersSearchImplementation, and an update sends one string of parameters for a contract.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;

@WebService
public interface CustomerParameterProviderService
{
	@WebMethod
	public String searchParameters(
		@WebParam(name="data")
		String data,
		@WebParam(name="searchImplementation")
		String searchImplementation
	) throws BGException;

	@WebMethod
	public List<String> getParametersSearchImplementation() throws BGException;

	@WebMethod
	public void updateContractParameters(
		@WebParam(name = "contractId")
		int contractId,
		@WebParam(name = "parameters")
		String parameters
	) throws BGException;
}
