/*
 * Builds its own database without a server: the old one is dropped, a Setup points at it with
 * creation enabled, and Schema.update lays out the tables. An address chain is then stored in
 * order country, city, street, area and house. Each DAO update fills in the id that the next child
 * refers to. A second house, 14, is added on the same street with no area. The tests check house
 * search with and without loading the related address elements, and reading the address held in a
 * contract parameter.
 */
package seltevo.billing.server.admin.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.server.Schema;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.server.bean.AreaDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.CityDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.CountryDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.HouseDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.StreetDao;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;

/**
 * AddressManager на схеме сервера: дома с улицей, районом, городом и страной, адрес параметра договора.
 */
public class AddressManagerTest
{
	private static final String DB = "bgb_test_address_manager";

	private static Setup setup;
	private static Connection con;
	/**
	 * Street and house ids are assigned during start and reused by both tests.
	 */
	private static int streetId;
	private static int houseId;

	@BeforeClass
	public static void start()
		throws Exception
	{
		// Starts from an empty database, so rows left from an earlier run cannot change the
		// counts.
		TestServer.dropDatabase( DB );
		setup = new Setup( "data", "data" );
		setup.set( "db.url", "jdbc:mariadb://127.0.0.1:3306/" + DB + "?createDatabaseIfNotExist=true" );
		con = setup.getDBConnectionFromPool();
		// Creates the tables on the fresh database.
		Schema.update( con );

		Country country = new Country().setTitle( "Россия" );
		new CountryDao( con ).update( country );
		City city = new City().setCountryId( country.getId() ).setTitle( "Пермь" );
		new CityDao( con ).update( city );
		Street street = new Street().setCityId( city.getId() ).setTitle( "Ленина" );
		new StreetDao( con ).update( street );
		streetId = street.getId();
		Area area = new Area().setCityId( city.getId() ).setTitle( "Центр" );
		new AreaDao( con ).update( area );
		House house = new House().setStreetId( streetId ).setAreaId( area.getId() ).setQuarterId( 0 ).setHouseAndFrac( "12/3" ).setPostIndex( "614000" );
		new HouseDao( con ).update( house );
		houseId = house.getId();
		// Area 0 and no postal index: this house only makes the unfiltered search return two rows.
		new HouseDao( con ).update( new House().setStreetId( streetId ).setAreaId( 0 ).setQuarterId( 0 ).setHouseAndFrac( "14" ) );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		con.close();
		setup.close();
	}

	@Test
	public void housesWithTheirStreetAreaCityAndCountry()
	{
		// Page 1 of size 10 holds every house on the street. The record count is read from the
		// page after the search.
		SearchResult<AddressHouse> result = new SearchResult<>( new Page( 1, 10 ) );
		// Searches the street for house 12/3 with every flag true, which loads the street, area,
		// city and country objects.
		new AddressManager( con ).searchHouseList( result, 0, 0, streetId, "12/3", true, true, true );

		assertEquals( 1, result.getPage().getRecordCount() );
		AddressHouse house = result.getList().get( 0 );
		assertEquals( houseId, house.getId() );
		assertEquals( "Ленина", house.getAddressStreet().getTitle() );
		assertEquals( "Центр", house.getAddressArea().getTitle() );
		assertEquals( "Пермь", house.getAddressStreet().getCity().getTitle() );
		assertEquals( "Россия", house.getAddressStreet().getCity().getCountry().getTitle() );

		// без загрузки элементов адреса - только дома улицы
		result = new SearchResult<>( new Page( 1, 10 ) );
		// An empty house string matches both houses on the street. With the fifth argument false,
		// no street object is attached.
		new AddressManager( con ).searchHouseList( result, 0, 0, streetId, "", false, true, true );
		assertEquals( 2, result.getList().size() );
		assertNull( result.getList().get( 0 ).getAddressStreet() );
	}

	@Test
	public void contractAddress()
		throws Exception
	{
		try( Statement st = con.createStatement() )
		{
			// Stores house 12/3 as contract 5's parameter 2, with pod -1, floor 3 and flat 7.
			st.executeUpdate( "INSERT INTO contract_parameter_type_2 (cid, pid, hid, pod, floor, flat) VALUES (5, 2, " + houseId + ", -1, 3, '7')" );
		}
		AddressStruct address = new AddressManager( con ).getAddress( 5, 2 );
		assertEquals( "Россия", address.getCountry() );
		assertEquals( "Пермь", address.getCity() );
		assertEquals( "Ленина", address.getStreet() );
		// 12/3 is split into house 12 and fraction /3.
		assertEquals( "12", address.getHouse() );
		assertEquals( "/3", address.getFrac() );
		assertEquals( "614000", address.getIndex() );
		// Pod -1 comes back as an empty string.
		assertEquals( "", address.getPod() );
		assertEquals( "3", address.getFloor() );
		assertEquals( "7", address.getFlat() );

		// Contract 5 has no row for parameter 3, so the result is null.
		assertNull( new AddressManager( con ).getAddress( 5, 3 ) );
	}
}
