/*
 * Declares the SOAP operations for contract statuses: lists of status definitions, a contract's or
 * object's statuses as a list or for one date, single and bulk status changes, scheduled status
 * tasks, the status log and a monitor search. Change operations return a MapHolder of string
 * pairs, and failures are thrown as BGException.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractStatusChangeParameters;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatusLog;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.MonitorStatusResult;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.bgbilling.kernel.task.common.bean.enums.BGFutureTaskStatus;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * MonitorStatusResult, ContractStatusLog and ContractStatus come back inside the generic
 * SearchResult, whose type argument is erased, so they are listed here for JAXB to bind.
 */
@WebService
@XmlSeeAlso({ MonitorStatusResult.class, ContractStatusLog.class, ContractStatus.class })
public interface ContractStatusService
{

	// Interface fields are implicitly public static final, so these distinct codes 1 and 2 are
	// compile-time constants shared by implementers and clients.
	int SALDOSHOWMODE_SALDO = 1;
	int SALDOSHOWMODE_BALANCE = 2;

	// Common
	@WebMethod
	public List<Status> statusList() throws BGException;
	
	// Like statusList, but with the onlyManual flag that narrows the list.
	@WebMethod
	public List<Status> getStatusList(@WebParam(name="onlyManual") boolean onlyManual) throws BGException;
	
	@WebMethod
	List<BGFutureTask> statusFutureTasks(
			@WebParam(name = "entityType") BGEntityType entityType,
			@WebParam(name = "entityId") int entityId,
			@WebParam(name = "taskStatus") BGFutureTaskStatus taskStatus
	) throws BGException;

	// Cancels a task by its id together with a contractId, while statusFutureTasks finds tasks by
	// entity type and entity id.
	@WebMethod
	void statusFutureTaskCancel(
			@WebParam(name = "contractId") int contractId,
			@WebParam(name = "id") int id
	) throws BGException;

	// ContractStatus
	@WebMethod
	List<ContractStatus> contractObjectStatusList(@WebParam(name = "contractId") int contractId,
			@WebParam(name = "objectId") int objectId, @WebParam(name = "date") Date date) throws BGException;

	// The OnDate methods return one ContractStatus for the given date; the matching list methods
	// return a List for the same inputs.
	@WebMethod
	ContractStatus contractObjectStatusOnDate(@WebParam(name = "contractId") int contractId,
			@WebParam(name = "objectId") int objectId, @WebParam(name = "date") Date date) throws BGException;

	@WebMethod
	List<ContractStatus> contractStatusList(@WebParam(name = "contractId") int contractId,
			@WebParam(name = "date") Date date) throws BGException;

	@WebMethod
	ContractStatus contractStatusOnDate(@WebParam(name = "contractId") int contractId,
			@WebParam(name = "date") Date date) throws BGException;

	@WebMethod
	ContractStatusChangeParameters contractStatusChangeParametersGet(@WebParam(name = "contractId") int contractId)
			throws BGException;

	// Monitor
	@WebMethod
	public void createBalanceDump() throws BGException;

	// Only mode and statusPeriod carry @WebParam names; JAX-WS names the other sixteen parts by
	// position, arg2 for title through arg17 for sortMode, so inserting or reordering parameters
	// changes the wire names.
	@WebMethod
	public SearchResult<MonitorStatusResult> contractSearch(
			@WebParam(name = "mode") int mode,
			@WebParam(name = "statusPeriod") int statusPeriod,
			String title,
			Set<Integer> objectIds,
			Set<Integer> statusIds,
			String comment,
			String phone,
			String address,
			String email,
			boolean closed,
			Page page,
			int limit,
			BigDecimal saldo,
			Set<Integer> tariffIds,
			float ratio,
			boolean withDebt,
			boolean withCredit,
			int sortMode
	) throws BGException;

	// Bulk form: contractId is an int array, so one call applies objectId, statusId, the dateFrom
	// to dateTo period and the comment to every listed contract.
	@WebMethod
	MapHolder<String, String> changeContractStatus(@WebParam(name = "contractId") int[] contractId,
												@WebParam(name = "objectId") int objectId,
												@WebParam(name = "statusId") int statusId,
												@WebParam(name = "dateFrom") Date dateFrom,
												@WebParam(name = "dateTo") Date dateTo,
												@WebParam(name = "comment") String comment, @WebParam(name = "confirmChecked") boolean confirmChecked) throws BGException;

	// Single-contract form that takes a ContractStatus bean instead of separate fields, plus the
	// customer and confirmChecked flags.
	@WebMethod
	MapHolder<String, String> contractStatusChange(@WebParam(name = "contractId") int contractId,
			@WebParam(name = "contractStatus") ContractStatus contractStatus,
			@WebParam(name = "customer") boolean customer,
			@WebParam(name = "confirmChecked") boolean confirmChecked) throws BGException;

	// Log
	@WebMethod
	SearchResult<ContractStatusLog> contractStatusLogSearch(@WebParam(name = "contractId") int contractId,
			@WebParam(name = "objectId") int objectId, @WebParam(name = "page") Page page) throws BGException;

	// Search
	@WebMethod
	SearchResult<ContractStatus> contractStatusSearch(@WebParam(name = "contractId") int contractId,
			@WebParam(name = "objectId") int objectId, @WebParam(name = "page") Page page) throws BGException;
}
