/*
 * Drives entity specification attributes, specifications and list-attribute items through the
 * EntityService port of a server started once for the class. The single test creates a text
 * attribute and a list attribute and binds the text one to a new spec. It checks that the bound
 * attribute cannot be deleted. It then adds two items to the list attribute and removes one, and
 * deletes the unbound list attribute, counting what remains after each step.
 */
package ru.seltevo.oss.kernel.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;

/**
 * Спецификации сущностей, их атрибуты и значения атрибутов-списков через веб-сервис EntityService
 * запущенного сервера; атрибут, привязанный к спецификации, не удаляется.
 */
public class EntityServiceTest
{
	private static TestServer server;
	private static EntityService ws;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_entity" );
		ws = server.port( EntityService.class );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	@Test
	public void specAttributesAndListItems()
		throws Exception
	{
		// Each entitySpecAttrUpdate returns the id of the stored attribute, which is later used to
		// bind, read and delete it.
		int text = ws.entitySpecAttrUpdate( new EntitySpecAttr().setTitle( "Название" ).setType( EntitySpecAttrType.TEXT.getCode() ) );
		int list = ws.entitySpecAttrUpdate( new EntitySpecAttr().setTitle( "Цвет" ).setType( EntitySpecAttrType.LIST.getCode() ) );
		// Of the two attributes, only the second has the LIST type code, so filtering by that code
		// yields one entry.
		assertEquals( 1, ws.entitySpecAttrListByType( EntitySpecAttrType.LIST.getCode() ).size() );

		// The spec is given the attribute as read back from the server, so the saved spec's single
		// attribute must carry the id text.
		EntitySpec spec = new EntitySpec( "Склад" ).setAttributeList( List.of( ws.entitySpecAttrGet( text ) ) );
		int specId = ws.entitySpecUpdate( spec );
		EntitySpec saved = ws.entitySpecGet( specId );
		assertEquals( "Склад", saved.getTitle() );
		assertEquals( 1, saved.getAttributeList().size() );
		assertEquals( text, saved.getAttributeList().get( 0 ).getId() );

		// атрибут, привязанный к спецификации, не удаляется; непривязанный - удаляется
		try
		{
			ws.entitySpecAttrDelete( text );
			fail();
		}
		catch( Exception ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "привязан" ) );
		}

		// Items are passed with id 0 and the owning attribute id. The returned id of "красный" is
		// kept so that only that item is deleted, leaving "синий".
		int red = ws.entitySpecAttrListItemUpdate( list, new EntitySpecAttrListItem( 0, list, "красный" ) );
		ws.entitySpecAttrListItemUpdate( list, new EntitySpecAttrListItem( 0, list, "синий" ) );
		assertEquals( 2, ws.entitySpecAttrListItemList( list ).size() );
		ws.entitySpecAttrListItemDelete( list, red );
		List<EntitySpecAttrListItem> items = ws.entitySpecAttrListItemList( list );
		assertEquals( 1, items.size() );
		assertEquals( "синий", items.get( 0 ).getTitle() );

		// Deleting the list attribute leaves only the text attribute, which is still bound to the
		// spec, so one attribute is listed.
		ws.entitySpecAttrDelete( list );
		assertEquals( 1, ws.entitySpecAttrList().size() );
	}
}
