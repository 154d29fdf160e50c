/*
 * Area data access over the address_area table, inheriting the city and country joins, saving and
 * listing from AbstractCityItemDao.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;

public class AreaDao extends AbstractCityItemDao<Area> {

    public AreaDao(Connection con) {
        super(con, "address_area");
    }

    @Override
    protected Area newBean() {
        return new Area();
    }

    /**
     * Runs the shared search with getFromRS as the mapping; a row that fails to map is logged and
     * added to the list as null.
     */
    public void searchAreaList(SearchResult<Area> result, int cityId, String mask)
    {
        if (result != null) {
            super.searchStreetList(result, cityId, mask, (rs) -> {
                try {
                    return getFromRS(rs);
                } catch (Exception ex) {
                    logError(ex);
                    return null;
                }
            });
        }
    }

    /**
     * Passes the cityid column name to getEntityCount for the given city.
     */
    public int cityAreaCount(int cityId) throws BGException {
        return getEntityCount(cityId, "cityid");
    }
}
