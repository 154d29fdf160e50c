/*
 * Adapts the contract object type directory, which is read and written through
 * ContractObjectTypeDao, to the ObjectType bean. Reads convert each DAO record with toObjectType,
 * and updateType converts in the other direction. Each call creates a new DAO on the shared
 * connection. SQLExceptions from the DAO and from the direct query in deleteType are wrapped in
 * BGException.
 */
package seltevo.billing.server.contract.object.bean;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.server.dao.ContractObjectTypeDao;

/**
 * Типы объектов договоров в виде {@link ObjectType} поверх справочника типов (ContractObjectTypeDao):
 * макрос названия объектов, модули и признак скрытого типа.
 */
public class ObjectTypeManager
{
	private final Connection con;

	public ObjectTypeManager( Connection con )
	{
		this.con = con;
	}

	/**
	 * A null record passes through as null, so getType returns null for an unknown id; module ids
	 * are copied from a set into a new list, so their order follows the set's iteration.
	 */
	private static ObjectType toObjectType( ContractObjectType type )
	{
		return type == null ? null
			: new ObjectType().setId( type.getId() ).setTitle( type.getTitle() ).setComment( type.getComment() ).setHidden( type.isHidden() )
				.setNameMakros( type.getEntityTitleMacros() ).setModuleList( new ArrayList<>( type.getModuleIds() ) );
	}

	/**
	 * Тип объектов или null.
	 */
	public ObjectType getType( int typeId )
		throws BGException
	{
		try
		{
			return toObjectType( new ContractObjectTypeDao( con ).get( typeId ) );
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	/**
	 * Типы объектов; onlyVisible - без скрытых.
	 */
	public List<ObjectType> getTypeList( boolean onlyVisible )
		throws BGException
	{
		try
		{
			List<ObjectType> result = new ArrayList<>();
			for( ContractObjectType type : new ContractObjectTypeDao( con ).directoryItems() )
			{
				// With onlyVisible false every type is kept; with true, types with isHidden set
				// are skipped.
				if( !onlyVisible || !type.isHidden() )
				{
					result.add( toObjectType( type ) );
				}
			}
			return result;
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}

	/**
	 * Новый (код 0) или изменённый тип объектов.
	 * @return код типа
	 */
	public int updateType( ObjectType objectType )
		throws BGException
	{
		// A null or blank title is rejected before any DAO call, with a message meant for the
		// user.
		if( objectType.getTitle() == null || objectType.getTitle().isBlank() )
		{
			throw new BGMessageException( "Не указано название типа объекта" );
		}
		ContractObjectType type = new ContractObjectType().setId( objectType.getId() ).setTitle( objectType.getTitle() )
			.setEntityTitleMacros( objectType.getNameMakros() ).setComment( objectType.getComment() );
		type.setHidden( objectType.isHidden() );
		// A null module list is saved as an empty set, so the type is stored with no modules.
		type.setModuleIds( objectType.getModuleList() != null ? new java.util.HashSet<>( objectType.getModuleList() ) : new java.util.HashSet<>() );
		try
		{
			new ContractObjectTypeDao( con ).update( type );
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
		// The id is read from type after the DAO call, so any id the DAO set on a new type is what
		// the caller receives.
		return type.getId();
	}

	/**
	 * Удаляет тип, если нет объектов этого типа.
	 */
	public void deleteType( int typeId )
		throws BGException
	{
		try
		{
			// A single object of this type is enough to refuse; the BGMessageException is not an
			// SQLException, so it leaves the method as it is instead of being wrapped.
			try( var ps = con.prepareStatement( "SELECT id FROM object WHERE type_id=? LIMIT 1" ) )
			{
				ps.setInt( 1, typeId );
				try( var rs = ps.executeQuery() )
				{
					if( rs.next() )
					{
						throw new BGMessageException( "Есть объекты этого типа, удаление невозможно" );
					}
				}
			}
			new ContractObjectTypeDao( con ).delete( typeId );
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}
}
