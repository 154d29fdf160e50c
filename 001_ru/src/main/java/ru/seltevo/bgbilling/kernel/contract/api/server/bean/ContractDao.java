/*
 * Reads and writes contract rows on the caller's connection, plus the one-time password and
 * contract open-history tables. getFromRS and updateImpl map columns to Contract beans for the
 * inherited get, list and update calls. search builds one parameterized WHERE clause from
 * ContractSearchParam, parameter filters and the user's label and domain limits, and uses it for
 * both the page query and the count. updateImpl, updateField, updatePassword and modified record
 * contract ids, and updateContractComment does so through updateField. close publishes one
 * ContractModifiedEvent per recorded id, so the dao should be closed after its changes, for
 * example in try-with-resources.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.dao.AbstractIdDao;
import ru.seltevo.bgbilling.kernel.base.server.DefaultContext;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractSearchParam;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerLink;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.dto.ContractSearchDto;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.server.dao.CustomerDao;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.kernel.contract.object.server.bean.ObjectParamDao;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractHistoryRecord;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.ContractCommentPattern;
import ru.seltevo.bgbilling.kernel.directory.api.server.dao.ContractCommentPatternDao;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.PswdGen;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.common.util.MacrosFormat;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntimeMap;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

/**
 * Договоры (таблица contract). Договоры, изменённые через этот объект, получают событие
 * {@link ContractModifiedEvent} при его закрытии.
 */
