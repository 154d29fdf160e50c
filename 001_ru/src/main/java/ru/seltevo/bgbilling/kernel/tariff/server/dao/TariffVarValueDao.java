/*
 * Stores dated values of tariff variables in tariff_vars_value, one row per period with date_from
 * and date_to, where a null bound is open. updateImpl writes a new period so it does not overlap
 * existing ones: it deletes rows the period fully covers, trims rows that overlap one edge by a
 * day, and splits a row that spans it into two pieces. It then inserts the new row through
 * insertValue. The delete methods remove either all values of a variable or one exact period.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.dao;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.dao.AbstractDao;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarValue;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.SearchResult;

public class TariffVarValueDao extends AbstractDao<TariffVarValue> {

    public TariffVarValueDao(Connection con) {
        super(con, "tariff_vars_value");
    }

    @Override
    public List<TariffVarValue> list() throws SQLException {
        return listImpl(new ListParams().setOrderBy("tariff_var_id"));
    }

    /**
     * Adds one page of a variable's values, newest start first, to the list already held by
     * searchResult; that list is not cleared.
     */
    public void searchTariffVarValue(SearchResult<TariffVarValue> searchResult, int tariffVarId) throws SQLException {
        searchResult.getList().addAll(
                listImpl(new ListParams().setPage(searchResult.getPage()).setFilter("tariff_var_id=?")
                        .setOrderBy("date_from desc").setParams(tariffVarId)));
    }

    public int deleteTariffVarValues(int tariffVarId) throws SQLException {
        String query = "DELETE FROM "+tableName+" WHERE tariff_var_id=?";
        try(PreparedStatement ps = con.prepareStatement(query)) {
            int index = 1;
            ps.setInt(index++, tariffVarId);
            return ps.executeUpdate();
        }
    }

    /**
     * Deletes only rows whose period equals the given one exactly; a null bound is matched with IS
     * NULL because = NULL never matches in SQL.
     */
    public int deleteTariffVarValue(TariffVarValue tariffVarValue) throws SQLException {
        Objects.requireNonNull(tariffVarValue);
        String query = "DELETE FROM "+tableName
                +" WHERE tariff_var_id=?"
                + (tariffVarValue.getDateFrom() == null ? " AND date_from IS NULL" : " AND date_from=?")
                + (tariffVarValue.getDateTo() == null ? " AND date_to IS NULL" : " AND date_to=?");

        try(PreparedStatement ps = con.prepareStatement(query)) {
            int index = 1;
            ps.setInt(index++, tariffVarValue.getTariffVarId());
            // The index advances only for bounds that are set, so the parameters stay aligned with
            // the placeholders built above.
            if(tariffVarValue.getDateFrom() != null) {
                ps.setDate(index++, TimeUtils.convertDateToSqlDate(tariffVarValue.getDateFrom()));
            }
            if(tariffVarValue.getDateTo() != null) {
                ps.setDate(index++, TimeUtils.convertDateToSqlDate(tariffVarValue.getDateTo()));
            }
            return ps.executeUpdate();
        }
    }

    @Override
    protected TariffVarValue getFromRS(ResultSet rs) throws SQLException {
        return ormFromResultSet(rs, TariffVarValue.class);
    }

    /**
     * Branches on which bounds of the new period are null, reshapes the existing rows of the same
     * variable to make room, and always ends by inserting the new row.
     */
    @Override
    protected void updateImpl(TariffVarValue tariffVarValue) throws SQLException {
        Objects.requireNonNull(tariffVarValue);

        LocalDate f1 = TimeUtils.convertDateToLocalDate(tariffVarValue.getDateFrom());
        LocalDate f2 = TimeUtils.convertDateToLocalDate(tariffVarValue.getDateTo());
        if (f1 == null && f2 == null) {
            // A period open on both sides replaces every value of the variable.
            deleteTariffVarValues(tariffVarValue.getTariffVarId());
        } else if (f1 == null && f2 != null) {
            // Period open at the start and ending on f2: rows ending on or before f2 are deleted,
            // and rows covering f2 are moved to start the next day; e.g. with f2 on day 10, a row
            // from day 5 to day 20 becomes day 11 to day 20.
            String queryDelete = "DELETE FROM "+tableName+" WHERE tariff_var_id=? AND date_to<=?";
            try(PreparedStatement psDelete = con.prepareStatement(queryDelete)) {
                int index = 1;
                psDelete.setInt(index++, tariffVarValue.getTariffVarId());
                psDelete.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f2));
                psDelete.executeUpdate();
            }

            String queryUpdate = "UPDATE "+tableName+" SET date_from=? WHERE tariff_var_id=? AND ( date_from IS NULL OR date_from<=?) AND (date_to IS NULL OR date_to>?)";
            try(PreparedStatement psUpdate = con.prepareStatement(queryUpdate)) {
                int index = 1;
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f2.plusDays(1)));
                psUpdate.setInt(index++, tariffVarValue.getTariffVarId());
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f2));
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f2));
                psUpdate.executeUpdate();
            }

        } else if (f1 != null && f2 == null) {

            // Period starting on f1 and open at the end: rows starting on or after f1 are deleted,
            // and rows covering f1 end the day before; e.g. with f1 on day 10, an open row from
            // day 1 becomes day 1 to day 9.
            String queryDelete = "DELETE FROM "+tableName+" WHERE tariff_var_id=? AND date_from>=?";
            try(PreparedStatement psDelete = con.prepareStatement(queryDelete)) {
                int index = 1;
                psDelete.setInt(index++, tariffVarValue.getTariffVarId());
                psDelete.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f1));
                psDelete.executeUpdate();
            }

            String queryUpdate = "UPDATE "+tableName+" SET date_to=? WHERE tariff_var_id=? AND ( date_from IS NULL OR date_from<=?) AND (date_to IS NULL OR date_to>=?)";
            try(PreparedStatement psUpdate = con.prepareStatement(queryUpdate)) {
                int index = 1;
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f1.minusDays(1)));
                psUpdate.setInt(index++, tariffVarValue.getTariffVarId());
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f1));
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f1));
                psUpdate.executeUpdate();
            }
        } else if (f1 != null && f2 != null) {
            // Closed period: rows lying wholly inside f1..f2 are deleted first, so the updates
            // below only see rows that stick out on at least one side.
            String query = "DELETE FROM "+tableName+" WHERE tariff_var_id=? AND date_to<=? AND date_from>=?";
            try(PreparedStatement psDelete = con.prepareStatement(query)) {
                int index = 1;
                psDelete.setInt(index++, tariffVarValue.getTariffVarId());
                psDelete.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f2));
                psDelete.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f1));
                psDelete.executeUpdate();
            }

            // Rows that start inside the period and end after f2, or stay open, are moved to start
            // on f2 plus one day.
            query = "UPDATE "+tableName+" SET date_from=? WHERE tariff_var_id=? AND date_from IS NOT NULL AND date_from<=? AND date_from>=? AND (date_to IS NULL OR date_to>?)";
            try(PreparedStatement psUpdate = con.prepareStatement(query)) {
                int index = 1;
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f2.plusDays(1)));
                psUpdate.setInt(index++, tariffVarValue.getTariffVarId());
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f2));
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f1));
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f2));
                psUpdate.executeUpdate();
            }

            // Rows that start on or before f1 and end inside the period are cut to end on f1 minus
            // one day.
            query = "UPDATE "+tableName+" SET date_to=? WHERE tariff_var_id=? AND ( date_from IS NULL OR date_from<=?) AND date_to IS NOT NULL AND date_to<=? AND date_to>=?";
            try(PreparedStatement psUpdate = con.prepareStatement(query)) {
                int index = 1;
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f1.minusDays(1)));
                psUpdate.setInt(index++,  tariffVarValue.getTariffVarId());
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f1));
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f2));
                psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f1));

                psUpdate.executeUpdate();
            }

            String value = null;
            Date from = null;
            Date to = null;

            // Looks for rows that start strictly before f1 and end strictly after f2, which the
            // two updates above leave untouched; the loop keeps the value and bounds of the last
            // such row.
            query = "SELECT * FROM "+tableName+" WHERE tariff_var_id=? AND ( date_from IS NULL OR date_from<? ) AND ( date_to IS NULL OR date_to>? )";
            try(PreparedStatement psSelect = con.prepareStatement(query)) {
                int index = 1;
                psSelect.setInt(index++, tariffVarValue.getTariffVarId());
                psSelect.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f1));
                psSelect.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f2));

                try(ResultSet rs = psSelect.executeQuery()) {
                    while(rs.next()) {
                        value = rs.getString("value");
                        from = rs.getDate("date_from");
                        to = rs.getDate("date_to");
                    }
                }
            }

            // A spanning row with a non-null value is split: it is deleted and re-inserted as two
            // pieces around the new period; e.g. a row from day 1 to day 30 with a new period from
            // day 10 to day 20 becomes day 1 to day 9 and day 21 to day 30.
            if(value != null) {
                query = "DELETE FROM "+tableName+" WHERE tariff_var_id=? AND ( date_from IS NULL OR date_from<? ) AND ( date_to IS NULL OR date_to>? )";
                try(PreparedStatement psUpdate = con.prepareStatement(query)) {
                    int index = 1;
                    psUpdate.setInt(index++, tariffVarValue.getTariffVarId());
                    psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f1));
                    psUpdate.setDate(index++, TimeUtils.convertLocalDateToSqlDate(f2));
                    psUpdate.executeUpdate();
                }
                insertValue(tariffVarValue.getTariffVarId(), TimeUtils.convertDateToSqlDate(from), TimeUtils.convertLocalDateToSqlDate(f1.minusDays(1)), value);
                insertValue(tariffVarValue.getTariffVarId(), TimeUtils.convertLocalDateToSqlDate(f2.plusDays(1)), TimeUtils.convertDateToSqlDate(to), value);
            }
        }

        // The new row keeps its original bounds, nulls included, and its value.
        insertValue(tariffVarValue.getTariffVarId(), TimeUtils.convertDateToSqlDate(tariffVarValue.getDateFrom()), TimeUtils.convertDateToSqlDate(tariffVarValue.getDateTo()), tariffVarValue.getValue());
    }

    /**
     * Inserts one period row for the variable using the INSERT ... SET form; the split pieces can
     * carry a null bound taken from the spanning row.
     */
    private void insertValue(int id, Date from, Date to, String value) throws SQLException {
        final String query = "INSERT INTO "+tableName+" SET tariff_var_id=?, date_from=?, date_to=?, value=?";
        try(PreparedStatement ps = con.prepareStatement(query)) {
            int index = 1;
            ps.setInt(index++, id);
            psSetDateOrNull(ps, index++, from);
            psSetDateOrNull(ps, index++, to);
            ps.setString(index++, value);
            ps.executeUpdate();
        }
    }

}
