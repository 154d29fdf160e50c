/*
 * Web service for customer records. Each method builds a CustomerDao on the service connection
 * inside tryReturn or tryCall and passes along the inherited userId where the DAO takes it.
 * Methods that create, change or delete a customer publish the matching event through
 * EventProcessor after the DAO call. Linking or unlinking contracts, and changing a customer
 * field, are followed by refreshing the comment of the affected contracts through ContractDao.
 * Several methods find the customer of a contract through the link valid at LocalDateTime.now().
 * Read methods return DAO results directly or JSON strings cut from the customer's data JSON.
 */
package ru.seltevo.bgbilling.kernel.customer.server.service;

import jakarta.jws.WebService;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerAccount;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerLink;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerPropertyParam;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.CustomerDao;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerEmployee;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.bgbilling.kernel.customer.server.event.CustomerChangedEvent;
import ru.seltevo.bgbilling.kernel.customer.server.event.CustomerCreatedEvent;
import ru.seltevo.bgbilling.kernel.customer.server.event.CustomerDeletedEvent;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.server.bean.enums.KernelSetupKeys;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.model.SearchResult;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService")
public class CustomerServiceImpl extends AbstractService implements CustomerService {

	@Override
	public List<CustomerEmployee> customerEmployeeList(int customerId) throws BGException {
		return tryReturn(()->new CustomerDao(getConnection()).customerEmployeeList(customerId));
	}

	@Override
	public String customerEmployeeUpdate(int customerId, CustomerEmployee customerEmployee) throws BGException {
		return tryReturn(()->new CustomerDao(getConnection()).customerEmployeeUpdate(customerId, customerEmployee, userId));
	}

	@Override
	public String customerEmployeeDelete(int customerId, String customerEmployeeUUID) throws BGException {
		return tryReturn(()->new CustomerDao(getConnection()).customerEmployeeDelete(customerId, customerEmployeeUUID, userId));
	}

	@Override
	public Customer customerByAccount(long account) throws BGException {
		return tryReturn(()->new CustomerDao(getConnection()).customerByCustomerAccount(account));
	}

	@Override
	public SearchResult<Customer> searchCustomerList(Customer.CustomerType customerType, List<KeyValue> filters, Page page, String[] sort)  throws BGException {
		return tryReturn(()->{
			// The SearchResult carries the page and sort order into the DAO, which fills it in
			// place; the same object is then returned.
			SearchResult<Customer> searchResult = new SearchResult<>(page, sort);
			new CustomerDao(getConnection()).searchCustomer(searchResult, customerType, filters);
			return searchResult;
		});
	}

	@Override
	public List<CustomerAccount> customerAccounts(int customerId) throws BGException {
		return tryReturn(()->new CustomerDao(getConnection()).customerAccounts(customerId));
	}

	@Override
	public CustomerAccount customerAccountAdd(int customerId, long account) throws BGException {
		return tryReturn(()->new CustomerDao(getConnection()).customerAccountAdd(customerId, account, userId));
	}

	@Override
	public void customerAccountSet(int customerId, int contractId, long account) throws BGException {
		tryCall(()->new CustomerDao(getConnection()).customerAccountSet(customerId, contractId, account));
	}

	@Override
	public void customerAccountDelete(int customerId, long account) throws BGException {
		tryCall(()->new CustomerDao(getConnection()).customerAccountDelete(customerId, account));
	}

	@Override
	public String customerParameterGet(int contractId) throws BGException {
		// Builds a JSON string: personType is "f" when the contract's person type is 0 and "u"
		// otherwise, plus domainId. customerId, customerAccount and the "customer" object are
		// added only when the contract has a customer link now. An unknown contract yields an
		// empty object.
		return tryReturn(()->{
			final var customer = new JSONObject();
			final var contract = getContract(contractId);
			if (contract != null) {
				customer.put("personType", (contract.getPersonType() == 0 ? "f" : "u")).put("domainId", contract.getDomainId());
				var customerDao = new CustomerDao(getConnection());
				final Optional<CustomerLink> optCustomerLink = customerDao.getCustomerLink(contractId, LocalDateTime.now());
				if (optCustomerLink.isPresent()) {
					var customerId = optCustomerLink.get().getCustomerId();
					customer.put("customerId", customerId)
						.put("customerAccount", optCustomerLink.get().getCustomerAccount())
						.put("customer", customerDao.getCustomerDataJson(customerId).optJSONObject("customer"));
				}
			}
			return customer.toString();
		});
	}

