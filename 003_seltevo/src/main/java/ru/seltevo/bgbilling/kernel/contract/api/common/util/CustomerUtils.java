/*
 * Reads customer data for billing code in two ways: getValue uses a pooled database connection to
 * find the customer linked to a contract right now and return one of that customer's parameters.
 * The other two methods read the person type and the contact emails from a customer JSON object,
 * share no state and can be called in any order.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.util;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerLink;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.CustomerDao;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;

public class CustomerUtils {

    /**
     * Returns defaultValue only when the contract has no customer link at this moment. Any
     * exception, including failure to get a connection, is returned as text beginning with "ERROR:
     * " instead of being thrown, so callers must check the string.
     */
    public static String getValue(int contractId, String fieldKey, String defaultValue) {
        try (Connection connection = Setup.getSetup().getDBConnectionFromPool()) {
            CustomerDao customerDao = new CustomerDao(connection);
            Optional<CustomerLink> customerLink = customerDao.getCustomerLink(contractId, LocalDateTime.now());
            if (!customerLink.isPresent()) {
                return defaultValue;
            }
            return customerDao.getCustomerParameter(customerLink.get().getCustomerId(), fieldKey);
        } catch (Exception ex) {
            return "ERROR: " + ex.getLocalizedMessage();
        }
    }

    public static Customer.CustomerType getCustomerType(JSONObject customer) {
        return (customer != null)
                ? Customer.CustomerType.defineType(customer.optString("personType"))
                : null;
    }

    public static List<EntityAttrEmail.EmailContact> getContactEmails(JSONObject customer) {
        List<EntityAttrEmail.EmailContact> emails = new ArrayList<>();
        if (customer != null) {
            // The JSON pointer expects contact data under a top-level "customer" key. A missing or
            // non-array value leaves the list empty, entries that are not objects are skipped, and
            // missing name or value fields become empty strings through optString.
            Object object = customer.optQuery("/customer/contact/email");
            if (object instanceof JSONArray customerContactEmail) {
                for (int index = 0; index < customerContactEmail.length(); ++index) {
                    if (customerContactEmail.get(index) instanceof JSONObject contact) {
                        emails.add(new EntityAttrEmail.EmailContact(contact.optString("name"), contact.optString("value")));
                    }
                }
            }
        }
        return emails;
    }
}
