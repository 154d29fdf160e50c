/*
 * Declares the SOAP web service contract for the address directory: countries, cities, areas,
 * streets, quarters and houses, plus postal indexes, address formatting, extra entity data, import
 * and house coordinates. Each directory level repeats one pattern: get by id, paged search by
 * title, update and delete. The city-scoped levels also have a plain list filtered by parent id.
 * Every operation declares BGException, which JAX-WS maps to a SOAP fault for the client.
 */
package ru.seltevo.oss.kernel.directories.address.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityData;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.Country;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseCoordinates;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseData;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntityType;

/**
 * XmlSeeAlso adds KeyValue to the JAXB context, so the KeyValue lists taken by extraParamsUpdate
 * and returned by addressFormat can be bound. No method carries WebMethod, yet JAX-WS exposes
 * every public method of the interface.
 */
@WebService
@XmlSeeAlso(KeyValue.class)
public interface AddressService
{
	public Country countryGet( @WebParam( name = "id" ) int id ) throws BGException;
	/**
	 * The same title, searchMode and page triple recurs in each searchXList method below, scoped
	 * by a parent id at every level except country.
	 */
	public SearchResult<Country> searchCountryList( @WebParam( name = "title" ) String title, @WebParam( name = "searchMode" ) String searchMode, @WebParam( name = "page" ) Page page ) throws BGException;
	/**
	 * Takes the whole bean and returns an int; the update methods of every level share this shape.
	 */
	public int countryUpdate( @WebParam( name = "country" ) Country country ) throws BGException;
	public void countryDelete( @WebParam( name = "id" ) int id ) throws BGException;


	public City cityGet( @WebParam( name = "id" ) int id ) throws BGException;
	public SearchResult<City> searchCityList( @WebParam( name = "countryId" ) int countryId, @WebParam( name = "title" ) String title, @WebParam( name = "searchMode" ) String searchMode, @WebParam( name = "page" ) Page page ) throws BGException;
	public int cityUpdate( @WebParam( name = "city" ) City city ) throws BGException;
	public void cityDelete( @WebParam( name = "id" ) int id ) throws BGException;
	/**
	 * cityList, areaList, streetList and quarterList take only the parent id and return a plain
	 * List, with no paging or title filter.
	 */
	public List<City> cityList( @WebParam( name = "countryId" ) int countryId ) throws BGException;


	public Area areaGet( @WebParam( name = "id" ) int id ) throws BGException;
	public SearchResult<Area> searchAreaList( @WebParam( name = "cityId" ) int cityId, @WebParam( name = "title" ) String title, @WebParam( name = "searchMode" ) String searchMode, @WebParam( name = "page" ) Page page ) throws BGException;
	public int areaUpdate( @WebParam( name = "area" ) Area area ) throws BGException;
	public void areaDelete( @WebParam( name = "id" ) int id ) throws BGException;
	public List<Area> areaList( @WebParam( name = "cityId" ) int cityId ) throws BGException;


	public Street streetGet( @WebParam( name = "id" ) int id ) throws BGException;
	public SearchResult<Street> searchStreetList( @WebParam( name = "cityId" ) int cityId, @WebParam( name = "title" ) String title, @WebParam( name = "searchMode" ) String searchMode, @WebParam( name = "page" ) Page page ) throws BGException;
	/**
	 * streetSearch differs from searchStreetList: it takes a cityTitle instead of searchMode and
	 * returns a List, not a SearchResult, even though it accepts a Page.
	 */
	public List<Street> streetSearch( @WebParam( name = "cityId" ) int cityId, @WebParam( name = "title" ) String title, @WebParam( name = "cityTitle" ) String cityTitle, @WebParam( name = "page" ) Page page ) throws BGException;
	public int streetUpdate( @WebParam( name = "street" ) Street street ) throws BGException;
	public void streetDelete( @WebParam( name = "id" ) int id ) throws BGException;
	public List<Street> streetList( @WebParam( name = "cityId" ) int cityId ) throws BGException;


	public Quarter quarterGet( @WebParam( name = "id" ) int id ) throws BGException;
	public SearchResult<Quarter> searchQuarterList( @WebParam( name = "cityId" ) int cityId, @WebParam( name = "title" ) String title, @WebParam( name = "searchMode" ) String searchMode, @WebParam( name = "page" ) Page page ) throws BGException;
	public int quarterUpdate( @WebParam( name = "quarter" ) Quarter quarter ) throws BGException;
	public void quarterDelete( @WebParam( name = "id" ) int id ) throws BGException;
	public List<Quarter> quarterList( @WebParam( name = "cityId" ) int cityId ) throws BGException;

