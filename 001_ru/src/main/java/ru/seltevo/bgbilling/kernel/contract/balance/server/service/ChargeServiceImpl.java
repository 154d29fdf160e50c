/*
 * Serves contract charges and charge types as a web service endpoint. Reads go to a fresh
 * ChargeDao or ChargeTypeDao on getConnection(), or to the charge-type directory, each wrapped in
 * tryReturn or tryCall. The two writes, chargeDelete and chargeUpdate, run in the same order:
 * validate the input, apply the closed-period check, write through ChargeDao and commit. They then
 * recalculate the contract balance with BalanceUtils from the charge's date and publish events
 * with publishAfterCommit.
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
    public Charge chargeGet(int chargeId)
        throws BGException
    {
        // A new ChargeDao is built on the current connection for every call, so no DAO state
        // carries over between requests.
        return tryReturn(() -> new ChargeDao(getConnection()).get(chargeId));
    }

    @Override
    public SearchResult<Charge> chargeList(int contractId, int type, Period period, int members)
        throws BGException
    {
        return tryReturn(() -> new ChargeDao(getConnection()).getChargeList(contractId, type, period, members));
    }

    @Override
    public SearchResult<Charge> paybackList(int contractId, int paybackTypeId, Period period, int members) throws BGException
    {
        return tryReturn(() -> new ChargeDao(getConnection()).getPaybackList(contractId, paybackTypeId, period, members));
    }

    /**
     * Удаление расходной операции.
     * @param contractId id договора
     * @param chargeId id операции.
     */
    @Override
    public int chargeDelete(int contractId, int chargeId) throws BGException
    {
        // The contractId argument is not used; the contract is taken from the stored charge inside
        // the one-argument overload.
        return chargeDelete(chargeId);
    }

    /**
     * Удаление расходной операции.
     * @param chargeId id операции.
     */
    @Override
    public int chargeDelete(int chargeId) throws BGException
    {
        return tryReturn(() -> {
            int result = 0;

            try (BalanceUtils bu = new BalanceUtils(getConnection())) {
                ChargeDao chargeDao = new ChargeDao(getConnection());

                Charge charge = chargeDao.get(chargeId);
                // An unknown chargeId deletes nothing, publishes no event and returns the initial
                // 0.
                if (charge != null) {
                    Calendar closedDate = null;
                    // The closed-period rule applies only when a closed date is returned for this
                    // action, module and user; the stored charge's own date is then checked
                    // against it before anything is deleted.
                    if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeleteContractCharge", moduleId, userId)) != null) {
                        ClosedDateChecker.checkDatesForDelete(closedDate, charge.getDate());
                    }

                    result = chargeDao.delete(chargeId);
                    // The delete is committed before the balance is recalculated from the charge's
                    // date onward.
                    getConnectionSet().commit();

                    bu.updateBalance(charge.getDate(), charge.getContractId());

                    // The reported change is the negated charge sum, so deleting a charge of
                    // 150.00 reports -150.00.
                    context.publishAfterCommit(
                            new ContractBalanceChangedEvent(charge.getContractId(), 4, charge.getSum().negate()));
                }
            }

            return result;
        });
    }

    /**
     * Обновление (создание) расходной операции.
     */
    @Override
    public int chargeUpdate(Charge charge) throws BGException
    {
        return tryReturn(() -> {
            int result = 0;

            try (BalanceUtils bu = new BalanceUtils(getConnection())) {
                ChargeDao chargeDao = new ChargeDao(getConnection());

                // Ids -1 and 0 mean a new charge and positive ids an existing one, while anything
                // below -1 is rejected. For example, id -2 or a contract id of 0 throws before any
                // lookup.
                if (charge.getId() < -1 || charge.getDate() == null || charge.getContractId() <= 0 || charge.getTypeId() <= 0) {
                    throw new BGIllegalArgumentException();
                }

                // Unless allow.future.charge is set to a nonzero value, a charge dated after the
                // current moment is refused.
                if (getSetup().getInt("allow.future.charge", 0) == 0 && TimeUtils.dateBefore(new Date(), charge.getDate())) {
                    throw new BGMessageException("Запрещены расходы/возвраты с датой позднее текущей");
                }

                Date oldDate = null;
                Charge oldCharge = null;
                // For an existing id the stored charge supplies the old date and sum. If it is not
                // found, both stay null and the rest runs without them.
                if (charge.getId() > 0) {
                    oldCharge = chargeDao.get(charge.getId());
                    if (oldCharge != null) {
                        // A stored charge cannot be moved to another contract.
                        if (charge.getContractId() != oldCharge.getContractId()) {
                            throw new BGMessageException("Изменение договора запрещенно");
                        }
                        oldDate = oldCharge.getDate();
                    }
                }

                Contract contract = Optional.ofNullable(getContract(charge.getContractId()))
                        .orElseThrow(() -> new BGMessageException("Договор не найден"));

                boolean allowClosedCharge = getSetup().getInt("allow.closed.charge", 0) == 1;
                // Unless allow.closed.charge is exactly 1, the charge date must fall inside the
                // contract's from/to range.
                if (!allowClosedCharge && !TimeUtils.dateInRange(charge.getDate(), contract.getDateFrom(), contract.getDateTo())) {
                    throw new BGMessageException("Договор не активен в текущий момент");
                }

                Calendar closedDate = null;
                if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionUpdateContractCharge", moduleId, userId)) != null) {
                    // Both the old date (null for a new charge) and the new date are passed, so
                    // moving a charge into or out of a closed period can be caught.
                    ClosedDateChecker.checkDatesForUpdate(closedDate, oldDate, charge.getDate());
                }

                // Computed after validation, so only positive ids count as edits in ChargeEvent,
                // while -1 and 0 count as creations.
                boolean editMode = charge.getId() > 0;
                // The author is always the calling user, whatever userId the client sent in the
                // bean.
                charge.setUserId(userId);

                chargeDao.update(charge);
                // The id is read from the bean after update, so it reflects any id the DAO wrote
                // back for a new charge.
                result = charge.getId();
                getConnectionSet().commit();

                bu.updateBalance(charge.getDate(), contract);

                // When the date moves to a different month, the old month is recalculated as well.
                // For example, moving a charge from one month to the next updates the balance from
                // both dates.
                if (oldDate != null && TimeUtils.monthsDelta(oldDate, charge.getDate()) != 0) {
                    bu.updateBalance(oldDate, contract);
                }

                // Only the difference reaches the balance event: an old sum of 100 edited to 130
                // reports +30, and a new charge reports its full sum.
                BigDecimal balanceChange = charge.getSum();
                if (oldCharge != null) {
                    balanceChange = balanceChange.subtract(oldCharge.getSum());
                }

                context.publishAfterCommit(new ChargeEvent(userId, charge, editMode));
                context.publishAfterCommit(new ContractBalanceChangedEvent(contract.getId(), 4, balanceChange));
            }

            return result;
        });
    }

    @Override
    public ChargeType chargeTypeGet(int chargeTypeId)
        throws BGException
    {
        // The directory item is cast to ChargeType, so the directory must hold ChargeType items.
        return tryReturn(() -> (ChargeType) getChargeTypeDirectory().getDirectoryItem(chargeTypeId));
    }

    @Override
    public List<ChargeType> chargeTypeList(Integer editable, Integer type, Boolean isPayback)
            throws BGException
    {
        // The editable, type and isPayback filters are nullable and are passed to the DAO
        // unchanged.
        return tryReturn(() -> new ChargeTypeDao(getConnection()).list(editable, type, isPayback));
    }

    @Override
    public PaymentTypeItem chargeTypeTree(int editable, boolean isPayback, boolean showEmptyRoot)
            throws BGException
    {
        return tryReturn(() -> new ChargeTypeDao(getConnection()).getTree(editable, isPayback, showEmptyRoot));
    }

    @Override
    public void chargeTypeMove(int chargeTypeId, List<Integer> idList)
        throws BGException
    {
        // The reordering is delegated to ChargeTypeDao.move with the given target id and id list.
        tryCall(() -> new ChargeTypeDao(getConnection()).move(chargeTypeId, idList));
    }

    @Override
    public int chargeTypeUpdate(ChargeType chargeType)
        throws BGException
    {
        // The id is taken from the item the directory returns after the update, which for a new
        // type is the stored item's id.
        return tryReturn(() -> ((ChargeType) getChargeTypeDirectory().updateDirectoryItem(chargeType)).getId());
    }

    @Override
    public int chargeTypeDelete(int chargeTypeId)
        throws BGException
    {
        return tryReturn(() -> getChargeTypeDirectory().deleteDirectoryItem(chargeTypeId));
    }
}
