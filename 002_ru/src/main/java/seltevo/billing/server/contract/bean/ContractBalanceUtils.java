/*
 * Gathers a contract's balance picture for one period into a WebBalanceData holder: summa1 from
 * BalanceUtils at the period's start date, plus payments, charges, reserves and per-service
 * account sums. Payments, charges and account sums cover the contract plus its dependent
 * sub-contracts. Reserves and summa1 use only the main contract id. When a period has no payments
 * or charges, the most recent ones are fetched instead. Any failure is rethrown as
 * BGMessageException carrying only the original's localized message.
 */
package seltevo.billing.server.contract.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.ChargeTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.PaymentTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.ReserveDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.ReserveTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ContractWebMessagesEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

public class ContractBalanceUtils {

    /**
     * Converts a month and year into a Period with month - 1, passing the day arguments 1 and 32
     * as given. lastItems is fixed at 3.
     */
    public static WebBalanceData getWebBalanceData(Connection con, int cid, int month, int year) throws Exception {
        Period period = new Period(year, month - 1, 1, 32);
        return getWebBalanceData(con, cid, period, 3);
    }

    public static WebBalanceData getWebBalanceData(Connection con, int cid, Period period, int lastItems) throws Exception {
        WebBalanceData webBalanceData = new WebBalanceData();
        // Month and year come from the period start. They are later bound as mm and yy in the
        // account query, so the account sums cover only that starting month.
        webBalanceData.setMonth(period.getMonthFrom());
        webBalanceData.setYear(period.getYearFrom());

        // The DAO is closed by try-with-resources once the contract and its independent
        // sub-contracts are read.
        try (ContractDao contractDao = new ContractDao(con, 0)) {
            webBalanceData.setContract(contractDao.get(cid));
            webBalanceData.setIndependentSubContracts(contractDao.getSubContracts(cid, 1));
        }

        List<Integer> contractIds = new ArrayList<>();
        contractIds.add(cid);
        // A blank dependent list leaves only the main id. For example, main id 10 with dependents
        // 11 and 12 gives [10, 11, 12] for the payment, charge and account queries.
        if (Utils.notBlankString(webBalanceData.getContract().getDependSubList())) {
            contractIds.addAll(Utils.toIntegerList(webBalanceData.getContract().getDependSubList()));
        }

        try {
            try (BalanceUtils balanceUtils = new BalanceUtils(con)) {
                // For a dependent sub-contract summa1 is not read and keeps its ZERO default.
                if (!webBalanceData.getContract().isDependSub()) {
                    webBalanceData.setSumma1(balanceUtils.getBalanceSumma1(period.getDateFrom(), cid));
                }

                //Payments
                PaymentDao paymentDao = new PaymentDao(con);
                // The SearchResult is the container that searchLastPaymentList refills when the
                // period query returns nothing. That fallback always asks for 3 items, while the
                // charge fallback uses lastItems.
                SearchResult<Payment> searchResultPayment = new SearchResult<>();
                searchResultPayment.setList(paymentDao.getPaymentList(contractIds, period, null));
                if (searchResultPayment.getList().isEmpty()) {
                    paymentDao.searchLastPaymentList(searchResultPayment, contractIds, 3);
                }
                webBalanceData.setPaymentList(searchResultPayment.getList());
                List<Integer> typeIds = new ArrayList<>();
                // Distinct type ids are gathered in the same pass that sums the amounts, so only
                // the needed payment types are loaded afterwards.
                for (Payment payment : webBalanceData.getPaymentList()) {
                    int typeId = payment.getTypeId();
                    if (!typeIds.contains(typeId)) {
                        typeIds.add(typeId);
                    }
                    // BigDecimal is immutable, so each add result must be stored back through the
                    // setter for summa2 to grow.
                    webBalanceData.setSumma2(webBalanceData.getSumma2().add(payment.getSum()));
                }
                webBalanceData.setPaymentTypeMap(new PaymentTypeDao(con).getTypeMapByIds(typeIds));

                //Charges
                ChargeDao chargeDao = new ChargeDao(con);
                // The period travels inside the SearchResult, and searchChargeList fills its list
                // in place.
                SearchResult<Charge> searchResultCharge = new SearchResult<>(period, null);
                chargeDao.searchChargeList(searchResultCharge, contractIds);
                if (searchResultCharge.getList().isEmpty()) {
                    chargeDao.searchLastChargeList(searchResultCharge, contractIds, lastItems);
                }
                webBalanceData.setChargeList(searchResultCharge.getList());
                typeIds = new ArrayList<Integer>();
                for (Charge charge : webBalanceData.getChargeList()) {
                    int typeId = charge.getTypeId();
                    if (!typeIds.contains(typeId)) {
                        typeIds.add(typeId);
                    }
                    // summa4 accumulates charge sums the same way summa2 does for payments.
                    webBalanceData.setSumma4(webBalanceData.getSumma4().add(charge.getSum()));
                }
                webBalanceData.setChargeTypeMap(new ChargeTypeDao(con).getTypeMapByIds(typeIds));

                //Reserves
                ReserveDao dao = new ReserveDao(con);
                // Reserves are read for the main contract only. The argument 2 is passed as is.
                webBalanceData.setReserveList(dao.getReserveList(cid, period, 2));
                typeIds = new ArrayList<Integer>();
                // The reserve total is kept in a local and stored once after the loop.
                BigDecimal reserveSum = BigDecimal.ZERO;
                for (Reserve reserve : webBalanceData.getReserveList()) {
                    reserveSum = reserveSum.add(reserve.getSum());
                    int typeId = reserve.getTypeId();
                    if (!typeIds.contains(typeId)) {
                        typeIds.add(typeId);
                    }
                }
                webBalanceData.setReserve(reserveSum);
                webBalanceData.setReserveTypeMap(new ReserveTypeDao(con).getTypeMapByIds(typeIds));

                // Accounting
                final String query = "SELECT t2.title, ROUND(t1.summa,2) FROM contract_account AS t1 LEFT JOIN service AS t2 ON t1.sid=t2.id WHERE cid IN ( " + Utils.toString(contractIds)
                        + " ) AND mm=? AND yy=?";
                try (PreparedStatement ps = con.prepareStatement(query)) {
                    ps.setInt(1, webBalanceData.getMonth());
                    ps.setInt(2, webBalanceData.getYear());

                    try (ResultSet query2 = ps.executeQuery()) {
                        while (query2.next()) {
                            String[] str = new String[2];
                            BigDecimal value = query2.getBigDecimal(2);
                            String title = query2.getString(1);
                            // The LEFT JOIN yields a null title when no service matches, which is
                            // shown as "?".
                            str[0] = title == null ? "?" : title;
                            str[1] = String.valueOf(value);
                            webBalanceData.getAccountList().add(str);
                            // summa3 is the sum of all account rows for the month. Each row is
                            // also kept as a title/amount pair.
                            webBalanceData.setSumma3(webBalanceData.getSumma3().add(value));
                        }
                    }
                }

                // The event is kept on the holder as well as passed to EventProcessor.request, so
                // callers can read it from the returned data.
                webBalanceData.setEvent(new ContractWebMessagesEvent(cid));
                EventProcessor.getInstance().request(webBalanceData.getEvent());
                return webBalanceData;
            }
        } catch (Exception e) {
            throw new BGMessageException(e.getLocalizedMessage());
        }
    }

