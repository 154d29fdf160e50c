/*
 * Stores and lists log rows of contract limit changes in log_contract_limit, one row per change
 * with user, value, contract, comment and days. Listing goes through the base class's listImpl:
 * this class supplies a filter string, its parameters and the sort, and getFromRS turns each row
 * into a ContractLimitLog. Writes use direct SQL. The insert stamps the row with the database's
 * current time, and the delete removes a contract's rows for one user.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.contract.limit.common.bean.ContractLimitLog;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

public class ContractLimitLogManager extends AbstractIdDao<ContractLimitLog> {

    /**
     * Sort map handed to getSQLOrderFields: the client sort name date maps to the column dt.
     */
    public Map<String, String> fields = new HashMap<>();

    public ContractLimitLogManager(Connection con) {
        super(con, "log_contract_limit");
        this.fields.put("date", "dt");
    }

    @Override
    protected void updateImpl(ContractLimitLog object) throws SQLException {
    }

    public void searchContractLimitLog(SearchResult<ContractLimitLog> searchResult, int contractId) throws SQLException {
        Objects.requireNonNull(searchResult, "searchResult must be not null");
        Page page = searchResult.getPage();
        // With no page, a single page of Integer.MAX_VALUE rows is set on the result, so all
        // matches come back at once and the caller sees that page.
        if (page == null) {
            page = new Page(1, Integer.MAX_VALUE);
            searchResult.setPage(page);
        }
        Period period = searchResult.getPeriod();
        // Starts from true so each condition can be appended with AND; params gets one value per ?
        // in the same order.
        String filter = "true";
        List<Object> params = new ArrayList<>();
        if (period != null) {
            if (period.getLocalDateFrom() != null) {
                filter += " AND dt>=?";
                params.add(TimeUtils.convertLocalDateToSqlDate(period.getLocalDateFrom()));
            }
            if (period.getLocalDateTo() != null) {
                filter += " AND dt<?";
                // The end date is inclusive: rows are kept while dt is before the start of the
                // next day, so a period ending on day D still includes times late on D.
                params.add(TimeUtils.convertLocalDateToSqlDate(period.getLocalDateTo().plusDays(1)));
            }
        }
        // A contractId of zero or below leaves the filter off, so rows of all contracts are
        // listed.
        if (contractId > 0) {
            filter += " AND cid=?";
            params.add(contractId);
        }
        searchResult.getList().addAll(listImpl(new AbstractDao.ListParams().setPage(page).setFilter(filter).
                setOrderBy(getSQLOrderFields(searchResult.getSort(), fields)).setParams(params.toArray())));
    }

    public void addContractLimitLog(ContractLimitLog log) throws SQLException {
            String query = "INSERT INTO"
                    + " " + tableName + " SET dt=NOW(), uid=?, nvalue=?, cid=?, comment=?, days=?";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, log.getUserId());
                ps.setBigDecimal(2, log.getLimitValue());
                ps.setInt(3, log.getContractId());
                // A null comment is stored as an empty string.
                ps.setString(4, log.getComment() != null ? log.getComment() : "");
                ps.setInt(5, log.getDays());
                ps.executeUpdate();
            }
     }

    public void deleteContractLimitLog(int contractId, int userId) throws SQLException {
        String query = "DELETE FROM " + tableName + " WHERE cid=? AND uid=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            ps.setInt(2, userId);
            ps.executeUpdate();
        }
    }

    @Override
    protected ContractLimitLog getFromRS(ResultSet rs) throws SQLException {
        int userId = rs.getInt("uid");
        return new ContractLimitLog()
                .setContractId(rs.getInt("cid"))
                .setDate(rs.getTimestamp("dt"))
                .setUserId(userId)
                .setUserName(Optional.ofNullable(UserMap.getUser(userId)).map(User::getName).orElse(("??? [#" + userId + "]")))
                .setLimitValue(rs.getBigDecimal("nvalue"))
                .setComment(rs.getString("comment"))
                .setDays(Utils.parseInt(rs.getString("days")));
    }
}
