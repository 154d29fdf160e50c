/*
 * Tests script libraries, their backups, global script runs and event script links through the
 * script web services of a server started once for the class. A global script link names a library
 * by its class name, so the libraries are saved before the links are created and run.
 */
package ru.seltevo.bgbilling.kernel.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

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
import ru.seltevo.bgbilling.server.TestServer;

/**
 * Скрипты через веб-сервисы запущенного сервера: библиотеки и их резервные копии, запуск
 * глобального скрипта BeanShell с журналом, привязки скриптов к событиям.
 */
public class ScriptServicesTest
{
	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_admin_script" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Глобальный скрипт - библиотека BeanShell: его вывод и ошибки возвращаются журналом запуска.
	 */
	@Test
	public void executeGlobalScript()
		throws Exception
	{
		ScriptService scripts = server.port( ScriptService.class );
		// The loop leaves n at 3 and (con != null) prints true, so the output must read "hello 3
		// true", which shows that the runner binds a variable named con.
		scripts.update( new ScriptLibrary().setName( "gs.Hello" ).setTitle( "Привет" )
			.setScript( "n = 0; while( n < 3 ) { n++; } print( \"hello \" + n + \" \" + (con != null) );" ) );
		// The script prints, then throws, so its log must hold both the output and the exception.
		scripts.update( new ScriptLibrary().setName( "gs.Fail" ).setTitle( "Ошибка" ).setScript( "print(\"before\"); throw new Exception(\"boom\");" ) );

		GlobalScriptService ws = server.port( GlobalScriptService.class );
		ws.updateGlobalScriptLink( new GlobalScriptLink().setClassName( "gs.Hello" ).setTitle( "hello" ) );
		ws.updateGlobalScriptLink( new GlobalScriptLink().setClassName( "gs.Fail" ).setTitle( "fail" ) );
		List<GlobalScriptLink> links = ws.getGlobalScriptLinkList();
		// Link ids are assigned by the server, so each link is found below by its title.
		assertEquals( 2, links.size() );

		String log = ws.executeGlobalScript( links.stream().filter( l -> l.getTitle().equals( "hello" ) ).findFirst().get().getId() );
		// Output is placed under "OUT:" followed by a newline. An EXCEPTIONS section appears only
		// when the script threw.
		assertTrue( log, log.contains( "OUT:\nhello 3 true" ) );
		assertTrue( log, !log.contains( "EXCEPTIONS" ) );

		log = ws.executeGlobalScript( links.stream().filter( l -> l.getTitle().equals( "fail" ) ).findFirst().get().getId() );
		assertTrue( log, log.contains( "before" ) );
		assertTrue( log, log.contains( "EXCEPTIONS:" ) && log.contains( "boom" ) );

		try
		{
			// A link id that does not exist throws rather than returning a log.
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
		ScriptService ws = server.port( ScriptService.class );
		try
		{
			// An empty name is refused with a message mentioning the name ("Имя").
			ws.update( new ScriptLibrary().setName( "" ).setTitle( "x" ) );
			fail( "empty name accepted" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage().contains( "Имя" ) );
		}
		// The returned revision's id is used as the library id in every later call. User id 1
		// resolves to the name "Администратор".
		Revision revision = ws.update( new ScriptLibrary().setName( "lib.A" ).setTitle( "A" ).setScript( "a = 1;" ).setUserId( 1 ) );
		int id = revision.getId();
		assertEquals( "Администратор", ws.getRevision( id ).getUserName() );
		// pureList returns libraries without their script text.
		assertNull( ws.pureList().stream().filter( l -> l.getId() == id ).findFirst().get().getScript() );

		ScriptBackup backup = new ScriptBackup().setScriptId( id ).setTitle( "v1" ).setScript( "a = 1;" ).setType( ScriptType.LIBRARY );
		// Saving the same backup a second time is refused with "уже существует", so exactly one
		// copy is listed.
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

		// Deleting the library also removes its backups, so the list for the same id comes back
		// empty.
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
		// The module and event codes are stored as text; the event key "0_1" joins them as
		// module_event.
		server.sql( "INSERT INTO script_event_type (mid, event_id, title) VALUES ('0', '1', 'Договор создан'), ('1', '7', 'Звонок')" );
		EventScriptService ws = server.port( EventScriptService.class );
		try
		{
			// A link without a class name is refused with a message mentioning the class.
			ws.updateEventScriptLink( new EventScriptLink().setEventKey( "0_1" ).setTitle( "t" ) );
			fail( "link without class saved" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage().contains( "класса" ) );
		}
		ws.updateEventScriptLink( new EventScriptLink().setEventKey( "0_1" ).setTitle( "t" ).setClassName( "a.B" ) );

		// Both inserted types are listed. With true, only types that have no link yet remain, so
		// 0_1 drops out and the call type of module 1 is left, its title prefixed with the
		// module's title.
		assertEquals( 2, ws.getEventTypeList( 0, false ).size() );
		List<EventType> fresh = ws.getEventTypeList( 0, true );
		assertEquals( 1, fresh.size() );
		assertEquals( "Модуль Телефония => Звонок", fresh.get( 0 ).getTitle() );

		// The only link is the one saved above; after it is deleted, looking it up gives null.
		int linkId = ws.getEventLinks().get( 0 ).getId();
		ws.deleteEventScriptLink( linkId );
		assertNull( ws.getEventScriptLink( linkId ) );
	}
}
