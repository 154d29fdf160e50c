package ru.seltevo.bgbilling.kernel.config.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Конфигурации модулей (таблица config_module): у модуля может быть несколько версий конфигурации,
 * действует одна - отмеченная active.
 */
public class ConfigDAO
{
	private final Connection con;

	public ConfigDAO( Connection con )
	{
		this.con = con;
	}

	/**
	 * @return текст действующей конфигурации модуля (строки key=value) или пустая строка, если её нет
	 */
	public String getActiveModuleConfig( int moduleId )
		throws SQLException
	{
		// With several active rows, the highest id wins. No row, or a NULL config, gives an empty
		// string.
		String query = "SELECT config FROM config_module WHERE mid=? AND active=1 ORDER BY id DESC LIMIT 1";
		try( PreparedStatement ps = con.prepareStatement( query ) )
		{
			ps.setInt( 1, moduleId );
			try( ResultSet rs = ps.executeQuery() )
			{
				return rs.next() && rs.getString( 1 ) != null ? rs.getString( 1 ) : "";
			}
		}
	}
}
