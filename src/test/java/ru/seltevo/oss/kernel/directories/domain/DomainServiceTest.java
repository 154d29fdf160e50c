/*
 * Exercises the domain tree through the DomainService port of a server started once for the class,
 * and checks that a DomainRuntimeMap obtained once keeps matching the tree as it changes. The
 * single test builds two branches, reads the tree back and loads the map. It then tries an illegal
 * move, makes a legal move, a re-parenting edit and a delete, and queries the same map instance
 * after each step.
 */
package ru.seltevo.oss.kernel.directories.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;
import ru.seltevo.oss.kernel.directories.domain.common.service.DomainService;
import ru.seltevo.oss.kernel.directories.domain.server.DomainRuntimeMap;

/**
 * Дерево доменов через веб-сервис DomainService запущенного сервера и карта доменов сервера,
 * перечитываемая после перемещения, правки и удаления доменов.
 */
public class DomainServiceTest
{
	private static TestServer server;
	private static DomainService ws;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_domain" );
		ws = server.port( DomainService.class );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Stores a new domain under parentId and returns the id that domainUpdate gives it. A parent
	 * of 0 puts the domain at the top level, as A and D show under the tree root.
	 */
	private static int add( int parentId, String title )
		throws Exception
	{
		return ws.domainUpdate( new Domain().setParentId( parentId ).setTitle( title ) );
	}

	@Test
	public void treeMoveAndRuntimeMap()
		throws Exception
	{
		int a = add( 0, "A" );
		int b = add( a, "B" );
		int c = add( b, "C" );
		int d = add( 0, "D" );

		Domain root = ws.domainTree();
		// Only A and D are created with parent 0, so the root has two children. The next lines
		// expect A first, with C two levels below it.
		assertEquals( 2, root.getChildren().size() );
		Domain domainA = root.getChildren().get( 0 );
		assertEquals( "A", domainA.getTitle() );
		assertEquals( "C", domainA.getChildren().get( 0 ).getChildren().get( 0 ).getTitle() );

		// The map is read once, on a connection closed right after. The later assertions on this
		// same instance pass only if it is re-read when domains change.
		DomainRuntimeMap map;
		try( Connection con = server.connection() )
		{
			map = DomainRuntimeMap.getInstance( con );
		}
		assertEquals( Set.of( a, b, c ), map.getAllDescendantDomainIds( Set.of( a ) ) );
		// The result holds each starting domain itself, as {a} yields a, b and c. Id 0 stands for
		// the top level and is not among the returned ids.
		assertEquals( Set.of( a, b, c, d ), map.getAllDescendantDomainIds( Set.of( 0 ) ) );

		// домен нельзя перенести в его же потомка
		try
		{
			// A cannot be moved under C, its own grandchild. The test passes only if the exception
			// message contains "дочерний".
			ws.domainMove( c, Set.of( a ) );
			fail();
		}
		catch( Exception ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "дочерний" ) );
		}

		// перенос B в D: карта перечитывается по событию изменения доменов
		ws.domainMove( d, Set.of( b ) );
		assertEquals( Set.of( d, b, c ), map.getAllDescendantDomainIds( Set.of( d ) ) );
		assertEquals( Set.of( a ), map.getAllDescendantDomainIds( Set.of( a ) ) );

		// правка и удаление домена тоже перечитывают карту
		ws.domainUpdate( ws.domainGet( c ).setParentId( a ) );
		assertEquals( Set.of( a, c ), map.getAllDescendantDomainIds( Set.of( a ) ) );
		ws.domainDelete( c );
		assertEquals( Set.of( a ), map.getAllDescendantDomainIds( Set.of( a ) ) );
	}
}
