package ru.seltevo.bgbilling.kernel.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.EventType;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.common.enums.ScriptType;
import ru.seltevo.bgbilling.kernel.script.common.service.EventScriptService;
import ru.seltevo.bgbilling.kernel.script.common.service.GlobalScriptService;
import ru.seltevo.bgbilling.kernel.script.common.service.ScriptService;
import ru.seltevo.bgbilling.server.Server;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Скрипты через веб-сервисы запущенного сервера: библиотеки и их резервные копии, запуск
 * глобального скрипта BeanShell с журналом, привязки скриптов к событиям.
 */
public class ScriptServicesTest
{
	private static final String DB = "bgb_test_admin_script";
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";

	private static Setup setup;
	private static HttpServer server;
	private static String base;

	@BeforeClass
	public static void start()
		throws Exception
	{
		sql( "DROP DATABASE IF EXISTS " + DB );
		int port;
		try( ServerSocket socket = new ServerSocket( 0 ) )
		{
			port = socket.getLocalPort();
		}
		setup = new Setup( "data", "data" );
		setup.set( "db.url", URL + DB + "?createDatabaseIfNotExist=true" );
		setup.set( "http.port", String.valueOf( port ) );
		server = Server.start( setup );
		base = "http://127.0.0.1:" + port + "/executer";
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		if( server != null )
		{
			server.stop( 0 );
		}
		setup.close();
	}

	private static void sql( String query )
		throws Exception
	{
		try( Connection con = DriverManager.getConnection( URL, "root", "" ); Statement st = con.createStatement() )
		{
			st.executeUpdate( query );
		}
	}

	private static <T> T port( Class<T> iface )
		throws Exception
	{
		return AdminServicesTest.port( base, iface, "admin", "admin" );
	}

	/**
	 * Глобальный скрипт - библиотека BeanShell: его вывод и ошибки возвращаются журналом запуска.
	 */
	@Test
	public void executeGlobalScript()
		throws Exception
	{
		ScriptService scripts = port( ScriptService.class );
		scripts.update( new ScriptLibrary().setName( "gs.Hello" ).setTitle( "Привет" )
			.setScript( "n = 0; while( n < 3 ) { n++; } print( \"hello \" + n + \" \" + (con != null) );" ) );
		scripts.update( new ScriptLibrary().setName( "gs.Fail" ).setTitle( "Ошибка" ).setScript( "print(\"before\"); throw new Exception(\"boom\");" ) );

		GlobalScriptService ws = port( GlobalScriptService.class );
		ws.updateGlobalScriptLink( new GlobalScriptLink().setClassName( "gs.Hello" ).setTitle( "hello" ) );
		ws.updateGlobalScriptLink( new GlobalScriptLink().setClassName( "gs.Fail" ).setTitle( "fail" ) );
		List<GlobalScriptLink> links = ws.getGlobalScriptLinkList();
		assertEquals( 2, links.size() );

		String log = ws.executeGlobalScript( links.stream().filter( l -> l.getTitle().equals( "hello" ) ).findFirst().get().getId() );
		assertTrue( log, log.contains( "OUT:\nhello 3 true" ) );
		assertTrue( log, !log.contains( "EXCEPTIONS" ) );

		log = ws.executeGlobalScript( links.stream().filter( l -> l.getTitle().equals( "fail" ) ).findFirst().get().getId() );
		assertTrue( log, log.contains( "before" ) );
		assertTrue( log, log.contains( "EXCEPTIONS:" ) && log.contains( "boom" ) );

		try
		{
			ws.executeGlobalScript( 999 );
			fail( "unknown link executed" );
		}
		catch( BGException ex )
		{
			// неизвестная ссылка
		}
	}

	/**
	 * Библиотека: ревизия, резервная копия (повтор имени - отказ), удаление вместе с копиями.
	 */
	@Test
	public void libraryAndBackups()
		throws Exception
	{
		ScriptService ws = port( ScriptService.class );
		try
		{
			ws.update( new ScriptLibrary().setName( "" ).setTitle( "x" ) );
			fail( "empty name accepted" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage().contains( "Имя" ) );
		}
		Revision revision = ws.update( new ScriptLibrary().setName( "lib.A" ).setTitle( "A" ).setScript( "a = 1;" ).setUserId( 1 ) );
		int id = revision.getId();
		assertEquals( "Администратор", ws.getRevision( id ).getUserName() );
		assertNull( ws.pureList().stream().filter( l -> l.getId() == id ).findFirst().get().getScript() );

		ScriptBackup backup = new ScriptBackup().setScriptId( id ).setTitle( "v1" ).setScript( "a = 1;" ).setType( ScriptType.LIBRARY );
		ws.backup( backup );
		try
		{
			ws.backup( backup );
			fail( "duplicate backup saved" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "уже существует" ) );
		}
		assertEquals( 1, ws.listBackup( id, ScriptType.LIBRARY ).size() );

		ws.deleteLibrary( id );
		assertNull( ws.getLibrary( id ) );
		assertEquals( 0, ws.listBackup( id, ScriptType.LIBRARY ).size() );
	}

	/**
	 * Привязки скриптов к событиям: проверка полей, отбор ещё не привязанных типов событий.
	 */
	@Test
	public void eventScriptLinks()
		throws Exception
	{
		sql( "INSERT INTO " + DB + ".script_event_type (mid, event_id, title) VALUES ('0', '1', 'Договор создан'), ('1', '7', 'Звонок')" );
		EventScriptService ws = port( EventScriptService.class );
		try
		{
			ws.updateEventScriptLink( new EventScriptLink().setEventKey( "0_1" ).setTitle( "t" ) );
			fail( "link without class saved" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage().contains( "класса" ) );
		}
		ws.updateEventScriptLink( new EventScriptLink().setEventKey( "0_1" ).setTitle( "t" ).setClassName( "a.B" ) );

		assertEquals( 2, ws.getEventTypeList( 0, false ).size() );
		List<EventType> fresh = ws.getEventTypeList( 0, true );
		assertEquals( 1, fresh.size() );
		assertEquals( "Модуль Телефония => Звонок", fresh.get( 0 ).getTitle() );

		int linkId = ws.getEventLinks().get( 0 ).getId();
		ws.deleteEventScriptLink( linkId );
		assertNull( ws.getEventScriptLink( linkId ) );
	}
}