	@Override
	public String customerParameterUpdate(int customerId, String fieldKey, String fieldValue) throws BGException {
		return tryReturn(()->{
			var con = getConnection();
			var customerDao = new CustomerDao(con);
			// The field is stored first and the event published after, so listeners see the saved
			// value.
			var value = customerDao.updateCustomerFieldValue(customerId, fieldKey, fieldValue, userId);
			EventProcessor.getInstance().publish(new CustomerChangedEvent(customerId, userId, fieldKey, fieldValue));
			//обновление комментариев связанных договоров
			List<CustomerContract> contracts = customerDao.getCustomerContracts(customerId, LocalDateTime.now());
			if (!contracts.isEmpty()) {
				// One ContractDao serves all linked contracts and is closed by try-with-resources.
				// A failure on one contract is only logged, so the other comments are still
				// refreshed and the field update is still returned.
				try(ContractDao contractDao = new ContractDao(con, 0)) {
					contracts.forEach(contract->{
						try {
							contractDao.updateContractComment(contract.getContractId());
						} catch (Exception ex) {
							logError(ex);
						}
					});
				}
			}
			return value;
		});
	}

	@Override
	public String customerContactUpdate(int customerId, CustomerContactType contactType, String text) throws BGException {
		return tryReturn(()->{
			var value = new CustomerDao(getConnection()).updateCustomerContact(customerId, contactType, text, userId);
			// The event uses the contact type's key as the changed field.
			EventProcessor.getInstance().publish(new CustomerChangedEvent(customerId, userId, contactType.key, text));
			return value;
		});
	}

	@Override
	public String customerBankUpdate(int customerId, String text) throws BGException {
		return tryReturn(()->{
			var value = new CustomerDao(getConnection()).updateCustomerBank(customerId, text, userId);
			// The bank update is reported under the field key "/customer/bank".
			EventProcessor.getInstance().publish(new CustomerChangedEvent(customerId, userId, "/customer/bank", text));
			return value;
		});
	}

	@Override
	public int customerNewSet(int contractId) throws BGException {
		// Returns the customer already linked to the contract now, if any. Otherwise it creates a
		// customer whose type follows the contract's person type (0 gives FIZ_CUSTOMER, anything
		// else JUR_CUSTOMER), publishes the creation event and links the contract from now with an
		// open end. A contract that getContract does not find gives 0 and creates nothing.
		return tryReturn(()->{
			final var customerDao = new CustomerDao(getConnection());
			final var optCustomerLink = customerDao.getCustomerLink(contractId, LocalDateTime.now());
			if (optCustomerLink.isPresent()) {
				return optCustomerLink.get().getCustomerId();
			}
			final var contract = getContract(contractId);
			if (contract != null) {
				var customerId = customerDao.getNewCustomerId(contract.getPersonType() == 0 ? Customer.CustomerType.FIZ_CUSTOMER : Customer.CustomerType.JUR_CUSTOMER);
				EventProcessor.getInstance().publish(new CustomerCreatedEvent(customerId, userId));
				var newCustomerLink = new CustomerLink()
						.setContractId(contractId)
						.setCustomerId(customerId)
						.setPeriod(new PeriodWithTime(LocalDateTime.now(), null));
				customerDao.addCustomerLink(newCustomerLink);
				return customerId;
			}
			return 0;
		});
	}

	@Override
	public void customerDelete(int customerId) throws BGException {
		// Deletion is refused with a message exception while the customer still has contracts; the
		// delete event is published only after the DAO delete returns.
		tryCall(()->{
			var customerDao = new CustomerDao(getConnection());
			var customer = customerDao.getCustomer(customerId);
			//проверка: к клиенту не должны быть привязаны договоры
			if (customer.getContractCount() > 0) {
				throw new BGMessageException("К клиенту привязанны договора");
			}
			customerDao.deleteCustomer(customerId);
			EventProcessor.getInstance().publish(new CustomerDeletedEvent(customerId, userId));
		});
	}

	@Override
	public String customerSearch(Customer.CustomerType customerType, final String text) throws BGException {
		// Picks the lookup by customer type and the shape of the trimmed text. Blank or null text
		// returns "[]" at once, and text matching no rule also returns "[]". For JUR_CUSTOMER, 10
		// digits search the INN key. For FIZ_CUSTOMER, 12 digits search INN, 6 digits search the
		// passport number, and 4 digits plus 6 digits search by passport series and number.
		return tryReturn(()->{
			if (text == null || text.isBlank()) {
				return "[]";
			}
			JSONArray array = new JSONArray();
			var customerDao = new CustomerDao(getConnection());
			String txt = text.trim();
			if (customerType == Customer.CustomerType.JUR_CUSTOMER && txt.matches("^([0-9]{10}|[0-9]{10})$")) {
				array = customerDao.searchByKey(Customer.CustomerType.JUR_CUSTOMER, Customer.Keys.INN.key(), txt);
				//ИНН
			} else if (customerType == Customer.CustomerType.FIZ_CUSTOMER && txt.matches("^[0-9]{12}$")) {
				array = customerDao.searchByKey(Customer.CustomerType.FIZ_CUSTOMER, Customer.Keys.INN.key(), txt);
				//ИНН
			} else if (customerType == Customer.CustomerType.FIZ_CUSTOMER && txt.matches("^[0-9]{6}$")) {
				array = customerDao.searchByKey(Customer.CustomerType.FIZ_CUSTOMER, Customer.CustomerFizDocument.PASSPORT_RF_NUMBER.key(), txt);
				//номер паспорта
			} else if (customerType == Customer.CustomerType.FIZ_CUSTOMER && txt.matches("^[0-9]{4}\\s*[0-9]{6}$")) {
				// For "4510 123456" the series is "4510" and the number "123456"; "4510123456"
				// splits the same way, since the whitespace is optional.
				final String serial = txt.substring(0, 4);
				final String number = txt.substring(txt.length()-6);
				// The DAO is searched by number alone, then results are kept only when their
				// "passport" string is longer than 6 characters and starts with the series.
				array = customerDao.searchByKey(Customer.CustomerType.FIZ_CUSTOMER, Customer.CustomerFizDocument.PASSPORT_RF_NUMBER.key(), number);
				if (array.length() > 0) {
					JSONArray array2 = new JSONArray();
					array.forEach(item->{
						JSONObject json = (JSONObject)item;
						String passport = json.optString("passport", "");
						if (passport.length() > 6 && passport.startsWith(serial)) {
							array2.put(json);
						}
					});
					array = array2;
				}
				//серия и номер паспорта
			}
			return array.toString();
		});
	}

