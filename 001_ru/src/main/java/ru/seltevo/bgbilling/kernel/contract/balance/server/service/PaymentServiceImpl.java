/*
 * Serves payments, payment types and payment info as a web service endpoint. Reads and simple
 * writes go through private getters for PaymentDao, PaymentTypeDao and PaymentInfoDao on
 * getConnection(), or through the payment-type directory, wrapped in tryReturn or tryCall.
 * paymentDelete and paymentUpdate follow the charge pattern: validate, run the closed-period
 * check, write, commit, recalculate the balance with BalanceUtils, then publish events after
 * commit. paymentUpdate can also split a new payment across several contracts when it gets a
 * distribution string, writing one payment per share.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.service;

import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentInfo;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.PaymentInfoDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.PaymentTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentDeletedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.PaymentService")
public class PaymentServiceImpl
    extends AbstractService
    implements PaymentService
{
    private PaymentDao paymentDao = null;
    private PaymentTypeDao paymentTypeDao = null;
    private PaymentInfoDao paymentInfoDao = null;

    @Override
    public Payment paymentGet(int paymentId)
        throws BGException
    {
        return tryReturn(() -> getPaymentDao().get(paymentId));
    }

    @Override
    public SearchResult<Payment> paymentList(int contractId, Period period, int members)
        throws BGException
    {
        return tryReturn(() -> getPaymentDao().getPaymentList(contractId, period, members));
    }

    @Override
    public int paymentDelete(int contractId, int paymentId)
        throws BGException
    {
        return tryReturn(() -> {
            int result = 0;

            try (BalanceUtils bu = new BalanceUtils(getConnection())) {
                PaymentDao paymentDao = getPaymentDao();

                Payment payment = paymentDao.get(paymentId);
                // An unknown paymentId deletes nothing and returns 0.
                if (payment != null) {
                    Calendar closedDate = null;
                    if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeleteContractPayment", moduleId, userId)) != null) {
                        ClosedDateChecker.checkDatesForDelete(closedDate, payment.getDate());
                    }

                    result = paymentDao.delete(paymentId);
                    // The delete is committed before the balance is recalculated from the
                    // payment's date.
                    getConnection().commit();

                    bu.updateBalance(payment.getDate(), payment.getContractId());

                    // Two events follow the commit: the deleted payment itself, and a balance
                    // change equal to its negated sum.
                    context.publishAfterCommit(new PaymentDeletedEvent(userId, payment));
                    context.publishAfterCommit(
                            new ContractBalanceChangedEvent(payment.getContractId(), 3, payment.getSum().negate()));
                }
            }

            return result;
        });
    }

    @Override
    public List<Integer> paymentUpdate(Payment payment, String distribution) throws BGException
    {
        return tryReturn(() -> {
            ArrayList<Integer> list = new ArrayList<>();
            // The user id is set before validation, so each clone made for distribution shares
            // inherits it.
            payment.setUserId(userId);

            // The same rules as for charges apply: -1 or 0 means new, positive means existing,
            // below -1 is rejected, and the date, contract and type are required.
            if (payment.getId() < -1 || payment.getDate() == null || payment.getContractId() <= 0 || payment.getTypeId() <= 0) {
                throw new BGIllegalArgumentException();
            }

            // Unless allow.future.payment is nonzero, a payment dated after now is refused.
            if (getSetup().getInt("allow.future.payment", 0) == 0 && TimeUtils.dateBefore(new Date(), payment.getDate())) {
                throw new BGMessageException("Запрещены приходы с датой позднее текущей");
            }

            Contract contract = null;

            Date oldDate = null;

            Payment oldPayment = null;
            PaymentDao paymentDao = getPaymentDao();

            // For an existing payment the stored record supplies the old date and sum, and its
            // contract may not change.
            if (payment.getId() > 0) {
                oldPayment = paymentDao.get(payment.getId());

                if (oldPayment != null) {
                    if (payment.getContractId() != oldPayment.getContractId()) {
                        throw new BGMessageException("Изменение договора запрещено!");
                    }
                    oldDate = oldPayment.getDate();
                }
            }

            List<DistributeData> paymentDistribution = new ArrayList<>();

            // The main contract must exist even when the payment is distributed. The ContractDao
            // is closed before any balance work starts.
            try (ContractDao contractDao = new ContractDao(getConnection(), 0)) {
                contract = contractDao.get(payment.getContractId());
                if (contract == null) {
                    throw new BGMessageException(String.format("Не найден договор по ID=%s для добавления платежа!", payment.getContractId()));
                }

                boolean allowClosedPayment = getSetup().getInt("allow.closed.payment", 0) == 1;

                // Distribution is used only for new payments with a non-blank distribution string.
                // In that branch only the share contracts are checked for activity, not the main
                // contract.
                if (payment.getId() <= 0 && Utils.notBlankString(distribution)) {
                    for (String pair : Utils.toList(distribution)) {
                        // Each pair has the form contractId:sum, so "12:100.50" gives contract 12
                        // and 100.50. Pairs that do not split into exactly two tokens are skipped.
                        String[] tokens = pair.split("\\:");
                        if (tokens.length == 2) {
                            int contractId = Utils.parseInt(tokens[0]);

                            DistributeData data = new DistributeData();
                            data.summa = Utils.parseBigDecimal(tokens[1], BigDecimal.ZERO);

                            // A sum that fails to parse falls back to zero, and zero shares are
                            // skipped before the contract lookup.
                            if (BigDecimal.ZERO.compareTo(data.summa) == 0) {
                                continue;
                            }
                            paymentDistribution.add(data);

                            data.contract = contractDao.get(contractId);
                            if (data.contract == null) {
                                // An unknown share contract aborts the whole call before any
                                // payment is written.
                                throw new BGMessageException("Не найден договор с кодом " + contractId);
                            }
                            // проверка на активность расспределяемого платежа
                            if (!allowClosedPayment && !TimeUtils.dateInRange(payment.getDate(), data.contract.getDateFrom(), data.contract.getDateTo())) {
                                throw new BGMessageException("Договор " + data.contract.getTitle() + " неактивен в момент платежа!");
                            }
                        }
                    }
                } else {
                    // проверка на активность платежа
                    if (!allowClosedPayment && !TimeUtils.dateInRange(payment.getDate(), contract.getDateFrom(), contract.getDateTo())) {
                        throw new BGMessageException("Договор " + contract.getTitle() + " неактивен в момент платежа!");
                    }
                }
            }

            Calendar closedDate = null;
            // Both the old date (null for a new payment) and the new date go to the closed-period
            // check, which runs after all contract checks.
            if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionUpdateContractPayment", moduleId, userId)) != null) {
                ClosedDateChecker.checkDatesForUpdate(closedDate, oldDate, payment.getDate());
            }

            try (BalanceUtils bu = new BalanceUtils(getConnection())) {
                // In the distribution path each share becomes its own new payment, and the
                // payment's own sum is not written. Each share is committed, balanced and
                // announced before the next is written, so a failure partway leaves the earlier
                // shares in place.
                if ((payment.getId() <= 0) && (paymentDistribution.size() > 0)) {
                    for (DistributeData data : paymentDistribution) {
                        Payment paymentD = payment.clone();
                        // Id -1 makes every copy a new record, and the contract and sum are
                        // replaced by the share's values.
                        paymentD.setId(-1);
                        paymentD.setContractId(data.contract.getId());
                        paymentD.setSum(data.summa);

                        if (paymentD.getTransactionId() != null) {
                            // The transaction id is cleared so the split copies do not carry the
                            // original's transaction id.
                            paymentD.setTransactionId(null);
                        }

                        paymentDao.update(paymentD);
                        // The returned list gets one id per written share, or exactly one id in
                        // the single-payment path.
                        list.add(paymentD.getId());
                        getConnection().commit();

                        bu.updateBalance(paymentD.getDate(), data.contract);
                        context.publishAfterCommit(new PaymentEvent(userId, paymentD, false));
                        context.publishAfterCommit(new ContractBalanceChangedEvent(data.contract.getId(), 3, paymentD.getSum()));
                    }
                } else {
                    // This is the single-payment path: a payment without distribution, or any edit
                    // of an existing payment.
                    boolean editMode = payment.getId() > 0;
                    payment.setUserId(userId);
                    paymentDao.update(payment);
                    list.add(payment.getId());

                    getConnection().commit();
                    bu.updateBalance(payment.getDate(), contract);

                    // If the payment moved to a different month, the old month is recalculated
                    // too.
                    if (oldDate != null && TimeUtils.monthsDelta(oldDate, payment.getDate()) != 0) {
                        bu.updateBalance(oldDate, contract);
                    }

                    // The balance event carries the difference: old 200 edited to 250 reports +50,
                    // and a new payment reports its full sum.
                    BigDecimal balanceChange = payment.getSum();
                    if (oldPayment != null) {
                        balanceChange = balanceChange.subtract(oldPayment.getSum());
                    }

                    context.publishAfterCommit(new PaymentEvent(userId, payment, editMode));
                    context.publishAfterCommit(new ContractBalanceChangedEvent(contract.getId(), 3, balanceChange));
                }
            }

            return list;
        });
    }

    @Override
    public PaymentType paymentTypeGet(int paymentTypeId)
        throws BGException
    {
        // The directory item is cast to PaymentType.
        return tryReturn(() -> (PaymentType) getPaymentTypeDirectory().getDirectoryItem(paymentTypeId));
    }

    @Override
    public List<PaymentType> paymentTypeList(Integer editable, Integer type)
        throws BGException
    {
        return tryReturn(() -> {
            // With no filters the whole directory is returned; with any filter set, the DAO list
            // is used with nullable arguments.
            if (editable == null && type == null) {
                return getPaymentTypeDirectory().directoryItems();
            } else {
                return getPaymentTypeDao().list(editable, type);
            }
        });
    }

    @Override
    public PaymentTypeItem paymentTypeTree(int editable, boolean showEmptyRoot)
        throws BGException
    {
        return tryReturn(() -> getPaymentTypeDao().getTree(editable, showEmptyRoot));
    }

    @Override
    public int paymentTypeUpdate(PaymentType paymentType)
        throws BGException
    {
        // The id is read from the item the directory returns after the update.
        return tryReturn(() -> ((PaymentType) getPaymentTypeDirectory().updateDirectoryItem(paymentType)).getId());
    }

    @Override
    public int paymentTypeDelete(int paymentTypeId)
        throws BGException
    {
        return tryReturn(() -> getPaymentTypeDirectory().deleteDirectoryItem(paymentTypeId));
    }

    @Override
    public void paymentTypeMove(int paymentTypeId, List<Integer> idList)
        throws BGException
    {
        tryCall(() -> getPaymentTypeDao().move(paymentTypeId, idList));
    }

    @Override
    public PaymentInfo paymentInfoByPaymentId(int paymentId)
        throws BGException
    {
        // The lookup goes by payment id, not by info id.
        return tryReturn(() -> getPaymentInfoDao().getInfoByPaymentId(paymentId));
    }

    @Override
    public List<PaymentInfo> paymentInfoByPaymentIds(List<Integer> paymentIds)
        throws BGException
    {
        // All ids are passed in one call to the DAO.
        return tryReturn(() -> getPaymentInfoDao().getInfoByPaymentIds(paymentIds));
    }

    @Override
    public void updatePaymentInfo(PaymentInfo paymentInfo)
        throws BGException
    {
        tryCall(() -> getPaymentInfoDao().update(paymentInfo));
    }

    @Override
    public void deletePaymentInfo(int paymentInfoId)
        throws BGException
    {
        // The record is deleted by its own info id, not by the payment id.
        tryCall(() -> getPaymentInfoDao().delete(paymentInfoId));
    }

    /**
     * Holds one parsed distribution share: its sum and the contract it resolved to.
     */
    private static class DistributeData
    {
        public BigDecimal summa;
        public Contract contract;
    }

    @Override
    public List<IdTitle> paymentTypeTitles()
        throws BGException
    {
        // Each directory item is mapped to an IdTitle, and Stream.toList returns an unmodifiable
        // list.
        return tryReturn(() -> getPaymentTypeDao().directoryItems().stream()
                .map(IdTitle::toIdTitle)
                .toList());
    }

    private PaymentDao getPaymentDao()
    {
        // The DAO is built on the connection that getConnection() returns at the time of the call.
        return Optional.ofNullable(paymentDao).orElse(paymentDao = new PaymentDao(getConnection()));
    }

    private PaymentTypeDao getPaymentTypeDao()
    {
        return Optional.ofNullable(paymentTypeDao).orElse(paymentTypeDao = new PaymentTypeDao(getConnection()));
    }

    private PaymentInfoDao getPaymentInfoDao()
    {
        return Optional.ofNullable(paymentInfoDao).orElse(paymentInfoDao = new PaymentInfoDao(getConnection()));
    }
}
