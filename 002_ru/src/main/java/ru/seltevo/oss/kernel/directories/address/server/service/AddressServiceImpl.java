/*
 * Serves the address directory as a web service. Each operation runs its body through tryReturn,
 * opens the DAO for the record kind on getConnection() and returns or stores beans. Saves go
 * through context.getDirectory(...).updateDirectoryItem and deletes through the private delete
 * helper; each is paired with a ModifiedEvent carrying the previous and new state, queued by
 * publishAfterCommit. The editor methods (addressEntityData*, addressEntityItems, addressImport)
 * dispatch on AddressEntityType and reuse the per-kind public methods, so checks and events stay
 * in one place. House coordinates and the extra parameters read through ParameterDao are kept
 * alongside the records.
 */
package ru.seltevo.oss.kernel.directories.address.server.service;

import jakarta.jws.WebService;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityData;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityParam;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressPrefixSuffix;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.CityItem;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseCoordinates;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseData;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.common.event.AreaModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.event.CityModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.event.CountryModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.event.HouseModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.event.QuarterModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.event.StreetModifiedEvent;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;
import ru.seltevo.oss.kernel.directories.address.server.bean.AbstractAddressDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.AreaDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.CityDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.CountryDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.HouseDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.ParameterDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.ParameterIds;
import ru.seltevo.oss.kernel.directories.address.server.bean.QuarterDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.StreetDao;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntityType;
import ru.seltevo.oss.kernel.entity.server.utils.AddressUtils;

/**
 * Адресный справочник: страны, города, районы, кварталы, улицы и дома (таблицы address_*), их
 * дополнительные параметры (address_config) и координаты домов (address_house_coordinates).
 * Удаляется только неиспользуемая запись: страна без городов, город без улиц, районов и
 * кварталов, улица, район и квартал без домов, дом, не указанный в адресных параметрах договоров.
 */
