/*
 * Checks the client table cell editor for list-valued entity attributes against a running server,
 * with a client home in a temporary folder. The test creates a list attribute with two items
 * through EntityService and opens the editor on an entry for that attribute. It confirms that the
 * combo box holds both server items. It then checks that stopping the edit writes the chosen item
 * into the entry as an EntityAttrList bound to the entry's entity.
 */
package ru.seltevo.oss.kernel.entity.client.table;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.service.EntityService;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;

/**
 * Редактор ячейки атрибута-списка клиента: значения списка - с сервера (EntityService), выбранное
 * значение становится атрибутом сущности.
 */
public class EntityAttrListCellEditorTest
{
	/**
	 * As a class rule, the folder is created before the class setup runs and removed after all
	 * tests, giving the client a fresh home each run.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_oss_entity_editor" );
		server.client( home.getRoot() );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	@Test
	@SuppressWarnings( "unchecked" )
	public void listItemsFromServer()
		throws Exception
	{
		EntityService ws = server.port( EntityService.class );
		int attrId = ws.entitySpecAttrUpdate( new EntitySpecAttr().setTitle( "Цвет" ).setType( EntitySpecAttrType.LIST.getCode() ) );
		ws.entitySpecAttrListItemUpdate( attrId, new EntitySpecAttrListItem( 0, attrId, "красный" ) );
		int blue = ws.entitySpecAttrListItemUpdate( attrId, new EntitySpecAttrListItem( 0, attrId, "синий" ) );

		// The editor is given a supplier that builds a ClientContext for "kernel" with zero ids
		// and a null last argument.
		EntityAttrListCellEditor editor = new EntityAttrListCellEditor( () -> new ClientContext( "kernel", 0, 0, null ) );
		// The entry ties a product spec with entity id 7 to the list attribute, with no value yet.
		// Entity id 7 is expected to reach the resulting attribute.
		EntityAttrEntry entry = new EntityAttrEntry( new ProductSpec().setEntityId( 7 ), ws.entitySpecAttrGet( attrId ), null );
		editor.getTableCellEditorComponent( new JTable(), entry, false, 0, 0 );
		// The editor component is cast to a combo of IdTitle; the unchecked cast is why the method
		// suppresses that warning.
		BGUComboBox<IdTitle> combo = (BGUComboBox<IdTitle>)editor.getComponent();
		assertEquals( 2, combo.getData().size() );

		// Index 1 is expected to be "синий", the second item created. After stopCellEditing, the
		// attribute's value must therefore be that item's id, blue.
		combo.setSelectedItem( combo.getData().get( 1 ) );
		editor.stopCellEditing();
		EntityAttrList attr = (EntityAttrList)entry.getAttr();
		assertEquals( blue, attr.getValue() );
		assertEquals( "синий", attr.getTitle() );
		assertEquals( 7, attr.getEntityId() );
	}
}
