/*
 * Lists the installed modules that have a client package. It reads installed_modules in id order
 * and keeps a row when its client_zip column is set, or when a directory named after the module
 * exists under the given directory or the default client.jars directory. Database errors surface
 * as BGException.
 */
package ru.seltevo.bgbilling.server.installer;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Клиентские пакеты установленных компонентов: каталог client.jars/&lt;имя&gt; или архив client_zip
 * в таблице installed_modules.
 */
public class ScanUtils
{
	/**
	 * A plain holder, one per listed module; only getModulesInfo fills its fields.
	 */
	public static class ModuleInfo
	{
		public String name;
		public String packetName;
		public String build;
	}

	private final Connection con;

	public ScanUtils( Connection con )
	{
		this.con = con;
	}

	/**
	 * @param clientJarDir каталог клиентских пакетов, null - client.jars
	 */
	public List<ModuleInfo> getModulesInfo( File clientJarDir )
		throws BGException
	{
		File dir = clientJarDir != null ? clientJarDir : new File( "client.jars" );
		List<ModuleInfo> result = new ArrayList<>();
		try( PreparedStatement ps = con.prepareStatement( "SELECT name, title, build, client_zip IS NOT NULL FROM installed_modules ORDER BY id" );
			ResultSet rs = ps.executeQuery() )
		{
			while( rs.next() )
			{
				if( rs.getBoolean( 4 ) || new File( dir, rs.getString( 1 ) ).isDirectory() )
				{
					ModuleInfo info = new ModuleInfo();
					// packetName takes the module's name column, while name takes its title.
					info.packetName = rs.getString( 1 );
					info.name = rs.getString( 2 );
					info.build = rs.getString( 3 );
					result.add( info );
				}
			}
		}
		catch( SQLException ex )
		{
			throw new BGException( ex );
		}
		return result;
	}
}
