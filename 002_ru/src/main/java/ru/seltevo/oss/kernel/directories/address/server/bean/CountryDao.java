/*
 * Country data access over address_country, with no joins: rows map straight through
 * getBaseFromRS. updateImpl saves the title and id, choosing UPDATE or INSERT by whether the id
 * exists. list and searchCountryList both filter by title; searchCountryList fills a SearchResult
 * page and then sets its record count.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;

public class CountryDao extends AbstractAddressDao<Country> implements Directory<Country> {
    public CountryDao(Connection con) {
        super(con, "address_country");
    }

    @Override
    protected Country newBean() {
        return new Country();
    }

    @Override
    protected Country getFromRS(ResultSet rs) throws SQLException, BGException {
        return super.getBaseFromRS(rs);
    }

    @Override
    protected void updateImpl(Country country) throws BGException, SQLException {
        // A null country fails here with NullPointerException before any query runs.
        Objects.requireNonNull(country);
        // A positive id found in the table leads to UPDATE. Otherwise an INSERT runs with the id
        // bound as given, and the generated key is written back to country.
        Country old = (country.getId() > 0) ? get(country.getId()) : null;
        boolean update = old != null;
        String query = update
                ? "UPDATE " + tableName +" SET title=? WHERE id=?"
                : "INSERT INTO " + tableName + " (title, id) VALUES (?, ?)";
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)){
            int c = 1;
            // Both statements bind the title first and the id second.
            ps.setString(c++, country.getTitle());
            ps.setInt(c++, country.getId());
            ps.executeUpdate();
            if (!update) {
                country.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    @Override
    public List<Country> directoryItems() throws Exception {
        return super.list(null, "title");
    }

    public List<Country> list(String mask) throws BGException {
        // A blank mask binds true and switches off the title test; otherwise a mask such as "Ru"
        // becomes the prefix pattern "Ru%".
        return super.list("(? OR title LIKE ?)", "title",
                Utils.isBlankString(mask),
                mask + "%"
        );
    }

    @Override
    public Country getDirectoryItem(String name) throws Exception {
        return super.get("title=?", name);
    }

    public void searchCountryList(SearchResult<Country> result, String mask) throws BGException {
        if (result != null) {
            Page page = result.getPage();
            List<Country> list = result.getList();
            // The data query runs first. The mask filter is added only when the mask is non-empty
            // and is bound as passed, so it needs its own wildcards; the page limit follows ORDER
            // BY.
            String sql = "SELECT * FROM " + tableName + " WHERE true" +
                    ((mask != null && !mask.isEmpty()) ? " AND " + tableName + ".title LIKE ?" : "") +
                    " ORDER BY " + tableName + ".title" +
                    Page.toSqlLimit(page);
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                int index = 1;
                if (mask != null && !mask.isEmpty()) {
                    ps.setString(index++, mask);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        list.add(getFromRS(rs));
                    }
                }

                // calculating record count
                sql = "select count(*) from " + tableName + " WHERE true" +
                        ((mask != null && !mask.isEmpty()) ? " and " + tableName + ".title LIKE ?" : "");
                // The count query repeats the filter without ORDER BY or limit, giving the total
                // across all pages. The count is set only if a row comes back.
                try (PreparedStatement psCount = con.prepareStatement(sql)) {
                    index = 1;
                    if (mask != null && !mask.isEmpty())
                        psCount.setString(index++, mask);
                    try (ResultSet rsCount = psCount.executeQuery()) {
                        if (rsCount.next())
                            Page.setRecordCount(page, rsCount.getInt(1));
                    }
                }
            } catch (Exception ex) {
                // Errors from either query become BGException; by then the list may already hold
                // rows.
                throw new BGException(ex);
            }
        }
    }
}
