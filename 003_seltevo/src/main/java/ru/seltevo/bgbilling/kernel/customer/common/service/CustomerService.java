/*
 * Declares the SOAP operations on customers, in groups: employees, lookup and search, personal
 * accounts, field data held as JSON, contacts and bank records, and links to contracts with their
 * history. Most operations take a customerId, while those that start from a contract take a
 * contractId instead. @XmlSeeAlso adds Customer to the JAXB context of the service. Every
 * operation reports failure by throwing BGException.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerAccount;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerPropertyParam;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerEmployee;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.common.xml.XmlAdapters;

/**
 * Контрагенты (физические и юридические лица), их данные, контакты, сотрудники, лицевые счета и
 * привязки к договорам. Данные контрагента - JSON, поля адресуются путём (например, /customer/inn).
 */
@WebService
@XmlSeeAlso( { Customer.class } )
public interface CustomerService
{
	// Returns the employees of one customer as typed objects; customerEmployeeUpdate returns the
	// uuid by which an employee is later addressed.
	@WebMethod
	List<CustomerEmployee> customerEmployeeList( @WebParam( name = "customerId" ) int customerId )
		throws BGException;

	/**
	 * @return uuid сотрудника
	 */
	@WebMethod
	String customerEmployeeUpdate( @WebParam( name = "customerId" ) int customerId,
		@WebParam( name = "customerEmployee" ) CustomerEmployee customerEmployee )
		throws BGException;

	// Takes the uuid string returned by customerEmployeeUpdate, not a numeric id, to pick the
	// employee to remove.
	@WebMethod
	String customerEmployeeDelete( @WebParam( name = "customerId" ) int customerId,
		@WebParam( name = "customerEmployeeUUID" ) String customerEmployeeUUID )
		throws BGException;

	// Looks a customer up by personal account number, a long as in all the account operations
	// below.
	@WebMethod
	Customer customerByAccount( @WebParam( name = "account" ) long account )
		throws BGException;

	/**
	 * filters: ключ - путь поля данных, значение - искомый текст.
	 */
	@WebMethod
	SearchResult<Customer> searchCustomerList( @WebParam( name = "customerType" ) Customer.CustomerType customerType,
		@WebParam( name = "filters" ) List<KeyValue> filters,
		@WebParam( name = "page" ) Page page,
		@WebParam( name = "sort" ) String[] sort )
		throws BGException;

	// Lists the personal accounts of one customer as CustomerAccount objects.
	@WebMethod
	List<CustomerAccount> customerAccounts( @WebParam( name = "customerId" ) int customerId )
		throws BGException;

	// Returns the CustomerAccount for the number just attached to the customer.
	@WebMethod
	CustomerAccount customerAccountAdd( @WebParam( name = "customerId" ) int customerId,
		@WebParam( name = "account" ) long account )
		throws BGException;

	// Differs from customerAccountAdd by its extra contractId argument and by returning nothing.
	@WebMethod
	void customerAccountSet( @WebParam( name = "customerId" ) int customerId,
		@WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "account" ) long account )
		throws BGException;

	// Removes the account given by number from the customer.
	@WebMethod
	void customerAccountDelete( @WebParam( name = "customerId" ) int customerId,
		@WebParam( name = "account" ) long account )
		throws BGException;

	/**
	 * Контрагент договора JSON-объектом: personType, domainId и, если договор привязан к
	 * контрагенту, customerId, customerAccount и customer (данные контрагента).
	 */
	@WebMethod
	String customerParameterGet( @WebParam( name = "contractId" ) int contractId )
		throws BGException;

	// fieldKey takes the same kind of path as the filter keys of searchCustomerList and the
	// fieldKey of customerParameterHistory; the value travels as text.
	@WebMethod
	String customerParameterUpdate( @WebParam( name = "customerId" ) int customerId,
		@WebParam( name = "fieldKey" ) String fieldKey,
		@WebParam( name = "fieldValue" ) String fieldValue )
		throws BGException;

	/**
	 * text - JSON-массив контактов этого вида.
	 */
	@WebMethod
	String customerContactUpdate( @WebParam( name = "customerId" ) int customerId,
		@WebParam( name = "contactType" ) CustomerContactType contactType,
		@WebParam( name = "text" ) String text )
		throws BGException;

	/**
	 * text - JSON-массив банковских реквизитов.
	 */
	@WebMethod
	String customerBankUpdate( @WebParam( name = "customerId" ) int customerId,
		@WebParam( name = "text" ) String text )
		throws BGException;

	/**
	 * Контрагент договора: привязанный сейчас или новый (по лицу договора), 0 - нет договора.
	 */
	@WebMethod
	int customerNewSet( @WebParam( name = "contractId" ) int contractId )
		throws BGException;

	// Removes the customer given by id.
	@WebMethod
	void customerDelete( @WebParam( name = "customerId" ) int customerId )
		throws BGException;

	/**
	 * Поиск по ИНН или паспорту: JSON-массив найденных контрагентов.
	 */
	@WebMethod
	String customerSearch( @WebParam( name = "customerType" ) Customer.CustomerType customerType,
		@WebParam( name = "text" ) String text )
		throws BGException;

	// Argument order is contractId first, then customerId, the reverse of customerAccountSet, so
	// mixing them up still compiles.
	@WebMethod
	void customerLinkSet( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "customerId" ) int customerId )
		throws BGException;

	// onTime crosses SOAP through XmlAdapters.LocalDateTimeAdapter because JAXB has no built-in
	// mapping for java.time types; customerUnlinkContract uses the same adapter.
	@WebMethod
	List<CustomerContract> customerContracts( @WebParam( name = "customerId" ) int customerId,
		@WebParam( name = "onTime" ) @XmlJavaTypeAdapter( XmlAdapters.LocalDateTimeAdapter.class ) LocalDateTime onTime )
		throws BGException;

	/**
	 * @return false - договор не был привязан к контрагенту
	 */
	@WebMethod
	boolean customerUnlinkContract( @WebParam( name = "contractId" ) int contractId,
		@WebParam( name = "unlinkTime" ) @XmlJavaTypeAdapter( XmlAdapters.LocalDateTimeAdapter.class ) LocalDateTime unlinkTime )
		throws BGException;

	/**
	 * Последние lastRecordCount изменений поля fieldKey JSON-массивом (time, userId, value).
	 */
	@WebMethod
	String customerParameterHistory( @WebParam( name = "customerId" ) int customerId,
		@WebParam( name = "fieldKey" ) String fieldKey,
		@WebParam( name = "lastRecordCount" ) int lastRecordCount )
		throws BGException;

	// Takes both a customer and a contract id and returns the addresses as plain strings.
	@WebMethod
	List<String> customerEmails( @WebParam( name = "customerId" ) int customerId,
		@WebParam( name = "contractId" ) int contractId )
		throws BGException;

	// Returns typed CustomerPropertyParam objects rather than the JSON strings of the parameter
	// operations.
	@WebMethod
	List<CustomerPropertyParam> customerPropertyParams( @WebParam( name = "customerId" ) int customerId )
		throws BGException;
}
