/*
 * Loads address data over a JDBC connection supplied by the caller. It offers a filtered, paged
 * house search that can also attach area, quarter, street, city and country records, and a lookup
 * of one contract's address parameter as a flat AddressStruct. The search builds one shared
 * FROM/WHERE pair for a count query and a page query, then runs a third query for cities once the
 * houses are known. Row mapping goes through small helpers that read columns by table alias and
 * turn any read failure into null. Both public methods print errors and swallow them instead of
 * throwing.
 */
package seltevo.billing.server.admin.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;
import ru.seltevo.oss.kernel.entity.server.utils.AddressUtils;

public class AddressManager {

	/**
	 * The caller owns this connection; the class never closes it.
	 */
	private Connection con;

	public AddressManager(Connection con) {
		this.con = con;
	}

    /**
     * Получить список адресных домов.
     *
     * @param searchResult - страница и возвращаемый список адресных домов
     * @param areaId - идентификатор адреса района
     * @param quarterId - идентификатор адреса района в городе
     * @param streetId - идентификатор адреса улицы
     * @param houseFrac - номер дома с дробью
     * @param loadInfo - загрузка района, квартала и улицы
     * @param loadCityInfo - загрузка города для элемента адреса
     * @param loadCountryInfo - загрузка страны для элемента адреса
     */
    public void  searchHouseList(SearchResult<AddressHouse> searchResult, int areaId, int quarterId, int streetId,
                                 String houseFrac, boolean loadInfo, boolean loadCityInfo, boolean loadCountryInfo) {
        // A null holder leaves nowhere to put results, so the method returns without querying.
        if ( searchResult == null ) {
            return ;
        }

        Page page = searchResult.getPage();
        List<AddressHouse> list = searchResult.getList();

        try {
            // A house part that does not parse gives -1, which turns off the house-number filter
            // below.
            int house = Utils.parseInt(AddressUtils.getHouse(houseFrac), -1);
            String frac = AddressUtils.getHouseFrac(houseFrac);

            String from = " FROM address_house AS house ";

            // Joins are added only when loadInfo is set. City ids come from these joined items, so
            // they can be found only in that case.
            if( loadInfo ) {
                from += " LEFT JOIN address_area AS area ON area.id=house.areaid";
                from += " LEFT JOIN address_quarter AS quarter ON quarter.id=house.quarterid";
                from += " LEFT JOIN address_street AS street ON street.id=house.street_id";
            }

            // WHERE true lets each optional filter start with AND; a filter id of zero or less is
            // skipped.
            String where = " WHERE true";
            where += areaId > 0 ? " AND house.areaid=" + areaId : "";
            where += quarterId > 0 ? " AND house.quarterid=" + quarterId : "";
            where += streetId > 0 ? " AND house.street_id=" + streetId : "";
            where += house > -1 ? " AND house.house=" + house : "";
            where += !frac.isEmpty() ? " AND house.frac LIKE ?" : "";

            String countQuery = "SELECT COUNT(*)" + from + where;
            // The frac pattern is the only placeholder, so when present it sits at index 1 in both
            // queries.
            try (PreparedStatement ps = con.prepareStatement(countQuery)) {
                if (!frac.isEmpty()) {
                    ps.setString(1, frac);
                }

                try (ResultSet rs = ps.executeQuery()) {
                    if( rs.next() ) {
                        Page.setRecordCount(page, rs.getInt(1));
                    }
                }
            }

            String query = "SELECT *" + from + where + " ORDER BY house.house, house.frac"
                            + Page.toSqlLimit(page);

            try ( PreparedStatement ps = con.prepareStatement(query) ){
                if (!frac.isEmpty()) {
                    ps.setString(1, frac);
                }

                try (ResultSet rs = ps.executeQuery()) {
                    while ( rs.next()) {
                        // Columns are read by alias-qualified labels such as 'house.id'. A house
                        // whose columns fail to read comes back null and is left out of the list.
                        AddressHouse addressHouse = getAddressHouseData(rs, "house.");
                        if (addressHouse != null) {
                            if( loadInfo ){
                                // For a house with no street, quarter or area, the left-joined
                                // columns are SQL NULL and getInt returns 0, so an item with id 0
                                // is still attached rather than null.
                                addressHouse.setAddressArea( getAddressItemData(rs, "area.") );
                                addressHouse.setAddressQuarter( getAddressItemData(rs, "quarter.") );
                                addressHouse.setAddressStreet( getAddressItemData(rs, "street.") );
                            }

                            list.add(addressHouse);
                        }
                    }
                }
            }

            if ( loadCityInfo ) {
                String cityIds = "";
                // Each house adds one city id, taken from the street, else the quarter, else the
                // area. Each id is joined with a leading ', ', so houses in cities 5 and 7 give ',
                // 5, 7'.
                for( AddressHouse addressHouse : list ) {
                    AddressItem addressItem = addressHouse.getAddressStreet();
                    if (addressItem != null ) {
                        cityIds += ", " + addressItem.getCityId();
                        continue;
                    }

                    addressItem = addressHouse.getAddressQuarter();
                    if( addressItem != null ) {
                        cityIds += ", " + addressItem.getCityId();
                        continue;
                    }

                    addressItem = addressHouse.getAddressArea();
                    if( addressItem != null ) {
                        cityIds += ", " + addressItem.getCityId();
                    }
                }

                if( cityIds.length() > 0 ) {
                    Map<Integer, City> addressCityMap = new HashMap<Integer, City>();

                    query = "SELECT * FROM address_city AS city ";
                    if( loadCountryInfo ) {
                        query += " LEFT JOIN address_country AS country ON country.id=city.country_id";
                    }

                    // substring(2) drops the leading separator, turning ', 5, 7' into '5, 7';
                    // repeated ids in the IN list are allowed.
                    query += " WHERE city.id IN ( " + cityIds.substring(2) + " )";

                    try (PreparedStatement ps = con.prepareStatement(query); ResultSet rs = ps.executeQuery()) {
                        while ( rs.next() ) {
                            City addressCity = getCityData(rs, "city.");
                            if ( loadCountryInfo && addressCity != null ) {
                                addressCity.setCountry( getCountryData(rs, "country.") );
                            }

                            // The map is keyed by city id so the binding loop can attach one City
                            // object to every item that points at it.
                            addressCityMap.put( addressCity.getId(), addressCity );
                        }
                    }

                    // Привяжем город.
                    for (AddressHouse addressHouse : list ) {
                        // All three items of each house are looked up, not only the one that
                        // supplied the id. An item whose city id was not gathered from any house
                        // gets null.
                        AddressItem addressItem = addressHouse.getAddressStreet();
                        if (addressItem != null ) {
                             addressItem.setCity( addressCityMap.get( addressItem.getCityId() ) );
                        }

                        addressItem = addressHouse.getAddressQuarter();
                        if( addressItem != null ) {
                            addressItem.setCity( addressCityMap.get( addressItem.getCityId() ) );
                        }

                        addressItem = addressHouse.getAddressArea();
                        if( addressItem != null ) {
                            addressItem.setCity( addressCityMap.get( addressItem.getCityId() ) );
                        }
                    }

                }
            }
        }
        catch ( Exception ex ) {
            // Any failure ends the search early. Rows already added stay in the list, and the
            // record count may already be set.
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the contract has no row for this parameter or when reading fails. The city
     * is reached through the street, so a house without a street yields no city or country.
     */
    public AddressStruct getAddress( int contractId, int parameterId ) {
        AddressStruct addressStruct = null;

        String query = "SELECT aarea.title, acity.title, params.comment, params.flat,  params.floor, ahouse.frac,"
                + " ahouse.house, ahouse.box_index, params.pod,  aquarter.title, params.room, astreet.title,"
                + " params.hid, params.address, acountry.title"
                + " FROM contract_parameter_type_2 as params"
                + " LEFT JOIN address_house as ahouse ON params.hid = ahouse.id"
                + " LEFT JOIN address_area as aarea ON ahouse.areaid = aarea.id"
                + " LEFT JOIN address_street as astreet ON ahouse.street_id = astreet.id"
                + " LEFT JOIN address_city as acity ON astreet.cityid = acity.id"
                + " LEFT JOIN address_quarter as aquarter ON ahouse.quarterid = aquarter.id"
                + " LEFT JOIN address_country as acountry ON acity.country_id = acountry.id"
                + " WHERE params.cid = ? AND params.pid = ?";

        try ( PreparedStatement ps = con.prepareStatement(query) ) {
            ps.setInt(1, contractId);
            ps.setInt(2, parameterId);
            try ( ResultSet rs = ps.executeQuery() ) {
                if ( rs.next() ) {
                    // Floor and pod store -1 for no value, and that is turned into an empty
                    // string. If either column is null, equals throws and the catch below leaves
                    // the result null.
                    addressStruct = new AddressStruct()
                            .setArea( rs.getString(1) )
                            .setCity( rs.getString(2) )
                            .setComment( rs.getString(3) )
                            .setFlat( rs.getString(4) )
                            .setFloor( rs.getString(5).equals("-1") ? "" : rs.getString(5) )
                            .setFrac( rs.getString(6) )
                            .setHouse( rs.getString(7) )
                            .setIndex( rs.getString(8) )
                            .setPod( rs.getString(9).equals("-1") ? "" : rs.getString(9) )
                            .setQuarter( rs.getString(10) )
                            .setRoom( rs.getString(11) )
                            .setStreet( rs.getString(12) )
                            .setHouseId( rs.getInt(13) )
                            .setFullAddress( rs.getString(14) )
                            .setCountry( rs.getString(15) );
                }
            }
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }

        return addressStruct;
    }

	/**
	 * Like the other row helpers, it returns null instead of throwing when a column cannot be
	 * read.
	 */
	private Country getCountryData(ResultSet rs, String prefix) {
	    Country country = new Country();
	    try {
	        country.setId( rs.getInt( prefix + "id" ) );
	        country.setTitle( rs.getString( prefix + "title" ) );
	    }
	    catch ( Exception e ) {
	        country = null;
	    }

	    return country;
	}

	private City getCityData(ResultSet rs, String prefix) {
		City city = new City();
		try {
			city.setId( rs.getInt( prefix + "id" ) );
			city.setCountryId( rs.getInt( prefix + "country_id" ) );
			city.setTitle( rs.getString( prefix + "title" ) );
		}
		catch ( Exception e ) {
			city = null;
		}

		return city;
	}

	/**
	 * Used for area, quarter and street alike, so each of those tables must have id, cityid and
	 * title columns.
	 */
	private AddressItem getAddressItemData(ResultSet rs, String prefix) {
		AddressItem addressItem = new AddressItem();
		try {
			addressItem.setId( rs.getInt( prefix + "id" ) );
			addressItem.setCityId( rs.getInt( prefix + "cityid" ) );
			addressItem.setTitle( rs.getString( prefix + "title" ) );
		}
		catch ( Exception e ) {
			addressItem = null;
		}

		return addressItem;
	}

	private AddressHouse getAddressHouseData(ResultSet rs, String prefix) {
		AddressHouse addressHouse = new AddressHouse();
		try {
			addressHouse.setId( rs.getInt( prefix + "id" ) );
			addressHouse.setAreaId( rs.getInt( prefix + "areaid" ) );
			addressHouse.setQuarterId( rs.getInt( prefix + "quarterid" ) );
			addressHouse.setStreetId( rs.getInt( prefix + "street_id" ) );
			addressHouse.setHouse( rs.getInt( prefix + "house" ) );
			addressHouse.setFrac( rs.getString( prefix + "frac" ) );
			addressHouse.setComment( rs.getString(prefix + "comment" ) );
		}
		catch ( Exception e ) {
			addressHouse = null;
		}

		return addressHouse;
	}
}
