/*
 * Reads and writes house records of the address_house table, building on the generic address DAO
 * that is given the table name. Rows become House beans in two shapes: getFromRS fills only the
 * house columns and the ids of area, quarter and street, while getHouse adds titles, country and
 * city from joined rows. updateImpl validates a bean, refuses a second house with the same street,
 * number and fraction, then runs an UPDATE or an INSERT. The listing and search methods each run a
 * count query to fill the page, then a paged select with the same conditions and the same order of
 * bound values.
 */
package ru.seltevo.oss.kernel.directories.address.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;

/**
 * Дом
 *
 */
public class HouseDao
        extends AbstractAddressDao<House> {
    /**
     * Passes the table name that the inherited helpers and the tableName field use; the save query
     * in updateImpl writes the name out itself.
     */
    public HouseDao(Connection con) {
        super(con, "address_house");
    }

    @Override
    protected House newBean() {
        return new House();
    }

    @Override
    protected House getFromRS(ResultSet rs) throws SQLException {
        // Reads only columns of address_house, so area, quarter and street carry just their ids
        // and country and city stay unset; a NULL id column comes back as 0, as JDBC getInt does
        // for SQL NULL.
        return new House().setId(rs.getInt("id"))
                .setArea(new IdTitle()
                        .setId(rs.getInt("areaid")))
                .setQuarter(new IdTitle()
                        .setId(rs.getInt("quarterid")))
                .setStreet(new IdTitle()
                        .setId(rs.getInt("street_id")))
                .setHouse(rs.getInt("house"))
                .setFrac(rs.getString("frac"))
                .setPostIndex(rs.getString("box_index"))
                .setAmount(rs.getInt("amount"))
                .setPodCount(rs.getInt("pod_count"))
                .setComment(rs.getString("comment"));
    }

    /**
     * Needs a row from a query that selects the joined aliases country.id, country.title, city.id,
     * city.title, area.title, street.title and quarter.title, as get(int) and list do. With the
     * LEFT JOINs, a house whose street or area is missing still loads, with null titles.
     */
    private House getHouse(ResultSet rs) throws SQLException {
        House house = getFromRS(rs).setCountry(new IdTitle(rs.getInt("country.id"), rs.getString("country.title")))
                .setCity(new IdTitle(rs.getInt("city.id"), rs.getString("city.title")));
        house.getArea().setTitle(rs.getString("area.title"));
        house.getStreet().setTitle(rs.getString("street.title"));
        house.getQuarter().setTitle(rs.getString("quarter.title"));
        return house;
    }

    @Override
    protected void updateImpl(House house) throws BGException, SQLException {
        // A missing street maps to -1 and is refused, as is any negative street id.
        if(house.optStreet().map(s->s.getId()).orElse(-1) < 0){
            throw new BGException("house.street.id < 0");
        }	
        // A negative house number is refused here; an amount of exactly -1 is also caught by this
        // check, and any other negative amount by the next one.
        if(house.getHouse() < 0 || house.getAmount() == -1){
            throw new BGException("house.getHouse() < 0");
        }
        if(house.getAmount() < 0){
            throw new BGException("house.getAmount() < 0");
        }

        //Проверка наличие такого же адреса. 
        // запрещаем вводить одинаковые дома.

        int houseId = 0;
        // houseId decides UPDATE versus INSERT: for a bean with an id it is that id only if the
        // row still exists, otherwise 0; for a bean without an id it is the id of a house already
        // at that street, number and fraction, or 0.
        if(house.getId() > 0){
            House curHouse = get(house.getId());
            if(curHouse != null){
                houseId = curHouse.getId();
            }
        }else{
            houseId = get(house.getStreet().getId(), house.getHouse(), house.getFrac());
        }
        // A match on street, number and fraction with another house means a duplicate address and
        // the save is refused.
        int sameId = house.getId() > 0 ? get(house.getStreet().getId(), house.getHouse(), house.getFrac()) : houseId;
        // Example: a new bean (id 0) for street 5, house 12, fraction "" while row 40 holds that
        // address gives sameId 40, 0 differs from 40, and the save stops; re-saving row 40 itself
        // gives sameId equal to its id and goes on.
        if(sameId > 0 && house.getId() != sameId){
            throw new BGMessageException("Дом уже имеется");
        }

        // Example: id 17 present in the table gives UPDATE ... WHERE id=17; id 17 absent gives an
        // INSERT that sets id=17 explicitly; id 0 gives an INSERT whose id the database generates.
        boolean update = houseId > 0;
        String query = (update? "UPDATE ": "INSERT INTO ")
        + "address_house"
        + " SET areaid=?, quarterid=?, street_id=?, house=?, frac=?, box_index=?, amount=?, comment=?, pod_count=?"
        + (!update && house.getId() > 0? ", id=?" : "")
        + (update? " WHERE id=?" : "");

        try(PreparedStatement ps =
                con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)){
            // Values are bound in the order of the SET list; at most one trailing id follows,
            // either the explicit id of an insert or the WHERE id of an update, since the two
            // conditions exclude each other.
            int index = 1;
            ps.setInt(index++, house.getArea().getId());
            ps.setInt(index++, house.getQuarter().getId());
            ps.setInt(index++, house.getStreet().getId());
            ps.setInt(index++, house.getHouse());
            ps.setString(index++, house.getFrac());
            ps.setString(index++, house.getPostIndex());
            ps.setInt(index++, house.getAmount());
            ps.setString(index++, house.getComment());
            ps.setInt(index++, house.getPodCount());

            if(!update && house.getId() > 0){
                ps.setInt(index++, house.getId());
            }
            if(update){
                ps.setInt(index++, house.getId());
            }

            ps.executeUpdate();
            // Generated keys were requested so the new id can be read here and written back into
            // the passed bean; on update the bean keeps its id.
            if(!update){
                house.setId(ServerUtils.lastInsertId(ps));
            }
        }
    }

    /**
     * Loads one house by id with all titles joined in, the country found through the street's
     * city; returns null when no row has that id and wraps SQL errors in BGException.
     */
    @Override
    public House get(int id) throws BGException {
        House house = null;
        String query = "SELECT house.*, country.id, country.title, city.id, city.title, area.title, street.title, quarter.title"
                + " FROM " + tableName + " as house"
                + " LEFT JOIN address_street as street ON street.id=house.street_id"
                + " LEFT JOIN address_area as area ON area.id=house.areaid"
                + " LEFT JOIN address_quarter as quarter ON quarter.id=house.quarterid"
                + " LEFT JOIN address_city AS city ON city.id=street.cityid"
                + " LEFT JOIN address_country AS country ON country.id=city.country_id"
                + " WHERE house.id=?";
        try(PreparedStatement ps = con.prepareStatement(query)){
            ps.setInt(1, id);
            try(ResultSet rs = ps.executeQuery()){
                if(rs.next()){
                    house = getHouse(rs);
                }
            }

        }catch(SQLException ex){
            throw new BGException(ex);
        }

        return house;
    }

    /**
     * Splits a combined house string with House.getHouseAndFrac into number and fraction and hands
     * an exact street, number and fraction match to the inherited get; a leading slash gets no
     * special handling here.
     */
    public House get(String houseFrac, int streetId) throws BGException{
        Object[] houseAndFrac = House.getHouseAndFrac(houseFrac);
        return super.get("street_id=? AND house=? AND frac=?", streetId, (Integer) houseAndFrac[0], (String) houseAndFrac[1]);
    }

    /**
     * Returns the id of the first house matching street, number and fraction, or 0 when none does;
     * frac must not be null. A fraction starting with a slash also matches the text without it, so
     * "/2" finds a stored "/2" or "2".
     */
    private int get(int streetId, int house, String frac) throws SQLException{
        int index = 1;
        int houseId = 0;
        StringBuffer query = new StringBuffer();
        query.append("SELECT id FROM ").append(tableName)
        .append(" WHERE street_id=? AND house=?");
        if(frac.startsWith("/")){
            query.append(" AND ( frac=? OR frac=? )");
        }else{
            query.append(" AND frac=? ");
        }
        try(PreparedStatement ps = con.prepareStatement(query.toString())){

            ps.setInt(index++, streetId);
            ps.setInt(index++, house);
            ps.setString(index++, frac);
            if(frac.startsWith("/")){
                ps.setString(index++, frac.substring(1));
            }
            try(ResultSet rs = ps.executeQuery()){
                if(rs.next()){
                    houseId = rs.getInt(1);
                }
            }

        }

        return houseId;
    }

    /**
     * Lists houses with full titles, narrowed by each filter that is set: ids above 0, a house
     * number of 0 or more, a non-blank fraction. The total goes into the page first, then the page
     * of sorted rows is read.
     */
    public List<House> list(int cityId, int areaId, int streetId,
                            int quarterId, int house, String frac, Page page) throws BGException {
        List<House> result = new ArrayList<House>();

        boolean useCity = cityId > 0;
        boolean useStreet = streetId > 0;
        boolean useArea = areaId > 0;
        boolean useQuarter = quarterId > 0;
        boolean useHouse = house >= 0;
        boolean useFrac = Utils.notBlankString(frac);

        String join = "LEFT JOIN address_area as area ON area.id=" + "house.areaid "+
                "LEFT JOIN address_quarter as quarter ON quarter.id=" + "house.quarterid "+
                "LEFT JOIN address_street as street ON street.id=house.street_id "+
                "LEFT JOIN address_city AS city ON city.id=street.cityid "+
                "LEFT JOIN address_country AS country ON country.id=city.country_id ";

        // Starting with WHERE true lets every active filter append as AND; both bind blocks below
        // must follow the same order, street, city, area, quarter, house, fraction, or values land
        // on the wrong placeholders.
        String where = "WHERE true "
                +(useStreet? "AND house.street_id=? " : "")
                +(useCity? "AND street.cityid=? " : "")
                +(useArea? "AND house.areaid=? " : "")
                +(useQuarter? "AND house.quarterid=? " : "")
                +(useHouse? "AND house.house=? " : "")
                +(useFrac? "AND (house.frac=? OR house.frac=?) " : "");

        String countQuery = "SELECT count(*) FROM " + tableName + " as house "+
                join +
                where;
        try(PreparedStatement ps = con.prepareStatement(countQuery)){
            int index = 1;
            if(useStreet){
                ps.setInt(index++, streetId);
            }
            if(useCity){
                ps.setInt(index++, cityId);
            }
            if(useArea){
                ps.setInt(index++, areaId);
            }
            if(useQuarter){
                ps.setInt(index++, quarterId);
            }
            if(useHouse){
                ps.setInt(index++, house);
            }
            if(useFrac){
                ps.setString(index++, frac);
                // A fraction made of a slash and digits binds itself and its digits, so "/3"
                // matches "/3" or "3"; any other fraction, such as "3a", is bound twice unchanged.
                ps.setString(index++, frac.matches("^/[0-9]+$")?frac.substring(1):frac);
            }
            try(ResultSet rs = ps.executeQuery()){
                // count(*) always yields one row, so next() is not checked.
                rs.next();
                Page.setRecordCount(page, rs.getInt(1));
            }
        }catch(SQLException ex){
            throw new BGException(ex);
        }

        // Reuses join and where so the rows agree with the count; the where text ends in a space,
        // which keeps ORDER BY apart.
        String query = "SELECT house.*, country.id, country.title, city.id, city.title, area.title, street.title, quarter.title"
                + " FROM " + tableName + " as house "
                + join
                + where
                + "ORDER BY country.title, city.title, area.title, quarter.title, street.title, house.house, house.frac"
                + Page.toSqlLimit(page);
        try(PreparedStatement ps = con.prepareStatement(query)){
            int index = 1;
            if(useStreet){
                ps.setInt(index++, streetId);
            }
            if(useCity){
                ps.setInt(index++, cityId);
            }
            if(useArea){
                ps.setInt(index++, areaId);
            }
            if(useQuarter){
                ps.setInt(index++, quarterId);
            }
            if(useHouse){
                ps.setInt(index++, house);
            }
            if(useFrac){
                ps.setString(index++, frac);
                ps.setString(index++, frac.matches("^/[0-9]+$")?frac.substring(1):frac);
            }

            try(ResultSet rs = ps.executeQuery()){
                while(rs.next()){
                    result.add(getHouse(rs));
                }
            }
        }catch(SQLException ex){
            throw new BGException(ex);
        }

        return result;
    }

    /**
     * Binds the optional filters of searchHouseList in its order, area, quarter, street, house,
     * fraction, with the same thresholds that decided which conditions were written; frac must not
     * be null.
     */
    private void setSearchParams(PreparedStatement ps, int areaId, int quarterId, int streetId, int house, String frac) throws SQLException{
        int index = 1;
        if(areaId > 0){
            ps.setInt(index++, areaId);
        }
        if(quarterId > 0){
            ps.setInt(index++, quarterId);
        }
        if(streetId > 0){
            ps.setInt(index++, streetId);
        }
        if(house > -1){
            ps.setInt(index++, house);
        }
        if(!frac.isEmpty()){
            ps.setString(index++, frac);
        }
    }

    /**
     * Does nothing for a null searchResult. AddressUtils splits the house text into a number, -1
     * when it does not parse and then not filtered on, and a fraction bound unchanged as a LIKE
     * pattern, so % or _ in it act as wildcards. Rows come from address_house alone through
     * getFromRS, so titles stay unset; they are appended to the result's list and the count goes
     * to its page.
     */
    public void searchHouseList(SearchResult<House> searchResult, int areaId, int quarterId, int streetId, String houseFrac) throws BGException {
        if(searchResult != null){

            Page page = searchResult.getPage();
            List<House> list = searchResult.getList();
            int house = Utils.parseInt(ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.getHouse(houseFrac),-1);
            String frac = ru.seltevo.oss.kernel.entity.server.utils.AddressUtils.getHouseFrac(houseFrac);
            String where = "WHERE true"
                    + (areaId > 0? " AND house.areaid=?" : "")
                    + (quarterId > 0? " AND house.quarterid=?" : "")
                    + (streetId > 0? " AND house.street_id=?" : "")
                    + (house > -1? " AND house.house=?" : "")
                    + (!frac.isEmpty() ? " AND house.frac LIKE ?" : "");

            String countQuery = "SELECT count(*) FROM " + tableName + " AS house " + where;
            try(PreparedStatement ps = con.prepareStatement(countQuery)){
                setSearchParams(ps, areaId, quarterId, streetId, house, frac);
                try(ResultSet rs = ps.executeQuery()){
                    rs.next();
                    Page.setRecordCount(page, rs.getInt(1));
                }

            }catch(SQLException ex){
                throw new BGException(ex);
            }
            String query = "SELECT * FROM " + tableName + " AS house " + where + " ORDER BY house.house, house.frac"
                    + Page.toSqlLimit(page);
            try(PreparedStatement ps = con.prepareStatement(query);){
                setSearchParams(ps, areaId, quarterId, streetId, house, frac);
                try(ResultSet rs = ps.executeQuery()){
                    while(rs.next() ){
                        list.add(getFromRS(rs));
                    }
                }
            }catch(SQLException ex){
                throw new BGException(ex);
            }

        }
    }

    @Override
    public House getDirectoryItem(String title) throws Exception {
        // Looks the item up by comparing the house column with the given title text.
        return super.get("house=?", title);
    }

    public List<House> directoryItems() throws Exception {
        return super.list(null, "house");
    }

    @Override
    public void update(House k) throws BGException, SQLException {
        super.update(k);
    }

    public int streetHouseCount(int streetId) throws BGException{
        // The three counts share getEntityCount and differ only in the column: street_id, areaid
        // or quarterid.
        return getEntityCount(streetId, "street_id");
    }

    public int areaHouseCount(int areaId) throws BGException{
        return getEntityCount(areaId, "areaid");
    }

    public int quarterHouseCount(int quarterId) throws BGException{
        return getEntityCount(quarterId, "quarterid");
    }
}
