/*
 * Maps rows of bgs_group_right to GroupRight beans and writes them back through the
 * AbstractDirectoryIdDao base, which the constructor points at that table. Each group holds a
 * parent id, a module id, a title and a right type stored as its byte code.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import ru.seltevo.bgbilling.common.dao.AbstractDirectoryIdDao;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.GroupRight;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RightType;

/**
 * Группы прав (таблица bgs_group_right): дерево по parent_id; правила групп - UserRightRuleDao.
 */
public class GroupRightDao
	extends AbstractDirectoryIdDao<GroupRight>
{
	public GroupRightDao( Connection con )
	{
		super( con, "bgs_group_right", 0 );
	}

	@Override
	protected GroupRight getFromRS( ResultSet rs )
		throws SQLException
	{
		// The stored byte is turned back into a RightType with getRightTypeByCode, the reverse of
		// getCode used when writing.
		return new GroupRight().setId( rs.getInt( "id" ) ).setParentId( rs.getInt( "parent_id" ) ).setModuleId( rs.getInt( "module_id" ) )
			.setTitle( rs.getString( "title" ) ).setType( RightType.getRightTypeByCode( rs.getByte( "type" ) ) );
	}

	@Override
	protected void updateImpl( GroupRight groupRight )
		throws SQLException
	{
		try( PreparedStatement ps = prepareStatement( groupRight, Arrays.asList( "parent_id", "module_id", "title", "type" ) ) )
		{
			// Values are bound in the order of the column list above; executeUpdate gets the next
			// free index, 5 after four columns.
			int index = 1;
			ps.setInt( index++, groupRight.getParentId() );
			ps.setInt( index++, groupRight.getModuleId() );
			ps.setString( index++, groupRight.getTitle() );
			ps.setByte( index++, groupRight.getType().getCode() );
			executeUpdate( groupRight, index, ps );
		}
	}
}