	@Override
	public void customerLinkSet(int contractId, int сustomerId) throws BGException {
		tryCall(()->{
			// The link is set as of now, then the contract's comment is refreshed through a
			// separate ContractDao.
			new CustomerDao(getConnection()).setCustomerLink(contractId, сustomerId, LocalDateTime.now());
			//оновление комментария привязанного договора
			try(ContractDao contractDao = new ContractDao(getConnection(), 0)) {
				contractDao.updateContractComment(contractId);
			}
		});
	}

	@Override
	public List<CustomerContract> customerContracts(int customerId, LocalDateTime onTime) throws BGException {
		return tryReturn(()->new CustomerDao(getConnection()).getCustomerContracts(customerId, onTime));
	}

	@Override
	public boolean customerUnlinkContract(int contractId, LocalDateTime unlinkTime) throws BGException {
		return tryReturn(()->{
			var result = new CustomerDao(getConnection()).setCustomerUnlinkContract(contractId, unlinkTime);
			//оновление комментария отвязаного договора
			if (result) {
				try(ContractDao contractDao = new ContractDao(getConnection(), 0)) {
					contractDao.updateContractComment(contractId);
				}
			}
			return result;
		});
	}

	@Override
	public String customerParameterHistory(int customerId, String fieldKey, int lastRecordCount) throws BGException {
		return tryReturn(()->new CustomerDao(getConnection()).getCustomerParameterHistory(customerId, fieldKey, lastRecordCount));
	}

	@Override
	public List<String> customerEmails(final int customerId, final int contractId) throws BGException {
		// A customerId below 1 means the customer is taken from the contract's current link; with
		// no link an empty list is returned.
		return tryReturn(()->{
			final List<String> list = new ArrayList<>();
			CustomerDao customerDao = new CustomerDao(getConnection());
			int localCustomerid = customerId;
			if (localCustomerid < 1) {
				Optional<CustomerLink> optional = customerDao.getCustomerLink(contractId, LocalDateTime.now());
				if (optional.isPresent()) {
					localCustomerid = optional.get().getCustomerId();
				} else {
					return list;
				}
			}
			JSONObject jsonObject = customerDao.getCustomerDataJson(localCustomerid);
			// Emails are read from the "email" array under /customer/contact, adding each entry's
			// "value", or the optString default when it is missing.
			JSONObject contact = (JSONObject) jsonObject.query("/customer/contact");
			if (contact != null && contact.has("email")) {
				contact.optJSONArray("email").forEach(item -> list.add(((JSONObject) item).optString("value")));
			}
			return list;
		});
	}

	@Override
	public List<CustomerPropertyParam> customerPropertyParams(int customerId)  throws BGException {
		// Builds one parameter for each key listed in the CUSTOMER_PROPERTIES_KEYS setup. For a
		// key "region", the type comes from customer.properties.region.type (default "string"),
		// the title from customer.properties.region.title (default "region"), and the value from
		// the customer's stored properties.
		return tryReturn(()->{
			var setup = Setup.getSetup();
			var jsonObject = new CustomerDao(getConnection()).getCustomerDataJson(customerId);
			var properties = (JSONObject)jsonObject.optQuery("/customer/properties");
			// optQuery gives null when the customer has no properties; an empty object then lets
			// every key fall back to an empty value.
			if (properties == null) {
				properties = new JSONObject();
			}
			var params = new ArrayList<CustomerPropertyParam>();
			for (String key: Utils.toList(setup.get(KernelSetupKeys.CUSTOMER_PROPERTIES_KEYS))) {
				CustomerPropertyParam param = new CustomerPropertyParam()
							.setKey(key)
							.setType(setup.get("customer.properties." + key + ".type", "string"))
							.setTitle(setup.get("customer.properties." + key + ".title", key))
							.setValue(properties.optString(key, ""))
						;
				params.add(param);
			}
			return params;
		});
	}
}