    /**
     * The sums start at ZERO so the loader can add to them without null checks. accountList and
     * independentSubContracts start empty, while the other lists and type maps stay null until
     * set.
     */
    public static class WebBalanceData {

        /**
         * -1 until set from a period.
         */
        private int month = -1;
        private int year = -1;
        private BigDecimal summa1 = BigDecimal.ZERO;
        private BigDecimal summa2 = BigDecimal.ZERO;
        private BigDecimal summa3 = BigDecimal.ZERO;
        private BigDecimal summa4 = BigDecimal.ZERO;
        private BigDecimal reserve = BigDecimal.ZERO;
        private Contract contract = null;
        private List<Contract> independentSubContracts = new ArrayList<>();
        private List<Charge> chargeList = null;
        private List<Payment> paymentList = null;
        private List<Reserve> reserveList = null;
        private Map<Integer, ChargeType> chargeTypeMap = null;
        private Map<Integer, PaymentType> paymentTypeMap = null;
        private Map<Integer, ReserveType> reserveTypeMap = null;
        private List<String[]> accountList = new ArrayList<>();

        private ContractWebMessagesEvent event;

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public BigDecimal getSumma1() {
            return summa1;
        }

        public void setSumma1(BigDecimal summa1) {
            this.summa1 = summa1;
        }

