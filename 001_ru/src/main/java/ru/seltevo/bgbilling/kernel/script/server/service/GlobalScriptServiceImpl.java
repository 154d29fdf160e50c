/*
 * Manages global script links and runs a linked script on request. The script's standard output,
 * error output and any thrown stack trace are captured in memory buffers and written as one record
 * to a monthly log_gscript_process table. Link operations go through a GlobalScriptLinkDao bound
 * to the service connection. Log queries pick the monthly table from the start date of the
 * requested period and use either a trash connection or a master or slave connection from the
 * pool.
 */
package ru.seltevo.bgbilling.kernel.script.server.service;

import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog;
import ru.seltevo.bgbilling.kernel.script.common.service.GlobalScriptService;
import ru.seltevo.bgbilling.kernel.script.server.bean.GlobalScriptInvoker;
import ru.seltevo.bgbilling.kernel.script.server.dao.GlobalScriptLinkDao;
import ru.seltevo.bgbilling.kernel.script.server.dao.GlobalScriptLogDao;
import ru.seltevo.bgbilling.kernel.script.server.dev.GlobalScript;
import ru.seltevo.bgbilling.kernel.script.server.dev.GlobalScriptBase;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.script.common.service.GlobalScriptService")
public class GlobalScriptServiceImpl extends AbstractService
        implements GlobalScriptService
{
    /**
     * Holds a link DAO for this service instance; it is null until getLinkDao first runs.
     */
    private GlobalScriptLinkDao linkDao = null;

    private GlobalScriptLinkDao getLinkDao() {
        // Because orElse receives an argument that is already evaluated, the assignment runs on
        // every call, so a new GlobalScriptLinkDao is built and stored each time, even when
        // linkDao is already set.
        return Optional.ofNullable(linkDao).orElse(linkDao = new GlobalScriptLinkDao(getConnection()));
    }

    @Override
    public void updateGlobalScriptLink(final GlobalScriptLink link) throws BGException {
        tryCall(() -> getLinkDao().update(link));
    }

    @Override
    public GlobalScriptLink getGlobalScriptLink(final int id) throws BGException {
        return tryReturn(() -> getLinkDao().get(id));
    }

    @Override
    public List<GlobalScriptLink> getGlobalScriptLinkList() throws BGException {
        return tryReturn(() -> getLinkDao().getList());
    }

    @Override
    public void deleteGlobalScriptLink(final int id) throws BGException {
        tryCall(() -> getLinkDao().delete(id));
    }

    @Override
    public String executeGlobalScript(final int id) throws BGException {
        // Runs the script with a null ParameterMap.
        return executeGlobalScriptParams(id, null);
    }

    @Override
    public String executeGlobalScriptParams(final int id, final ParameterMap params) throws BGException {
        return tryReturn(() -> {
            final GlobalScriptLink globalScriptLink = getLinkDao().get(id);
            // An unknown id fails here, before any buffers are created or the script is invoked,
            // so nothing is logged.
            if (globalScriptLink == null) {
                throw new BGIllegalArgumentException();
            }
            final ByteArrayOutputStream outBaos = new ByteArrayOutputStream();
            final PrintStream out = new PrintStream(outBaos);

            final ByteArrayOutputStream errBaos = new ByteArrayOutputStream();
            final PrintStream err = new PrintStream(errBaos);

            final ByteArrayOutputStream exBaos = new ByteArrayOutputStream();
            final PrintStream ex = new PrintStream(exBaos);

            // The start time is taken before the invocation and passed to writeLog along with the
            // captured output.
            Calendar startTime = new GregorianCalendar();

            try {
                GlobalScriptInvoker.invoke(globalScriptLink.getClassName(), getConnectionSet(), out, err, params);
            } catch (Throwable e) {
                e.printStackTrace(ex);
                e.printStackTrace();
            }

            // The table name is based on the time after the script has finished, not on startTime.
            // A run that starts on the last day of a month and ends after midnight is logged in
            // the next month's table.
            final String tableName = ServerUtils.getMonthTableName("log_gscript_process", new GregorianCalendar().getTime());
            // The value returned by writeLog becomes the result of executeGlobalScriptParams. The
            // connection is closed after the write.
            try (Connection trashCon = Setup.getSetup().getDBTrashOrMasterConnectionFromPool(tableName)) {
                GlobalScriptLogDao logDao = new GlobalScriptLogDao(trashCon, tableName);
                return logDao.writeLog(globalScriptLink.getTitle(), outBaos.toString(), errBaos.toString(), exBaos.toString(), startTime);
            }
        });
    }

    @Override
    public String getInterfaceName()
    {
        return GlobalScript.class.getName();
    }

    @Override
    public String getSuperclassName()
    {
        return GlobalScriptBase.class.getName();
    }

    @Override
    public List<GlobalScriptLog> getGlobalScriptLogList(Period period, String scriptTitle, Holder<Page> page) throws BGException {
        return tryReturn(() -> {
            // Only the month of dateFrom selects the table, so a period that spans two months
            // reads from the first month's table only.
            String tableName = ServerUtils.getMonthTableName("log_gscript_process", period.getDateFrom());
            try (Connection trashCon = Setup.getSetup().getDBTrashOrMasterConnectionFromPool(tableName)) {
                final GlobalScriptLogDao logDao = new GlobalScriptLogDao(trashCon, tableName);
                // A null Holder passes a null page to the DAO.
                return logDao.getScriptLogList(period, scriptTitle, page != null ? page.value : null);
            }
        });
    }

    @Override
    public List<String> getScriptLogTitleList(Period period) throws BGException
    {
        return tryReturn(() -> {
            // A missing period or dateFrom is rejected before any table name is built.
            if (period == null || period.getDateFrom() == null)
                throw new BGIllegalArgumentException();

            String tableName = ServerUtils.getMonthTableName("log_gscript_process", period.getDateFrom());
            // Unlike getGlobalScriptLogList, which takes a trash-or-master connection, this method
            // reads through a trash-or-slave connection.
            try (Connection con = getSetup().getDBTrashOrSlaveConnectionFromPool(tableName)) {
                GlobalScriptLogDao logDao = new GlobalScriptLogDao(con, tableName);
                return logDao.getScriptLogTitleList(period);
            }
        });
    }
}
