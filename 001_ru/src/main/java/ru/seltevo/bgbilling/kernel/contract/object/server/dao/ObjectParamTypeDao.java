/*
 * Keeps the ordered list of parameters bound to each object type in object_param_type, where pos
 * gives the order within a type. Adding appends at the end, and deleting removes one binding.
 * Moving reloads the type's list, reorders it in memory and rewrites pos for every row as 1..n.
 * getTypeParamList serves both as the public read and as the source list for move.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParamType;

/**
 * Параметры типов объектов по порядку (таблица object_param_type: тип, параметр, позиция).
 */
public class ObjectParamTypeDao
{
	private final Connection con;

	public ObjectParamTypeDao( Connection con )
	{
		this.con = con;
	}

	public List<ObjectParamType> getTypeParamList( int typeId )
		throws SQLException
	{
		List<ObjectParamType> result = new ArrayList<>();
		// param_id breaks ties between equal pos values, which keeps the order stable.
		try( PreparedStatement ps = con.prepareStatement( "SELECT type_id, param_id FROM object_param_type WHERE type_id=? ORDER BY pos, param_id" ) )
		{
			ps.setInt( 1, typeId );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					result.add( new ObjectParamType().setTypeId( rs.getInt( 1 ) ).setParamId( rs.getInt( 2 ) ) );
				}
			}
		}
		return result;
	}

	/**
	 * Привязывает параметр к типу последним (уже привязанный не меняется).
	 */
	public void addTypeParam( ObjectParamType typeParam )
		throws SQLException
	{
		// The new pos is one above the type's current maximum. For a type with no parameters MAX
		// is NULL, so IFNULL makes the first pos 1.
		try( PreparedStatement ps = con.prepareStatement( "INSERT IGNORE INTO object_param_type (type_id, param_id, pos)"
			+ " SELECT ?, ?, IFNULL(MAX(pos), 0) + 1 FROM object_param_type WHERE type_id=?" ) )
		{
			ps.setInt( 1, typeParam.getTypeId() );
			ps.setInt( 2, typeParam.getParamId() );
			ps.setInt( 3, typeParam.getTypeId() );
			ps.executeUpdate();
		}
	}

	public void deleteTypeParam( ObjectParamType typeParam )
		throws SQLException
	{
		try( PreparedStatement ps = con.prepareStatement( "DELETE FROM object_param_type WHERE type_id=? AND param_id=?" ) )
		{
			ps.setInt( 1, typeParam.getTypeId() );
			ps.setInt( 2, typeParam.getParamId() );
			ps.executeUpdate();
		}
	}

	public void moveUp( ObjectParamType typeParam )
		throws SQLException
	{
		move( typeParam, -1 );
	}

	public void moveDown( ObjectParamType typeParam )
		throws SQLException
	{
		move( typeParam, 1 );
	}

	/**
	 * Меняет параметр местами с соседним в порядке типа (первый вверх и последний вниз не сдвигаются).
	 */
	private void move( ObjectParamType typeParam, int delta )
		throws SQLException
	{
		List<ObjectParamType> list = getTypeParamList( typeParam.getTypeId() );
		int index = -1;
		for( int i = 0; i < list.size(); i++ )
		{
			if( list.get( i ).getParamId() == typeParam.getParamId() )
			{
				index = i;
			}
		}
		// Nothing is written when the param is not bound to the type or when the move would leave
		// the list bounds.
		if( index < 0 || index + delta < 0 || index + delta >= list.size() )
		{
			return;
		}
		// Example: for [A, B, C], moving C up (delta -1) gives index 2. Removing C leaves [A, B],
		// and inserting it at 1 gives [A, C, B].
		list.add( index + delta, list.remove( index ) );
		try( PreparedStatement ps = con.prepareStatement( "UPDATE object_param_type SET pos=? WHERE type_id=? AND param_id=?" ) )
		{
			// Every position is rewritten, not only the two swapped ones, so pos becomes a dense
			// 1..n sequence even if earlier deletes left gaps.
			for( int i = 0; i < list.size(); i++ )
			{
				ps.setInt( 1, i + 1 );
				ps.setInt( 2, typeParam.getTypeId() );
				ps.setInt( 3, list.get( i ).getParamId() );
				ps.executeUpdate();
			}
		}
	}
}
