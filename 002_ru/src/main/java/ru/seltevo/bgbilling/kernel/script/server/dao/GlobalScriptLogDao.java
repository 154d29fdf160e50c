/*
 * Stores and reads per-run logs of global scripts in a table whose name the caller supplies; the
 * table has the columns time, title and data. writeLog builds a text report from a run's output,
 * errors and exceptions. It raises an alarm when errors or exceptions are present, creates the
 * table on first use and inserts one row. The two read methods filter rows by a time range, and
 * getScriptLogList can also filter by title.
 */
package ru.seltevo.bgbilling.kernel.script.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLog;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

public class GlobalScriptLogDao extends AbstractDao<GlobalScriptLog> {

    /**
     * Every table name passed to writeLog must contain this string, or checkTable rejects it.
     */
    public static final String prefixNameTable = "log_gscript_process";

    public GlobalScriptLogDao(Connection con, String tableName) {

        super(con, tableName);
    }

    /**
     * Получение списка наименований логов(функций), лог которых имеются в базе данных за указанный период.
     *
     * @param period период
     * @return список
     */
    public List<String> getScriptLogTitleList(Period period) throws SQLException {

        List<String> result = new ArrayList<>();

        // A period with no logs yet may have no table, so the query is skipped and an empty list
        // is returned.
        if (ServerUtils.tableExists(con, tableName)) {
            // The upper bound and its placeholder are added only when the period has an end date.
            // Grouping by title with ORDER BY MIN(time) yields each title once, ordered by its
            // earliest entry in the period. For example, rows (10:00 B), (11:00 A), (12:00 B) give
            // [B, A].
            String query = "SELECT title FROM " + tableName + " WHERE time>=?" + (period.getDateTo() != null ? " AND time<=?" : "") + " GROUP BY title ORDER BY MIN(time)";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setTimestamp(1, TimeUtils.convertDateToTimestamp(period.getDateFrom()));
                if (period.getDateTo() != null) {
                    // Index 2 exists only in the bounded query, so this bind must stay inside the
                    // same condition that added the placeholder.
                    ps.setTimestamp(2, TimeUtils.convertDateToTimestamp(TimeUtils.getEndDay(period.getDateTo())));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) result.add(rs.getString(1));
                }
            }
        }

        return result;
    }

    /**
     * Получение списка глобальных логов работы BGBS Скриптов по фильтру.
     *
     * @param period период
     * @param title  наименование(функции)
     * @param page   данные постранички
     * @return список
     */
    public List<GlobalScriptLog> getScriptLogList(Period period, String title, Page page) throws SQLException {

        // Without a start date no filter can be built, so an empty list is returned without
        // touching the database.
        if (period == null || period.getDateFrom() == null)
            return new ArrayList<>();

        // Placeholders appear in the order start, end, title, and each optional one appears only
        // when its value is present.
        String filter = "time>=?" + (period.getDateTo() != null ? " AND time<=?" : "") + (title != null ? " AND title=?" : "");

        // Values are added in exactly the placeholder order above. For example, with no end date
        // and title "x" the params are [from, "x"] for "time>=? AND title=?".
        List<Object> params = new ArrayList<>();
        params.add(TimeUtils.convertDateToTimestamp(period.getDateFrom()));
        if (period.getDateTo() != null) {
            params.add(TimeUtils.convertDateToTimestamp(TimeUtils.getEndDay(period.getDateTo())));
        }
        if (title != null) {
            params.add(title);
        }

        // Newest entries come first, and the page argument is passed through for paging.
        return listImpl(new ListParams().setFilter(filter).setOrderBy("time DESC").setPage(page).setParams(params.toArray()));
    }

    /**
     * Записыввет логи функции в указанную таблицу.
     * Если передана строка с ошибками ( параметр err или ex) - отсылает оповещение.
     *
     * @param functionName  наименование функции
     * @param out           лог выполнения функции
     * @param err           возможные ошибки по выполнению функции, написанные скриптом явно
     * @param ex            исключения по выполнению функции, пойманные catch
     * @param finishTime    время завершения функции (записывается)
     * @return возвращает описание
     */
    public String writeLog(String functionName, String out, String err, String ex, Calendar finishTime) throws SQLException{

        // Runs first, so a table name without the required prefix throws before any alarm, table
        // creation or insert.
        checkTable(tableName);

        Calendar now = new GregorianCalendar();
        // out, err and ex must not be null, since their lengths size the buffer. PROCESS_TIME is
        // the difference in milliseconds between now and finishTime; for example, finishTime
        // 10:00:00.000 and now 10:00:02.500 give 2500.
        StringBuilder report = new StringBuilder(out.length() + err.length() + ex.length() + 200)
                .append("GENERATE_TIME: " + TimeUtils.format(finishTime, "dd.MM.yy HH:mm:ss"))
                .append("\nEXECUTION_STOP_TIME: " + TimeUtils.format(now, "dd.MM.yy HH:mm:ss"))
                .append("\nPROCESS_TIME: " + (now.getTimeInMillis() - finishTime.getTimeInMillis()))
                .append("\n\nOUT:\n" + out);
        if (Utils.notBlankString(err))
            report.append("\n\nERROR:\n" + err);
        if (Utils.notBlankString(ex))
            report.append("\n\nEXCEPTIONS:\n" + ex);

        // The alarm is sent before the row is written, so it goes out even if table creation or
        // the insert then fails; it carries the full report.
        if (Utils.notBlankString(ex) || Utils.notBlankString(err)) {
            String key = "bgbs.global.script.error";
            AlarmSender.sendAlarm(key, 0L, "Ошибка работы глобального BGBS скрипта", report.toString());
        }

        // The table is created on the first write to it.
        if (!ServerUtils.tableExists(con, tableName)) {
            String query = "CREATE TABLE " + tableName + "( `id` int(11) NOT NULL AUTO_INCREMENT, time DATETIME NOT NULL, "
                    + " title VARCHAR(250) NOT NULL, "
                    + " data LONGTEXT NOT NULL, PRIMARY KEY (`id`) )";
            ServerUtils.checkAndCreatePeriodicTableName(con, tableName, query);
        }
        String query = "INSERT INTO " + tableName + " ( time, title, data ) VALUES ( ?, ?, ? )";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            // The row time is the moment the report was built, not finishTime.
            ps.setTimestamp(1, TimeUtils.convertCalendarToTimestamp(now));
            ps.setString(2, functionName);
            ps.setString(3, report.toString());
            ps.executeUpdate();
        }
        // The caller gets the same text that was stored and, on errors, sent in the alarm.
        return report.toString();
    }

    @Override
    protected GlobalScriptLog getFromRS(ResultSet rs) throws SQLException {
        // Only time, title and data are read; the id column is not mapped.
        return new GlobalScriptLog()
                .setDate(TimeUtils.convertTimestampToDate(rs.getTimestamp("time")))
                .setTitle(rs.getString("title"))
                .setData(rs.getString("data"));
    }

    private void checkTable(String nt) throws SQLException{

            // The prefix may appear anywhere in the name, not only at its start.
            if (nt.indexOf(prefixNameTable) == -1)
                throw new SQLException("Не верное имя таблицы!");

    }

    @Override
    protected void updateImpl(GlobalScriptLog b) throws SQLException {

    }

}
