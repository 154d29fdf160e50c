/*
 * Loads updater tasks from the updater_task table into a SearchResult that the caller supplies,
 * optionally filtered by status and split into pages. searchUpdaterTaskList first runs a limited
 * SELECT and maps each row with getFromRS. It then runs a COUNT with the same filter, so the page
 * learns how many rows match in total. Both queries use the connection passed to the constructor.
 */
package ru.seltevo.bgbilling.kernel.updater.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTask;
import ru.seltevo.bgbilling.kernel.updater.common.bean.UpdaterTaskLogStatus;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class UpdaterTaskDao extends AbstractDao<UpdaterTask> {

    public UpdaterTaskDao(Connection con) {
        super(con, "updater_task");
    }

    public void
            searchUpdaterTaskList(SearchResult<UpdaterTask> searchResult,
                    UpdaterTaskLogStatus status)
            throws BGException {
        try {
            Page page = searchResult.getPage();
            // With no page, one page of Integer.MAX_VALUE rows is used, so every matching row is
            // fetched. The page is stored back so the caller can still read the record count.
            if (page == null) {
                page = new Page(1, Integer.MAX_VALUE);
                searchResult.setPage(page);
            }
            List<UpdaterTask> list = searchResult.getList();

            // The status is bound as a parameter rather than joined into the text. The limit
            // clause comes from Page.toSqlLimit.
            String query =
                    "SELECT * FROM " + tableName + (status != null ? " WHERE status=?" : "") + Page.toSqlLimit(page);
            try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
                // Counts placeholders; only the status filter can take one.
                int index = 1;
                if (status != null) {
                    ps.setString(index++, status.toString());
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        list.add(getFromRS(rs));
                    }
                }
            }

            // Same WHERE as above but without a limit, so the count covers every matching row, not
            // just the current page.
            String countQuery = "SELECT COUNT(*) FROM " + tableName + (status != null ? " WHERE status=?" : "");
            try (PreparedStatement psCount = con.prepareStatement(countQuery)) {
                if (status != null) {
                    psCount.setString(1, status.toString());
                }
                try (ResultSet rsCount = psCount.executeQuery()) {
                    if (rsCount.next()) {
                        Page.setRecordCount(page, rsCount.getInt(1));
                    }
                }
            }

        } catch (Exception ex) {
            // Any failure, checked or not, reaches the caller only as BGException.
            throw new BGException(ex);
        }
    }

    @Override
    protected UpdaterTask getFromRS(ResultSet rs) throws SQLException {

        // The status column must hold the exact name of an UpdaterTaskLogStatus constant. valueOf
        // throws on any other text or on null, which the search then reports as BGException.
        return new UpdaterTask()
                .setId(rs.getInt("id"))
                .setTaskClass(rs.getString("task_class"))
                .setTitle(rs.getString("title"))
                .setComment(rs.getString("comment"))
                .setRunDate(rs.getTimestamp("run_date"))
                .setStatus(UpdaterTaskLogStatus.valueOf(rs.getString("status")));
    }

    @Override
    protected void updateImpl(UpdaterTask b) throws SQLException {

    }
}
