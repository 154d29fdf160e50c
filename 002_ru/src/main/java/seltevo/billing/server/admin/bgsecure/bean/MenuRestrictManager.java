/*
 * Reads and writes menu restrictions for users and groups, stored as rows of menu id and hidden
 * flag. It also lists every menu item from the same menu file the client menu is built from. Reads
 * return a map from menu id to hidden flag, and writes go through one helper that binds parameters
 * in order and runs one update. SQL failures are rethrown as BGException.
 */
package seltevo.billing.server.admin.bgsecure.bean;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.common.BGException;
import seltevo.billing.server.admin.action.ActionMenuAndToolBar;

/**
 * Скрытие пунктов меню клиента пользователям (таблица bgs_menu_restrict_user) и группам
 * пользователей (bgs_menu_restrict_group); пункты - из меню клиента.
 */
public class MenuRestrictManager
{
	/**
	 * The connection is used but not closed here; the caller keeps ownership.
	 */
	private final Connection con;

	public MenuRestrictManager( Connection con )
	{
		this.con = con;
	}

	/**
	 * @return пункты меню клиента: [id, title]
	 */
	public List<String[]> menuBarList()
		throws BGException
	{
		// Items come from every item element at any depth, in document order. This includes module
		// template items, whose ids are expanded only in ActionMenuAndToolBar.
		List<String[]> result = new ArrayList<>();
		try( InputStream in = ActionMenuAndToolBar.class.getResourceAsStream( ActionMenuAndToolBar.MENU_RESOURCE ) )
		{
			NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( in ).getElementsByTagName( "item" );
			for( int i = 0; i < items.getLength(); i++ )
			{
				Element item = (Element)items.item( i );
				result.add( new String[] { item.getAttribute( "id" ), item.getAttribute( "title" ) } );
			}
		}
		catch( Exception ex )
		{
			// Parser and I/O errors alike, including a menu file that cannot be found, become
			// BGException.
			throw new BGException( ex );
		}
		return result;
	}

	public Map<String, Boolean> getUserMenuRestrictions( int userId )
		throws BGException
	{
		return getRestrictions( "bgs_menu_restrict_user", "user_id", userId );
	}

	public Map<String, Boolean> getGroupMenuRestrictions( int groupId )
		throws BGException
	{
		return getRestrictions( "bgs_menu_restrict_group", "group_id", groupId );
	}

	public void addUserMenuRestriction( int userId, String menuId, boolean hidden )
		throws BGException
	{
		// Inserts without looking for an existing row for the same pair. What happens on a
		// duplicate depends on the table's keys.
		execute( "INSERT INTO bgs_menu_restrict_user (user_id, menu_id, hidden) VALUES (?, ?, ?)", userId, menuId, hidden );
	}

	public void deleteUserMenuRestriction( int userId, String menuId )
		throws BGException
	{
		execute( "DELETE FROM bgs_menu_restrict_user WHERE user_id=? AND menu_id=?", userId, menuId );
	}

	public void addGroupMenuRestriction( int groupId, String menuId, boolean hidden )
		throws BGException
	{
		execute( "INSERT INTO bgs_menu_restrict_group (group_id, menu_id, hidden) VALUES (?, ?, ?)", groupId, menuId, hidden );
	}

	public void deleteGroupMenuRestriction( int groupId, String menuId )
		throws BGException
	{
		execute( "DELETE FROM bgs_menu_restrict_group WHERE group_id=? AND menu_id=?", groupId, menuId );
	}

	private Map<String, Boolean> getRestrictions( String table, String column, int id )
		throws BGException
	{
		Map<String, Boolean> result = new HashMap<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT menu_id, hidden FROM " + table + " WHERE " + column + "=?" ) )
		{
			ps.setInt( 1, id );
			try( ResultSet rs = ps.executeQuery() )
			{
				while( rs.next() )
				{
					// When a menu id repeats, the last row's flag wins. Rows with hidden false
					// stay in the map, so callers must read the value and not just test the key.
					result.put( rs.getString( 1 ), rs.getBoolean( 2 ) );
				}
			}
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
		return result;
	}

	private void execute( String query, Object... params )
		throws BGException
	{
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			for( int i = 0; i < params.length; i++ )
			{
				// setObject leaves the SQL type to the driver based on the Java type, which is
				// Integer, String or Boolean here.
				ps.setObject( i + 1, params[i] );
			}
			ps.executeUpdate();
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
	}
}