	/**
	 * The house can be given both as one houseAndFrac string and as a separate house number and
	 * frac; houseIndexGet below takes the same parameters.
	 */
	public String postIndexGet( @WebParam( name = "streetId" ) int streetId,
		@WebParam( name = "houseAndFrac" ) String houseAndFrac, @WebParam( name = "house" ) int house, @WebParam( name = "frac" ) String frac ) throws BGException;
	public House houseGet( @WebParam( name = "id" ) int id ) throws BGException;
	public HouseData houseDataGet( @WebParam( name = "id" ) int id ) throws BGException;
	/**
	 * houseList filters by parent ids plus an int house and a frac and returns a List, with its
	 * parent ids in the order area, street, quarter.
	 */
	public List<House> houseList( @WebParam( name = "cityId" ) int cityId, @WebParam( name = "areaId" ) int areaId,
		@WebParam( name = "streetId" ) int streetId, @WebParam( name = "quarterId" ) int quarterId,
		@WebParam( name = "house" ) int house, @WebParam( name = "frac" ) String frac,
		@WebParam( name = "page" ) Page page ) throws BGException;
	public int houseUpdate( @WebParam( name = "house" ) House house ) throws BGException;
	public void houseDelete( @WebParam( name = "id" ) int id ) throws BGException;


	/**
	 * Here quarterId comes before streetId and the house is one String, so arguments placed by
	 * position must follow this signature, not that of houseList.
	 */
	public SearchResult<House> searchHouseList(
		@WebParam( name = "cityId" ) int cityId,
		@WebParam( name = "areaId" ) int areaId,
		@WebParam( name = "quarterId" ) int quarterId,
		@WebParam( name = "streetId" ) int streetId,
		@WebParam( name = "house" ) String house,
		@WebParam( name = "page" ) Page page ) throws BGException;


	/**
	 * Formats an entity's address attribute for the given entity type into KeyValue pairs.
	 */
	public List<KeyValue> addressFormat( @WebParam( name = "attrAddress" ) EntityAttrAddress attrAddress,
		@WebParam( name = "entityType" ) EntityType entityType ) throws BGException;

	public String houseIndexGet( @WebParam( name = "streetId" ) int streetId,
		@WebParam( name = "houseAndFrac" ) String houseAndFrac, @WebParam( name = "house" ) int house, @WebParam( name = "frac" ) String frac ) throws BGException;

	/**
	 * Extra parameters are addressed by an AddressEntityType plus a record id, and the
	 * addressEntityData methods below use the same key.
	 */
	public void extraParamsUpdate( @WebParam( name = "addressEntityType" ) AddressEntityType addressEntityType,
		  @WebParam( name = "recordId" ) int recordId, @WebParam( name = "values" ) List<KeyValue> values ) throws BGException;

	public AddressEntityData addressEntityDataGet( @WebParam( name = "addressEntityType" ) AddressEntityType addressEntityType,
												 @WebParam( name = "recordId" ) int recordId ) throws BGException;

	/**
	 * The update takes a single AddressEntityData, which must carry its own type and record id
	 * because no separate key is passed.
	 */
	public void addressEntityDataUpdate( @WebParam( name = "addressEntityData" ) AddressEntityData addressEntityData ) throws BGException;

	public void addressEntityDataDelete( @WebParam( name = "addressEntityType" ) AddressEntityType addressEntityType,
										 @WebParam( name = "recordId" ) int recordId ) throws BGException;

	/**
	 * Returns only id and title pairs for entities of the given type under parentId.
	 */
	public List<IdTitle> addressEntityItems( @WebParam( name = "addressEntityType" ) AddressEntityType addressEntityType,
															@WebParam( name = "parentId" ) int parentId ) throws BGException;

	/**
	 * An int mode and id steer the import, and the payload arrives as one String in data; the
	 * contract defines no mode values.
	 */
	public void addressImport( @WebParam( name = "mode" ) int mode,
							   @WebParam( name = "id" ) int id,
							   @WebParam( name = "data" ) String data ) throws BGException;

	public boolean checkGarPluginInstalled() throws BGException;

	public void saveCoordinates( @WebParam( name = "coordinates" ) HouseCoordinates coordinates ) throws BGException;

	/**
	 * Two lookups by house id return HouseCoordinates, while saveCoordinates above writes them as
	 * a single bean.
	 */
	public HouseCoordinates getCoordinatesByHouse( @WebParam( name = "houseId" ) int houseId ) throws BGException;

	public HouseCoordinates searchCoordinatesByHouseId( @WebParam( name = "houseId" ) int houseId ) throws BGException;
}