        public BigDecimal getSumma2() {
            return summa2;
        }

        public void setSumma2(BigDecimal summa2) {
            this.summa2 = summa2;
        }

        public BigDecimal getSumma3() {
            return summa3;
        }

        public void setSumma3(BigDecimal summa3) {
            this.summa3 = summa3;
        }

        public BigDecimal getSumma4() {
            return summa4;
        }

        public void setSumma4(BigDecimal summa4) {
            this.summa4 = summa4;
        }

        public BigDecimal getReserve() {
            return reserve;
        }

        public void setReserve(BigDecimal reserve) {
            this.reserve = reserve;
        }

        /**
         * Combines the four sums as summa1 + summa2 - summa3 - summa4. For example, 100 + 50 - 30
         * - 20 gives 100.
         */
        public BigDecimal getSumma5() {
            return (summa1.add(summa2)).subtract(summa3).subtract(summa4);
        }

        public Contract getContract() {
            return contract;
        }

        public void setContract(Contract contract) {
            this.contract = contract;
        }

        public List<Contract> getIndependentSubContracts() {
            return independentSubContracts;
        }

        public void setIndependentSubContracts(List<Contract> independentSubContracts) {
            this.independentSubContracts = independentSubContracts;
        }

        public List<Payment> getPaymentList() {
            return paymentList;
        }

        public void setPaymentList(List<Payment> paymentList) {
            this.paymentList = paymentList;
        }

        public Map<Integer, PaymentType> getPaymentTypeMap() {
            return paymentTypeMap;
        }

        public void setPaymentTypeMap(Map<Integer, PaymentType> paymentTypeMap) {
            this.paymentTypeMap = paymentTypeMap;
        }

        public List<Charge> getChargeList() {
            return chargeList;
        }

        public void setChargeList(List<Charge> chargeList) {
            this.chargeList = chargeList;
        }

        public Map<Integer, ChargeType> getChargeTypeMap() {
            return chargeTypeMap;
        }

        public void setChargeTypeMap(Map<Integer, ChargeType> chargeTypeMap) {
            this.chargeTypeMap = chargeTypeMap;
        }

        public List<Reserve> getReserveList() {
            return reserveList;
        }

        public void setReserveList(List<Reserve> reserveList) {
            this.reserveList = reserveList;
        }

        public Map<Integer, ReserveType> getReserveTypeMap() {
            return reserveTypeMap;
        }

        public void setReserveTypeMap(Map<Integer, ReserveType> reserveTypeMap) {
            this.reserveTypeMap = reserveTypeMap;
        }

        /**
         * Returns the live list; the loader appends account rows to it directly.
         */
        public List<String[]> getAccountList() {
            return accountList;
        }

        public void setAccountList(List<String[]> accountList) {
            this.accountList = accountList;
        }

        public ContractWebMessagesEvent getEvent() {
            return event;
        }

        public void setEvent(ContractWebMessagesEvent event) {
            this.event = event;
        }
    }

}
