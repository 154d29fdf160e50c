/*
 * Exposes updater tasks and their run logs as a web service. Each call builds a new DAO on the
 * service's connection and delegates to it. Callers search tasks by log status with paging, then
 * list a task's runs, then fetch one run's log text by its log id. The two log lookups run inside
 * tryReturn, which is inherited from AbstractService.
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

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.updater.common.service.UpdaterTaskService" )
public class UpdaterTaskServiceImpl
    extends AbstractService
    implements UpdaterTaskService
{
    public SearchResult<UpdaterTask> searchUpdaterTask(UpdaterTaskLogStatus status, Page page)
        throws BGException
    {
        // The result is created with the requested page, and the DAO fills it in place, filtered
        // by status.
        SearchResult<UpdaterTask> searchResult = new SearchResult<UpdaterTask>(page);
        new UpdaterTaskDao(getConnection()).searchUpdaterTaskList(searchResult, status);
        return searchResult;
    }

    public List<UpdaterTaskLog> getUpdaterTaskLogList(int updateTaskId)
        throws BGException
    {
        return tryReturn(() -> {
            // The returned logs hold metadata only. Their text is loaded per log through
            // getUpdaterTaskLog.
            return new UpdaterTaskLogDao(getConnection()).getUpdaterTaskLogList(updateTaskId);
        });
    }

    public String getUpdaterTaskLog(int updateTaskLogId)
        throws BGException
    {
        return tryReturn(() -> {
            // Yields null when no log has this id.
            return new UpdaterTaskLogDao(getConnection()).getUpdaterTaskLog(updateTaskLogId);
        });
    }
}
