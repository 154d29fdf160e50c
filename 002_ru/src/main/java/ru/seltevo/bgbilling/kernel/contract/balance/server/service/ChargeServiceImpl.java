/*
 * Web service for contract charges and paybacks and for the charge type directory. Reads are
 * delegated straight to ChargeDao or ChargeTypeDao. Writes validate the input, check the closed
 * accounting period, change the row, commit, recalculate the contract balance for the affected
 * months and queue events. All work runs inside tryReturn or tryCall on the service's connection.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.service;

import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.dao.ChargeTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ChargeEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService")
public class ChargeServiceImpl
    extends AbstractService
    implements ChargeService
{

    @Override
    public Charge chargeGet(int chargeId) throws BGException
    {
        return tryReturn(() -> new ChargeDao(getConnection()).get(chargeId));
    }

    @Override
    public SearchResult<Charge> chargeList(int contractId, int type, Period period, int members) throws BGException
    {
        return tryReturn(() -> new ChargeDao(getConnection()).getChargeList(contractId, type, period, members));
    }

    @Override
    public SearchResult<Charge> paybackList(int contractId, int paybackTypeId, Period period, int members) throws BGException
    {
        return tryReturn(() -> new ChargeDao(getConnection()).getPaybackList(contractId, paybackTypeId, period, members));
    }

    @Override
    public int chargeDelete(int contractId, int chargeId) throws BGException
    {
        return chargeDelete(chargeId);
    }

    @Override
    public int chargeDelete(int chargeId) throws BGException
    {
        return tryReturn(() -> {
            int result = 0;

            // BalanceUtils is opened in try-with-resources on the service connection so it is
            // closed even when a check below throws.
            try (BalanceUtils bu = new BalanceUtils(getConnection()))
            {
                ChargeDao chargeDao = new ChargeDao(getConnection());

                Charge charge = (Charge) chargeDao.get(chargeId);
                // An unknown charge id skips every step and returns 0, so nothing is deleted,
                // committed or published.
                if (charge != null)
                {
                    // проверка закрытого периода
                    Calendar closedDate = null;
                    // The closed period check only runs when a close date is returned for this
                    // action, module and user; the charge date is then checked against it before
                    // anything is deleted.
                    if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeleteContractCharge", moduleId, userId)) != null)
                        ClosedDateChecker.checkDatesForDelete(closedDate, charge.getDate());

                    result = chargeDao.delete(chargeId);

                    // The delete is committed first, and only then is the balance for the charge
                    // date recalculated and the event queued; the event carries the negated sum
                    // because the charge no longer counts.
                    getConnectionSet().commit();

                    bu.updateBalance(charge.getDate(), charge.getContractId());
                    //publish event
                    context.publishAfterCommit(new ContractBalanceChangedEvent(charge.getContractId(), 4, charge.getSum().negate()));
                }
            }
            return result;
        });
    }

    @Override
    public int chargeUpdate(Charge charge) throws BGException
    {
        return tryReturn(() -> {
            int result = 0;

            try (BalanceUtils bu = new BalanceUtils(getConnection()))
            {
                ChargeDao chargeDao = new ChargeDao(getConnection());

                // An id of -1 or 0 is accepted as a new charge and any positive id as an edit;
                // below -1, a missing date, or a non-positive contract or type id is rejected.
                if (charge.getId() < -1 || charge.getDate() == null
                    || charge.getContractId() <= 0 || charge.getTypeId() <= 0)
                    throw new BGIllegalArgumentException();

                // Future dates are refused unless allow.future.charge is set to a non-zero value;
                // the default 0 blocks them.
                if (getSetup().getInt("allow.future.charge", 0) == 0
                    && TimeUtils.dateBefore(new Date(), charge.getDate()))
                    throw new BGMessageException("Запрещены расходы/возвраты с датой позднее текущей");

                Date oldDate = null;
                Charge oldCharge = null;
                // For an edit the stored charge supplies the old date and old sum and prevents
                // moving the charge to another contract; if no row exists for the id, both stay
                // null.
                if (charge.getId() > 0)
                {
                    oldCharge = (Charge) chargeDao.get(charge.getId());

                    if (oldCharge != null)
                    {
                        if (charge.getContractId() != oldCharge.getContractId())
                            throw new BGMessageException("Изменение договора запрещенно");
                        oldDate = oldCharge.getDate();
                    }
                }

                Contract contract = Optional.ofNullable(getContract(charge.getContractId()))
                    .orElseThrow(() -> new BGMessageException("Договор не найден"));
                boolean allowClosedCharge = getSetup().getInt("allow.closed.charge", 0) == 1;
                // Unless allow.closed.charge equals 1, the charge date must fall within the
                // contract's date range.
                if (!allowClosedCharge
                    && !TimeUtils.dateInRange(charge.getDate(), contract.getDateFrom(), contract.getDateTo()))
                    throw new BGMessageException("Договор не активен в текущий момент");

                // проверка закрытого периода
                Calendar closedDate = null;
                if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionUpdateContractCharge", moduleId, userId)) != null)
                    ClosedDateChecker.checkDatesForUpdate(closedDate, oldDate, charge.getDate());

                // Taken before update, because the DAO may assign an id to a new charge that is
                // then returned as the result.
                boolean editMode = charge.getId() > 0;
                charge.setUserId(userId);
                chargeDao.update(charge);

                result = charge.getId();

                getConnectionSet().commit();

                bu.updateBalance(charge.getDate(), contract);
                // A charge moved across months changes two monthly balances, so the old month is
                // also recalculated; for example 15 March to 2 April gives a non-zero month delta
                // and both months are updated.
                if (oldDate != null && TimeUtils.monthsDelta(oldDate, charge.getDate()) != 0)
                    bu.updateBalance(oldDate, contract);

                // For an edit the event carries only the difference, for example old 100 and new
                // 150 gives 50; for a new charge it carries the full sum.
                BigDecimal balanceChange = charge.getSum();
                if (oldCharge != null)
                    balanceChange = balanceChange.subtract(oldCharge.getSum());

                //publish events
                context.publishAfterCommit(new ChargeEvent(userId, charge, editMode));
                context.publishAfterCommit(new ContractBalanceChangedEvent(contract.getId(), 4, balanceChange));
            }

            return result;
        });
    }

    @Override
    public ChargeType chargeTypeGet(int chargeTypeId) throws BGException
    {
        // Single type reads, updates and deletes go through the charge type directory, while
        // listing, tree building and moving use ChargeTypeDao directly.
        return tryReturn(() -> getChargeTypeDirectory().getDirectoryItem(chargeTypeId));
    }

    @Override
    public List<ChargeType> chargeTypeList(Integer editable, Integer type, Boolean isPayback) throws BGException
    {
        return tryReturn(() -> new ChargeTypeDao(getConnection()).list(editable, type, isPayback));
    }

    @Override
    public PaymentTypeItem chargeTypeTree(int editable, boolean isPayback, boolean showEmptyRoot) throws BGException
    {
        return tryReturn(() -> new ChargeTypeDao(getConnection()).getTree(editable, isPayback, showEmptyRoot));
    }

    @Override
    public void chargeTypeMove(int chargeTypeId, List<Integer> idList) throws BGException
    {
        tryCall(() -> new ChargeTypeDao(getConnection()).move(chargeTypeId, idList));
    }

    @Override
    public int chargeTypeUpdate(ChargeType chargeType) throws BGException
    {
        return tryReturn(() -> getChargeTypeDirectory().updateDirectoryItem(chargeType).getId());
    }

    @Override
    public int chargeTypeDelete(int chargeTypeId) throws BGException
    {
        return tryReturn(() -> getChargeTypeDirectory().deleteDirectoryItem(chargeTypeId));
    }

}
