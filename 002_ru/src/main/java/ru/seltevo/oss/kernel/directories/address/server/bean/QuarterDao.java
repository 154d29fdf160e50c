/*
 * Serves quarter records of address_quarter through the shared city-item DAO, reusing its masked
 * search for quarters and counting quarters per city.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.ResultSet;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;

/**
 * Квартал/Микрорайон
 * @see AbstractCityItemDao .
 *
 */
public class QuarterDao extends AbstractCityItemDao<Quarter> {

    public QuarterDao(Connection con) {
        super(con, "address_quarter");
    }

    @Override
    protected Quarter newBean() {
        return new Quarter();
    }


    public void searchQuarterList(SearchResult<Quarter> searchResult, int cityId, String quarterMask) {
       if(searchResult != null){
           // The row mapper logs a row it cannot read and returns null for it instead of failing
           // the search.
           super.searchStreetList(searchResult, cityId, quarterMask, (ResultSet rs)->{
               try {
                   return getFromRS(rs);
               } catch (Exception e) {
                   logError(e);
               }
               return null;
           });
       }
    }

    public int cityQuarterCount(int cityId)throws BGException{
        // Counts the quarters whose cityid equals the given city.
        return getEntityCount(cityId, "cityid");
    }
}
