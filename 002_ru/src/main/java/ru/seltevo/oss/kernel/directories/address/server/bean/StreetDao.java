/*
 * Serves street records of address_street through the shared city-item DAO. Besides the inherited
 * operations it reads a street's post index, searches streets by words of the title and part of a
 * city title with paging, reuses the base masked search, and counts streets per city.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;

/**
 * Улица
 * @see AbstractCityItemDao .
 *
 */
public class StreetDao extends AbstractCityItemDao<Street> {

    public StreetDao(Connection con) {
        super(con, "address_street");
    }

    @Override
    protected Street newBean() {
        return new Street();
    }


    /**
     * Returns the p_index value of the street, or null when no street has that id; SQL errors are
     * wrapped in BGException.
     */
    public String getPostIndex(int streetId) throws BGException{
        String index = null;
        String query = "SELECT p_index FROM " + tableName + " WHERE id=?";
        try(PreparedStatement ps = con.prepareStatement(query)){
            ps.setInt(1, streetId);
            try(ResultSet rs = ps.executeQuery()){
                if(rs.next()){
                    index = rs.getString(1);
                }
            }
        }catch(SQLException ex){
            throw new BGException(ex);
        }
        return index;
    }

    /**
     * Поиск улицы
     * @param cityId Идентикатор ид города. Если город не указан, то поиск идет по всем городам
     * @param title части названия улицы которую следует найти. каждое слово ищется отдельно AND.
     * @param cityTitle часть названия города
     */
    public List<Street> search(int cityId, String title, String cityTitle, Page page) throws Exception {

        // With both texts blank the inherited list by city and title is used and the page is not
        // applied; otherwise the conditions come only from cityTitle and the title words.
        if (Utils.isBlankString(title) && Utils.isBlankString(cityTitle)) {
            return list(cityId, title);
        }
        StringBuilder sb = new StringBuilder();
        // The street row is joined with its city and country, and the city title is also exposed
        // as cityTitle; rows are still read with getFromRS.
        sb.append("SELECT address_street.*, city.title as cityTitle, CONCAT(city.title, ', ', address_street.title) as tt, country.*, city.* FROM " + tableName + " ");
        sb.append(" LEFT JOIN address_city as city ON city.id=address_street.cityid");
        sb.append(" LEFT JOIN address_country as country ON country.id=city.country_id");
        sb.append(" WHERE true");
        if (!Utils.isBlankString(cityTitle)) {
            sb.append(" AND city.title LIKE ?");
        }
        // Each whitespace-separated word becomes its own LIKE condition, all of which must hold.
        // Example: title " Lenin  pr " gives two words and the patterns %Lenin% and %pr%, bound
        // after %cityTitle% when a city title is given.
        String[] args = Utils.notBlankString(title) ? title.trim().split("\\s+") : new String[0];
        if (Utils.notBlankString(title)) {
            sb.append(" AND address_street.title LIKE ?".repeat(args.length));
        }

        sb.append(" ORDER BY address_street.title").append(Page.toSqlLimit(page));
        try (PreparedStatement ps = con.prepareStatement(sb.toString())) {
            // The index starts at 0 and is pre-incremented, so the first placeholder gets 1.
            int idx = 0;
            if (!Utils.isBlankString(cityTitle)) {
                ps.setString(++idx, "%" + cityTitle + "%");
            }
            if (Utils.notBlankString(title)) {
                for (int i = 0; i < args.length; i++) {
                    if (args[i].length() > 0) {
                        ps.setString(++idx, "%" + args[i] + "%");
                    }
                }
            }
            List<Street> result = new ArrayList<Street>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
            return result;
        }
    }

    @Override
    public List<Street> directoryItems() throws Exception {
        // Passes the table-qualified street title column to the inherited list.
        return super.list(null, tableName + ".title");
    }

    public void searchStreetList(SearchResult<Street> searchResult, int cityId, String streetMask){

        if(searchResult != null){

            // As in the quarter search, a row that fails to map is logged and returned as null.
            super.searchStreetList(searchResult, cityId, streetMask, (ResultSet rs)->{
                try {
                    return getFromRS(rs);
                } catch (Exception e) {
                    logError(e);
                }
                return null;
            });
        }
    }

    public int cityStreetCount(int cityId)throws BGException{
        return getEntityCount(cityId, "cityid");
    }

}