public class ContractDao
	extends AbstractIdDao<Contract>
	implements AutoCloseable
{
	public static final String TABLE = "contract";

	/**
	 * Put into each event and passed to ContractParameterValueDao; it is 0 for the dao made in
	 * getContract.
	 */
	private final int userId;
	/**
	 * LinkedHashSet: a contract changed several times gets one event, and events go out in order
	 * of first change.
	 */
	private final Set<Integer> modified = new LinkedHashSet<>();

	public ContractDao( Connection con, int userId )
	{
		super( con, TABLE );
		this.userId = userId;
	}

	/**
	 * Договор по коду, null - нет такого.
	 */
	public static Contract getContract( Connection con, int contractId )
		throws SQLException
	{
		// A throwaway dao with user 0 that is never closed; it only reads, so nothing is recorded.
		return new ContractDao( con, 0 ).get( contractId );
	}

	@Override
	protected Contract getFromRS( ResultSet rs )
		throws SQLException
	{
		// Each column maps to one bean property; a null sub_list goes through Utils.maskNull.
		return new Contract()
			.setId( rs.getInt( "id" ) )
			.setTitle( rs.getString( "title" ) )
			.setPassword( rs.getString( "pswd" ) )
			.setDateFrom( rs.getDate( "date1" ) )
			.setDateTo( rs.getDate( "date2" ) )
			.setBalanceMode( rs.getByte( "mode" ) )
			.setBalanceLimit( rs.getBigDecimal( "closesumma" ) )
			.setParamGroupId( rs.getInt( "pgid" ) )
			.setPersonType( rs.getByte( "fc" ) )
			.setComment( rs.getString( "comment" ) )
			.setHidden( rs.getBoolean( "del" ) )
			.setSuperContractId( rs.getInt( "scid" ) )
			.setDependSubList( Utils.maskNull( rs.getString( "sub_list" ) ) )
			.setBalanceSubMode( rs.getByte( "sub_mode" ) )
			.setStatus( rs.getByte( "status" ) )
			.setStatusTimeChange( rs.getDate( "status_date" ) )
			.setGroups( rs.getLong( "gr" ) )
			.setCommentPatternId( rs.getInt( "title_pattern_id" ) )
			.setDomainId( rs.getInt( "domainId" ) );
	}

	@Override
	protected void updateImpl( Contract contract )
		throws SQLException
	{
		// The order of these names must match the set calls below. After 18 values index is 19,
		// and executeUpdate receives that index.
		List<String> fields = Arrays.asList( "title", "pswd", "date1", "date2", "mode", "closesumma", "pgid", "fc", "comment", "del",
			"scid", "sub_list", "sub_mode", "status", "status_date", "gr", "title_pattern_id", "domainId" );
		try( PreparedStatement ps = prepareStatement( contract, fields ) )
		{
			int index = 1;
			ps.setString( index++, contract.getTitle() );
			ps.setString( index++, Utils.maskNull( contract.getPassword() ) );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( contract.getDateFrom() ) );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( contract.getDateTo() ) );
			ps.setByte( index++, contract.getBalanceMode() );
			ps.setBigDecimal( index++, contract.getBalanceLimit() );
			ps.setInt( index++, contract.getParamGroupId() );
			ps.setByte( index++, contract.getPersonType() );
			ps.setString( index++, Utils.maskNull( contract.getComment() ) );
			ps.setBoolean( index++, contract.isHidden() );
			ps.setInt( index++, contract.getSuperContractId() );
			ps.setString( index++, Utils.maskNull( contract.getDependSubList() ) );
			ps.setByte( index++, contract.getBalanceSubMode() );
			ps.setByte( index++, contract.getStatus() );
			ps.setDate( index++, TimeUtils.convertDateToSqlDate( contract.getStatusTimeChange() ) );
			ps.setLong( index++, contract.getGroups() );
			ps.setInt( index++, contract.getCommentPatternId() );
			ps.setInt( index++, contract.getDomainId() );
			executeUpdate( contract, index, ps );
		}
		// Reached only when the update did not throw, so a failed write records nothing.
		modified.add( contract.getId() );
	}

	/**
	 * Договор по названию, null - нет такого.
	 */
	public Contract getByTitle( String title )
		throws SQLException
	{
		return get( "title=?", title );
	}

	/**
	 * Меняет одно поле договора (имя поля задаёт вызывающий код, значение - параметром).
	 */
	public void updateField( int contractId, String field, Object value )
		throws SQLException
	{
		// field is placed into the SQL text as a column name, and only value and id are bound. The
		// id is recorded even if no row matched.
		try( PreparedStatement ps = con.prepareStatement( "UPDATE " + tableName + " SET " + field + "=? WHERE id=?" ) )
		{
			setStatementParam( ps, 1, value );
			ps.setInt( 2, contractId );
			ps.executeUpdate();
		}
		modified.add( contractId );
	}

	/**
	 * Субдоговоры договора: subMode 0 - зависимые, 1 - независимые, другое значение - все.
	 */
	public List<Contract> getSubContracts( int contractId, int subMode )
		throws SQLException
	{
		// For example, subMode 2 matches neither constant and returns every subcontract of the
		// contract. Results are ordered by title in each case.
		if( subMode == Contract.SUB_MODE_DEPENDENT || subMode == Contract.SUB_MODE_INDEPENDENT )
		{
			return list( "scid=? AND sub_mode=?", "title", contractId, subMode );
		}
		return list( "scid=?", "title", contractId );
	}

	/**
	 * Количество договоров с группой параметров parameterGroupId.
	 */
	public int getCountByParameterGroupId( int parameterGroupId )
		throws SQLException
	{
		// Returns 0 when no contract uses the group.
		return count( "pgid=?", parameterGroupId );
	}

	/**
	 * Коды договоров, комментарий которых строится по шаблону patternId.
	 */
	public List<Integer> getContractIdsByPatternId( int patternId )
		throws SQLException
	{
		List<Integer> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT id FROM " + tableName + " WHERE title_pattern_id=?" ) )
		{
			ps.setInt( 1, patternId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( rs.getInt( 1 ) );
				}
			}
		}
		return result;
	}

	private int count( String filter, Object... params )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM " + tableName + " WHERE " + filter ) )
		{
			for( int i = 0; i < params.length; i++ )
			{
				setStatementParam( ps, i + 1, params[i] );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				// COUNT(*) always returns one row; the 0 branch only covers an empty result set.
				return rs.next() ? rs.getInt( 1 ) : 0;
			}
		}
	}

	/**
	 * Устанавливает пароль договора. generate - пароль создаётся по настройкам сервера, password и
	 * confirm не нужны; иначе password должен совпасть с confirm.
	 * @return true - договор найден и пароль изменён
	 */
	public boolean updatePassword( int contractId, String password, String confirm, boolean generate )
		throws SQLException, BGException
	{
		// When generate is true, password and confirm are ignored. Otherwise a null password is
		// refused, even if confirm is also null.
		if( generate )
		{
			password = PswdGen.generatePassword( Setup.getSetup() );
		}
		else if( password == null || !password.equals( confirm ) )
		{
			throw new BGMessageException( "Пароли не совпадают!" );
		}
		try( PreparedStatement ps = con.prepareStatement( "UPDATE " + tableName + " SET pswd=? WHERE id=?" ) )
		{
			ps.setString( 1, password );
			ps.setInt( 2, contractId );
			// No row updated means no such contract; the id is then not recorded and no event
			// follows.
			if( ps.executeUpdate() == 0 )
			{
				return false;
			}
		}
		modified.add( contractId );
		return true;
	}

	/**
	 * Договор изменён не через этот объект (например, его модули), но тоже получит событие.
	 */
	public void modified( int contractId )
	{
		modified.add( contractId );
	}

	/**
	 * Код договора одноразового пароля (таблица contract_password_once), 0 - такого пароля нет;
	 * найденный пароль удаляется.
	 */
	public int useOncePassword( String password )
		throws SQLException
	{
		// The lookup is followed by a delete of every row with this password, so each such
		// password works once. A missing password, or a stored contract_id of 0 or less, returns 0
		// and deletes nothing.
		int contractId = 0;
		try( PreparedStatement ps = con.prepareStatement( "SELECT contract_id FROM contract_password_once WHERE password=?" ) )
		{
			ps.setString( 1, password );
			try( ResultSet rs = ps.executeQuery() )
			{
				if( rs.next() )
				{
					contractId = rs.getInt( 1 );
				}
			}
		}
		if( contractId > 0 )
		{
			try( PreparedStatement ps = con.prepareStatement( "DELETE FROM contract_password_once WHERE password=?" ) )
			{
				ps.setString( 1, password );
				ps.executeUpdate();
			}
		}
		return contractId;
	}

	/**
	 * Пересчитывает комментарий договора по его шаблону; у договора без шаблона комментарий не меняется.
	 */
	public void updateContractComment( int contractId )
		throws SQLException
	{
		Contract contract = get( contractId );
		// A missing contract, or a pattern id of 0 or less, leaves the comment as it is.
		if( contract == null || contract.getCommentPatternId() <= 0 )
		{
			return;
		}
		String comment = getCommentPatternValue( contract, contract.getCommentPatternId() );
		// Writing only when the text differs avoids recording the contract, and so sending an
		// event, when nothing changed. A null value here means the pattern no longer exists.
		if( comment != null && !comment.equals( contract.getComment() ) )
		{
			updateField( contractId, "comment", comment );
		}
	}

	/**
	 * Комментарий договора по шаблону patternId, null - нет такого шаблона. Макросы шаблона:
	 * ${id}, ${title} - код и номер договора, ${param(N)} - значение параметра договора N,
	 * ${customer} - имя контрагента, привязанного к договору.
	 */
	public String getCommentPatternValue( Contract contract, int patternId )
		throws SQLException
	{
		ContractCommentPattern pattern = new ContractCommentPatternDao( con ).get( patternId );
		if( pattern == null )
		{
			return null;
		}
		// One parameter dao per call serves every ${param} macro in the pattern.
		ContractParameterValueDao parameterDao = new ContractParameterValueDao( con, userId );
		MacrosFormat format = new MacrosFormat()
		{
			@Override
			protected Object invoke( String macros, Object[] args, Object[] globalArgs )
			{
				try
				{
					switch( macros )
					{
						case "id":
							return contract.getId();
						case "title":
							return contract.getTitle();
						case "param":
							// ${param(5)} reads parameter 5 of the contract. A macro without an
							// argument, or a parameter with no value, gives an empty string.
							EntityAttr attr = args.length > 0 ? parameterDao.get( contract.getId(), Utils.parseInt( String.valueOf( args[0] ) ) ) : null;
							return attr != null ? attr.toString() : "";
						case "customer":
							return getCustomerTitle( contract.getId() );
						default:
							return "";
					}
				}
				catch( SQLException ex )
				{
					// invoke cannot throw SQLException, so the error travels wrapped and is
					// unwrapped again below.
					throw new IllegalStateException( ex );
				}
			}
		};
		format.setPattern( pattern.getPattern() );
		try
		{
			// The formatted text is trimmed, so blanks left by empty macros at either end
			// disappear.
			return format.format( new StringBuffer() ).toString().trim();
		}
		catch( IllegalStateException ex )
		{
			throw (SQLException)ex.getCause();
		}
	}

	private String getCustomerTitle( int contractId )
		throws SQLException
	{
		CustomerDao customerDao = new CustomerDao( con );
		// Takes the customer linked to the contract at the current moment; no link, or no such
		// customer, gives an empty title.
		Optional<CustomerLink> link = customerDao.getCustomerLink( contractId, LocalDateTime.now() );
		if( link.isEmpty() )
		{
			return "";
		}
		Customer customer = customerDao.getCustomer( link.get().getCustomerId() );
		return customer == null ? "" : CustomerDao.getTitle( customer );
	}

	/**
	 * Поиск договоров: страница результата в searchResult (её страница получает число найденных).
	 * Фильтр entityFilter - значения параметров договоров (objectParameters = false) или параметров
	 * их объектов (true); groupMask > 0 - договор входит хотя бы в одну из групп маски; пользователь
	 * user ограничивает договоры своими метками и доменами.
	 */
	public void search( SearchResult<ContractSearchDto> searchResult, ContractSearchParam param, long groupMask, boolean objectParameters, User user )
		throws SQLException
	{
		// "1=1" lets every later condition start with AND. params collects bound values in the
		// order their placeholders are appended.
		StringBuilder where = new StringBuilder( " WHERE 1=1" );
		List<Object> params = new ArrayList<>();
		if( param.getContractId() > 0 )
		{
			where.append( " AND contract.id=?" );
			params.add( param.getContractId() );
		}
		if( Utils.notBlankString( param.getContractTitle() ) )
		{
			where.append( " AND contract.title LIKE ?" );
			// A title of " 12 " becomes "%12%", matching any title that contains 12.
			params.add( "%" + param.getContractTitle().trim() + "%" );
		}
		if( Utils.notBlankString( param.getContractComment() ) )
		{
			where.append( " AND contract.comment LIKE ?" );
			params.add( "%" + param.getContractComment().trim() + "%" );
		}
		// A negative face type means any type.
		if( param.getFaceType() >= 0 )
		{
			where.append( " AND contract.fc=?" );
			params.add( param.getFaceType() );
		}
		// gr is a bit mask: groupMask 6 matches contracts whose gr is 2, 4 or 6, but not 1.
		if( groupMask > 0 )
		{
			where.append( " AND (contract.gr & ?)>0" );
			params.add( groupMask );
		}
		// Without subcontracts, only rows whose scid is 0 or -1 pass.
		if( !param.isShowSubContracts() )
		{
			where.append( " AND contract.scid IN (0, -1)" );
		}
		// A contract counts as open when date2 is empty, today or later.
		if( !param.isShowClosed() )
		{
			where.append( " AND (contract.date2 IS NULL OR contract.date2>=CURDATE())" );
		}
		if( !param.isShowHidden() )
		{
			where.append( " AND contract.del=0" );
		}
		// Label ids are inlined as numbers. With inAllLabels and labels {3, 7}, the distinct count
		// must equal 2, so both labels are needed; otherwise one label is enough.
		if( Utils.notEmptyCollection( param.getContractLabelsIds() ) )
		{
			where.append( " AND (SELECT COUNT(DISTINCT l.label_id) FROM contract_label_link AS l WHERE l.contract_id=contract.id AND l.label_id IN (" )
				.append( toIds( param.getContractLabelsIds() ) ).append( "))" ).append( param.isInAllLabels() ? "=" + param.getContractLabelsIds().size() : ">0" );
		}
		if( param.getEntityFilter() != null )
		{
			for( FilterEntityAttr filter : param.getEntityFilter() )
			{
				if( objectParameters )
				{
					addObjectParameterFilter( where, params, filter );
				}
				else
				{
					addParameterFilter( where, params, filter );
				}
			}
		}
		// The label join is added only for a user filter. It can repeat a contract once per label,
		// which is why both queries use DISTINCT.
		String join = "";
		if( user != null )
		{
			join = " LEFT JOIN contract_label_link AS labels ON contract.id=labels.contract_id ";
			addLabelAndDomainFilter( where, user );
		}

		Page page = searchResult.getPage();
		List<ContractSearchDto> list = new ArrayList<>();
		String query = "SELECT DISTINCT contract.id, contract.title, contract.comment, contract.date1, contract.date2 FROM contract" + join + where
			+ " ORDER BY contract.title" + Page.toSqlLimit( page );
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			for( int i = 0; i < params.size(); i++ )
			{
				setStatementParam( ps, i + 1, params.get( i ) );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					list.add( new ContractSearchDto().setContractId( rs.getInt( 1 ) ).setContractTitle( rs.getString( 2 ) )
						.setContractComment( rs.getString( 3 ) ).setDateFrom( rs.getDate( 4 ) ).setDateTo( rs.getDate( 5 ) ) );
				}
			}
		}
		searchResult.setList( list );
		// The total is counted only when a page is given, with the same join, where clause and
		// parameters as the list query.
		if( page != null )
		{
			try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(DISTINCT contract.id) FROM contract" + join + where ) )
			{
				for( int i = 0; i < params.size(); i++ )
				{
					setStatementParam( ps, i + 1, params.get( i ) );
				}
				try( ResultSet rs = ps.executeQuery() )
				{
					Page.setRecordCount( page, rs.next() ? rs.getInt( 1 ) : 0 );
				}
			}
		}
	}

	/**
	 * Условие "у договора есть значение параметра": текстовые значения ищутся по вхождению, остальные - по равенству.
	 */
	private void addParameterFilter( StringBuilder where, List<Object> params, FilterEntityAttr filter )
		throws SQLException
	{
		ContractParameterGroupAttr attr = new ContractParameterValueDao( con, userId ).getAttr( filter.getEntitySpecAttrId() );
		ContractParameterPrefType type = attr != null ? ContractParameterValueDao.prefType( attr.getType() ) : null;
		// An unknown parameter id, an unknown type or a null value drops this filter without
		// error.
		if( type == null || filter.getValue() == null )
		{
			return;
		}
		// Phone values are searched in the phone item table instead of the table of the parameter
		// type.
		String table = type == ContractParameterPrefType.TYPE_PHONE ? "contract_parameter_type_phone_item" : type.getTableName();
		String condition = switch( type )
		{
			case TYPE_TEXT -> "p.val LIKE ?";
			case TYPE_ADDRESS -> "p.address LIKE ?";
			case TYPE_EMAIL -> "p.email LIKE ?";
			case TYPE_PHONE -> "p.phone LIKE ?";
			default -> "p.val=?";
		};
		where.append( " AND EXISTS (SELECT 1 FROM " ).append( table ).append( " AS p WHERE p.cid=contract.id AND p.pid=? AND " ).append( condition ).append( ")" );
		params.add( filter.getEntitySpecAttrId() );
		// Date values are parsed as dd.MM.yyyy; LIKE conditions get the value wrapped in %, and
		// others get it trimmed only.
		params.add( filterValue( type == ContractParameterPrefType.TYPE_DATE, condition.endsWith( "LIKE ?" ), filter.getValue() ) );
	}

	/**
	 * Условие "у объекта договора есть значение параметра" (таблицы object_param_value_&lt;тип&gt;).
	 */
	private void addObjectParameterFilter( StringBuilder where, List<Object> params, FilterEntityAttr filter )
		throws SQLException
	{
		ObjectParam objectParam = new ObjectParamDao( con ).getParameter( filter.getEntitySpecAttrId() );
		if( objectParam == null || filter.getValue() == null )
		{
			return;
		}
		// An unknown type id is treated as TEXT.
		EntitySpecAttrType type = EntitySpecAttrType.optEntitySpecAttrType( objectParam.getTypeId() ).orElse( EntitySpecAttrType.TEXT );
		String table = switch( type )
		{
			case LIST -> "object_param_value_list";
			case DATE -> "object_param_value_date";
			case ADDRESS -> "object_param_value_address";
			case BOOLEAN -> "object_param_value_flag";
			default -> "object_param_value_text";
		};
		// TEXT and ADDRESS match by substring; LIST, DATE, BOOLEAN and other types need an exact
		// value.
		boolean like = type == EntitySpecAttrType.TEXT || type == EntitySpecAttrType.ADDRESS;
		where.append( " AND EXISTS (SELECT 1 FROM object AS o INNER JOIN " ).append( table )
			.append( " AS v ON v.object_id=o.id WHERE o.cid=contract.id AND v.param_id=? AND v." )
			.append( type == EntitySpecAttrType.ADDRESS ? "address" : "value" ).append( like ? " LIKE ?)" : "=?)" );
		params.add( filter.getEntitySpecAttrId() );
		params.add( filterValue( type == EntitySpecAttrType.DATE, like, filter.getValue() ) );
	}

	private static Object filterValue( boolean date, boolean like, String value )
	{
		if( date )
		{
			// Only the dd.MM.yyyy form is parsed; the result becomes a SQL date for binding.
			return TimeUtils.convertDateToSqlDate( TimeUtils.parseDate( value.trim(), "dd.MM.yyyy" ) );
		}
		return like ? "%" + value.trim() + "%" : value.trim();
	}

	/**
	 * Недавно открытые пользователем договоры, последние первыми.
	 */
	public List<ContractHistoryRecord> getHistoryRecords( int userId, Page page )
		throws SQLException
	{
		List<ContractHistoryRecord> result = new ArrayList<>();
		// One FROM clause serves both the page query and the count, each with the single user id
		// parameter.
		String from = " FROM contract_history AS h INNER JOIN contract AS c ON c.id=h.contract_id WHERE h.user_id=?";
		try( PreparedStatement ps = con.prepareStatement( "SELECT h.contract_id, c.title, c.comment, h.dt" + from + " ORDER BY h.dt DESC" + Page.toSqlLimit( page ) ) )
		{
			ps.setInt( 1, userId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( new ContractHistoryRecord().setContractId( rs.getInt( 1 ) ).setTitle( rs.getString( 2 ) ).setComment( rs.getString( 3 ) )
						.setTime( rs.getTimestamp( 4 ) ) );
				}
			}
		}
		if( page != null )
		{
			try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*)" + from ) )
			{
				ps.setInt( 1, userId );
				try( ResultSet rs = ps.executeQuery() )
				{
					Page.setRecordCount( page, rs.next() ? rs.getInt( 1 ) : 0 );
				}
			}
		}
		return result;
	}

	/**
	 * Отмечает, что пользователь открыл договор сейчас.
	 */
	public void updateHistoryRecord( int userId, int contractId )
		throws SQLException
	{
		// When a row with the same key already exists, its time is refreshed instead of a new row
		// being added.
		try( PreparedStatement ps = con.prepareStatement( "INSERT INTO contract_history (user_id, contract_id, dt) VALUES (?, ?, NOW()) ON DUPLICATE KEY UPDATE dt=NOW()" ) )
		{
			ps.setInt( 1, userId );
			ps.setInt( 2, contractId );
			ps.executeUpdate();
		}
	}

	/**
	 * Ограничения пользователя на договоры по меткам и доменам из наборов прав его роли: дописывает
	 * условия к where (запрос должен присоединить contract_label_link под именем labels).
	 */
	public static void addLabelAndDomainFilter( StringBuilder where, User user )
	{
		// A user with no role, or a role without permission kits, gets no restriction.
		Optional<Role> role = PermissionOfRoles.getRoleByUserId( user.getId() );
		if( role.isEmpty() || Utils.isEmptyCollection( role.get().getPermissionKits() ) )
		{
			return;
		}
		Set<Integer> labels = new HashSet<>();
		Set<Integer> domains = new HashSet<>();
		// Labels and domains are the union across all kits of the role.
		for( PermissionKit kit : role.get().getPermissionKits() )
		{
			if( kit.getContractLabels() != null )
			{
				labels.addAll( kit.getContractLabels() );
			}
			if( kit.getDomenIds() != null )
			{
				domains.addAll( kit.getDomenIds() );
			}
		}
		// Matches against the labels join. Because that join is a LEFT JOIN, contracts with no
		// label have a null label_id and are excluded.
		if( !labels.isEmpty() )
		{
			where.append( " AND labels.label_id IN (" ).append( toIds( labels ) ).append( ") " );
		}
		// домен 0 в наборе прав - все домены
		if( !domains.isEmpty() && !domains.contains( 0 ) )
		{
			try
			{
				// Descendant domains are added, so allowing a parent domain also allows contracts
				// in its subdomains. A lookup failure is rethrown unchecked.
				domains.addAll( DomainRuntimeMap.getInstance().getAllDescendantDomainIds( domains ) );
			}
			catch( Exception ex )
			{
				throw new BGRuntimeException( ex );
			}
			where.append( " AND contract.domainId IN (" ).append( toIds( domains ) ).append( ") " );
		}
	}

	private static String toIds( Set<Integer> ids )
	{
		// For example, {3, 7} gives "3,7". Callers check the set is not empty first, since an
		// empty set would give "IN ()".
		return ids.stream().map( String::valueOf ).collect( Collectors.joining( "," ) );
	}

	/**
	 * Сообщает об изменённых договорах: после фиксации транзакции запроса, если она есть, иначе сразу.
	 */
	@Override
	public void close()
		throws BGException
	{
		for( int contractId : modified )
		{
			ContractModifiedEvent event = new ContractModifiedEvent( userId, contractId );
			// Inside a DefaultContext the event waits for the request transaction to commit, so
			// listeners see committed data; otherwise it is published at once.
			if( ThreadContext.get() instanceof DefaultContext context )
			{
				context.publishAfterCommit( event );
			}
			else
			{
				EventProcessor.getInstance().publish( event );
			}
		}
		// Clearing the set stops a second close from sending the same events again.
		modified.clear();
	}
}
