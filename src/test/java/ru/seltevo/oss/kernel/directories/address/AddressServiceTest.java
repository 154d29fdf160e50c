/*
 * Drives the address directory through a test server's AddressService port, and uses its
 * DirectoryService port for deletes made from the directory screen. One server and one port serve
 * the whole class, so all tests share one database. Each test therefore creates its own country
 * with a distinct title and builds its cities, streets, areas, quarters and houses beneath it.
 * Writes go through the *Update methods, which return the record id, and are checked by reading
 * back through get, list and search methods or by SQL counts. Refusals are checked by exception
 * message text, and rows in contract_parameter_type_2 are added and removed around delete attempts
 * to mark a house as used.
 */
package ru.seltevo.oss.kernel.directories.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityData;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityParam;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseCoordinates;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

/**
 * Адресный справочник через веб-сервис AddressService сервера, запущенного своим кодом запуска на
 * новой БД: записи всех уровней, поиск, индексы, параметры, импорт, координаты и отказ в удалении
 * используемой записи.
 */
public class AddressServiceTest
{
	/**
	 * Shared by all tests, so any list check that spans parents has to tolerate records made by
	 * other tests.
	 */
	private static TestServer server;
	private static AddressService ws;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_address" );
		ws = server.port( AddressService.class );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Passes only when call throws an exception whose message contains text. String.valueOf turns
	 * a null message into "null", so such a case fails as an assertion. The AssertionError from
	 * fail is an Error, not an Exception, so it escapes this catch and fails the test.
	 */
	private static void assertRefused( String text, ThrowingRunnable call )
	{
		try
		{
			call.run();
			fail( "must be refused: " + text );
		}
		catch( Exception ex )
		{
			assertTrue( ex.toString(), String.valueOf( ex.getMessage() ).contains( text ) );
		}
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, so that web-service calls can be
	 * passed as lambdas.
	 */
	interface ThrowingRunnable
	{
		void run()
			throws Exception;
	}

	@Test
	public void directoryLevelsSearchAndHouseIndex()
		throws Exception
	{
		int countryId = ws.countryUpdate( new Country().setTitle( "Россия" ) );
		// A second country gives the country searches below a title that must not match.
		ws.countryUpdate( new Country().setTitle( "Беларусь" ) );
		int cityId = ws.cityUpdate( new City().setCountryId( countryId ).setTitle( "Уфа" ).setTitlePrefix( "г." ) );
		int streetId = ws.streetUpdate( new Street().setCityId( cityId ).setTitle( "Ленина" ).setTitlePrefix( "ул." ) );
		ws.streetUpdate( new Street().setCityId( cityId ).setTitle( "Пушкина" ) );
		int areaId = ws.areaUpdate( new Area().setCityId( cityId ).setTitle( "Кировский" ) );
		int quarterId = ws.quarterUpdate( new Quarter().setCityId( cityId ).setTitle( "Северный" ) );
		// The house is linked to the area and the quarter, and their titles are read back from the
		// search result below.
		int houseId = ws.houseUpdate( new House().setStreetId( streetId ).setAreaId( areaId ).setQuarterId( quarterId )
			.setHouseAndFrac( "12/3" ).setPostIndex( "450000" ).setAmount( 40 ).setComment( "" ) );
		assertTrue( houseId > 0 );

		// поиск страны по началу и по равенству названия
		SearchResult<Country> countries = ws.searchCountryList( "Рос", "start", new Page( 1, 10 ) );
		assertEquals( 1, countries.getPage().getRecordCount() );
		assertEquals( "Россия", countries.getList().get( 0 ).getTitle() );
		assertEquals( 0, ws.searchCountryList( "Рос", "equal", new Page( 1, 10 ) ).getList().size() );
		assertEquals( "Россия", ws.searchCountryList( "осси", "subs", new Page( 1, 10 ) ).getList().get( 0 ).getTitle() );
		assertEquals( 0, ws.searchCountryList( "осси", "start", new Page( 1, 10 ) ).getList().size() );

		// The end mode matches "фа" at the end of Уфа.
		City city = ws.searchCityList( countryId, "фа", "end", new Page( 1, 10 ) ).getList().get( 0 );
		// toTitle joins the prefix and the title with a space.
		assertEquals( "г. Уфа", city.toTitle() );
		assertEquals( "Россия", city.getCountry().getTitle() );

		// Empty text with subs matches every street of the city. A page size of 1 returns one row
		// while recordCount still reports both streets, and Ленина is the one returned.
		SearchResult<Street> streets = ws.searchStreetList( cityId, "", "subs", new Page( 1, 1 ) );
		assertEquals( 2, streets.getPage().getRecordCount() );
		assertEquals( 1, streets.getList().size() );
		assertEquals( "Ленина", streets.getList().get( 0 ).getTitle() );
		assertEquals( "Уфа", streets.getList().get( 0 ).getCity().getTitle() );

		// дома улицы - с названиями страны, города, района, квартала и улицы
		SearchResult<House> houses = ws.searchHouseList( cityId, 0, 0, streetId, "12", new Page( 1, 25 ) );
		assertEquals( 1, houses.getList().size() );
		House house = houses.getList().get( 0 );
		assertEquals( "12/3", house.getHouseFrac() );
		assertEquals( "Россия", house.getCountry().getTitle() );
		assertEquals( "Уфа", house.getCity().getTitle() );
		assertEquals( "Кировский", house.getArea().getTitle() );
		assertEquals( "Северный", house.getQuarter().getTitle() );
		assertEquals( "Ленина", house.getStreet().getTitle() );

		// без улицы - дома города
		assertEquals( 1, ws.searchHouseList( cityId, 0, 0, 0, "", new Page( 1, 25 ) ).getPage().getRecordCount() );
		assertEquals( 0, ws.searchHouseList( cityId, 0, 0, 0, "12/4", new Page( 1, 25 ) ).getList().size() );

		// индекс дома, у незаведённого дома - индекс улицы (не задан)
		assertEquals( "450000", ws.houseIndexGet( streetId, "12/3", 0, null ) );
		// An unknown house on a street with no index gives an empty string.
		assertEquals( "", ws.houseIndexGet( streetId, "99", 0, null ) );

		// справочники клиента читают списки с кодом родителя 0 - все записи
		assertEquals( 2, ws.streetList( cityId ).size() );
		// Other tests add streets and cities to the same database, so these lists are checked with
		// anyMatch rather than by size.
		assertTrue( ws.streetList( 0 ).stream().anyMatch( st -> st.getId() == streetId && st.getCity().getId() == cityId ) );
		assertTrue( ws.cityList( 0 ).stream().anyMatch( c -> c.getId() == cityId && c.getCountry().getId() == countryId ) );

		// такой же дом на той же улице не заводится
		assertRefused( "Дом уже имеется", () -> ws.houseUpdate( new House().setStreetId( streetId ).setAreaId( 0 ).setQuarterId( 0 ).setHouseAndFrac( "12/3" ) ) );

		// дом не исправляется на адрес другого дома, а без изменений сохраняется
		int otherId = ws.houseUpdate( new House().setStreetId( streetId ).setAreaId( 0 ).setQuarterId( 0 ).setHouseAndFrac( "14" ) );
		House other = ws.houseGet( otherId );
		// Saving a house unchanged returns its own id, so the duplicate check does not count the
		// house against itself.
		assertEquals( otherId, ws.houseUpdate( other ) );
		assertRefused( "Дом уже имеется", () -> ws.houseUpdate( other.setHouseAndFrac( "12/3" ) ) );
		// After the refusal the stored record still has "14", even though the object passed in was
		// changed.
		assertEquals( "14", ws.houseGet( otherId ).getHouseFrac() );
	}

	@Test
	public void usedEntriesAreNotDeleted()
		throws Exception
	{
		int countryId = ws.countryUpdate( new Country().setTitle( "Казахстан" ) );
		int cityId = ws.cityUpdate( new City().setCountryId( countryId ).setTitle( "Астана" ) );
		int streetId = ws.streetUpdate( new Street().setCityId( cityId ).setTitle( "Абая" ) );
		int areaId = ws.areaUpdate( new Area().setCityId( cityId ).setTitle( "Есиль" ) );
		int houseId = ws.houseUpdate( new House().setStreetId( streetId ).setAreaId( areaId ).setQuarterId( 0 ).setHouseAndFrac( "1" ) );

		// Each level refuses deletion while it still has a child, and the message names the kind
		// of child.
		assertRefused( "есть города", () -> ws.addressEntityDataDelete( AddressEntityType.COUNTRY, countryId ) );
		assertRefused( "есть улицы", () -> ws.addressEntityDataDelete( AddressEntityType.CITY, cityId ) );
		assertRefused( "есть дома", () -> ws.streetDelete( streetId ) );
		assertRefused( "есть дома", () -> ws.areaDelete( areaId ) );

		// дом в адресном параметре договора
		server.sql( "INSERT INTO contract_parameter_type_2 (cid, pid, hid) VALUES (1, 1, " + houseId + ")" );
		// A house whose id appears as hid in contract_parameter_type_2 counts as used.
		assertRefused( "указан в адресах договоров", () -> ws.houseDelete( houseId ) );
		server.sql( "DELETE FROM contract_parameter_type_2 WHERE cid=1 AND pid=1" );

		// Once nothing refers to them, the records delete bottom-up: house, then street and area,
		// then city, then country. A deleted record reads back as null.
		ws.houseDelete( houseId );
		assertNull( ws.houseGet( houseId ) );
		ws.streetDelete( streetId );
		ws.areaDelete( areaId );
		ws.addressEntityDataDelete( AddressEntityType.CITY, cityId );
		ws.addressEntityDataDelete( AddressEntityType.COUNTRY, countryId );
		assertNull( ws.countryGet( countryId ) );
	}

	/**
	 * Удаление с экрана справочника: дома, улицы и города - через DirectoryService.
	 */
	@Test
	public void directoryServiceDeletesOnlyUnusedEntries()
		throws Exception
	{
		// A second port on the same server, so it works on the same records as ws.
		DirectoryService directoryService = server.port( DirectoryService.class );
		int countryId = ws.countryUpdate( new Country().setTitle( "Латвия" ) );
		int cityId = ws.cityUpdate( new City().setCountryId( countryId ).setTitle( "Рига" ) );
		int streetId = ws.streetUpdate( new Street().setCityId( cityId ).setTitle( "Бривибас" ) );
		int quarterId = ws.quarterUpdate( new Quarter().setCityId( cityId ).setTitle( "Центр" ) );
		int houseId = ws.houseUpdate( new House().setStreetId( streetId ).setAreaId( 0 ).setQuarterId( 0 ).setHouseAndFrac( "3" ) );
		// Gives the street a parameter so that its removal together with the city can be checked
		// in address_config.
		ws.extraParamsUpdate( AddressEntityType.STREET, streetId, List.of( new ru.seltevo.bgbilling.common.model.KeyValue( "kladr", "1" ) ) );

		// addressDirectoryDelete takes the record id and the entity type as its numeric code.
		int street = AddressEntityType.STREET.getCode();
		int city = AddressEntityType.CITY.getCode();
		assertRefused( "есть дома", () -> directoryService.addressDirectoryDelete( streetId, street, "new" ) );
		assertRefused( "есть дома", () -> directoryService.addressDirectoryDelete( cityId, city, "new" ) );

		server.sql( "INSERT INTO contract_parameter_type_2 (cid, pid, hid) VALUES (2, 1, " + houseId + ")" );
		// Here the message is "используется", not the contract-addresses text that
		// AddressService.houseDelete gives.
		assertRefused( "используется", () -> directoryService.addressHouseDelete( houseId ) );
		server.sql( "DELETE FROM contract_parameter_type_2 WHERE cid=2 AND pid=1" );
		directoryService.addressHouseDelete( houseId );
		assertNull( ws.houseGet( houseId ) );

		// город без домов удаляется вместе с улицами и кварталами; параметры улицы - тоже
		directoryService.addressDirectoryDelete( cityId, city, "new" );
		assertNull( ws.cityGet( cityId ) );
		assertNull( ws.streetGet( streetId ) );
		assertNull( ws.quarterGet( quarterId ) );
		// Street parameters are stored in address_config under table_id address_street and the
		// street's record_id, and none may remain.
		assertEquals( 0, count( "SELECT COUNT(*) FROM address_config WHERE table_id='address_street' AND record_id=" + streetId ) );
	}

	private static int count( String query )
		throws Exception
	{
		// Opens a new connection for each query and reads the first column of the first row.
		try( Connection con = server.connection(); Statement st = con.createStatement(); java.sql.ResultSet rs = st.executeQuery( query ) )
		{
			rs.next();
			return rs.getInt( 1 );
		}
	}

	@Test
	public void entityDataWithParams()
		throws Exception
	{
		int countryId = ws.countryUpdate( new Country().setTitle( "Армения" ) );

		// новый город редактора - у родителя, с параметрами
		AddressEntityData data = new AddressEntityData().setAddressEntityType( AddressEntityType.CITY ).setParentId( countryId )
			.setTitle( "Ереван" ).setTitlePrefix( "г." );
		data.getParams().add( new AddressEntityParam().setId( "okato" ).setValue( "123" ) );
		data.getParams().add( new AddressEntityParam().setId( "tz" ).setValue( "+4" ) );
		// The editor's data gives the parent as the country id and carries a list of id/value
		// parameters.
		ws.addressEntityDataUpdate( data );

		List<IdTitle> cities = ws.addressEntityItems( AddressEntityType.CITY, countryId );
		assertEquals( 1, cities.size() );
		// Item titles include the prefix, unlike getTitle on the entity data below.
		assertEquals( "г. Ереван", cities.get( 0 ).getTitle() );
		int cityId = cities.get( 0 ).getId();

		AddressEntityData read = ws.addressEntityDataGet( AddressEntityType.CITY, cityId );
		assertEquals( "Ереван", read.getTitle() );
		assertEquals( countryId, read.getParentId() );
		assertEquals( "123", params( read ).get( "okato" ) );

		// параметр, которого нет в сохраняемом списке, удаляется; город остаётся в своей стране
		read.setTitle( "Ереван-1" ).setParentId( 0 );
		read.getParams().removeIf( p -> p.getId().equals( "tz" ) );
		ws.addressEntityDataUpdate( read );
		read = ws.addressEntityDataGet( AddressEntityType.CITY, cityId );
		assertEquals( "Ереван-1", read.getTitle() );
		// A parentId of 0 on update leaves the stored parent as it was.
		assertEquals( countryId, read.getParentId() );
		// The saved list replaces the stored one: tz was left out of it and is gone.
		assertEquals( Map.of( "okato", "123" ), params( read ) );

		// параметры дома - вместе с параметрами его улицы и города
		int streetId = ws.streetUpdate( new Street().setCityId( cityId ).setTitle( "Абовяна" ) );
		int houseId = ws.houseUpdate( new House().setStreetId( streetId ).setAreaId( 0 ).setQuarterId( 0 ).setHouseAndFrac( "5а" ) );
		ws.extraParamsUpdate( AddressEntityType.STREET, streetId, List.of( new ru.seltevo.bgbilling.common.model.KeyValue( "kladr", "777" ) ) );
		ws.extraParamsUpdate( AddressEntityType.HOUSE, houseId, List.of( new ru.seltevo.bgbilling.common.model.KeyValue( "guid", "g-1" ) ) );
		Map<String, String> houseParams = ws.houseGet( houseId ).getParams();
		assertEquals( "777", houseParams.get( "address_street.kladr" ) );
		assertEquals( "g-1", houseParams.get( "address_house.guid" ) );
		assertEquals( "123", houseParams.get( "address_city.okato" ) );
		// A house's params combine its own with those of its street and city, keyed as table name,
		// dot, parameter id. Exactly three remain because the city kept only okato after tz was
		// removed.
		assertEquals( 3, houseParams.size() );
	}

	private static Map<String, String> params( AddressEntityData data )
	{
		// Collectors.toMap throws if two parameters share an id.
		return data.getParams().stream().collect( Collectors.toMap( AddressEntityParam::getId, AddressEntityParam::getValue ) );
	}

	@Test
	public void importSkipsExistingRecords()
		throws Exception
	{
		int countryId = ws.countryUpdate( new Country().setTitle( "Грузия" ) );
		// The import text is one title per line. The blank line adds nothing, and the padded "
		// Тбилиси " does not create a second city, so two cities result. Батуми is listed first
		// although it was imported second, which puts the list in title order.
		ws.addressImport( AddressEntityType.CITY.getCode(), countryId, "Тбилиси\nБатуми\n\n  Тбилиси \n" );
		assertEquals( List.of( "Батуми", "Тбилиси" ),
			ws.addressEntityItems( AddressEntityType.CITY, countryId ).stream().map( IdTitle::getTitle ).toList() );

		// Under that order, item 0 is Батуми.
		int cityId = ws.addressEntityItems( AddressEntityType.CITY, countryId ).get( 0 ).getId();
		int streetId = ws.streetUpdate( new Street().setCityId( cityId ).setTitle( "Руставели" ) );
		// The repeated "2/1" is added only once.
		ws.addressImport( AddressEntityType.HOUSE.getCode(), streetId, "1\n2/1\n2/1" );
		assertEquals( List.of( "1", "2/1" ),
			ws.addressEntityItems( AddressEntityType.HOUSE, streetId ).stream().map( IdTitle::getTitle ).toList() );

		// Importing under parent id 0 is refused before anything is written.
		assertRefused( "Не выбрано", () -> ws.addressImport( AddressEntityType.STREET.getCode(), 0, "Новая" ) );
	}

	@Test
	public void houseCoordinates()
		throws Exception
	{
		int countryId = ws.countryUpdate( new Country().setTitle( "Литва" ) );
		int cityId = ws.cityUpdate( new City().setCountryId( countryId ).setTitle( "Вильнюс" ) );
		int streetId = ws.streetUpdate( new Street().setCityId( cityId ).setTitle( "Гедимино" ) );
		int houseId = ws.houseUpdate( new House().setStreetId( streetId ).setAreaId( 0 ).setQuarterId( 0 ).setHouseAndFrac( "7" ) );

		// A new house has no coordinates, and a search by its id throws.
		assertNull( ws.houseDataGet( houseId ).getCoordinates() );
		assertRefused( "Координаты дома не найдены", () -> ws.searchCoordinatesByHouseId( houseId ) );

		ws.saveCoordinates( new HouseCoordinates( houseId, 54.68, 25.28 ) );
		// The second save replaces the first for the same house, so the later values are the ones
		// read back.
		ws.saveCoordinates( new HouseCoordinates( houseId, 54.69, 25.29 ) );
		HouseCoordinates coordinates = ws.houseDataGet( houseId ).getCoordinates();
		assertNotNull( coordinates );
		assertEquals( 54.69, coordinates.getLatitude(), 1e-9 );
		assertEquals( 25.29, ws.searchCoordinatesByHouseId( houseId ).getLongitude(), 1e-9 );
		// The test server reports the GAR plugin as not installed.
		assertEquals( false, ws.checkGarPluginInstalled() );
	}
}
