/*
 * Base data access for address items that belong to a city; a subclass supplies the bean through
 * newBean and the table name through the constructor. Every read joins the item table to
 * address_city under alias city, and that to address_country under alias country, so getFromRS can
 * build the item with its city and country attached. updateImpl saves an item and picks UPDATE or
 * INSERT by whether its id already exists. The search fills a SearchResult page with rows and then
 * sets its total count.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.CityItem;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;

abstract class AbstractCityItemDao<B extends CityItem> extends AbstractAddressDao<B> implements Directory<B> {

    public AbstractCityItemDao(Connection con, String table) {
        super(con, table);
    }

    //возвращает улицу, район и тд с заполненным объектом City
    @Override
    protected B getFromRS(ResultSet rs) throws SQLException, BGException {
        // Country columns come from the country alias. With LEFT JOIN and no matching row, JDBC
        // getInt gives 0 and getString gives null, so an item without a city still gets empty
        // Country and City objects rather than nulls.
        Country country = new Country();
        country.setId(rs.getInt("country.id"));
        country.setTitle(rs.getString("country.title"));

        City city = new City();
        city.setId(rs.getInt("city.id"));
        city.setCountryId(rs.getInt("city.country_id"));
        city.setTitle(rs.getString("city.title"));
        city.setCountry(country);

        // Item columns are read by labels qualified with tableName, which keeps them apart from
        // the same-named id and title columns of city and country in the joined row.
        B result = newBean();
        result.setId(rs.getInt(tableName + ".id"));
        result.setTitle(rs.getString(tableName + ".title"));
        result.setTitlePrefix(rs.getString(tableName + ".title_prefix"));
        result.setTitleSuffix(rs.getString(tableName + ".title_suffix"));
        result.setCity(city);
        // cityId is copied from the joined city id, so the two fields agree; it is 0 when no city
        // row matched.
        result.setCityId(city.getId());
        return result;
    }

    @Override
    protected void updateImpl(B item) throws BGException, SQLException {
        // A positive id found in the table leads to UPDATE. An id of 0 or less, or a positive id
        // with no row, leads to INSERT, with that id bound as the last value.
        B old = (item.getId() > 0) ? get(item.getId()) : null;
        boolean update = old != null;
        String query = update
                ? "UPDATE " + tableName + " SET cityid=?, title=?, title_prefix=?, title_suffix=? WHERE id=?"
                : "INSERT INTO " + tableName + " (cityid, title, title_prefix, title_suffix, id) VALUES (?, ?, ?, ?, ?)";
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            int c = 1;
            // Both statements use the same parameter order with id last, so one binding sequence
            // serves UPDATE and INSERT. A set City object takes precedence over the bare cityId
            // field.
            ps.setInt(c++, (item.getCity() != null) ? item.getCity().getId() : item.getCityId());
            ps.setString(c++, item.getTitle());
            ps.setString(c++, item.getTitlePrefix());
            ps.setString(c++, item.getTitleSuffix());
            ps.setInt(c++, item.getId());
            ps.executeUpdate();
            // Only after INSERT is the generated key read back into the item, so the caller's
            // object carries its new id.
            if (!update) {
                item.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    @Override
    public List<B> directoryItems() throws Exception
    {
        // No filter; results are ordered by the item title.
        return super.list(null, tableName + ".title");
    }

    @Override
    public B getDirectoryItem(String name) throws Exception
    {
        return super.get(tableName + ".title=?", name);
    }

    /**
     * Looks up by exact title within one city; how no row or several rows are treated is left to
     * the inherited get.
     */
    public B get (String streetName, int cityId) throws BGException {
        return super.get(tableName + ".title=? AND " + tableName + ".cityid=?", streetName, cityId);
    }

    public List<B> list(int cityId) throws BGException {
        return list("cityid=?", tableName + ".title", cityId);
    }

    /**
     * Each filter is switched off by a boolean parameter. For example, cityId 0 and mask "Len"
     * bind true, 0, false, "Len%": the city test passes for every row and only titles starting
     * with Len remain. A blank mask sets the second flag to true and drops the title test.
     */
    public List<B> list(int cityId, String mask) throws BGException {
        return list("(? OR cityid=?) AND (? OR " + tableName + ".title LIKE ?)", tableName + ".title",
                cityId <= 0,
                cityId,
                Utils.isBlankString(mask),
                mask + "%");
    }

    @Override
    protected List<B> list(String where, String orderBy, Object... params) throws BGException {
        // Reads through listImpl with a fresh Page. An SQLException is handed to processException,
        // and if that returns, an empty list is returned instead.
        try {
            return listImpl(new Page(), where, orderBy, params);
        } catch (SQLException e) {
            processException(e);
            return Collections.emptyList();
        }
    }

    protected List<B> listImpl(Page page, String where, String orderBy, Object... params) throws BGException, SQLException {
        // Every list query uses these two joins, and the select list names country, city and item
        // columns so that getFromRS finds its qualified labels.
        String join = "LEFT JOIN address_city AS city ON " + tableName
                + ".cityid=city.id LEFT JOIN address_country AS country on city.country_id=country.id ";
        return super.listImpl(page, "country.*, city.*, " + tableName + ".*", join, where, orderBy, params);
    }

    /**
     * Single-row query by item id with the same two joins.
     */
    protected String getQueryById() {
        return "SELECT * FROM " + tableName + " LEFT JOIN address_city AS city ON " + tableName +
                ".cityid=city.id LEFT JOIN address_country AS country ON city.country_id=country.id WHERE " + tableName + ".id=?";
    }

    @Override
    protected String getQuery() {
        // The text stops after "WHERE <table>.", so it only forms a complete query once a column
        // condition is appended to it.
        return "SELECT " + tableName + ".*, city.*, country.* FROM " + tableName + " LEFT JOIN address_city AS city ON " + tableName
                + ".cityid=city.id LEFT JOIN address_country AS country ON city.country_id=country.id WHERE " + tableName + ".";
    }

    /**
     * Fills sr's list with one mapped element per row of the requested page, then sets the page's
     * record count from a second query; a null sr does nothing. Filters are added only for cityId
     * above 0 and a non-empty name. The name is bound as passed, so any LIKE wildcards must be in
     * it.
     */
    protected <T> void searchStreetList(SearchResult<T> sr, int cityId, String streetName, Function<ResultSet, T> mapping)
    {
        if (sr != null) {
            Page page = sr.getPage();
            List<T> list = sr.getList();
            try {
                // getting data
                String sql = "SELECT * FROM " + tableName +
                        " LEFT JOIN address_city AS city on " + tableName + ".cityid=city.id " +
                        "LEFT JOIN address_country AS country on city.country_id=country.id " +
                        "WHERE true" +
                        ((cityId > 0) ? " AND " + tableName + ".cityid=?" : "") +
                        ((streetName != null && !streetName.isEmpty()) ? " AND " + tableName + ".title LIKE ?" : "") +
                        " ORDER BY " + tableName + ".title" +
                        Page.toSqlLimit(page);

                // setSearchParams binds parameters in the same order the conditions were appended;
                // changing one without the other shifts the indexes.
                try (PreparedStatement ps = con.prepareStatement(sql)) {
                    setSearchParams(ps, cityId, streetName);
                    try (ResultSet rs = ps.executeQuery()) {
                        // mapping may return null, in which case a null element is added.
                        while (rs.next())
                            list.add(mapping.apply(rs));
                    }
                }

                // The count query repeats the filters without the joins and without the page
                // limit, so it counts all matching items, not just this page.
                sql = "SELECT COUNT(*) FROM " + tableName + " WHERE true" +
                        ((cityId > 0) ? " AND " + tableName + ".cityid=?" : "") +
                        ((streetName != null && !streetName.isEmpty()) ? " AND " + tableName + ".title LIKE ?" : "");
                // calculating record count
                try (PreparedStatement ps = con.prepareStatement(sql)) {
                    setSearchParams(ps, cityId, streetName);
                    try (ResultSet rs = ps.executeQuery()) {
                        rs.next();
                        Page.setRecordCount(page, rs.getInt(1));
                    }
                }

            } catch (Exception ex) {
                // Any failure, including one in the count query, is only logged. The list may then
                // hold part of the rows, and the record count may be left unset.
                BGLogger.error(ex);
            }
        }
    }

    /**
     * Binds city id first and then the name, each only under the same condition that added its
     * placeholder.
     */
    private void setSearchParams(PreparedStatement ps, int cityId, String streetName) throws SQLException {
        int index = 1;
        if (cityId > 0) {
            ps.setInt(index++, cityId);
        }
        if (streetName != null && !streetName.isEmpty()) {
            ps.setString(index++, streetName);
        }
    }
}
