/*
 * Web service endpoint for updater tasks and their run logs. Each method builds a DAO over the
 * connection from AbstractService's getConnection() and returns what that DAO produces. Failures
 * reach the client as BGException or, in one path, as the DAO's own exception passed through.
 */
package ru.seltevo.bgbilling.kernel.updater.server.service;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLog;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.bgbilling.kernel.updater.common.service.UpdaterTaskService;
import ru.seltevo.bgbilling.kernel.updater.server.bean.UpdaterTaskDao;
import ru.seltevo.bgbilling.kernel.updater.server.bean.UpdaterTaskLogDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.updater.common.service.UpdaterTaskService")
public class UpdaterTaskServiceImpl extends AbstractService implements UpdaterTaskService {

    @Override
    public SearchResult<UpdaterTask> searchUpdaterTask(UpdaterTaskLogStatus status, Page page)
            throws BGException {
        // The page may be null; the DAO then uses an unlimited page and stores it in this result.
        SearchResult<UpdaterTask> searchResult = new SearchResult<>(page);
        new UpdaterTaskDao(getConnection()).searchUpdaterTaskList(searchResult, status);
        return searchResult;
    }

    @Override
    public List<UpdaterTaskLog> getUpdaterTaskLogList(int updateTaskId)
            throws BGException {
        // The DAO's list call throws checked SQLException. The catch hands any throwable to
        // sneakyThrow, which rethrows it as is, so it leaves the lambda unwrapped.
        return tryReturn(() -> {
            try {
                return new UpdaterTaskLogDao(getConnection()).getUpdaterTaskLogList(updateTaskId);
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        });
    }

    @Override
    public String getUpdaterTaskLog(int updateTaskLogId)
            throws BGException {
        // The DAO already wraps its failures in BGException, so no catch is needed. The result is
        // null when no log row has this id.
        return tryReturn(() -> new UpdaterTaskLogDao(getConnection()).getUpdaterTaskLog(updateTaskLogId));
    }

    // Rethrows any throwable unchanged without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The RuntimeException return type lets callers write throw sneakyThrow(...), so the
        // compiler treats that branch as ending. The method never returns normally.
        throw (T) thrown;
    }
}
