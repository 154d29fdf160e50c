/*
 * Checks the client-update endpoint with the requests the client runner sends. Libraries are
 * written to a temporary folder before the server starts, and that folder is passed to it as
 * client.lib.dir. A successful login, by header or by form, returns "auth=Ok" and one
 * "lib=name<TAB>hash" line per library. A wrong password gives "auth=Error". A library download
 * must match its listed SHA-256 hash. A user flagged to change their password gets no library list
 * until the new password is sent, and after that only the new password works.
 */
package ru.seltevo.bgbilling.server.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;
import ru.seltevo.bgbilling.server.TestServer;

/**
 * Обновление клиента (&lt;base&gt;/clientUpdate) так, как его читает BGClientRunner: авторизация
 * версий 2 и 1, список библиотек, загрузка библиотеки, смена пароля.
 */
public class ClientUpdateHandlerTest
{
	private static TestServer server;
	private static String url;
	private static File libDir;

	@BeforeClass
	public static void start()
		throws Exception
	{
		libDir = Files.createTempDirectory( "client-libs" ).toFile();
		new File( libDir, "lib" ).mkdir();
		// A seeded generator gives the same 100000 bytes per file on each run, and random content
		// keeps the hash checks meaningful.
		Random random = new Random( 1 );
		for( String name : new String[] { "client.jar", "lib/dep-1.0.jar" } )
		{
			byte[] data = new byte[100000];
			random.nextBytes( data );
			Files.write( new File( libDir, name ).toPath(), data );
		}
		server = TestServer.start( "bgb_test_client_update", "client.lib.dir", libDir.getPath() );
		// The endpoint sits at the server root, not under base.
		url = "http://127.0.0.1:" + server.port + "/clientUpdate";
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Вход версии 2: логин и пароль в заголовке Authorization.
	 */
	private static String auth( String login, String password, String newPassword )
		throws Exception
	{
		// Version 2 login: "login:password" in UTF-8, Base64-encoded as HTTP Basic.
		String[][] headers = { { "Authorization", "Basic " + Base64.getEncoder().encodeToString( (login + ":" + password).getBytes( StandardCharsets.UTF_8 ) ) } };
		// No body at all unless a password change is asked for.
		String body = newPassword != null ? "newUserPassword=" + URLEncoder.encode( newPassword, StandardCharsets.UTF_8 ) : null;
		return BGClientRunnerUtil.doRequest( url, headers, "POST", body, false );
	}

	/**
	 * Maps library name to hash, in response order, from the lines starting with "lib=".
	 */
	private static Map<String, String> libs( String response )
	{
		Map<String, String> result = new LinkedHashMap<>();
		for( String line : response.split( "\n" ) )
		{
			if( line.startsWith( "lib=" ) )
			{
				String[] lib = line.substring( 4 ).split( "\t" );
				result.put( lib[0], lib[1] );
			}
		}
		return result;
	}

	@Test
	public void authListsLibraries()
		throws Exception
	{
		String response = auth( "admin", "admin", null );
		assertTrue( response, response.startsWith( "auth=Ok\n" ) );
		assertTrue( response, response.contains( "\nversion=" ) );
		assertTrue( response, response.contains( "\nbilling.version=" ) );
		Map<String, String> libs = libs( response );
		// Names are listed without the .jar suffix and without the lib/ folder, in this order.
		assertEquals( "[client, dep-1.0]", libs.keySet().toString() );
		assertEquals( BGClientRunnerUtil.sha256Hex( new File( libDir, "lib/dep-1.0.jar" ) ), libs.get( "dep-1.0" ) );

		// вход версии 1: логин и пароль формой
		response = BGClientRunnerUtil.doRequest( url, null, "POST", "userName=admin&userPassword=admin", false );
		assertTrue( response, response.startsWith( "auth=Ok\n" ) );
	}

	@Test
	public void wrongPasswordIsRefused()
		throws Exception
	{
		assertEquals( "auth=Error\n", auth( "admin", "wrong", null ) );
		assertEquals( "auth=Error\n", BGClientRunnerUtil.doRequest( url, null, "POST", "userName=admin&userPassword=wrong", false ) );
	}

	@Test
	public void libraryDownloadMatchesItsHash()
		throws Exception
	{
		String hash = libs( auth( "admin", "admin", null ) ).get( "client" );

		// как Loader.doUpdateLib: длина и имя, длина и хеш, размер и содержимое
		try( InputStream in = BGClientRunnerUtil.getInputStream( url, null, "POST", "libName=client", false ) )
		{
			// Each string is read as one length byte followed by that many bytes; the name comes
			// first, then the hash.
			assertEquals( "client", BGClientRunnerUtil.getString( in, in.read() ) );
			assertEquals( hash, BGClientRunnerUtil.getString( in, in.read() ) );
			// Then a long size and exactly that many bytes; nothing may follow.
			byte[] data = BGClientRunnerUtil.getBytes( in, (int)BGClientRunnerUtil.getLong( in ) );
			assertEquals( -1, in.read() );
			assertArrayEquals( Files.readAllBytes( new File( libDir, "client.jar" ).toPath() ), data );
			// The listed hash is the hex SHA-256 of the bytes sent.
			assertEquals( hash, BGClientRunnerUtil.bytesToHexString( java.security.MessageDigest.getInstance( "SHA-256" ).digest( data ) ) );
		}
	}

	@Test
	public void passwordChangeIsRequested()
		throws Exception
	{
		try( Connection con = server.setup.getDBConnectionFromPool() )
		{
			User user = new User().setLogin( "changer" ).setName( "changer" ).setEmail( "" ).setDescription( "" ).setNeedChangePassword( true );
			user.setPasswordPlainText( "old" );
			new UserManager( con ).update( user );
			// Committed when the pool connection is not in auto-commit, so that the server's own
			// connections see the new user.
			if( !con.getAutoCommit() )
			{
				con.commit();
			}
		}

		// While the flag is set, login succeeds but returns only the request to change the
		// password, with no version or library lines.
		assertEquals( "auth=Ok\nneed.change.password=true\n", auth( "changer", "old", null ) );
		String response = auth( "changer", "old", "new" );
		// Sending newUserPassword with the old password changes it, and the full listing is
		// returned.
		assertTrue( response, response.startsWith( "auth=Ok\n" ) && response.contains( "\nlib=client\t" ) );
		// The old password no longer works once it has been changed.
		assertEquals( "auth=Error\n", auth( "changer", "old", null ) );
		assertTrue( auth( "changer", "new", null ).contains( "\nlib=client\t" ) );
	}
}
