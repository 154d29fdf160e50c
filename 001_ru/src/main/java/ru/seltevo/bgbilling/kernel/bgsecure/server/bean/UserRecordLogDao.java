/*
 * Keeps records of unregistered requests in the bgs_request_unregistration table, keyed by module,
 * action, service and operation. updateImpl works as an upsert: it first updates the rows that
 * match the record's keys and inserts a new row only when no row changed. Records are listed
 * newest first by last_time into a caller's SearchResult page. They can be removed all at once, by
 * any mix of non-null keys, or in batches by ids given as underscore-separated strings.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UnregRequestRecord;
import ru.seltevo.common.model.SearchResult;

/**
 * Поддержка и работа с таблицей bgs_request_unregistration
 */
public class UserRecordLogDao extends AbstractDao<UnregRequestRecord> {

    private static final String TABLE_UNREGISTRATION = "bgs_request_unregistration";

    public UserRecordLogDao(Connection con) {
        super(con, TABLE_UNREGISTRATION);
    }

    /**
     * Appends to the list already held by searchResult rather than replacing it, passing an empty
     * filter and the page taken from searchResult.
     */
    public void searchUnregRequestRecordList(SearchResult<UnregRequestRecord> searchResult) throws Exception {
        Objects.requireNonNull(searchResult);
        searchResult.getList().addAll(listImpl(new ListParams()
                .setFilter("")
                .setOrderBy("last_time DESC")
                .setPage(searchResult.getPage())));
    }

    @Override
    protected UnregRequestRecord getFromRS(ResultSet rs) throws SQLException {
        // Any exception from ormFromResultSet is rewrapped as SQLException to fit this method's
        // signature.
        try {
            return ormFromResultSet(rs, UnregRequestRecord.class);
        } catch (Exception ex) {
            throw new SQLException(ex);
        }
    }

    @Override
    protected void updateImpl(UnregRequestRecord unregRequestRecord) throws SQLException {
        Objects.requireNonNull(unregRequestRecord, "unregRequestRecord must be not null");

        // Set to true only if the UPDATE changed at least one row.
        boolean update = false;
        // Shared by the UPDATE and the INSERT, which uses MySQL's INSERT ... SET form. Both bind
        // the same seven values in this order.
        String querySet = " SET module_id=?, action=?, service=?, operation=?, contract_id=?, user_id=?, last_time=?";

        // "WHERE true" lets each optional condition start with AND; module_id is always matched,
        // and a null action, service or operation adds no condition.
        final String query = "UPDATE " + TABLE_UNREGISTRATION + querySet + " WHERE true"
                + " AND module_id=?"
                + (unregRequestRecord.getAction() != null ? " AND action=?" : "")
                + (unregRequestRecord.getService() != null ? " AND service=?" : "")
                + (unregRequestRecord.getOperation() != null ? " AND operation=?" : "")
                ;

        try (PreparedStatement ps = con.prepareStatement(query)) {
            // The seven SET values come first, then module_id again for the WHERE clause, then
            // only the non-null keys in the order the query added them. Example: with action and
            // operation set but service null, the query has 10 placeholders and service is skipped
            // here too. A null key matches any value, so one call can overwrite every row sharing
            // the given keys.
            int index = 1;
            ps.setString(index++, unregRequestRecord.getModuleId());
            ps.setString(index++, unregRequestRecord.getAction());
            ps.setString(index++, unregRequestRecord.getService());
            ps.setString(index++, unregRequestRecord.getOperation());
            ps.setInt(index++, unregRequestRecord.getContractId());
            ps.setInt(index++, unregRequestRecord.getUserId());
            // A null last time makes this line throw before anything is written.
            ps.setTimestamp(index++, Timestamp.valueOf(unregRequestRecord.getLastTime()));
            ps.setString(index++, unregRequestRecord.getModuleId());
            if (unregRequestRecord.getAction() != null) {
                ps.setString(index++, unregRequestRecord.getAction());
            }
            if (unregRequestRecord.getService() != null) {
                ps.setString(index++, unregRequestRecord.getService());
            }
            if (unregRequestRecord.getOperation() != null) {
                ps.setString(index++, unregRequestRecord.getOperation());
            }
            update = ps.executeUpdate() > 0; 
        }

        // Reached when no row matched, so the record is added as a new row with the same seven
        // values.
        if (!update) {
            final String insQuery = "INSERT INTO " + TABLE_UNREGISTRATION + querySet;
            try (PreparedStatement ps = con.prepareStatement(insQuery)) {
                int index = 1;
                ps.setString(index++, unregRequestRecord.getModuleId());
                ps.setString(index++, unregRequestRecord.getAction());
                ps.setString(index++, unregRequestRecord.getService());
                ps.setString(index++, unregRequestRecord.getOperation());
                ps.setInt(index++, unregRequestRecord.getContractId());
                ps.setInt(index++, unregRequestRecord.getUserId());
                ps.setTimestamp(index++, Timestamp.valueOf(unregRequestRecord.getLastTime()));
                ps.executeUpdate();
            }
        }
    }

