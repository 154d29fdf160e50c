/*
 * Runs as a task that looks up the contracts linked to one comment pattern and asks the contract
 * DAO to rebuild each one's comment, using a pooled connection held for the whole task.
 */
package seltevo.billing.server.admin.bean;

import java.sql.Connection;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.task.server.bean.RunTask;

/**
 * Задача обновления комментариев договоров,
 * соответствующих шаблону комментария (по patternId).
 */
public class CommentUpdater extends RunTask {

    // идентификатор шаблона комментария
    private int patternId;


    public CommentUpdater(int patternId){
        this.patternId = patternId;
    }

    @Override
    public String getDescription() {
        return "Задача обновления комментариев, соответствующих измененному шаблону комментария. " +
                "Код шаблона комментария: " + patternId;
    }

    @Override
    public void executeTask(){
        // An id of zero or below counts as no pattern, and the task ends without touching the
        // database.
        if (patternId <= 0) return;

        // Both resources close in reverse order when the block ends. Any exception stops the loop
        // and is passed to logError, so contracts after the failing one stay unchanged.
        try ( Connection con = setup.getDBConnectionFromPool();
              ContractDao contractDao = new ContractDao(con, 0); ){

            List<Integer> contractIds = contractDao.getContractIdsByPatternId(patternId);

            for (Integer contractId : contractIds) {
                contractDao.updateContractComment(contractId);
            }

        } catch (Exception ex) {
            logError(ex);
        }
    }
}
