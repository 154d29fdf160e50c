/*
 * Serves client updates on one endpoint and picks the reply by request parameter. libName streams
 * the named library files, and updateRunner streams the launcher jar. Anything else checks the
 * login and answers with a text list of settings, the kernel version and every library with its
 * hash. Both replies take libraries from libs() and hashes from sha256(), which caches per path,
 * so they report the same hash for an unchanged file. Binary replies use the length-prefixed
 * layout of writeString and writeFile.
 */
package ru.seltevo.bgbilling.server.http;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.sql.Connection;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.login.LoginException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import seltevo.billing.common.VersionInfo;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;
import ru.seltevo.bgbilling.server.ServerRequest;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Обновление клиента для BGClientRunner (&lt;base&gt;/clientUpdate):
 * авторизация и список библиотек клиента (lib=имя\tsha256), выдача библиотек по libName,
 * выдача новой версии запускальщика по updateRunner.
 * Библиотеки клиента - jar-файлы папки client.lib.dir (по умолчанию target) и её подпапки lib.
 */
public class ClientUpdateHandler
	implements HttpHandler
{
	/** sha256 файлов библиотек: путь -> { "размер:время изменения", хеш } */
	private static final Map<String, String[]> hashCache = new ConcurrentHashMap<>();

	@Override
	public void handle( HttpExchange exchange )
		throws IOException
	{
		try
		{
			// Both the query string and the form body are read; a repeated parameter keeps all its
			// values, which libName relies on to request several libraries.
			Map<String, List<String>> parameters = ExecuterHandler.readParameters( exchange );
			if( parameters.containsKey( "libName" ) )
			{
				sendLibs( exchange, parameters.get( "libName" ) );
			}
			else if( parameters.containsKey( "updateRunner" ) )
			{
				sendRunner( exchange );
			}
			else
			{
				sendAuth( exchange, parameters );
			}
		}
		catch( Exception ex )
		{
			BGLogger.error( ex );
			// Headers can be sent only once; if the reply was already started, the error is only
			// logged and the exchange closed.
			if( exchange.getResponseCode() == -1 )
			{
				exchange.sendResponseHeaders( HttpURLConnection.HTTP_INTERNAL_ERROR, -1 );
			}
		}
		finally
		{
			exchange.close();
		}
	}

	/**
	 * Версия 2 - логин и пароль в заголовке Authorization (Basic), версия 1 - в параметрах userName и userPassword.
	 */
	private void sendAuth( HttpExchange exchange, Map<String, List<String>> parameters )
		throws Exception
	{
		String[] credentials = ServerRequest.getBasicCredentials( exchange );
		// Basic header credentials come first; userName/userPassword are used only without a
		// header, and a missing userPassword becomes an empty string.
		if( credentials == null && parameters.containsKey( "userName" ) )
		{
			credentials = new String[] { first( parameters, "userName" ), Objects.toString( first( parameters, "userPassword" ), "" ) };
		}

		User user = null;
		if( credentials != null )
		{
			try
			{
				// A rejected login leaves user null, so the reply is still status 200, with
				// auth=Error in its body.
				user = ServerRequest.authenticate( credentials[0], credentials[1] );
			}
			catch( LoginException ex )
			{
				// неверный логин или пароль, пользователь заблокирован - auth=Error
			}
		}

		StringBuilder result = new StringBuilder();
		if( user == null )
		{
			result.append( "auth=Error\n" );
		}
		else
		{
			result.append( "auth=Ok\n" );

			String newPassword = first( parameters, "newUserPassword" );
			if( newPassword != null && !newPassword.isBlank() )
			{
				// Runs before the need-change flag is read, because changePassword clears it; a
				// client sending the new password gets the full reply in the same request.
				changePassword( user, newPassword );
			}

			// While a change is pending, only auth=Ok and need.change.password are sent, with no
			// version or library list.
			if( user.isNeedChangePassword() )
			{
				result.append( "need.change.password=true\n" );
			}
			else
			{
				if( user.isDisableSavePassword() )
				{
					result.append( "disable.save.password=true\n" );
				}

				VersionInfo versionInfo = VersionInfo.getVersionInfo( "kernel" );
				result.append( "version=" ).append( versionInfo.getVersionString() ).append( "\n" );
				result.append( "billing.version=" ).append( versionInfo.getVersion() ).append( "\n" );

				for( Map.Entry<String, File> lib : libs().entrySet() )
				{
					result.append( "lib=" ).append( lib.getKey() ).append( "\t" ).append( sha256( lib.getValue() ) ).append( "\n" );
				}

				File runner = runnerFile();
				if( runner != null )
				{
					// Seconds rather than milliseconds, the same number sendRunner writes first;
					// e.g. 12345678 ms gives 12345.
					result.append( "runner.version=" ).append( runner.lastModified() / 1000 ).append( "\n" );
				}
			}
		}

		byte[] data = result.toString().getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", "text/plain; charset=UTF-8" );
		// The exact length is known, so it is passed instead of 0, which would select chunked
		// transfer.
		exchange.sendResponseHeaders( HttpURLConnection.HTTP_OK, data.length );
		try( OutputStream out = exchange.getResponseBody() )
		{
			out.write( data );
		}
	}

	private void changePassword( User user, String newPassword )
		throws Exception
	{
		try( Connection con = Setup.getSetup().getDBConnectionFromPool() )
		{
			user.setPasswordPlainText( newPassword );
			user.setNeedChangePassword( false );
			new UserManager( con ).update( user );
			// The commit is needed only when the pooled connection has auto-commit off.
			if( !con.getAutoCommit() )
			{
				con.commit();
			}
		}
	}

	/**
	 * На каждую известную библиотеку: байт длины и имя, байт длины и sha256, 8 байт размера и содержимое.
	 */
	private void sendLibs( HttpExchange exchange, List<String> names )
		throws Exception
	{
		Map<String, File> libs = libs();
		exchange.getResponseHeaders().set( "Content-Type", "application/octet-stream" );
		// Length 0 selects chunked transfer, since the total size of the requested files is not
		// computed beforehand.
		exchange.sendResponseHeaders( HttpURLConnection.HTTP_OK, 0 );
		try( DataOutputStream out = new DataOutputStream( exchange.getResponseBody() ) )
		{
			for( String name : names )
			{
				// Unknown names are skipped silently; an empty or entirely unknown list gives an
				// empty body.
				File file = libs.get( name );
				if( file == null )
				{
					continue;
				}
				writeString( out, name );
				writeString( out, sha256( file ) );
				writeFile( out, file );
			}
		}
	}

	/**
	 * 8 байт версии, 8 байт размера и содержимое jar-файла запускальщика.
	 */
	private void sendRunner( HttpExchange exchange )
		throws Exception
	{
		File runner = runnerFile();
		if( runner == null )
		{
			exchange.sendResponseHeaders( HttpURLConnection.HTTP_NOT_FOUND, -1 );
			return;
		}
		exchange.getResponseHeaders().set( "Content-Type", "application/octet-stream" );
		exchange.sendResponseHeaders( HttpURLConnection.HTTP_OK, 0 );
		try( DataOutputStream out = new DataOutputStream( exchange.getResponseBody() ) )
		{
			out.writeLong( runner.lastModified() / 1000 );
			writeFile( out, runner );
		}
	}

	private static void writeString( DataOutputStream out, String value )
		throws IOException
	{
		byte[] bytes = value.getBytes( StandardCharsets.UTF_8 );
		// write(int) keeps only the low byte, so the layout holds strings of at most 255 UTF-8
		// bytes; a SHA-256 hex string is 64.
		out.write( bytes.length );
		out.write( bytes );
	}

	private static void writeFile( DataOutputStream out, File file )
		throws IOException
	{
		// The size goes first so the receiver knows how many content bytes follow before the next
		// entry.
		out.writeLong( file.length() );
		Files.copy( file.toPath(), out );
	}

	/**
	 * Библиотеки клиента по имени (имя файла без .jar): сначала папки client.lib.dir, затем её подпапки lib.
	 */
	static Map<String, File> libs()
	{
		// The folders are listed again on every call, so added or removed jars show up without a
		// restart.
		File dir = new File( Setup.getSetup().get( "client.lib.dir", "target" ) );
		Map<String, File> result = new LinkedHashMap<>();
		for( File folder : new File[] { dir, new File( dir, "lib" ) } )
		{
			// listFiles gives null for a missing or unreadable folder, e.g. no lib subfolder, and
			// that folder is skipped.
			File[] files = folder.listFiles( ( d, name ) -> name.endsWith( ".jar" ) );
			if( files == null )
			{
				continue;
			}
			// Sorting fixes the order of the lib= lines; file names within one folder are already
			// unique.
			Arrays.sort( files );
			for( File file : files )
			{
				if( file.isFile() )
				{
					// Cuts the 4 characters of ".jar", so core.jar becomes core; putIfAbsent keeps
					// target/core.jar over target/lib/core.jar.
					result.putIfAbsent( file.getName().substring( 0, file.getName().length() - 4 ), file );
				}
			}
		}
		return result;
	}

	/**
	 * jar запускальщика из настройки client.runner.jar; без неё обновление запускальщика не предлагается.
	 */
	private static File runnerFile()
	{
		String path = Setup.getSetup().get( "client.runner.jar", null );
		// An unset, blank or non-file path yields null: no runner.version line is sent, and
		// updateRunner answers 404.
		File file = path != null && !path.isBlank() ? new File( path.trim() ) : null;
		return file != null && file.isFile() ? file : null;
	}

	/**
	 * sha256 содержимого файла в шестнадцатеричном виде заглавными буквами, как его считает BGClientRunnerUtil.
	 */
	static String sha256( File file )
		throws Exception
	{
		// The cache key joins size and modification time, e.g. "1024:12345000"; a change to either
		// forces rehashing.
		String key = file.length() + ":" + file.lastModified();
		String[] cached = hashCache.get( file.getPath() );
		if( cached != null && cached[0].equals( key ) )
		{
			return cached[1];
		}
		MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
		try( InputStream in = new DigestInputStream( Files.newInputStream( file.toPath() ), digest ) )
		{
			// Reading the stream to its end passes every byte through the digest; the data itself
			// is discarded.
			in.transferTo( OutputStream.nullOutputStream() );
		}
		String hash = HexFormat.of().withUpperCase().formatHex( digest.digest() );
		// Two concurrent requests may hash the same file at once; both store the same value for
		// unchanged content.
		hashCache.put( file.getPath(), new String[] { key, hash } );
		return hash;
	}

	private static String first( Map<String, List<String>> parameters, String name )
	{
		// First value of the parameter, or null when it is absent or has no values.
		List<String> values = parameters.getOrDefault( name, List.of() );
		return values.isEmpty() ? null : values.get( 0 );
	}
}
