/*
 * Serves the contract web API: finding contracts, reading and changing their fields, parameters,
 * modules, per-module config, comments and passwords, and creating and deleting contracts. Most
 * reads run inside tryReturn with a fresh dao built on getConnection(). Changes to a contract go
 * through update(), which opens a ContractDao in try-with-resources inside tryCall and hands it to
 * a DaoCall lambda. Most writers first call existing(), so an unknown id fails with
 * BGIllegalArgumentException before anything is written. Parameter writers, creation and
 * pattern-based comment updates end with updateContractComment, so a comment built from a pattern
 * follows the new data.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import seltevo.billing.server.contract.bean.ContractUtils;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractFilters;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractIdTitleComment;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPasswordLogItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractSearchParam;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractFace;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractMode;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterHistoryData;
import ru.seltevo.bgbilling.kernel.contract.api.common.dto.ContractSearchDto;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractParameterValueDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.tariff.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractModuleDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractNoteDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractPasswordLogDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.ContractStatusLogDao;
import ru.seltevo.bgbilling.kernel.contract.config.server.bean.ContractModuleConfigDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.dao.ContractPatternDao;
import ru.seltevo.bgbilling.kernel.contract.period.server.bean.ContractPeriodDao;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractHistoryRecord;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.ContractCommentPattern;
import ru.seltevo.bgbilling.kernel.directory.api.server.dao.ContractCommentPatternDao;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitleValue;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrContract;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrInt;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

/**
 * Договоры: поиск, данные договора, его параметры, модули и пароль.
 */