@WebService( endpointInterface = "ru.seltevo.oss.kernel.directories.address.common.service.AddressService" )
public class AddressServiceImpl
	extends AbstractService
	implements AddressService
{
	/** Таблица карты домов плагина ГАР (ФИАС), см. LocationFinder. */
	private static final String GAR_HOUSE_MAP = "fias_house_map";

	// ~~~ страны

	@Override
	public Country countryGet( int id )
		throws BGException
	{
		return tryReturn( () -> new CountryDao( getConnection() ).get( id ) );
	}

	@Override
	public SearchResult<Country> searchCountryList( String title, String searchMode, Page page )
		throws BGException
	{
		return tryReturn( () -> {
			// A null page is replaced by a fresh Page so the DAO always has one to use. mask turns
			// the title and mode into a LIKE pattern, which is empty when the title is blank.
			SearchResult<Country> result = new SearchResult<>( page != null ? page : new Page() );
			new CountryDao( getConnection() ).searchCountryList( result, mask( title, searchMode ) );
			return result;
		} );
	}

	@Override
	public int countryUpdate( Country country )
		throws BGException
	{
		return tryReturn( () -> {
			CountryDao dao = new CountryDao( getConnection() );
			// The stored state is read before the save so the event can carry it. An id of 0 or
			// less marks a new record, whose previous state is null.
			Country old = country.getId() > 0 ? dao.get( country.getId() ) : null;
			// Saving goes through the server's directory for the bean class rather than the local
			// dao, which is used only for the read above.
			context.getDirectory( Country.class, 0 ).updateDirectoryItem( country );
			// The event carries the acting userId with the old and new beans and is queued by
			// publishAfterCommit; the delete methods pass null as the new bean.
			context.publishAfterCommit( new CountryModifiedEvent( 0, userId, old, country ) );
			// For a new country this is the id the save left on the bean, which
			// addressEntityDataUpdate stores back into the editor data.
			return country.getId();
		} );
	}

	@Override
	public void countryDelete( int id )
		throws BGException
	{
		tryReturn( () -> {
			// Deletion is refused while any city refers to the country. The check runs before
			// anything is removed, so a refusal leaves the country and its parameters untouched.
			if( new CityDao( getConnection() ).countryCityCount( id ) > 0 )
			{
				throw new BGMessageException( "Удаление невозможно: в стране есть города. Удалите сначала их." );
			}
			// delete reads the country, drops its extra parameters and removes it through the
			// directory. old is null if the id did not exist, and the event is still published.
			Country old = delete( new CountryDao( getConnection() ), AddressEntityType.COUNTRY, id );
			context.publishAfterCommit( new CountryModifiedEvent( 0, userId, old, null ) );
			return null;
		} );
	}

	// ~~~ города

	@Override
	public City cityGet( int id )
		throws BGException
	{
		return tryReturn( () -> new CityDao( getConnection() ).get( id ) );
	}

	@Override
	public SearchResult<City> searchCityList( int countryId, String title, String searchMode, Page page )
		throws BGException
	{
		return tryReturn( () -> {
			SearchResult<City> result = new SearchResult<>( page != null ? page : new Page() );
			new CityDao( getConnection() ).searchCityList( result, countryId, mask( title, searchMode ) );
			return result;
		} );
	}

	@Override
	public int cityUpdate( City city )
		throws BGException
	{
		return tryReturn( () -> {
			CityDao dao = new CityDao( getConnection() );
			City old = city.getId() > 0 ? dao.get( city.getId() ) : null;
			context.getDirectory( City.class, 0 ).updateDirectoryItem( city );
			context.publishAfterCommit( new CityModifiedEvent( 0, userId, old, city ) );
			return city.getId();
		} );
	}

	@Override
	public void cityDelete( int id )
		throws BGException
	{
		tryReturn( () -> {
			// All three child kinds are counted, and any one of them blocks the deletion. Houses
			// are not checked here because they hang off streets, areas and quarters, which must
			// be deleted first.
			if( new StreetDao( getConnection() ).cityStreetCount( id ) > 0
				|| new AreaDao( getConnection() ).cityAreaCount( id ) > 0
				|| new QuarterDao( getConnection() ).cityQuarterCount( id ) > 0 )
			{
				throw new BGMessageException( "Удаление невозможно: в городе есть улицы, районы или кварталы. Удалите сначала их." );
			}
			City old = delete( new CityDao( getConnection() ), AddressEntityType.CITY, id );
			context.publishAfterCommit( new CityModifiedEvent( 0, userId, old, null ) );
			return null;
		} );
	}

	/**
	 * Города страны countryId, при 0 - все города.
	 */
	@Override
	public List<City> cityList( int countryId )
		throws BGException
	{
		return tryReturn( () -> new CityDao( getConnection() ).list( countryId, null ) );
	}

	// ~~~ районы

	@Override
	public Area areaGet( int id )
		throws BGException
	{
		return tryReturn( () -> new AreaDao( getConnection() ).get( id ) );
	}

	@Override
	public SearchResult<Area> searchAreaList( int cityId, String title, String searchMode, Page page )
		throws BGException
	{
		return tryReturn( () -> {
			SearchResult<Area> result = new SearchResult<>( page != null ? page : new Page() );
			new AreaDao( getConnection() ).searchAreaList( result, cityId, mask( title, searchMode ) );
			return result;
		} );
	}

	@Override
	public int areaUpdate( Area area )
		throws BGException
	{
		return tryReturn( () -> {
			AreaDao dao = new AreaDao( getConnection() );
			Area old = area.getId() > 0 ? dao.get( area.getId() ) : null;
			context.getDirectory( Area.class, 0 ).updateDirectoryItem( area );
			context.publishAfterCommit( new AreaModifiedEvent( 0, userId, old, area ) );
			return area.getId();
		} );
	}

	@Override
	public void areaDelete( int id )
		throws BGException
	{
		tryReturn( () -> {
			if( new HouseDao( getConnection() ).areaHouseCount( id ) > 0 )
			{
				throw new BGMessageException( "Удаление невозможно: в районе есть дома. Удалите сначала их." );
			}
			Area old = delete( new AreaDao( getConnection() ), AddressEntityType.AREA, id );
			context.publishAfterCommit( new AreaModifiedEvent( 0, userId, old, null ) );
			return null;
		} );
	}

	/**
	 * Районы города cityId, при 0 - все районы.
	 */
	@Override
	public List<Area> areaList( int cityId )
		throws BGException
	{
		return tryReturn( () -> new AreaDao( getConnection() ).list( cityId, null ) );
	}

	// ~~~ улицы

	@Override
	public Street streetGet( int id )
		throws BGException
	{
		return tryReturn( () -> {
			StreetDao dao = new StreetDao( getConnection() );
			// The post index is fetched by a separate getPostIndex query and set on the bean; a
			// missing street skips it and null is returned.
			Street street = dao.get( id );
			if( street != null )
			{
				street.setPostIndex( dao.getPostIndex( id ) );
			}
			return street;
		} );
	}

	@Override
	public SearchResult<Street> searchStreetList( int cityId, String title, String searchMode, Page page )
		throws BGException
	{
		return tryReturn( () -> {
			SearchResult<Street> result = new SearchResult<>( page != null ? page : new Page() );
			new StreetDao( getConnection() ).searchStreetList( result, cityId, mask( title, searchMode ) );
			return result;
		} );
	}

	@Override
	public List<Street> streetSearch( int cityId, String title, String cityTitle, Page page )
		throws BGException
	{
		// Unlike searchStreetList, title and cityTitle go to StreetDao.search without mask, and
		// page is passed on as given.
		return tryReturn( () -> new StreetDao( getConnection() ).search( cityId, title, cityTitle, page ) );
	}

	@Override
	public int streetUpdate( Street street )
		throws BGException
	{
		return tryReturn( () -> {
			StreetDao dao = new StreetDao( getConnection() );
			Street old = street.getId() > 0 ? dao.get( street.getId() ) : null;
			context.getDirectory( Street.class, 0 ).updateDirectoryItem( street );
			context.publishAfterCommit( new StreetModifiedEvent( 0, userId, old, street ) );
			return street.getId();
		} );
	}

	@Override
	public void streetDelete( int id )
		throws BGException
	{
		tryReturn( () -> {
			if( new HouseDao( getConnection() ).streetHouseCount( id ) > 0 )
			{
				throw new BGMessageException( "Удаление невозможно: на улице есть дома. Удалите сначала их." );
			}
			Street old = delete( new StreetDao( getConnection() ), AddressEntityType.STREET, id );
			context.publishAfterCommit( new StreetModifiedEvent( 0, userId, old, null ) );
			return null;
		} );
	}

	/**
	 * Улицы города cityId, при 0 - все улицы.
	 */
	@Override
	public List<Street> streetList( int cityId )
		throws BGException
	{
		return tryReturn( () -> new StreetDao( getConnection() ).list( cityId, null ) );
	}

	// ~~~ кварталы

	@Override
	public Quarter quarterGet( int id )
		throws BGException
	{
		return tryReturn( () -> new QuarterDao( getConnection() ).get( id ) );
	}

	@Override
	public SearchResult<Quarter> searchQuarterList( int cityId, String title, String searchMode, Page page )
		throws BGException
	{
		return tryReturn( () -> {
			SearchResult<Quarter> result = new SearchResult<>( page != null ? page : new Page() );
			new QuarterDao( getConnection() ).searchQuarterList( result, cityId, mask( title, searchMode ) );
			return result;
		} );
	}

	@Override
	public int quarterUpdate( Quarter quarter )
		throws BGException
	{
		return tryReturn( () -> {
			QuarterDao dao = new QuarterDao( getConnection() );
			Quarter old = quarter.getId() > 0 ? dao.get( quarter.getId() ) : null;
			context.getDirectory( Quarter.class, 0 ).updateDirectoryItem( quarter );
			context.publishAfterCommit( new QuarterModifiedEvent( 0, userId, old, quarter ) );
			return quarter.getId();
		} );
	}

	@Override
	public void quarterDelete( int id )
		throws BGException
	{
		tryReturn( () -> {
			if( new HouseDao( getConnection() ).quarterHouseCount( id ) > 0 )
			{
				throw new BGMessageException( "Удаление невозможно: в квартале есть дома. Удалите сначала их." );
			}
			Quarter old = delete( new QuarterDao( getConnection() ), AddressEntityType.QUARTER, id );
			context.publishAfterCommit( new QuarterModifiedEvent( 0, userId, old, null ) );
			return null;
		} );
	}

	/**
	 * Кварталы города cityId, при 0 - все кварталы.
	 */
	@Override
	public List<Quarter> quarterList( int cityId )
		throws BGException
	{
		return tryReturn( () -> new QuarterDao( getConnection() ).list( cityId, null ) );
	}

	// ~~~ дома

	/**
	 * Почтовый индекс дома на улице streetId; у дома без индекса (или ещё не заведённого) - индекс
	 * улицы. Дом задаётся строкой houseAndFrac ("12/3") или, если она пуста, номером house и
	 * дробью frac.
	 */
	@Override
	public String postIndexGet( int streetId, String houseAndFrac, int house, String frac )
		throws BGException
	{
		return tryReturn( () -> {
			// Builds the house key. A non-blank houseAndFrac is trimmed and used as is; otherwise
			// the number, only when positive, is joined with frac. Example: a blank houseAndFrac,
			// house 12 and frac "/3" give "12/3"; house 0 with an empty frac gives an empty key.
			String houseFrac = Utils.notBlankString( houseAndFrac ) ? houseAndFrac.trim() : (house > 0 ? String.valueOf( house ) : "") + Utils.maskNull( frac );
			// An empty key skips the house lookup, so only the street index can answer.
			House item = houseFrac.isEmpty() ? null : new HouseDao( getConnection() ).get( houseFrac, streetId );
			// A house that is found but has a blank index also falls back to the street's index.
			if( item != null && Utils.notBlankString( item.getPostIndex() ) )
			{
				return item.getPostIndex();
			}
			return Utils.maskNull( new StreetDao( getConnection() ).getPostIndex( streetId ) );
		} );
	}

	@Override
	public String houseIndexGet( int streetId, String houseAndFrac, int house, String frac )
		throws BGException
	{
		// Gives the same answer as postIndexGet; both names are part of the service interface.
		return postIndexGet( streetId, houseAndFrac, house, frac );
	}

	/**
	 * Дом с названиями его адреса и параметрами: своими и своей улицы, района, квартала, города и
	 * страны (ключ - "таблица.параметр", например "address_house.guid").
	 */
	@Override
	public House houseGet( int id )
		throws BGException
	{
		return tryReturn( () -> {
			House house = new HouseDao( getConnection() ).get( id );
			if( house != null )
			{
				// ParameterIds keeps one id per table in insertion order, so all six levels of the
				// house's address are fetched by a single getAddressParams call. The house bean
				// must carry street, area, quarter, city and country objects, since their ids are
				// read without null checks.
				ParameterIds ids = new ParameterIds()
					.add( AddressEntityType.HOUSE.getTableName(), house.getId() )
					.add( AddressEntityType.STREET.getTableName(), house.getStreet().getId() )
					.add( AddressEntityType.AREA.getTableName(), house.getArea().getId() )
					.add( AddressEntityType.QUARTER.getTableName(), house.getQuarter().getId() )
					.add( AddressEntityType.CITY.getTableName(), house.getCity().getId() )
					.add( AddressEntityType.COUNTRY.getTableName(), house.getCountry().getId() );
				house.setParams( new ParameterDao( getConnection() ).getAddressParams( ids ) );
			}
			return house;
		} );
	}

	@Override
	public HouseData houseDataGet( int id )
		throws BGException
	{
		// Both calls are public service methods, each wrapped in its own tryReturn. Coordinates
		// are looked up even when the house is missing, so the data may hold a null house
		// alongside null or stored coordinates.
		return tryReturn( () -> new HouseData()
			.setHouse( houseGet( id ) )
			.setCoordinates( getCoordinatesByHouse( id ) ) );
	}

	/**
	 * Дома по фильтрам: код 0 - без фильтра, номер дома -1 - без фильтра по номеру.
	 */
	@Override
	public List<House> houseList( int cityId, int areaId, int streetId, int quarterId, int house, String frac, Page page )
		throws BGException
	{
		// Filter values go to HouseDao.list unchanged and in the same order as this method's
		// parameters.
		return tryReturn( () -> new HouseDao( getConnection() ).list( cityId, areaId, streetId, quarterId, house, frac, page ) );
	}

	@Override
	public int houseUpdate( House house )
		throws BGException
	{
		return tryReturn( () -> {
			HouseDao dao = new HouseDao( getConnection() );
			House old = house.getId() > 0 ? dao.get( house.getId() ) : null;
			context.getDirectory( House.class, 0 ).updateDirectoryItem( house );
			context.publishAfterCommit( new HouseModifiedEvent( 0, userId, old, house ) );
			return house.getId();
		} );
	}

	@Override
	public void houseDelete( int id )
		throws BGException
	{
		tryReturn( () -> {
			// Contract address parameters reference houses by hid; a single such row blocks the
			// deletion before anything is removed.
			String query = "SELECT COUNT(*) FROM " + ContractParameterPrefType.TYPE_ADDRESS.getTableName() + " WHERE hid=?";
			try( PreparedStatement ps = getConnection().prepareStatement( query ) )
			{
				ps.setInt( 1, id );
				try( ResultSet rs = ps.executeQuery() )
				{
					if( rs.next() && rs.getInt( 1 ) > 0 )
					{
						throw new BGMessageException( "Удаление невозможно: дом указан в адресах договоров." );
					}
				}
			}
			// The house and its extra parameters are removed first, then its coordinates row; the
			// coordinates are deleted even if no house with this id existed.
			House old = delete( new HouseDao( getConnection() ), AddressEntityType.HOUSE, id );
			try( PreparedStatement ps = getConnection().prepareStatement( "DELETE FROM address_house_coordinates WHERE house_id=?" ) )
			{
				ps.setInt( 1, id );
				ps.executeUpdate();
			}
			context.publishAfterCommit( new HouseModifiedEvent( 0, userId, old, null ) );
			return null;
		} );
	}

	/**
	 * Дома с названиями их адреса по городу, району, кварталу и улице (код 0 - без фильтра); house -
	 * номер дома с дробью ("12", "12/3"), пустой - все дома.
	 */
	@Override
	public SearchResult<House> searchHouseList( int cityId, int areaId, int quarterId, int streetId, String house, Page page )
		throws BGException
	{
		return tryReturn( () -> {
			SearchResult<House> result = new SearchResult<>( page != null ? page : new Page() );
			// AddressUtils splits the house text into number and fraction. A number that does not
			// parse becomes -1, which HouseDao.list takes as no number filter.
			int number = Utils.parseInt( AddressUtils.getHouse( house ), -1 );
			String frac = AddressUtils.getHouseFrac( house );
			// HouseDao.list takes streetId before quarterId, the reverse of this method's
			// parameter order; the page held by result is passed on.
			result.setList( new HouseDao( getConnection() ).list( cityId, areaId, streetId, quarterId, number, frac, result.getPage() ) );
			return result;
		} );
	}

	/**
	 * Части адреса (ключ - значение): индекс, страна, город, район, квартал, улица, дом, подъезд,
	 * этаж, квартира, комната и комментарий; пустые части пропускаются.
	 */
	@Override
	public List<KeyValue> addressFormat( EntityAttrAddress attrAddress, EntityType entityType )
		throws BGException
	{
		return tryReturn( () -> {
			List<KeyValue> result = new ArrayList<>();
			// A missing house leaves out every part from index to house, but entrance, floor,
			// flat, room and comment are still added.
			House house = new HouseDao( getConnection() ).get( attrAddress.getHouseId() );
			if( house != null )
			{
				addPart( result, "index", house.getPostIndex() );
				addPart( result, "country", house.getCountry().getTitle() );
				addPart( result, "city", house.getCity().getTitle() );
				addPart( result, "area", house.getArea().getTitle() );
				addPart( result, "quarter", house.getQuarter().getTitle() );
				addPart( result, "street", house.getStreet().getTitle() );
				addPart( result, "house", house.getHouseFrac() );
			}
			// Entrance and floor are numbers, and 0 or less counts as empty and is skipped: floor
			// 0 adds nothing, while floor 3 adds "3".
			addPart( result, "pod", attrAddress.getPod() > 0 ? String.valueOf( attrAddress.getPod() ) : null );
			addPart( result, "floor", attrAddress.getFloor() > 0 ? String.valueOf( attrAddress.getFloor() ) : null );
			addPart( result, "flat", attrAddress.getFlat() );
			addPart( result, "room", attrAddress.getRoom() );
			addPart( result, "comment", attrAddress.getComment() );
			return result;
		} );
	}

	private void addPart( List<KeyValue> result, String key, String value )
	{
		// Blank or null values add no pair, so the list holds only parts that have text.
		if( Utils.notBlankString( value ) )
		{
			result.add( new KeyValue( key, value ) );
		}
	}

	/**
	 * Записывает параметры записи; пустое значение удаляет параметр.
	 */
	@Override
	public void extraParamsUpdate( AddressEntityType addressEntityType, int recordId, List<KeyValue> values )
		throws BGException
	{
		tryReturn( () -> {
			ParameterDao dao = new ParameterDao( getConnection() );
			// A null list writes nothing; each pair goes to updateAddressParams for the record's
			// table, one call per key.
			if( values != null )
			{
				for( KeyValue value : values )
				{
					dao.updateAddressParams( addressEntityType.getTableName(), recordId, value.getKey(), value.getValue() );
				}
			}
			return null;
		} );
	}

	// ~~~ записи для редактора

	@Override
	public AddressEntityData addressEntityDataGet( AddressEntityType addressEntityType, int recordId )
		throws BGException
	{
		return tryReturn( () -> {
			AddressEntityData data = new AddressEntityData().setAddressEntityType( addressEntityType ).setRecordId( recordId );
			// An id of 0 or less means a new record, so the editor gets only the kind and id, with
			// no title, parent or parameters.
			if( recordId <= 0 )
			{
				return data;
			}

			switch( addressEntityType )
			{
				// found turns a missing record into a "not found" message instead of a null
				// pointer.
				case COUNTRY -> data.setTitle( found( countryGet( recordId ) ).getTitle() );
				case CITY ->
				{
					City city = found( cityGet( recordId ) );
					// For cities the parent is the country; for streets, areas and quarters
					// setCityItem makes it the city; for houses it is the street.
					setTitles( data, city ).setParentId( city.getCountryId() );
				}
				case STREET -> setCityItem( data, streetGet( recordId ) );
				case AREA -> setCityItem( data, areaGet( recordId ) );
				case QUARTER -> setCityItem( data, quarterGet( recordId ) );
				case HOUSE ->
				{
					// Houses are read straight from HouseDao rather than through houseGet, so the
					// address-level parameters that houseGet collects are not loaded; only the
					// house's own parameters follow below.
					House house = found( new HouseDao( getConnection() ).get( recordId ) );
					data.setTitle( house.getHouseFrac() ).setParentId( house.getStreet().getId() );
				}
			}

			for( Map.Entry<String, String> param : new ParameterDao( getConnection() ).getAddressParams( addressEntityType.getTableName(), recordId ).entrySet() )
			{
				// Each stored parameter becomes an editor row whose id and title are both its key;
				// addressEntityDataUpdate later reads that id back as the key to write.
				data.getParams().add( new AddressEntityParam().setId( param.getKey() ).setTitle( param.getKey() ).setValue( param.getValue() ) );
			}
			return data;
		} );
	}

	/**
	 * Сохраняет запись: название, префикс и суффикс, родителя (если задан, parentId больше 0) и
	 * параметры (параметры записи, которых нет в списке, удаляются). Новой записи проставляется код.
	 */
	@Override
	public void addressEntityDataUpdate( AddressEntityData data )
		throws BGException
	{
		tryReturn( () -> {
			AddressEntityType type = data.getAddressEntityType();
			int id = data.getRecordId();
			// A blank title is rejected for every kind; for houses the title is the number with
			// its fraction.
			if( Utils.isBlankString( data.getTitle() ) )
			{
				throw new BGMessageException( type == AddressEntityType.HOUSE ? "Не указан номер дома." : "Не указано название." );
			}

			switch( type )
			{
				case COUNTRY ->
				{
					// A country takes only a trimmed title from the editor; prefix, suffix and
					// parent are not applied in this branch.
					Country country = id > 0 ? found( countryGet( id ) ) : new Country();
					id = countryUpdate( country.setTitle( data.getTitle().trim() ) );
				}
				case CITY ->
				{
					City city = id > 0 ? found( cityGet( id ) ) : new City();
					setTitles( city, data );
					// A parent id of 0 or less keeps the stored country; for a new city it stays
					// whatever a new City holds.
					if( data.getParentId() > 0 )
					{
						city.setCountryId( data.getParentId() );
					}
					id = cityUpdate( city );
				}
				case STREET ->
				{
					Street street = id > 0 ? found( streetGet( id ) ) : new Street();
					// streetUpdate, areaUpdate and quarterUpdate are the public methods, so each
					// save also publishes its ModifiedEvent and returns the id used below.
					id = streetUpdate( setCityItem( street, data ) );
				}
				case AREA ->
				{
					Area area = id > 0 ? found( areaGet( id ) ) : new Area();
					id = areaUpdate( setCityItem( area, data ) );
				}
				case QUARTER ->
				{
					Quarter quarter = id > 0 ? found( quarterGet( id ) ) : new Quarter();
					id = quarterUpdate( setCityItem( quarter, data ) );
				}
				case HOUSE ->
				{
					// A new house is created with area and quarter 0, and setHouseAndFrac parses
					// the title into number and fraction.
					House house = id > 0 ? found( new HouseDao( getConnection() ).get( id ) ) : new House().setAreaId( 0 ).setQuarterId( 0 );
					house.setHouseAndFrac( data.getTitle().trim() );
					if( data.getParentId() > 0 )
					{
						house.setStreetId( data.getParentId() );
					}
					id = houseUpdate( house );
				}
			}
			// The saved id is written back before the parameters, so a new record's parameters are
			// stored under its new id and the caller sees that id.
			data.setRecordId( id );

			ParameterDao dao = new ParameterDao( getConnection() );
			String table = type.getTableName();
			List<String> keys = new ArrayList<>();
			for( AddressEntityParam param : data.getParams() )
			{
				// Rows with a blank id are skipped entirely.
				if( Utils.notBlankString( param.getId() ) )
				{
					keys.add( param.getId() );
					dao.updateAddressParams( table, id, param.getId(), param.getValue() );
				}
			}
			// Any stored parameter whose key is not among the written ones is deleted. Example:
			// with stored keys a and b, and editor rows a and one with an empty id, the keys are
			// [a], so b is removed.
			for( String key : dao.getAddressParams( table, id ).keySet() )
			{
				if( !keys.contains( key ) )
				{
					dao.deleteExctraAddressParams( table, List.of( id ), key );
				}
			}
			return null;
		} );
	}

	@Override
	public void addressEntityDataDelete( AddressEntityType addressEntityType, int recordId )
		throws BGException
	{
		// There is no tryReturn here because each per-kind delete method wraps itself and runs its
		// own usage check and event.
		switch( addressEntityType )
		{
			case COUNTRY -> countryDelete( recordId );
			case CITY -> cityDelete( recordId );
			case STREET -> streetDelete( recordId );
			case AREA -> areaDelete( recordId );
			case QUARTER -> quarterDelete( recordId );
			case HOUSE -> houseDelete( recordId );
		}
	}

	/**
	 * Записи вида addressEntityType родителя parentId (при 0 - все): города страны, улицы, районы и
	 * кварталы города, дома улицы.
	 */
	@Override
	public List<IdTitle> addressEntityItems( AddressEntityType addressEntityType, int parentId )
		throws BGException
	{
		return tryReturn( () -> {
			List<IdTitle> result = new ArrayList<>();
			switch( addressEntityType )
			{
				// Countries are listed with plain titles, city items with toTitle and houses with
				// their number and fraction.
				case COUNTRY -> new CountryDao( getConnection() ).list( null ).forEach( c -> result.add( new IdTitle( c.getId(), c.getTitle() ) ) );
				case CITY -> new CityDao( getConnection() ).list( parentId, null ).forEach( c -> result.add( new IdTitle( c.getId(), c.toTitle() ) ) );
				case STREET -> new StreetDao( getConnection() ).list( parentId, null ).forEach( c -> result.add( new IdTitle( c.getId(), c.toTitle() ) ) );
				case AREA -> new AreaDao( getConnection() ).list( parentId, null ).forEach( c -> result.add( new IdTitle( c.getId(), c.toTitle() ) ) );
				case QUARTER -> new QuarterDao( getConnection() ).list( parentId, null ).forEach( c -> result.add( new IdTitle( c.getId(), c.toTitle() ) ) );
				// Houses are filtered only by street: the zeros and -1 turn off the city, area,
				// quarter and number filters, and null frac and page are passed.
				case HOUSE -> new HouseDao( getConnection() ).list( 0, 0, parentId, 0, -1, null, null ).forEach( h -> result.add( new IdTitle( h.getId(), h.getHouseFrac() ) ) );
			}
			return result;
		} );
	}

	/**
	 * Импорт записей вида mode (код AddressEntityType) в родителя id (страну для городов, город для
	 * улиц, районов и кварталов, улицу для домов): каждая непустая строка data - название (у домов
	 * номер с дробью) новой записи; уже имеющиеся у родителя записи пропускаются.
	 */
	@Override
	public void addressImport( int mode, int id, String data )
		throws BGException
	{
		tryReturn( () -> {
			// mode is an AddressEntityType code; an unknown code stops the import with a message
			// before any line is read.
			AddressEntityType type = AddressEntityType.getAddressEntityTypeByCode( mode )
				.orElseThrow( () -> new BGMessageException( "Неизвестный вид записей: " + mode ) );
			// Every kind except countries needs a parent id above 0.
			if( type != AddressEntityType.COUNTRY && id <= 0 )
			{
				throw new BGMessageException( "Не выбрано, куда импортировать записи." );
			}

			// Lines are split on \n or \r\n and trimmed, and blank lines are skipped. Example: "
			// A\r\n\r\nB" yields the titles "A" and "B".
			for( String line : Utils.maskNull( data ).split( "\r?\n" ) )
			{
				String title = line.trim();
				if( title.isEmpty() )
				{
					continue;
				}
				switch( type )
				{
					case COUNTRY ->
					{
						// Each line is checked against existing records by title (and by parent
						// for the other kinds) before saving; a match skips the line instead of
						// failing the import.
						if( new CountryDao( getConnection() ).getDirectoryItem( title ) == null )
						{
							// Saving through countryUpdate and the other per-kind update methods
							// publishes a ModifiedEvent for every imported record.
							countryUpdate( new Country().setTitle( title ) );
						}
					}
					case CITY ->
					{
						if( new CityDao( getConnection() ).get( title, id ) == null )
						{
							cityUpdate( new City().setCountryId( id ).setTitle( title ) );
						}
					}
					case STREET ->
					{
						if( new StreetDao( getConnection() ).get( title, id ) == null )
						{
							streetUpdate( new Street().setCityId( id ).setTitle( title ) );
						}
					}
					case AREA ->
					{
						if( new AreaDao( getConnection() ).get( title, id ) == null )
						{
							areaUpdate( new Area().setCityId( id ).setTitle( title ) );
						}
					}
					case QUARTER ->
					{
						if( new QuarterDao( getConnection() ).get( title, id ) == null )
						{
							quarterUpdate( new Quarter().setCityId( id ).setTitle( title ) );
						}
					}
					case HOUSE ->
					{
						if( new HouseDao( getConnection() ).get( title, id ) == null )
						{
							// Imported houses start without an area or quarter, and
							// setHouseAndFrac parses the title.
							houseUpdate( new House().setStreetId( id ).setAreaId( 0 ).setQuarterId( 0 ).setHouseAndFrac( title ) );
						}
					}
				}
			}
			return null;
		} );
	}

	// ~~~ координаты домов

	/**
	 * Плагин ГАР ведёт карту домов справочника (таблица fias_house_map).
	 */
	@Override
	public boolean checkGarPluginInstalled()
		throws BGException
	{
		// The only thing checked is whether the table exists in the current schema.
		return tryReturn( () -> ServerUtils.tableExists( getConnection(), GAR_HOUSE_MAP ) );
	}

	@Override
	public void saveCoordinates( HouseCoordinates coordinates )
		throws BGException
	{
		tryReturn( () -> {
			// Keeps one row per house: given a unique key on house_id, a second save for the same
			// house overwrites latitude and longitude through ON DUPLICATE KEY UPDATE instead of
			// adding a row.
			String query = "INSERT INTO address_house_coordinates (house_id, latitude, longitude) VALUES (?, ?, ?)"
				+ " ON DUPLICATE KEY UPDATE latitude=VALUES(latitude), longitude=VALUES(longitude)";
			try( PreparedStatement ps = getConnection().prepareStatement( query ) )
			{
				ps.setInt( 1, coordinates.getHouseId() );
				ps.setDouble( 2, coordinates.getLatitude() );
				ps.setDouble( 3, coordinates.getLongitude() );
				ps.executeUpdate();
			}
			return null;
		} );
	}

	/**
	 * @return сохранённые координаты дома или null
	 */
	@Override
	public HouseCoordinates getCoordinatesByHouse( int houseId )
		throws BGException
	{
		return tryReturn( () -> {
			try( PreparedStatement ps = getConnection().prepareStatement( "SELECT latitude, longitude FROM address_house_coordinates WHERE house_id=?" ) )
			{
				ps.setInt( 1, houseId );
				try( ResultSet rs = ps.executeQuery() )
				{
					// No row gives null; searchCoordinatesByHouseId turns that into a message.
					return rs.next() ? new HouseCoordinates( houseId, rs.getDouble( 1 ), rs.getDouble( 2 ) ) : null;
				}
			}
		} );
	}

	/**
	 * Координаты дома, если они известны; иначе - сообщение, что их нет.
	 */
	@Override
	public HouseCoordinates searchCoordinatesByHouseId( int houseId )
		throws BGException
	{
		HouseCoordinates result = getCoordinatesByHouse( houseId );
		// Unlike getCoordinatesByHouse, a missing row is reported as a user message rather than
		// null.
		if( result == null )
		{
			throw new BGMessageException( "Координаты дома не найдены." );
		}
		return result;
	}

	// ~~~

	/**
	 * Маска LIKE для названия по режиму поиска клиента: "start" - начинается, "end" - заканчивается,
	 * "equal" - равно, иначе - подстрока; пустое название - без фильтра.
	 */
	private static String mask( String title, String searchMode )
	{
		if( Utils.isBlankString( title ) )
		{
			return "";
		}
		String text = title.trim();
		// maskNull keeps a null mode out of the string switch, which would throw
		// NullPointerException, and any unknown mode falls to the substring pattern. Example:
		// title " Mira " gives "Mira%" with mode "start" and "%Mira%" with a null mode.
		return switch( Utils.maskNull( searchMode ) )
		{
			case "start" -> text + "%";
			case "end" -> "%" + text;
			case "equal" -> text;
			default -> "%" + text + "%";
		};
	}

	/**
	 * Удаляет запись вместе с её параметрами (через справочник сервера, чтобы выросла его версия).
	 *
	 * @return удалённая запись (null, если её не было)
	 */
	@SuppressWarnings( "unchecked" )
	private <B extends Id> B delete( AbstractAddressDao<B> dao, AddressEntityType type, int id )
		throws Exception
	{
		// The record is read first so it can be returned for the event; the extra parameters are
		// removed whether or not the record exists.
		B old = dao.get( id );
		new ParameterDao( getConnection() ).deleteExctraAddressParams( type.getTableName(), List.of( id ), null );
		if( old != null )
		{
			// The directory is looked up by the bean's runtime class, hence the unchecked cast
			// back to Class<B>.
			context.getDirectory( (Class<B>)old.getClass(), 0 ).deleteDirectoryItem( id );
		}
		return old;
	}

	private static <T> T found( T item )
		throws BGMessageException
	{
		if( item == null )
		{
			throw new BGMessageException( "Запись не найдена." );
		}
		return item;
	}

	/**
	 * Returns the data so callers can chain setParentId.
	 */
	private static AddressEntityData setTitles( AddressEntityData data, AddressPrefixSuffix item )
	{
		return data.setTitle( item.getTitle() ).setTitlePrefix( item.getTitlePrefix() ).setTitleSuffix( item.getTitleSuffix() );
	}

	private static void setTitles( AddressPrefixSuffix item, AddressEntityData data )
	{
		// The title is trimmed and must not be null here; addressEntityDataUpdate ensures this by
		// rejecting blank titles first. Prefix and suffix may be null and go through maskNull
		// before trimming.
		item.setTitle( data.getTitle().trim() );
		item.setTitlePrefix( Utils.maskNull( data.getTitlePrefix() ).trim() );
		item.setTitleSuffix( Utils.maskNull( data.getTitleSuffix() ).trim() );
	}

	private static void setCityItem( AddressEntityData data, CityItem item )
		throws BGMessageException
	{
		// found is evaluated before item.getCityId(), so a missing item raises the "not found"
		// message rather than a NullPointerException.
		setTitles( data, found( item ) ).setParentId( item.getCityId() );
	}

	/**
	 * Переносит в элемент города название и (если задан) город из данных редактора.
	 */
	private static <T extends CityItem> T setCityItem( T item, AddressEntityData data )
	{
		setTitles( item, data );
		// A parent id of 0 or less leaves both the city object and the city id as they are.
		if( data.getParentId() > 0 )
		{
			// привязанный объект города важнее кода города, см. AbstractCityItemDao.updateImpl
			item.setCity( null );
			item.setCityId( data.getParentId() );
		}
		return item;
	}
}
