/*
 * Starts the client from command-line arguments: they are collected into a key/value map, client
 * setup is loaded from the bundled setup.properties, and the server entry and optional login are
 * resolved on the launching thread. Window creation and connection then run on the Swing event
 * thread, where any failure ends the process with exit code 1.
 */
package ru.seltevo.bgbilling.client;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.common.DBInfoManager;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.runner.BGClientRunnerCipher;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Запуск клиента: BGClientR clientVersion=&lt;версия&gt; dbInfo=&lt;ключ сервера&gt; [dbAuth=&lt;логин\tпароль, закодированные
 * BGClientRunnerCipher&gt;]. Сервер берётся из настроек запускающей программы (~/.bgbilling/servers.json),
 * логин и пароль - из dbAuth или сохранённые там.
 */
public class BGClientR
{
	public static void main( String[] args )
	{
		Map<String, String> params = new HashMap<>();
		for( String arg : args )
		{
			int pos = arg.indexOf( '=' );
			// Only the first '=' splits, so "dbAuth=a=b" keeps "a=b"; arguments without '=' or
			// starting with it are skipped, and a repeated key overwrites the earlier value.
			if( pos > 0 )
			{
				params.put( arg.substring( 0, pos ), arg.substring( pos + 1 ) );
			}
		}

		ClientSetup.initSetup( BGClientR.class.getResource( "setup.properties" ) );

		DBInfo dbInfo = DBInfoManager.getManager().getInfo( params.get( "dbInfo" ) );
		String auth = params.containsKey( "dbAuth" ) ? BGClientRunnerCipher.cipher( params.get( "dbAuth" ), true ) : null;
		if( dbInfo != null && auth != null )
		{
			// Limit -1 keeps a trailing empty field, so "user\t" gives an empty password; with no
			// tab at all the password is set to an empty string.
			String[] pair = auth.split( "\t", -1 );
			dbInfo.setDbServerLogin( pair[0] );
			dbInfo.setDbServerPassword( pair.length > 1 ? pair[1] : "" );
		}

		SwingUtilities.invokeLater( () -> {
			BGClient client = new BGClient();
			try
			{
				if( dbInfo == null )
				{
					throw new Exception( "Сервер \"" + params.get( "dbInfo" ) + "\" не найден в настройках (servers.json)" );
				}
				if( !client.connect( dbInfo ) )
				{
					System.exit( 1 );
				}
				client.setVisible( true );
			}
			catch( Exception ex )
			{
				ClientUtils.showErrorMessageDialog( ex );
				System.exit( 1 );
			}
		} );
	}
}