@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService" )
public class ContractServiceImpl
	extends AbstractService
	implements ContractService
{
	/**
	 * Each call builds a new ContractDao bound to the current connection and user id. No instance
	 * is kept between calls.
	 */
	private ContractDao dao()
	{
		return new ContractDao( getConnection(), userId );
	}

	/**
	 * This works like dao() but for parameter values. Callers that loop keep one instance, and
	 * single updates build a new one.
	 */
	private ContractParameterValueDao parameterDao()
	{
		return new ContractParameterValueDao( getConnection(), userId );
	}

	/**
	 * Договор, которого нет, - ошибка аргумента.
	 */
	private Contract existing( ContractDao dao, int contractId )
		throws Exception
	{
		// The found row is returned, so contractDelete, contractDateToUpdate and the JSON readers
		// use it without a second read.
		Contract contract = dao.get( contractId );
		if( contract == null )
		{
			throw new BGIllegalArgumentException( "contractId" );
		}
		return contract;
	}

	/**
	 * This lets update() pass the opened dao into a lambda whose body may throw any checked
	 * exception.
	 */
	private interface DaoCall
	{
		void call( ContractDao dao )
			throws Exception;
	}

	/**
	 * Изменение договоров через ContractDao: при закрытии он сообщает об изменённых договорах.
	 */
	private void update( DaoCall call )
		throws BGException
	{
		tryCall( () -> {
			// Try-with-resources closes the dao whether call returns or throws. The lambda must
			// not keep the dao beyond this block.
			try( ContractDao dao = dao() )
			{
				call.call( dao );
			}
		} );
	}

	@Override
	public Contract contractGet( int contractId )
		throws BGException
	{
		// There is no existence check here: a missing contract is returned as whatever dao.get
		// gives, whereas existing() would throw.
		return tryReturn( () -> dao().get( contractId ) );
	}

	@Override
	public Contract contractByTitle( String contractTitle )
		throws BGException
	{
		return tryReturn( () -> dao().getByTitle( contractTitle ) );
	}

	@Override
	public ContractIdTitleComment contractIdTitleCommentGet( int contractId )
		throws BGException
	{
		return tryReturn( () -> {
			Contract contract = dao().get( contractId );
			// A missing contract gives null rather than an error. Otherwise only the id, title and
			// comment are copied over.
			return contract == null ? null
				: new ContractIdTitleComment().setId( contract.getId() ).setTitle( contract.getTitle() ).setComment( contract.getComment() );
		} );
	}

	@Override
	public void contractUpdate( int contractId, Contract contract )
		throws BGException
	{
		if( contract == null )
		{
			throw new BGIllegalArgumentException( "contract" );
		}
		update( dao -> {
			// Existence is checked before the title, so an unknown id fails as an argument error
			// even when the title is also bad.
			existing( dao, contractId );
			checkTitle( dao, contractId, contract.getTitle() );
			// The contractId argument is set on the bean that gets written, so the id inside the
			// request body does not choose the row.
			dao.update( Contract.fromContract( contract ).setId( contractId ) );
		} );
	}

	/**
	 * Номер договора обязателен и не должен повторять номер другого договора.
	 */
	private void checkTitle( ContractDao dao, int contractId, String title )
		throws Exception
	{
		// Blank titles fail first. The lookup then uses the trimmed title, so "A-1 " clashes with
		// a stored "A-1" unless that row is this same contract.
		if( Utils.isBlankString( title ) )
		{
			throw new BGMessageException( "Не указан номер договора" );
		}
		Contract other = dao.getByTitle( title.trim() );
		// Creation passes contractId 0, so any found row with a nonzero id counts as a clash.
		if( other != null && other.getId() != contractId )
		{
			throw new BGMessageException( "Договор с номером " + title.trim() + " уже существует" );
		}
	}

	@Override
	public List<Contract> contractSubList( int contractId, int subMode, boolean withSuperCid, Date onDate )
		throws BGException
	{
		return tryReturn( () -> {
			ContractDao dao = dao();
			List<Contract> result = new ArrayList<>();
			// With withSuperCid the parent contract goes first in the list when it exists. A
			// missing parent is skipped rather than raising an error.
			if( withSuperCid )
			{
				Contract contract = dao.get( contractId );
				if( contract != null )
				{
					result.add( contract );
				}
			}
			for( Contract sub : dao.getSubContracts( contractId, subMode ) )
			{
				// A null onDate keeps every subcontract the dao returns. Otherwise only those
				// accepted by isActualDate for that date are kept.
				if( onDate == null || sub.isActualDate( onDate ) )
				{
					result.add( sub );
				}
			}
			return result;
		} );
	}

	private SearchResult<ContractSearchDto> search( ContractSearchParam param, long groupMask, boolean objectParameters )
		throws BGException
	{
		if( param == null )
		{
			throw new BGIllegalArgumentException( "contractSearchParam" );
		}
		return tryReturn( () -> {
			// A null page in the parameter is replaced by a default Page, so the result always has
			// one for the dao to fill.
			SearchResult<ContractSearchDto> result = new SearchResult<>( param.getPage() != null ? param.getPage() : new Page() );
			// The acting user is looked up from userId. When no user is found, the search receives
			// null in its place.
			dao().search( result, param, groupMask, objectParameters, PermissionOfRoles.getUserById( userId ).orElse( null ) );
			return result;
		} );
	}

	@Override
	public SearchResult<ContractSearchDto> searchContractByParameter( ContractSearchParam contractSearchParam )
		throws BGException
	{
		// This entry point and the two after it all pass group mask 0. Only the object-parameter
		// variant sets objectParameters to true.
		return search( contractSearchParam, 0, false );
	}

	@Override
	public SearchResult<ContractSearchDto> searchContractByObjectParameter( ContractSearchParam contractSearchParam )
		throws BGException
	{
		return search( contractSearchParam, 0, true );
	}

	@Override
	public SearchResult<ContractSearchDto> searchContractList( ContractSearchParam contractSearchParam )
		throws BGException
	{
		return search( contractSearchParam, 0, false );
	}

	@Override
	public SearchResult<ContractSearchDto> contractList( int contractId, String title, String comment, int fc, long groupMask, List<FilterEntityAttr> entityFilter,
		boolean subContracts, boolean closed, boolean hidden, Page page )
		throws BGException
	{
		// The loose arguments are packed into a ContractSearchParam. groupMask travels beside it
		// because search() takes it as a separate argument.
		return search( new ContractSearchParam().setContractId( contractId ).setContractTitle( title ).setContractComment( comment ).setFaceType( fc )
			.setEntityFilter( entityFilter ).setShowSubContracts( subContracts ).setShowClosed( closed ).setShowHidden( hidden ).setPage( page ), groupMask, false );
	}

	/**
	 * Найденные договоры массивом JSON: id, title, comment, dateFrom, dateTo.
	 */
	@Override
	public String contractListByFilter( ContractFilters contractFilters, List<FilterEntityAttr> entityFilter, Holder<Page> page )
		throws BGException
	{
		// Null filters are replaced by a default ContractFilters, whose getters then supply every
		// search argument.
		ContractFilters filters = contractFilters != null ? contractFilters : new ContractFilters();
		SearchResult<ContractSearchDto> result = contractList( filters.getContractId(), filters.getTitle(), filters.getComment(), filters.getFaceType(),
			filters.getGroupMask(), entityFilter, filters.isSubContracts(), filters.isClosed(), filters.isHidden(), page != null ? page.value : null );
		// The Holder lets the web-service caller receive the result's page object in place of the
		// one it sent.
		if( page != null )
		{
			page.value = result.getPage();
		}
		JSONArray array = new JSONArray();
		for( ContractSearchDto dto : result.getList() )
		{
			// One JSON object is added per found contract, in the order of the result list, with
			// both dates passed through TimeUtils.formatDate.
			array.put( new JSONObject().put( "id", dto.getContractId() ).put( "title", dto.getContractTitle() ).put( "comment", dto.getContractComment() )
				.put( "dateFrom", TimeUtils.formatDate( dto.getDateFrom() ) ).put( "dateTo", TimeUtils.formatDate( dto.getDateTo() ) ) );
		}
		return array.toString();
	}

	@Override
	public boolean hasModuleInstance( int contractId, int moduleId )
		throws BGException
	{
		// This is true only when moduleId is in the contract's current module set.
		return tryReturn( () -> new ContractModuleDao( getConnection() ).getContractModuleSet( contractId ).contains( moduleId ) );
	}

	/**
	 * Отправка почты на сервере не настроена, поэтому пароль по почте не отправляется.
	 */
	@Override
	public void contractPasswordReset( int contractId, String email )
		throws BGException
	{
		throw new BGMessageException( "Отправка почты с сервера не настроена" );
	}

	/**
	 * Код договора, одноразовый пароль которого передан, 0 - такого пароля нет. Пароль
	 * одноразовый: после проверки он удаляется.
	 */
	@Override
	public int contractPasswordOnceCheck( String passwordOnce )
		throws BGException
	{
		// A null or blank password returns 0 without touching the database, the same answer as for
		// an unknown password.
		if( Utils.isBlankString( passwordOnce ) )
		{
			return 0;
		}
		return tryReturn( () -> dao().useOncePassword( passwordOnce ) );
	}

	@Override
	public void contractParametersCopy( int fromContractId, int toContractId, List<Integer> parameterIds, boolean replaceMode )
		throws BGException
	{
		update( dao -> {
			// Both contracts must exist before any value is copied, so a bad target leaves the
			// source untouched.
			existing( dao, fromContractId );
			existing( dao, toContractId );
			copyParameters( fromContractId, toContractId, parameterIds, replaceMode );
			// The target's comment is rebuilt because copied values may feed its comment pattern.
			dao.updateContractComment( toContractId );
		} );
	}

	/**
	 * Copies each listed parameter value from one contract to another. A source with no value is
	 * skipped, and without replaceMode a target that already has a value keeps it. Example: with
	 * ids [5, 7], where the source has only 5 and the target has 5, replaceMode false copies
	 * nothing, while true overwrites 5 and skips 7.
	 */
	private void copyParameters( int fromContractId, int toContractId, List<Integer> parameterIds, boolean replaceMode )
		throws Exception
	{
		ContractParameterValueDao parameterDao = parameterDao();
		for( int parameterId : parameterIds )
		{
			EntityAttr value = parameterDao.get( fromContractId, parameterId );
			if( value == null || (!replaceMode && parameterDao.get( toContractId, parameterId ) != null) )
			{
				continue;
			}
			// The value read from the source is moved to the target by changing its entity id
			// before it is written.
			value.setEntityId( toContractId );
			parameterDao.update( toContractId, value );
		}
	}

	/**
	 * Параметры группы paramGroupId (0 - все параметры).
	 */
	private List<ContractParameterGroupAttr> groupAttrs( int paramGroupId )
		throws Exception
	{
		ContractParameterGroupAttrDao attrDao = new ContractParameterGroupAttrDao( getConnection() );
		// Any paramGroupId of 0 or below, not only 0, gives the whole parameter directory.
		return paramGroupId > 0 ? attrDao.list( paramGroupId ) : attrDao.directoryItems();
	}

	@Override
	public MapHolder<Integer, EntityAttr> contractParameterMap( int contractId, int paramGroupId )
		throws BGException
	{
		// The map covers only the attributes of the chosen group, keyed by parameter id.
		return tryReturn( () -> new MapHolder<>( parameterDao().map( contractId, groupAttrs( paramGroupId ) ) ) );
	}

	/**
	 * Параметры группы договора с их значениями строкой ("" - не задано).
	 */
	@Override
	public List<IdTitleValue> contractParameterList( int contractId )
		throws BGException
	{
		return tryReturn( () -> {
			Contract contract = existing( dao(), contractId );
			ContractParameterValueDao parameterDao = parameterDao();
			List<IdTitleValue> result = new ArrayList<>();
			// The contract's own parameter group is used, so a contract whose paramGroupId is 0 or
			// less lists every parameter in the directory.
			for( ContractParameterGroupAttr attr : groupAttrs( contract.getParamGroupId() ) )
			{
				EntityAttr value = parameterDao.get( contractId, attr );
				result.add( new IdTitleValue( attr.getId(), attr.getTitle(), value != null ? Utils.maskNull( value.toString() ) : "" ) );
			}
			return result;
		} );
	}

	@Override
	public void contractParameterGroupSet( int contractId, int paramGroupId )
		throws BGException
	{
		update( dao -> {
			existing( dao, contractId );
			// The group id is written as given. It is not checked against the group directory
			// here.
			dao.updateField( contractId, "pgid", paramGroupId );
		} );
	}

	@Override
	@Deprecated
	public ContractParameterGroup contractParameterGroupGet( int id )
		throws BGException
	{
		return tryReturn( () -> new ContractParameterGroupDao( getConnection() ).get( id ) );
	}

	@Override
	@Deprecated
	public List<ContractParameterGroup> contractParameterGroupList()
		throws BGException
	{
		return tryReturn( () -> new ContractParameterGroupDao( getConnection() ).directoryItems() );
	}

	@Override
	public SearchResult<ContractHistoryRecord> searchContractHistoryRecord( Page page )
		throws BGException
	{
		return tryReturn( () -> {
			// The page is used as given, unlike search(), which puts a default in place of a null
			// page.
			SearchResult<ContractHistoryRecord> result = new SearchResult<>( page );
			result.setList( dao().getHistoryRecords( userId, page ) );
			return result;
		} );
	}

	@Override
	public void updateContractHistoryRecord( int contractId )
		throws BGException
	{
		tryCall( () -> dao().updateHistoryRecord( userId, contractId ) );
	}

	@Override
	public String contractModuleConfigGet( int contractId, int moduleId, String key )
		throws BGException
	{
		return tryReturn( () -> new ContractModuleConfigDao( getConnection(), moduleId ).get( contractId, key ) );
	}

	@Override
	public void contractModuleConfigSet( int contractId, int moduleId, String key, String value )
		throws BGException
	{
		tryCall( () -> {
			ContractModuleConfigDao configDao = new ContractModuleConfigDao( getConnection(), moduleId );
			// A null value deletes the key, so null cannot be stored. An empty string is stored as
			// an ordinary value.
			if( value == null )
			{
				configDao.delete( contractId, key );
			}
			else
			{
				configDao.update( contractId, key, value );
			}
		} );
	}

	@Override
	public void contractDomainUpdate( int contractId, int domainId )
		throws BGException
	{
		update( dao -> {
			existing( dao, contractId );
			dao.updateField( contractId, "domainId", domainId );
		} );
	}

	@Override
	public void contractsDomainUpdate( List<Integer> contractIds, int domainId )
	{
		try
		{
			// The ids are written one by one inside a single update() call and are not checked
			// with existing().
			update( dao -> {
				for( int contractId : contractIds )
				{
					dao.updateField( contractId, "domainId", domainId );
				}
			} );
		}
		catch( BGException ex )
		{
			// This method declares no checked exception, so a BGException is rethrown as
			// IllegalStateException with its message and cause kept.
			throw new IllegalStateException( ex.getMessage(), ex );
		}
	}

	/**
	 * Значение параметра договора; комментарий договора пересчитывается, так как его шаблон может
	 * включать параметры.
	 */
	@Override
	public void contractParameterUpdate( int contractId, EntityAttr parameter )
		throws BGException
	{
		if( parameter == null )
		{
			throw new BGIllegalArgumentException( "parameter" );
		}
		update( dao -> {
			existing( dao, contractId );
			// The entity id is forced to the path contract, so a bean carrying another id cannot
			// write to a different contract.
			parameter.setEntityId( contractId );
			parameterDao().update( contractId, parameter );
			dao.updateContractComment( contractId );
		} );
	}

	@Override
	public void contractParameterTextUpdate( int contractId, EntityAttrText parameter )
		throws BGException
	{
		// Each typed variant below hands off here and shares the null check, the existence check
		// and the comment rebuild.
		contractParameterUpdate( contractId, parameter );
	}

	@Override
	public void contractParameterDateUpdate( int contractId, EntityAttrDate parameter )
		throws BGException
	{
		contractParameterUpdate( contractId, parameter );
	}

	@Override
	public void contractParameterBooleanUpdate( int contractId, EntityAttrBoolean parameter )
		throws BGException
	{
		contractParameterUpdate( contractId, parameter );
	}

	@Override
	public void contractParameterPhoneUpdate( int contractId, EntityAttrPhone parameter )
		throws BGException
	{
		contractParameterUpdate( contractId, parameter );
	}

	@Override
	public void contractParameterListUpdate( int contractId, EntityAttrList parameter )
		throws BGException
	{
		contractParameterUpdate( contractId, parameter );
	}

	@Override
	public void contractParameterIntUpdate( int contractId, EntityAttrInt parameter )
		throws BGException
	{
		contractParameterUpdate( contractId, parameter );
	}

	@Override
	public void contractParameterAddressUpdate( int contractId, EntityAttrAddress parameter )
		throws BGException
	{
		contractParameterUpdate( contractId, parameter );
	}

	@Override
	public void contractParameterEmailUpdate( int contractId, EntityAttrEmail parameter )
		throws BGException
	{
		contractParameterUpdate( contractId, parameter );
	}

	@Override
	public void contractParameterContractUpdate( int contractId, EntityAttrContract parameter )
		throws BGException
	{
		contractParameterUpdate( contractId, parameter );
	}

	@Override
	public void contractParameterMultiListUpdate( int contractId, EntityAttrMultiList parameter )
		throws BGException
	{
		contractParameterUpdate( contractId, parameter );
	}

	@Override
	public EntityAttr contractParameterGet( int contractId, int parameterId )
		throws BGException
	{
		return tryReturn( () -> parameterDao().get( contractId, parameterId ) );
	}

	/**
	 * Заданные значения параметров договора с типом parameterType (код типа параметра).
	 */
	@Override
	public MapHolder<Integer, EntityAttr> contractParameterMapByType( int contractId, int parameterType )
		throws BGException
	{
		return tryReturn( () -> {
			// The directory is copied so that removeIf works on a private list. Then only
			// attributes of the requested type are kept.
			List<ContractParameterGroupAttr> attrs = new ArrayList<>( groupAttrs( 0 ) );
			attrs.removeIf( attr -> attr.getType() != parameterType );
			return new MapHolder<>( parameterDao().map( contractId, attrs ) );
		} );
	}

	@Override
	public void sendWebPasswordOfContractToEmail( String email, int contractId )
		throws BGException
	{
		// This hands off to contractPasswordReset, so it fails with the same mail-not-configured
		// message.
		contractPasswordReset( contractId, email );
	}

	/**
	 * Удаляет договор со всеми его данными. save - перед удалением данные договора сохраняются в
	 * XML-файл &lt;номер договора&gt;.xml каталога folder.
	 */
	@Override
	public void contractDelete( int contractId, boolean save, String folder )
		throws BGException
	{
		update( dao -> {
			Contract contract = existing( dao, contractId );
			// With sub mode -1, any subcontract returned blocks deletion before the file is
			// written or any row is removed.
			if( !dao.getSubContracts( contractId, -1 ).isEmpty() )
			{
				throw new BGMessageException( "У договора есть субдоговоры, удаление невозможно" );
			}
			if( save )
			{
				// A blank folder falls back to the working directory ".". Missing directories are
				// created before the file is opened.
				File dir = new File( Utils.maskBlank( folder, "." ) );
				dir.mkdirs();
				// File-name-unsafe characters in the title become underscores. For example, title
				// "A/1:2" gives the file "A_1_2.xml".
				try( OutputStream out = new FileOutputStream( new File( dir, contract.getTitle().replaceAll( "[\\\\/:*?\"<>|]", "_" ) + ".xml" ) ) )
				{
					XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter( out, "UTF-8" );
					writer.writeStartDocument( "UTF-8", "1.0" );
					// The XML is written before any row is deleted, so an error while saving stops
					// the deletion.
					new ContractUtils( getConnection() ).addContractXML( contractId, writer, true );
					writer.writeEndDocument();
					writer.close();
				}
			}
			ContractParameterValueDao parameterDao = parameterDao();
			// Values are deleted for every parameter in the directory, not only for the contract's
			// own group.
			for( ContractParameterGroupAttr attr : groupAttrs( 0 ) )
			{
				parameterDao.delete( contractId, attr.getId() );
			}
			new ContractNoteDao( getConnection() ).deleteForContract( contractId );
			new ContractPeriodDao( getConnection() ).deleteForContract( contractId );
			new ContractModuleConfigDao( getConnection(), 0 ).deleteForContract( contractId );
			ContractModuleDao moduleDao = new ContractModuleDao( getConnection() );
			// Dependent data goes first: notes, periods, module config, then the contract's
			// current module set. The contract row is removed last.
			moduleDao.delete( contractId, moduleDao.getContractModuleSet( contractId ) );
			dao.delete( contractId );
		} );
	}

	@Override
	public JSONObject contractInfoGet( int contractId )
		throws BGException
	{
		return tryReturn( () -> {
			Contract contract = existing( dao(), contractId );
			// The "mode" key carries getBalanceMode(), "face" is the enum name, and "modules" is a
			// JSON array of module ids.
			return new JSONObject().put( "id", contract.getId() ).put( "title", contract.getTitle() ).put( "comment", contract.getComment() )
				.put( "dateFrom", TimeUtils.formatDate( contract.getDateFrom() ) ).put( "dateTo", TimeUtils.formatDate( contract.getDateTo() ) )
				.put( "face", contract.getFace().name() ).put( "mode", contract.getBalanceMode() ).put( "status", contract.getStatus() )
				.put( "hidden", contract.isHidden() ).put( "superContractId", contract.getSuperContractId() ).put( "groups", contract.getGroups() )
				.put( "paramGroupId", contract.getParamGroupId() ).put( "domainId", contract.getDomainId() )
				.put( "modules", new JSONArray( new ContractModuleDao( getConnection() ).getContractModuleSet( contractId ) ) );
		} );
	}

	@Override
	public JSONObject contractTitleAndCommentGet( int contractId )
		throws BGException
	{
		return tryReturn( () -> {
			Contract contract = existing( dao(), contractId );
			return new JSONObject().put( "title", contract.getTitle() ).put( "comment", contract.getComment() )
				.put( "patternId", contract.getCommentPatternId() );
		} );
	}

	/**
	 * Шаблоны комментария (массив patterns: id, title, pattern) и шаблон договора (patternId).
	 */
	@Override
	public JSONObject contractCommentPatternList( int contractId )
		throws BGException
	{
		return tryReturn( () -> {
			Contract contract = existing( dao(), contractId );
			JSONArray patterns = new JSONArray();
			for( ContractCommentPattern pattern : new ContractCommentPatternDao( getConnection() ).getContractCommentPatternList() )
			{
				patterns.put( new JSONObject().put( "id", pattern.getId() ).put( "title", pattern.getTitle() ).put( "pattern", pattern.getPattern() ) );
			}
			return new JSONObject().put( "patternId", contract.getCommentPatternId() ).put( "patterns", patterns );
		} );
	}

	/**
	 * patternId > 0 - комментарий строится по шаблону, переданный comment не используется.
	 */
	@Override
	public void contractTitleAndCommentUpdate( int contractId, String title, String comment, int patternId )
		throws BGException
	{
		update( dao -> {
			existing( dao, contractId );
			checkTitle( dao, contractId, title );
			// The title cannot be null here because checkTitle has already rejected blank values.
			// The stored form is trimmed.
			dao.updateField( contractId, "title", title.trim() );
			// Negative pattern ids are stored as 0, the same as no pattern.
			dao.updateField( contractId, "title_pattern_id", Math.max( patternId, 0 ) );
			// The comment is rebuilt from the pattern id stored just above, which is why
			// title_pattern_id is written first.
			if( patternId > 0 )
			{
				dao.updateContractComment( contractId );
			}
			else
			{
				dao.updateField( contractId, "comment", Utils.maskNull( comment ) );
			}
		} );
	}

	@Override
	public String contractCommentPatternValue( int contractId, int patternId )
		throws BGException
	{
		// existing() runs while the arguments are evaluated, so an unknown contract fails before
		// the pattern value is built.
		return tryReturn( () -> dao().getCommentPatternValue( existing( dao(), contractId ), patternId ) );
	}

	@Override
	public List<ContractCard> contractCardList( int contractId )
		throws Exception
	{
		return context.getService( ContractCardService.class, 0 ).contractCardList( contractId );
	}

	/**
	 * Параметры настройки класса className: его метод configParameterList().
	 */
	@SuppressWarnings( "unchecked" )
	@Override
	public List<ConfigParameter> configParameterList( String className )
		throws BGException
	{
		// A blank name or NO_SELECT gives an empty list without loading any class.
		if( Utils.isBlankString( className ) || NO_SELECT.equals( className.trim() ) )
		{
			return Collections.emptyList();
		}
		return tryReturn( () -> {
			Class<?> clazz = Class.forName( className.trim() );
			Method method = clazz.getMethod( "configParameterList" );
			// The class needs a public no-argument constructor and a public no-argument
			// configParameterList. The returned list is copied before it is changed.
			List<ConfigParameter> list = new ArrayList<>( (List<ConfigParameter>)method.invoke( clazz.getConstructor().newInstance() ) );
			// Each parameter gets the class's simple name as its handler name, for example
			// "Handler" for a.b.Handler.
			list.forEach( parameter -> parameter.setHandlerName( clazz.getSimpleName() ) );
			return list;
		} );
	}

	@Override
	public ContractPattern contractPatternGet( int id )
		throws BGException
	{
		return tryReturn( () -> new ContractPatternDao( getConnection() ).getPattern( id ) );
	}

	@Override
	public void contractPatternDelete( int id )
		throws BGException
	{
		tryCall( () -> new ContractPatternDao( getConnection() ).delete( id ) );
	}

	@Override
	public List<ContractParameterHistoryData> contractParameterHistoryList( int contractId, int parameterId, int parameterType )
		throws BGException
	{
		return tryReturn( () -> {
			// The requested type must match the stored attribute's type. An unknown parameter and
			// a mismatch both fail as a parameterType argument error.
			ContractParameterGroupAttr attr = parameterDao().getAttr( parameterId );
			if( attr == null || attr.getType() != parameterType )
			{
				throw new BGIllegalArgumentException( "parameterType" );
			}
			return parameterDao().history( contractId, parameterId );
		} );
	}

	/**
	 * Создаёт договор по шаблону (0 - без шаблона): свойства договора, модули и метки берутся из
	 * шаблона, номер, пароль, дата начала, суперддоговор, параметры и тарифы - из данных.
	 */
	@Override
	public int contractCreate( ContractCreateData data )
		throws BGException
	{
		// Both checks run before the write lambda, so invalid data fails before any row is
		// created.
		contractCreateValidateParameters( data );
		contractCreateValidateTariffs( data );
		// The bean is declared outside the lambda so that getId() can be read after update()
		// returns.
		Contract contract = new Contract();
		update( dao -> {
			// A non-blank customTitle wins over title.
			String title = Utils.notBlankString( data.getCustomTitle() ) ? data.getCustomTitle() : data.getTitle();
			checkTitle( dao, 0, title );
			ContractPattern pattern = data.getPatternId() > 0 ? new ContractPatternDao( getConnection() ).getPattern( data.getPatternId() ) : null;
			// An unknown pattern id fails here, as well as in the parameter check run earlier.
			if( data.getPatternId() > 0 && pattern == null )
			{
				throw new BGMessageException( "Шаблон договора не найден: " + data.getPatternId() );
			}
			// A missing password is stored as an empty string, and a missing start date becomes
			// the current time.
			contract.setTitle( title.trim() )
				.setPassword( Utils.notBlankString( data.getPassword() ) ? data.getPassword() : "" )
				.setDateFrom( data.getDateFrom() != null ? data.getDateFrom() : new Date() )
				.setStatusTimeChange( new Date() );
			if( pattern != null )
			{
				contract.setPersonType( (byte)pattern.getFc() ).setStatus( (byte)pattern.getStatus() ).setDomainId( pattern.getDomainId() )
					.setParamGroupId( pattern.getParamsGroupId() ).setGroups( pattern.getGroups() ).setBalanceMode( (byte)pattern.getMode() )
					.setCommentPatternId( pattern.getNamePatternId() ).setHidden( pattern.isHidden() );
				if( pattern.getClosesumma() != null )
				{
					contract.setBalanceLimit( pattern.getClosesumma() );
				}
				if( pattern.getDaysToLive() > 0 )
				{
					// The end date is the start plus daysToLive whole days in milliseconds. The
					// 24L keeps the product in long, since 30 days gives 2,592,000,000 ms, more
					// than an int can hold.
					contract.setDateTo( new Date( contract.getDateFrom().getTime() + pattern.getDaysToLive() * 24L * 3600 * 1000 ) );
				}
			}
			if( data.getContractSuperId() > 0 )
			{
				// The parent contract must exist. The sub mode is stored only when a parent is
				// given.
				Contract superContract = existing( dao, data.getContractSuperId() );
				contract.setSuperContractId( superContract.getId() ).setBalanceSubMode( (byte)data.getContractSubMode() );
			}
			dao.update( contract );
			// The id used from here on is the one the bean holds after dao.update.
			int contractId = contract.getId();

			if( data.getContractSuperId() > 0 )
			{
				// The parent is marked as a super contract by setting its scid field to
				// Contract.IS_SUPER.
				dao.updateField( data.getContractSuperId(), "scid", Contract.IS_SUPER );
				if( data.getContractSubMode() == Contract.SUB_MODE_DEPENDENT )
				{
					Contract superContract = dao.get( data.getContractSuperId() );
					// A dependent child is appended to the parent's sub_list. For example, a list
					// of 12 and 15 gains 20 when the new contract has id 20.
					List<Integer> subs = new ArrayList<>( Utils.toIntegerList( superContract.getDependSubList() ) );
					subs.add( contractId );
					dao.updateField( superContract.getId(), "sub_list", Utils.toString( subs ) );
				}
				if( data.getCopyParameterIds() != null )
				{
					// Parent values are copied in replace mode, and the given parameters written
					// below still override them because they come later.
					copyParameters( data.getContractSuperId(), contractId, data.getCopyParameterIds(), true );
				}
			}
			if( pattern != null )
			{
				List<Integer> moduleIds = new ArrayList<>();
				for( String module : pattern.getModuleList() )
				{
					// Each module entry of the pattern is parsed with Utils.parseInt before the
					// whole set is added in one call.
					moduleIds.add( Utils.parseInt( module ) );
				}
				new ContractModuleDao( getConnection() ).add( contractId, moduleIds );
			}
			if( data.getContractParameters() != null )
			{
				for( EntityAttr parameter : data.getContractParameters() )
				{
					// Each given parameter and tariff is pointed at the new contract id before it
					// is written.
					parameter.setEntityId( contractId );
					parameterDao().update( contractId, parameter );
				}
			}
			if( data.getContractTariffs() != null )
			{
				ContractTariffDao tariffDao = new ContractTariffDao( getConnection() );
				for( ContractTariff tariff : data.getContractTariffs() )
				{
					tariff.setContractId( contractId );
					tariffDao.update( tariff );
				}
			}
			// The comment is rebuilt last, once the parameters and the comment pattern id are in
			// place.
			dao.updateContractComment( contractId );
		} );
		return contract.getId();
	}

	/**
	 * Обязательные параметры шаблона заданы.
	 */
	@Override
	public void contractCreateValidateParameters( ContractCreateData data )
		throws BGException
	{
		if( data == null )
		{
			throw new BGIllegalArgumentException( "contractCreateData" );
		}
		// With no pattern there are no required parameters to check.
		if( data.getPatternId() <= 0 )
		{
			return;
		}
		tryCall( () -> {
			ContractPattern pattern = new ContractPatternDao( getConnection() ).getPattern( data.getPatternId() );
			if( pattern == null )
			{
				throw new BGMessageException( "Шаблон договора не найден: " + data.getPatternId() );
			}
			Map<Integer, EntityAttr> given = new HashMap<>();
			if( data.getContractParameters() != null )
			{
				// Given parameters are keyed by spec attribute id, and a later duplicate replaces
				// an earlier one.
				data.getContractParameters().forEach( a -> given.put( a.getEntitySpecAttrId(), a ) );
			}
			for( int parameterId : pattern.getMasterRequiredParameterIds() )
			{
				// A parameter counts as missing when it is absent or its toString is blank. The
				// first missing one stops the check, and the message shows its title, or its id
				// when the attribute is unknown.
				if( !given.containsKey( parameterId ) || Utils.isBlankString( given.get( parameterId ).toString() ) )
				{
					ContractParameterGroupAttr attr = parameterDao().getAttr( parameterId );
					throw new BGMessageException( "Не задан обязательный параметр: " + (attr != null ? attr.getTitle() : parameterId) );
				}
			}
		} );
	}

	/**
	 * Тарифы договора заданы (если шаблон выбирает тарифы) и их периоды корректны.
	 */
	@Override
	public void contractCreateValidateTariffs( ContractCreateData data )
		throws BGException
	{
		if( data == null )
		{
			throw new BGIllegalArgumentException( "contractCreateData" );
		}
		tryCall( () -> {
			// Here a pattern id that finds no pattern is treated as no pattern, so only the given
			// tariffs are checked.
			ContractPattern pattern = data.getPatternId() > 0 ? new ContractPatternDao( getConnection() ).getPattern( data.getPatternId() ) : null;
			List<ContractTariff> tariffs = data.getContractTariffs() != null ? data.getContractTariffs() : Collections.emptyList();
			// A non-blank master tariff mode on the pattern requires at least one tariff.
			if( pattern != null && Utils.notBlankString( pattern.getMasterTariffMode() ) && tariffs.isEmpty() )
			{
				throw new BGMessageException( "Не выбран тарифный план" );
			}
			for( ContractTariff tariff : tariffs )
			{
				if( tariff.getTariffPlanId() <= 0 )
				{
					throw new BGMessageException( "Не выбран тарифный план" );
				}
				// The period check applies only when both dates are set. Equal dates pass because
				// before() is strict.
				if( tariff.getPeriod() != null && tariff.getPeriod().getDateTo() != null && tariff.getPeriod().getDateFrom() != null
					&& tariff.getPeriod().getDateTo().before( tariff.getPeriod().getDateFrom() ) )
				{
					throw new BGMessageException( "Дата окончания тарифа раньше даты начала" );
				}
			}
		} );
	}

	@Override
	public void contractModuleAdd( int contractId, List<Integer> moduleIds )
		throws BGException
	{
		update( dao -> {
			existing( dao, contractId );
			new ContractModuleDao( getConnection() ).add( contractId, moduleIds );
			// Module rows are written by ContractModuleDao, so the contract is marked as modified
			// on the contract dao explicitly.
			dao.modified( contractId );
		} );
	}

	@Override
	public void contractModuleDelete( int contractId, List<Integer> moduleIds )
		throws BGException
	{
		update( dao -> {
			existing( dao, contractId );
			new ContractModuleDao( getConnection() ).delete( contractId, moduleIds );
			dao.modified( contractId );
		} );
	}

	@Override
	public void contractDateToUpdate( int contractId, Date dateTo )
		throws BGException
	{
		update( dao -> {
			Contract contract = existing( dao, contractId );
			// A null dateTo, or a contract with no start date, skips the order check.
			if( dateTo != null && contract.getDateFrom() != null && TimeUtils.dateBefore( dateTo, contract.getDateFrom() ) )
			{
				throw new BGMessageException( "Дата закрытия договора раньше даты его начала" );
			}
			dao.updateField( contractId, "date2", TimeUtils.convertDateToSqlDate( dateTo ) );
		} );
	}

	@Override
	public SearchResult<ContractPasswordLogItem> contractPasswordLogs( int contractId, String[] sort, Page page )
		throws BGException
	{
		return tryReturn( () -> {
			// The sort keys go into the result, and the dao fills it with log items of this one
			// contract.
			SearchResult<ContractPasswordLogItem> result = new SearchResult<>( page, sort );
			new ContractPasswordLogDao( getConnection() ).searchContractPasswordLogItemByContractId( result, contractId );
			return result;
		} );
	}

	@Override
	public void contractPasswordUpdate( int contractId, String password, boolean generate )
		throws BGException
	{
		update( dao -> {
			existing( dao, contractId );
			// With generate set, a blank password is allowed through.
			if( !generate && Utils.isBlankString( password ) )
			{
				throw new BGMessageException( "Не задан пароль" );
			}
			// A log row with the time, contract and acting user is added only when updatePassword
			// returns true. The password itself is not put in the log item.
			if( dao.updatePassword( contractId, password, password, generate ) )
			{
				new ContractPasswordLogDao( getConnection() ).addContractPasswordLogItem( new ContractPasswordLogItem()
					.setDatetime( new Date() ).setContractId( contractId ).setUserId( userId ) );
			}
		} );
	}

	@Override
	public void contractModeUpdate( int contractId, ContractMode contractMode )
		throws BGException
	{
		if( contractMode == null )
		{
			throw new BGIllegalArgumentException( "contractMode" );
		}
		update( dao -> {
			existing( dao, contractId );
			// The enum's code is stored, not its name.
			dao.updateField( contractId, "mode", contractMode.getCode() );
		} );
	}

	@Override
	public void contractFaceUpdate( int contractId, ContractFace contractFace )
		throws BGException
	{
		if( contractFace == null )
		{
			throw new BGIllegalArgumentException( "contractFace" );
		}
		update( dao -> {
			existing( dao, contractId );
			// Like the mode update, this stores the enum's code in the fc field after the
			// existence check.
			dao.updateField( contractId, "fc", contractFace.getCode() );
		} );
	}
}
