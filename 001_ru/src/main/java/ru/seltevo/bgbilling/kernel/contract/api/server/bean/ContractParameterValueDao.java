/*
 * Reads, writes and deletes contract parameter values, picking the storage table from the
 * parameter's type code through prefType. Each public call first loads the parameter description
 * through getAttr and maps its type to a ContractParameterPrefType. It then runs type-specific SQL
 * over the shared connection through the helpers one, all and execute. A write replaces the value
 * wholesale: old rows are deleted and new ones inserted. For parameters with history, the stored
 * value is then read back and appended to the type's _log table with the user id given at
 * construction.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import seltevo.billing.server.contract.bean.ContractParameterManager;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterHistoryData;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrContract;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Значения параметров договоров. Тип параметра (код {@link EntitySpecAttrType}) берётся из его
 * описания (contract_parameters_pref), значения лежат в таблице типа ({@link ContractParameterPrefType});
 * у параметров с историей каждое изменение пишется в таблицу &lt;таблица типа&gt;_log.
 */
public class ContractParameterValueDao
	extends BGLogger
{
	/**
	 * Shared by every query of this object; statements are opened and closed per call, but the
	 * connection itself is never closed here.
	 */
	private final Connection con;
	/**
	 * Written into the user_id column of each history row that update appends.
	 */
	private final int userId;

	public ContractParameterValueDao( Connection con, int userId )
	{
		this.con = con;
		this.userId = userId;
	}

	/**
	 * Таблица значений параметров с типом type (код EntitySpecAttrType), null - тип без значений.
	 */
	public static ContractParameterPrefType prefType( int type )
	{
		// An unknown code falls back to SEPARATOR, which ends in the null branch like every type
		// not listed below, so callers treat both as having no stored value.
		return switch( EntitySpecAttrType.optEntitySpecAttrType( type ).orElse( EntitySpecAttrType.SEPARATOR ) )
		{
			case TEXT -> ContractParameterPrefType.TYPE_TEXT;
			case ADDRESS -> ContractParameterPrefType.TYPE_ADDRESS;
			case EMAIL -> ContractParameterPrefType.TYPE_EMAIL;
			case BOOLEAN -> ContractParameterPrefType.TYPE_FLAG;
			case DATE -> ContractParameterPrefType.TYPE_DATE;
			case LIST -> ContractParameterPrefType.TYPE_LIST;
			case CONTRACT -> ContractParameterPrefType.TYPE_CONTRACT;
			case PHONE -> ContractParameterPrefType.TYPE_PHONE;
			case MULTILIST -> ContractParameterPrefType.TYPE_MULTILIST;
			default -> null;
		};
	}

	public ContractParameterGroupAttr getAttr( int parameterId )
		throws SQLException
	{
		// A new group-attribute DAO is built on each call, so every public method re-reads the
		// parameter description and gets whatever that DAO returns for the id.
		return new ContractParameterGroupAttrDao( con ).get( parameterId );
	}

	/**
	 * Значение параметра договора, null - не задано.
	 */
	public EntityAttr get( int contractId, int parameterId )
		throws SQLException
	{
		ContractParameterGroupAttr attr = getAttr( parameterId );
		return attr == null ? null : get( contractId, attr );
	}

	/**
	 * Заданные значения параметров договора по кодам параметров.
	 */
	public Map<Integer, EntityAttr> map( int contractId, List<ContractParameterGroupAttr> attrs )
		throws SQLException
	{
		// Keeps the order of attrs; parameters without a value are left out rather than mapped to
		// null, and each attribute runs its own query.
		Map<Integer, EntityAttr> result = new LinkedHashMap<>();
		for( ContractParameterGroupAttr attr : attrs )
		{
			EntityAttr value = get( contractId, attr );
			if( value != null )
			{
				result.put( attr.getId(), value );
			}
		}
		return result;
	}

	public EntityAttr get( int contractId, ContractParameterGroupAttr attr )
		throws SQLException
	{
		// Types without a value table have nothing to read, so they report not set.
		ContractParameterPrefType type = prefType( attr.getType() );
		if( type == null )
		{
			return null;
		}
		final int pid = attr.getId();
		// prefType yields only the nine listed table types, so the default branch is reached only
		// by TYPE_TEXT.
		switch( type )
		{
			case TYPE_ADDRESS:
				// Single-row types go through one, which keeps the first row and returns null when
				// there is none.
				return one( "SELECT * FROM " + type.getTableName() + " WHERE cid=? AND pid=?", contractId, pid, rs -> new EntityAttrAddress( contractId, pid,
					rs.getInt( "hid" ), rs.getInt( "pod" ), rs.getInt( "floor" ), rs.getString( "flat" ), rs.getString( "room" ), rs.getString( "comment" ),
					rs.getString( "format_key" ), rs.getString( "address" ) ) );
			case TYPE_EMAIL:
			{
				// Multi-row types are read in stored order n and report not set when no rows
				// exist, so an empty list and an absent value look the same to callers.
				List<EntityAttrEmail.EmailContact> contacts = all( "SELECT name, email FROM " + type.getTableName() + " WHERE cid=? AND pid=? ORDER BY n",
					contractId, pid, rs -> new EntityAttrEmail.EmailContact( rs.getString( 1 ), rs.getString( 2 ) ) );
				return contacts.isEmpty() ? null : new EntityAttrEmail( contractId, pid, contacts );
			}
			case TYPE_FLAG:
				return one( "SELECT val FROM " + type.getTableName() + " WHERE cid=? AND pid=?", contractId, pid,
					rs -> new EntityAttrBoolean( contractId, pid, rs.getBoolean( 1 ) ) );
			case TYPE_DATE:
				return one( "SELECT val FROM " + type.getTableName() + " WHERE cid=? AND pid=?", contractId, pid,
					rs -> new EntityAttrDate( contractId, pid, rs.getDate( 1 ) ) );
			case TYPE_LIST:
				// A positive val points at a row of the list values table and takes its title;
				// zero or less means free text kept in custom_value, matching how update writes
				// it. Example: val 5 shows the title of value 5, val 0 shows custom_value.
				return one( "SELECT p.val, IF(p.val>0, v.title, p.custom_value) FROM " + type.getTableName() + " AS p LEFT JOIN contract_parameter_type_7_values AS v ON v.id=p.val WHERE p.cid=? AND p.pid=?",
					contractId, pid, rs -> new EntityAttrList( contractId, pid, rs.getInt( 1 ), rs.getString( 2 ) ) );
			case TYPE_CONTRACT:
				// The LEFT JOIN keeps the value even when the referenced contract row is missing;
				// its title then comes back null.
				return one( "SELECT p.val, c.title FROM " + type.getTableName() + " AS p LEFT JOIN contract AS c ON c.id=p.val WHERE p.cid=? AND p.pid=?",
					contractId, pid, rs -> new EntityAttrContract( contractId, pid, rs.getInt( 1 ), rs.getString( 2 ) ) );
			case TYPE_PHONE:
			{
				// Phone items are read from the item table, not the type table; the summary row
				// that update writes to the type table is not read back here.
				List<EntityAttrPhone.PhoneItem> phones = all( "SELECT phone, format, comment FROM contract_parameter_type_phone_item WHERE cid=? AND pid=? ORDER BY n",
					contractId, pid, rs -> new EntityAttrPhone.PhoneItem( rs.getString( 1 ), rs.getString( 2 ), rs.getString( 3 ) ) );
				return phones.isEmpty() ? null : new EntityAttrPhone( contractId, pid, phones );
			}
			case TYPE_MULTILIST:
			{
				// Same positive-id versus custom-text rule as TYPE_LIST, one row per chosen item,
				// ordered by the joined title.
				List<IdTitle> values = all( "SELECT p.val, IF(p.val>0, v.title, p.custom_value) FROM " + type.getTableName() + " AS p LEFT JOIN contract_parameter_type_multilist_values AS v ON v.id=p.val WHERE p.cid=? AND p.pid=? ORDER BY v.title",
					contractId, pid, rs -> new IdTitle( rs.getInt( 1 ), rs.getString( 2 ) ) );
				return values.isEmpty() ? null : new EntityAttrMultiList( contractId, pid, values );
			}
			default:
				return one( "SELECT val FROM " + type.getTableName() + " WHERE cid=? AND pid=?", contractId, pid,
					rs -> new EntityAttrText( contractId, pid, rs.getString( 1 ) ) );
		}
	}

	/**
	 * Записывает значение параметра attr.getEntitySpecAttrId() договора contractId; тип значения
	 * должен совпасть с типом параметра.
	 */
	public void update( int contractId, EntityAttr value )
		throws SQLException, BGMessageException
	{
		// The target parameter comes from the value itself, not from a separate argument.
		ContractParameterGroupAttr attr = getAttr( value.getEntitySpecAttrId() );
		if( attr == null )
		{
			throw new BGMessageException( "Параметр договора не найден: " + value.getEntitySpecAttrId() );
		}
		ContractParameterPrefType type = prefType( attr.getType() );
		// Checked before anything is deleted, so a rejected value leaves the stored one intact;
		// the casts in the switch below depend on this match, e.g. a date value sent for a text
		// parameter is refused here.
		if( type == null || value.getType().getCode() != attr.getType() )
		{
			throw new BGMessageException( "Тип значения не совпадает с типом параметра \"" + attr.getTitle() + "\"" );
		}
		final int pid = attr.getId();
		String table = type.getTableName();
		// Existing rows are removed first so that multi-row types do not accumulate old entries
		// and single-row types end with exactly one row.
		delete( type, contractId, pid );
		switch( type )
		{
			case TYPE_ADDRESS:
			{
				EntityAttrAddress a = (EntityAttrAddress)value;
				execute( "INSERT INTO " + table + " (cid, pid, hid, pod, floor, flat, room, comment, format_key, address) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					contractId, pid, a.getHouseId(), a.getPod(), a.getFloor(), a.getFlat(), a.getRoom(), a.getComment(), a.getFormatKey(), a.getTitle() );
				break;
			}
			case TYPE_EMAIL:
			{
				// Positions restart at 1 on every write, and get orders by this column to return
				// contacts in the given order; an empty contact list inserts nothing, leaving the
				// parameter unset.
				int n = 1;
				for( EntityAttrEmail.EmailContact contact : ((EntityAttrEmail)value).getContacts() )
				{
					execute( "INSERT INTO " + table + " (cid, pid, n, name, email) VALUES (?, ?, ?, ?, ?)", contractId, pid, n++, contact.getName(), contact.getValue() );
				}
				break;
			}
			case TYPE_FLAG:
				execute( "INSERT INTO " + table + " (cid, pid, val) VALUES (?, ?, ?)", contractId, pid, ((EntityAttrBoolean)value).getValue() );
				break;
			case TYPE_DATE:
				execute( "INSERT INTO " + table + " (cid, pid, val) VALUES (?, ?, ?)", contractId, pid,
					TimeUtils.convertDateToSqlDate( ((EntityAttrDate)value).getValue() ) );
				break;
			case TYPE_LIST:
			{
				EntityAttrList list = (EntityAttrList)value;
				// Mirrors the read rule: a positive id stores an empty custom_value, otherwise the
				// title, passed through Utils.maskNull, is kept as the free text.
				execute( "INSERT INTO " + table + " (cid, pid, val, custom_value) VALUES (?, ?, ?, ?)", contractId, pid, list.getValue(),
					list.getValue() > 0 ? "" : Utils.maskNull( list.getTitle() ) );
				break;
			}
			case TYPE_CONTRACT:
				execute( "INSERT INTO " + table + " (cid, pid, val) VALUES (?, ?, ?)", contractId, pid, ((EntityAttrContract)value).getContractId() );
				break;
			case TYPE_PHONE:
			{
				EntityAttrPhone phone = (EntityAttrPhone)value;
				// Two writes: a summary row holding phone.toString() in the type table, then one
				// numbered row per phone in the item table, which is what get reads.
				execute( "INSERT INTO " + table + " (cid, pid, value) VALUES (?, ?, ?)", contractId, pid, phone.toString() );
				int n = 1;
				for( EntityAttrPhone.PhoneItem item : phone.getPhones() )
				{
					execute( "INSERT INTO contract_parameter_type_phone_item (cid, pid, n, phone, format, comment) VALUES (?, ?, ?, ?, ?, ?)",
						contractId, pid, n++, item.getPhone(), item.getFormat(), item.getComment() );
				}
				break;
			}
			case TYPE_MULTILIST:
				// One row per item; an empty selection inserts none and reads back as unset.
				for( IdTitle item : ((EntityAttrMultiList)value).getValues() )
				{
					execute( "INSERT INTO " + table + " (cid, pid, val, custom_value) VALUES (?, ?, ?, ?)", contractId, pid, item.getId(),
						item.getId() > 0 ? "" : Utils.maskNull( item.getTitle() ) );
				}
				break;
			default:
				execute( "INSERT INTO " + table + " (cid, pid, val) VALUES (?, ?, ?)", contractId, pid, ((EntityAttrText)value).getValue() );
				break;
		}
		// For parameters kept with history, the value is read back after the inserts so the log
		// holds the toString of what get returns, joined titles included. If nothing was stored,
		// the logged val is null, and dt_change is the current time of this JVM.
		if( ContractParameterManager.isHistory( con, pid ) )
		{
			EntityAttr stored = get( contractId, attr );
			execute( "INSERT INTO " + table + "_log (cid, pid, val, dt_change, user_id) VALUES (?, ?, ?, ?, ?)", contractId, pid,
				stored != null ? stored.toString() : null, new Timestamp( System.currentTimeMillis() ), userId );
		}
	}

	/**
	 * Удаляет значение параметра договора.
	 */
	public void delete( int contractId, int parameterId )
		throws SQLException
	{
		ContractParameterGroupAttr attr = getAttr( parameterId );
		// An unknown parameter or a type without a table is skipped silently rather than reported.
		ContractParameterPrefType type = attr != null ? prefType( attr.getType() ) : null;
		if( type != null )
		{
			delete( type, contractId, parameterId );
		}
	}

	private void delete( ContractParameterPrefType type, int contractId, int pid )
		throws SQLException
	{
		// Clears every row of the contract and parameter pair, which for email and multilist types
		// means all positions at once.
		execute( "DELETE FROM " + type.getTableName() + " WHERE cid=? AND pid=?", contractId, pid );
		if( type == ContractParameterPrefType.TYPE_PHONE )
		{
			// Phone items sit outside the type table and must be removed with it, otherwise the
			// next write would leave the old items next to the new ones.
			execute( "DELETE FROM contract_parameter_type_phone_item WHERE cid=? AND pid=?", contractId, pid );
		}
	}

	/**
	 * История значений параметра с историей, последние изменения первыми.
	 */
	public List<ContractParameterHistoryData> history( int contractId, int parameterId )
		throws SQLException
	{
		ContractParameterGroupAttr attr = getAttr( parameterId );
		ContractParameterPrefType type = attr != null ? prefType( attr.getType() ) : null;
		// Parameters without history or without a value table give an empty list, never null.
		if( type == null || !attr.isHistory() )
		{
			return new ArrayList<>();
		}
		// Newest change first; the LEFT JOIN keeps rows whose user row is missing, passing a null
		// name to setWho.
		return all( "SELECT l.val, l.dt_change, u.name FROM " + type.getTableName() + "_log AS l LEFT JOIN user AS u ON u.id=l.user_id"
			+ " WHERE l.cid=? AND l.pid=? ORDER BY l.dt_change DESC", contractId, parameterId,
			rs -> new ContractParameterHistoryData().setValue( rs.getString( 1 ) )
				.setWhen( TimeUtils.convertTimestampToLocalDateTime( rs.getTimestamp( 2 ) ) ).setWho( rs.getString( 3 ) ) );
	}

	/**
	 * Maps the current result-set row to one value; all calls it once per row.
	 */
	private interface Row<T>
	{
		T get( ResultSet rs )
			throws SQLException;
	}

	/**
	 * Rows beyond the first are still read by all and then dropped.
	 */
	private <T> T one( String query, int contractId, int pid, Row<T> row )
		throws SQLException
	{
		List<T> list = all( query, contractId, pid, row );
		return list.isEmpty() ? null : list.get( 0 );
	}

	/**
	 * Binds contractId to placeholder 1 and pid to placeholder 2, so every query passed in must
	 * have exactly these two parameters in that order; the returned list is never null.
	 */
	private <T> List<T> all( String query, int contractId, int pid, Row<T> row )
		throws SQLException
	{
		List<T> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setInt( 1, contractId );
			ps.setInt( 2, pid );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( row.get( rs ) );
				}
			}
		}
		return result;
	}

	/**
	 * Binds params positionally with setObject, so their order must match the query's
	 * placeholders; the update count is ignored.
	 */
	private void execute( String query, Object... params )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			for( int i = 0; i < params.length; i++ )
			{
				ps.setObject( i + 1, params[i] );
			}
			ps.executeUpdate();
		}
	}
}
