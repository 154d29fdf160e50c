/*
 * City data access over address_city, with each city read together with its country through a LEFT
 * JOIN under alias country. Reads build a City from the base columns plus country_id and the
 * joined country. updateImpl chooses UPDATE or INSERT by whether the id exists. searchCityList
 * fills a SearchResult by first counting the matching cities and then loading the requested page
 * ordered by title; failures there are rethrown as BGException.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;

public class CityDao extends AbstractAddressDao<City> implements Directory<City>{
    public CityDao(Connection con) {
        super(con, "address_city");
    }

    @Override
    protected City newBean() {
        return new City();
    }

    //возвращает параметры города и его страны
    @Override
    protected City getFromRS(ResultSet rs) throws SQLException, BGException {
        // With no matching country row the joined columns are NULL, so the Country gets id 0 and a
        // null title.
        Country country = new Country();
        country.setId(rs.getInt("country.id"));
        country.setTitle(rs.getString("country.title"));

        City result = super.getBaseFromRS(rs);
        // countryId comes from the city's own country_id column, while the Country object is built
        // from the joined row.
        result.setCountryId(rs.getInt("country_id"));
        result.setCountry(country);
        return result;
    }

    protected List<City> listImpl(Page page, String where, String orderBy, Object... params) throws BGException, SQLException {
        // Every list query joins the country table. "*" selects the columns of both tables, and
        // getFromRS reads the country id and title by qualified labels.
        String join = "LEFT JOIN address_country AS country ON " + tableName + ".country_id=country.id ";
        return super.listImpl(page, "*", join, where, orderBy, params);
    }

    protected String getQueryById() {
        return "SELECT * FROM " + tableName + " LEFT JOIN address_country AS country ON " + tableName +
                ".country_id=country.id WHERE "+ tableName +".id=?";
    }

    @Override
    protected String getQuery() {
        return "SELECT " + tableName + ".*, country.* FROM " + tableName + " LEFT JOIN address_country AS country ON " + tableName
                + ".country_id=country.id  WHERE "+ tableName +".";
    }

    @Override
    protected void updateImpl(City city) throws BGException, SQLException {
        // A positive id found in the table leads to UPDATE. Otherwise an INSERT runs with the id
        // bound as given, and the generated key is then stored in city.
        City old = (city.getId() > 0) ? get(city.getId()) : null;
        boolean update = old != null;
        String query = update
                ? "UPDATE " + tableName + " SET country_id=?, title_prefix=?, title=?, title_suffix=? WHERE id=?"
                : "INSERT INTO " + tableName + " (country_id, title_prefix, title, title_suffix, id) VALUES (?, ?, ?, ?, ?)";
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            int c = 1;
            // Both statements use the same column order with id last, so one binding sequence
            // serves both.
            ps.setInt(c++, city.getCountryId());
            ps.setString(c++, city.getTitlePrefix());
            ps.setString(c++, city.getTitle());
            ps.setString(c++, city.getTitleSuffix());
            ps.setInt(c++, city.getId());
            ps.executeUpdate();
            if (!update) {
                city.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    @Override
    public List<City> directoryItems() throws Exception {
        // Passes the select list and join directly to the inherited listImpl, with no filter,
        // ordered by city title.
        return super.listImpl(new Page(), "country.*, " + tableName + ".*", "LEFT JOIN address_country AS country ON country.id=country_id", null, tableName + ".title");
    }

    public List<City> list(int countryId) throws BGException {
        return super.list("country_id=?", "title", countryId);
    }

    /**
     * For example, countryId 0 and mask "Mos" bind true, 0, false, "Mos%": the country test passes
     * for every row and titles must start with Mos. A blank mask sets the second flag and drops
     * the title test.
     */
    public List<City> list(int countryId, String mask) throws BGException {
        return super.list("(? OR country_id=?) AND (? OR " + tableName + ".title LIKE ?)", tableName + ".title",
                countryId <= 0,
                countryId,
                Utils.isBlankString(mask),
                mask + "%");
    }

    @Override
    public City getDirectoryItem(String name) throws Exception {
        return super.get(tableName + ".title=?", name);
    }

    /**
     * Looks up by exact title within one country.
     */
    public City get(String cityName, int countryId) throws BGException {
        return super.get(tableName + ".title=? AND " + tableName + ".country_id=?", cityName, countryId);
    }

    public void searchCityList(SearchResult<City> result, int countryId, String mask) throws BGException {
        if (result != null) {
            Page page = result.getPage();
            List<City> list = result.getList();

            // getting data count
            String joinOnCountry = " LEFT JOIN address_country AS country ON " + tableName + ".country_id=country.id";
            // The count query and the data query share one WHERE text, so both see the same rows;
            // "true" lets each optional filter start with AND. The mask is bound as passed, with
            // no wildcard added.
            String condition =
                    " WHERE true" + ((countryId > 0) ? " AND " + tableName + ".country_id=?" : "") +
                            (
                                    (mask != null && !mask.isEmpty())
                                            ? " AND " + tableName + ".title LIKE ?"
                                            : ""
                            );

            String sqlCount = "SELECT count(*) FROM " + tableName + joinOnCountry + condition;

            // The count runs first. The value from the last row is kept, and 0 is used when no row
            // comes back.
            try (PreparedStatement ps = con.prepareStatement(sqlCount)) {
                int c = 1;
                if (countryId > 0) {
                    ps.setInt(c++, countryId);
                }
                if (mask != null && !mask.isEmpty()) {
                    ps.setString(c++, mask);
                }

                try (ResultSet rs = ps.executeQuery()) {
                    int rowCount = 0;
                    while (rs.next()) {
                        rowCount = rs.getInt(1);
                    }

                    Page.setRecordCount(page, rowCount);
                }
            } catch (Exception e) {
                throw new BGException(e);
            }

            //getting data
            String sql = "SELECT * FROM " + tableName + joinOnCountry + condition + " ORDER BY " + tableName + ".title" + Page.toSqlLimit(page);

            // Parameters are bound in the same order as in the count query; the page limit is
            // appended after ORDER BY.
            try (PreparedStatement ps = con.prepareStatement(sql)) {
                int c = 1;
                if (countryId > 0) {
                    ps.setInt(c++, countryId);
                }
                if (mask != null && !mask.isEmpty()) {
                    ps.setString(c++, mask);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        list.add(getFromRS(rs));
                    }
                }

            } catch (Exception ex) {
                // A failure here comes after the record count has already been set, and the list
                // may already hold some cities.
                throw new BGException(ex);
            }
        }
    }

    public int countryCityCount(int countryId) throws BGException {
        return getEntityCount(countryId, "country_id");
    }
}