    /**
     * Removes every row in the table.
     */
    public void clearUnregRequestRecordList() throws SQLException {
        final String query = "DELETE FROM " + TABLE_UNREGISTRATION;
        try (Statement st = con.createStatement()) {
            st.executeUpdate(query);
        }
    }

    /**
     * Each non-null key adds one condition, bound below in the same order. A record with all four
     * keys null matches and deletes every row.
     */
    public void deleteUnregRequestRecord(UnregRequestRecord record) throws SQLException {
        final String query = "DELETE FROM " + TABLE_UNREGISTRATION + " WHERE true"
                + (record.getAction() != null ? " AND action=?" : "")
                + (record.getModuleId() != null ? " AND module_id=?" : "")
                + (record.getService() != null ? " AND service=?" : "")
                + (record.getOperation() != null ? " AND operation=?" : "")
                ;

        try (PreparedStatement ps = con.prepareStatement(query)) {
            int index = 1;
            if (record.getAction() != null) {
                ps.setString(index++, record.getAction());
            }
            if (record.getModuleId() != null) {
                ps.setString(index++, record.getModuleId());
            }
            if (record.getService() != null) {
                ps.setString(index++, record.getService());
            }
            if (record.getOperation() != null) {
                ps.setString(index++, record.getOperation());
            }
            ps.executeUpdate();
        }
    }
    /**
     * Each id is split on underscores, and its second and third parts are bound as module_id and
     * action. Example: an id "x_m1_act" deletes rows with module_id m1 and action act.
     */
    public void clearUnregRequestActionRecord(List<String> recordIds) throws SQLException {
        final String query = "DELETE FROM " + TABLE_UNREGISTRATION + " WHERE module_id=? AND action=?";
        clearUnregRequestServiceRecord(query, recordIds);
    }

    /**
     * Uses the same splitting, with the second and third parts bound as service and operation.
     */
    public void clearUnregRequestServiceRecord(List<String> recordIds) throws SQLException {
        final String query = "DELETE FROM " + TABLE_UNREGISTRATION + " WHERE service=? AND operation=?";
        clearUnregRequestServiceRecord(query, recordIds);
    }

    /**
     * One prepared statement is reused and executed once per id. An id with fewer than three
     * underscore-separated parts throws ArrayIndexOutOfBoundsException, and rows for the ids
     * before it stay deleted.
     */
    private void clearUnregRequestServiceRecord(String query, List<String> recordIds) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(query)) {
            for(String recordId: recordIds){
                String data[] = recordId.split("_");
                int index = 1;
                ps.setString(index++, data[1]);
                ps.setString(index++, data[2]);
                ps.executeUpdate();
            }
        }
    }


}
