/*
 * Stores entities as rows of one table, with their attribute values spread over one value table
 * per attribute type, all named from the prefix. list builds a SELECT over tableName and maps each
 * row through the subclass's getFromRS without attributes; get adds them afterwards through
 * getEntityAttributes, which queries the table of every supported type. updateEntityAttribute
 * looks the attribute up in the subclass-supplied directory, checks its type against support,
 * replaces the stored value by delete-then-insert, and appends a log row when the attribute keeps
 * history. Every statement runs on the connection passed in, and close does nothing, so that
 * connection stays with the caller.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Сущности с атрибутами: строки таблицы tableName и значения их атрибутов в таблицах
 * &lt;prefix&gt;_param_value_&lt;тип&gt; (колонки &lt;prefix&gt;_id, param_id, value; у адреса - поля
 * адреса). Тип атрибута берётся из справочника атрибутов; изменения атрибутов с историей пишутся в
 * &lt;prefix&gt;_param_value_log.
 */
public abstract class AbstractEntityAttrDao<E extends Entity>
	extends BGLogger
	implements AutoCloseable
{
	/** Типы атрибутов объектов договоров. */
	protected static final Set<EntitySpecAttrType> CONTRACT_OBJECT_SUPPORT = Collections.unmodifiableSet( EnumSet.of( EntitySpecAttrType.TEXT,
		EntitySpecAttrType.LIST, EntitySpecAttrType.DATE, EntitySpecAttrType.ADDRESS, EntitySpecAttrType.BOOLEAN ) );

	/**
	 * Used by every query here; close leaves it open.
	 */
	protected final Connection con;
	protected final String tableName;
	protected final String prefix;
	/**
	 * Decides which value tables are read and cleared, and getType rejects attributes whose type
	 * is outside it.
	 */
	protected final Set<EntitySpecAttrType> support;
	protected final int moduleId;
	/**
	 * Written into each history log row as the author of the change.
	 */
	protected final int userId;

	protected Directory<? extends EntitySpec> entitySpecDirectory;
	protected Directory<? extends AbstractSpecAttr> entitySpecAttrDirectory;

	protected AbstractEntityAttrDao( Connection con, String tableName, String prefix, Set<EntitySpecAttrType> support, int moduleId, int userId )
	{
		this.con = con;
		this.tableName = tableName;
		this.prefix = prefix;
		this.support = support;
		this.moduleId = moduleId;
		this.userId = userId;
	}

	public abstract Directory<? extends EntitySpec> getEntitySpecDirectory()
		throws BGException;

	protected abstract Directory<? extends AbstractSpecAttr> getEntitySpecAttrDirectory()
		throws BGException;

	/**
	 * Сущность строки rs; loadAttributes - с её атрибутами.
	 */
	protected abstract E getFromRS( ResultSet rs, boolean loadAttributes )
		throws SQLException;

	/**
	 * The form list uses, so listed entities come without attributes.
	 */
	protected E getFromRS( ResultSet rs )
		throws SQLException
	{
		return getFromRS( rs, false );
	}

	protected abstract void updateImpl( E entity )
		throws BGException, SQLException;

	/**
	 * Сущность с атрибутами или null.
	 */
	public E get( int id )
		throws BGException
	{
		// Binds id as the only parameter; attributes are loaded only after a row is found.
		List<E> list = list( "id=?", null, id );
		if( list.isEmpty() )
		{
			return null;
		}
		E entity = list.get( 0 );
		entity.setEntityAttributes( getEntityAttributes( id ) );
		return entity;
	}

	/**
	 * Сущности без атрибутов.
	 */
	public List<E> list( String filter, String orderBy, Object... params )
		throws BGException
	{
		List<E> result = new ArrayList<>();
		// filter and orderBy are pasted into the SQL as given and only params are bound; e.g.
		// filter "title LIKE ?" with param "%a%" gives "SELECT * FROM t WHERE title LIKE ?". A
		// blank filter or orderBy drops its clause.
		String query = "SELECT * FROM " + tableName + (Utils.notBlankString( filter ) ? " WHERE " + filter : "")
			+ (Utils.notBlankString( orderBy ) ? " ORDER BY " + orderBy : "");
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			for( int i = 0; i < params.length; i++ )
			{
				// JDBC indexes start at 1, so params[0] fills the first "?".
				ps.setObject( i + 1, params[i] );
			}
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( getFromRS( rs ) );
				}
			}
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
		return result;
	}

	public void update( E entity )
		throws BGException
	{
		try
		{
			// Only SQLException is wrapped; a BGException from updateImpl passes through
			// unchanged.
			updateImpl( entity );
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	/**
	 * Удаляет сущность вместе со значениями её атрибутов.
	 */
	public void delete( int id )
		throws BGException
	{
		try
		{
			// Clears the value rows of each supported type before the entity row; types outside
			// support are not touched.
			for( EntitySpecAttrType type : support )
			{
				execute( "DELETE FROM " + table( type ) + " WHERE " + prefix + "_id=?", id );
			}
			execute( "DELETE FROM " + tableName + " WHERE id=?", id );
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	private String table( EntitySpecAttrType type )
	{
		// E.g. prefix "obj" gives "obj_param_value_flag" for BOOLEAN and "obj_param_value_" plus
		// the type name for every other type.
		return prefix + "_param_value_" + (type == EntitySpecAttrType.BOOLEAN ? "flag" : type.getTypeName());
	}

	private AbstractSpecAttr getAttr( int attrId )
		throws BGException
	{
		try
		{
			return getEntitySpecAttrDirectory().getDirectoryItem( attrId );
		}
		catch( BGException ex )
		{
			// Rethrown as is, so it is not wrapped a second time by the next clause.
			throw ex;
		}
		catch( Exception ex )
		{
			throw new BGException( ex );
		}
	}

	private EntitySpecAttrType getType( AbstractSpecAttr attr )
		throws BGMessageException
	{
		// A missing attribute and an unknown type code both become null, so one check rejects them
		// together with types outside support.
		EntitySpecAttrType type = attr != null ? EntitySpecAttrType.optEntitySpecAttrType( attr.getType() ).orElse( null ) : null;
		if( type == null || !support.contains( type ) )
		{
			throw new BGMessageException( "Неподдерживаемый тип атрибута: " + (attr != null ? attr.getTitle() : null) );
		}
		return type;
	}

	/**
	 * Значения атрибутов сущности по кодам атрибутов.
	 */
	public Map<Integer, EntityAttr> getEntityAttributes( int entityId )
		throws BGException
	{
		// Keeps attributes in the iteration order of support, then row order; if one param_id
		// occurs in two type tables, the later row wins.
		Map<Integer, EntityAttr> result = new LinkedHashMap<>();
		try
		{
			for( EntitySpecAttrType type : support )
			{
				try( PreparedStatement ps = con.prepareStatement( "SELECT * FROM " + table( type ) + " WHERE " + prefix + "_id=?" ) )
				{
					ps.setInt( 1, entityId );
					try( ResultSet rs = ps.executeQuery() )
					{
						while( rs.next() )
						{
							EntityAttr attr = getAttrFromRS( type, entityId, rs );
							result.put( attr.getEntitySpecAttrId(), attr );
						}
					}
				}
			}
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
		return result;
	}

	private EntityAttr getAttrFromRS( EntitySpecAttrType type, int entityId, ResultSet rs )
		throws SQLException
	{
		int attrId = rs.getInt( "param_id" );
		// The type decides which columns are read; default covers TEXT and any other supported
		// type.
		return switch( type )
		{
			case LIST -> new EntityAttrList( entityId, attrId, rs.getInt( "value" ), null );
			case DATE -> new EntityAttrDate( entityId, attrId, rs.getDate( "value" ) );
			case BOOLEAN -> new EntityAttrBoolean( entityId, attrId, rs.getBoolean( "value" ) );
			// The stored "address" column comes back as the last argument, the same value
			// updateEntityAttribute writes from getTitle.
			case ADDRESS -> new EntityAttrAddress( entityId, attrId, rs.getInt( "hid" ), rs.getInt( "pod" ), rs.getInt( "floor" ), rs.getString( "flat" ),
				rs.getString( "room" ), rs.getString( "comment" ), rs.getString( "format_key" ), rs.getString( "address" ) );
			default -> new EntityAttrText( entityId, attrId, rs.getString( "value" ) );
		};
	}

	/**
	 * Значение атрибута сущности или null.
	 */
	public EntityAttr getEntityAttribute( int entityId, int attrId )
		throws BGException
	{
		// Loads every attribute of the entity and picks one, so each call runs one query per
		// supported type.
		return getEntityAttributes( entityId ).get( attrId );
	}

	public Optional<EntityAttr> optEntityAttribute( int entityId, int attrId )
		throws BGException
	{
		return Optional.ofNullable( getEntityAttribute( entityId, attrId ) );
	}

	/**
	 * Записывает значение атрибута (адрес с кодом дома -1 - удаление значения).
	 * @return true - значение записано, false - удалено
	 */
	public boolean updateEntityAttribute( int entityId, EntityAttr value )
		throws BGException
	{
		// The attribute is taken from the value's own attribute id.
		AbstractSpecAttr attr = getAttr( value.getEntitySpecAttrId() );
		EntitySpecAttrType type = getType( attr );
		// Guards the casts below: a value of another type would fail there with
		// ClassCastException.
		if( type != value.getType() )
		{
			throw new BGMessageException( "Тип значения не совпадает с типом атрибута \"" + attr.getTitle() + "\"" );
		}
		String table = table( type );
		int attrId = attr.getId();
		try
		{
			// Deleting first leaves at most one row per entity and attribute, so writing replaces
			// the old value.
			execute( "DELETE FROM " + table + " WHERE " + prefix + "_id=? AND param_id=?", entityId, attrId );
			boolean written = true;
			switch( type )
			{
				case ADDRESS:
				{
					EntityAttrAddress a = (EntityAttrAddress)value;
					// E.g. house id -1 leaves written false: the old value is only deleted,
					// nothing is inserted, and the method returns false.
					written = a.getHouseId() != -1;
					if( written )
					{
						execute( "INSERT INTO " + table + " (" + prefix + "_id, param_id, hid, pod, floor, flat, room, comment, format_key, address) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
							entityId, attrId, a.getHouseId(), a.getPod(), a.getFloor(), a.getFlat(), a.getRoom(), a.getComment(), a.getFormatKey(), a.getTitle() );
					}
					break;
				}
				case LIST:
					execute( "INSERT INTO " + table + " (" + prefix + "_id, param_id, value) VALUES (?, ?, ?)", entityId, attrId, ((EntityAttrList)value).getValue() );
					break;
				case DATE:
					// The date goes through TimeUtils.convertDateToSqlDate before it is bound.
					execute( "INSERT INTO " + table + " (" + prefix + "_id, param_id, value) VALUES (?, ?, ?)", entityId, attrId,
						TimeUtils.convertDateToSqlDate( ((EntityAttrDate)value).getValue() ) );
					break;
				case BOOLEAN:
					execute( "INSERT INTO " + table + " (" + prefix + "_id, param_id, value) VALUES (?, ?, ?)", entityId, attrId, ((EntityAttrBoolean)value).getValue() );
					break;
				default:
					execute( "INSERT INTO " + table + " (" + prefix + "_id, param_id, value) VALUES (?, ?, ?)", entityId, attrId, ((EntityAttrText)value).getValue() );
					break;
			}
			// The log row is also written when the value was removed, with a null value.
			if( attr.isHistory() )
			{
				execute( "INSERT INTO " + prefix + "_param_value_log (" + prefix + "_id, param_id, value, dt, user_id) VALUES (?, ?, ?, ?, ?)", entityId, attrId,
					written ? historyValue( value ) : null, new Timestamp( System.currentTimeMillis() ), userId );
			}
			return written;
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	/**
	 * A list value logs its integer value and a date logs TimeUtils.formatDate output; any other
	 * value logs the attribute object's String.valueOf form.
	 */
	private static String historyValue( EntityAttr value )
	{
		if( value instanceof EntityAttrList list )
		{
			return String.valueOf( list.getValue() );
		}
		if( value instanceof EntityAttrDate date )
		{
			return TimeUtils.formatDate( date.getValue() );
		}
		return String.valueOf( value );
	}

	/**
	 * Binds params in order; a Calendar is bound as the Date from getTime, and any other value
	 * goes to setObject as given.
	 */
	protected void execute( String query, Object... params )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			for( int i = 0; i < params.length; i++ )
			{
				ps.setObject( i + 1, params[i] instanceof Calendar ? ((Calendar)params[i]).getTime() : params[i] );
			}
			ps.executeUpdate();
		}
	}

	/**
	 * Nothing to release: the connection is not closed here.
	 */
	@Override
	public void close()
	{
	}
}
