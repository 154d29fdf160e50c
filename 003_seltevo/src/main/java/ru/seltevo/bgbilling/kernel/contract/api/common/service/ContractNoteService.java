/*
 * Declares the SOAP web service for the notes of a contract: list, read one, save and delete.
 * Every operation takes the contract id together with the note's id or bean, and any of them may
 * throw BGException.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;

/**
 * Примечания договора.
 */
@WebService
public interface ContractNoteService
{
	/**
	 * Примечания договора, новые первыми; customer - только видимые абоненту.
	 */
	@WebMethod
	List<ContractNote> contractNoteList( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "customer" ) boolean customer )
		throws BGException;

	/**
	 * Reads one note. The contract id is sent along with contractNoteId, under the parameter names
	 * that SOAP clients see in the request.
	 */
	@WebMethod
	ContractNote contractNoteGet( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "contractNoteId" ) int contractNoteId )
		throws BGException;

	/**
	 * Новое (код 0) или изменённое примечание договора.
	 * @return код примечания
	 */
	@WebMethod
	int contractNoteUpdate( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "contractNote" ) ContractNote contractNote )
		throws BGException;

	/**
	 * Here the note's parameter is named plain id in the SOAP request, not contractNoteId as in
	 * contractNoteGet, so clients must send that name.
	 */
	@WebMethod
	void contractNoteDelete( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "id" ) int id )
		throws BGException;
}
