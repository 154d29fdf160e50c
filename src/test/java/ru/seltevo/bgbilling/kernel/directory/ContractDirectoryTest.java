/*
 * Integration tests for contract directories, run against a server started on its own database.
 * They use web-service ports, XML screen actions called through server.executer, and direct SQL
 * for setup and checks. Helpers read back XML item attributes, a single integer column, and JSON
 * rows by id. Tests share one database, so each inserts contracts in its own id range (101–103,
 * 201, 301–302, 401) to avoid clashes. The last test needs no server: it loads the editor resource
 * bundle and checks each listed class by reflection.
 */
package ru.seltevo.bgbilling.kernel.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JPanel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractRemoveRule;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractGroupService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractRemoveRuleService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelType;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.ContractCommentPattern;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.TariffOptionGroup;
import ru.seltevo.bgbilling.kernel.directory.api.common.service.DirectoryService;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Справочники договоров на сервере, запущенном своим кодом запуска на новой БД: веб-сервисы групп,
 * параметров, правил удаления, меток и DirectoryService, XML-действия экранов (/executer) и набор
 * ресурсов редактора справочников.
 */
public class ContractDirectoryTest
{
	/**
	 * Shared by all tests; started once in start and closed once in stop.
	 */
	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		// A database name of its own keeps this class's directories apart from other test classes.
		server = TestServer.start( "bgb_test_contract_dir" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	/**
	 * Атрибут attribute пунктов item элемента name ответа.
	 */
	private static List<String> items( Document doc, String name, String attribute )
	{
		// The [1] takes only the first element with that name, and then every item beneath it, so
		// a second element of the same name adds nothing.
		return TestServer.attributes( doc, "(//" + name + ")[1]//item", attribute );
	}

	/**
	 * Returns -1 when the query finds no row, so a missing row is not mistaken for a real 0.
	 */
	private static int queryInt( String query )
		throws Exception
	{
		try( Connection con = server.connection(); Statement st = con.createStatement();
			 ResultSet rs = st.executeQuery( query ) )
		{
			return rs.next() ? rs.getInt( 1 ) : -1;
		}
	}

	/**
	 * Linear search by "id". It returns null when no row has that id, which the tests use to prove
	 * a deletion.
	 */
	private static JSONObject row( JSONArray array, int id )
	{
		for( int i = 0; i < array.length(); i++ )
		{
			if( array.getJSONObject( i ).getInt( "id" ) == id )
			{
				return array.getJSONObject( i );
			}
		}
		return null;
	}

	@Test
	public void contractGroups()
		throws Exception
	{
		// gr is a bit mask of group ids: 8 is group 3, 9 is groups 0 and 3, and 1 is group 0. So
		// group 3 counts two contracts (101, 102), and so does group 0 (102, 103).
		server.sql( "INSERT INTO contract (id, title, gr) VALUES (101, 'Г-1', 8), (102, 'Г-2', 9), (103, 'Г-3', 1)" );

		ContractGroupService groupService = server.port( ContractGroupService.class );
		DirectoryService directoryService = server.port( DirectoryService.class );
		ContractLabelService labelService = server.port( ContractLabelService.class );

		groupService.contractGroupUpdate( new ContractGroup( 3, "VIP" ).setEnabled( true ).setEditable( true ).setComment( "важные" ) );
		// Group 5 is created through the XML action and group 3 through the service, so both paths
		// are covered.
		server.executer( "admin", "UpdateContractGroup", "id", 5, "title", "Пять", "enable", 1 );

		JSONArray table = new JSONArray( directoryService.contractGroupTable( true ) );
		// The table always lists 63 rows, one per group id 0–62; id 63 is refused further down as
		// outside the mask.
		assertEquals( 63, table.length() );
		assertEquals( "VIP", row( table, 3 ).getString( "title" ) );
		assertTrue( row( table, 3 ).getBoolean( "isEnabled" ) );
		assertEquals( 2, row( table, 3 ).getInt( "contracts" ) );
		assertEquals( 2, row( table, 0 ).getInt( "contracts" ) );
		// With false, contract counts are not filled in and come back as 0.
		assertEquals( 0, row( new JSONArray( directoryService.contractGroupTable( false ) ), 3 ).getInt( "contracts" ) );

		// Only the two groups enabled above are listed.
		assertEquals( List.of( "3", "5" ), items( server.executer( "contract", "ListGroups" ), "groups", "id" ) );

		// справочник меток повторяет активные группы, метки договоров - их группы
		ContractLabelItem groups = labelService.getContractLabelTree().getChildren().stream().filter( a -> a.getId() == 100 ).findFirst().orElse( null );
		assertNotNull( groups );
		assertEquals( 2, groups.getChildren().size() );
		int vipLabel = groups.getChildren().stream().filter( a -> a.getTitle().equals( "VIP" ) ).findFirst().get().getId();
		labelService.syncLabelAndGroupContract( 0 );
		assertEquals( List.of( vipLabel ), labelService.getContractLabelIds( 101 ) );
		assertEquals( List.of(), labelService.getContractLabelIds( 103 ) );

		// группа удаляется из всех договоров, метки следуют за группами
		server.executer( "admin", "DeleteContractGroup", "groups", 3 );
		assertEquals( 0, row( new JSONArray( directoryService.contractGroupTable( true ) ), 3 ).getInt( "contracts" ) );
		assertEquals( 1, queryInt( "SELECT gr FROM contract WHERE id=102" ) );
		assertEquals( List.of(), labelService.getContractLabelIds( 101 ) );

		try
		{
			groupService.contractGroupUpdate( new ContractGroup( 63, "вне маски" ) );
			fail( "a group id must fit the contract mask" );
		}
		catch( BGException ex )
		{
		}
		// An UpdateContractGroup request without an id is reported through status="error" on the
		// response root instead of an exception.
		assertEquals( "error", server.request( "admin", "admin", new Request().setModule( "admin" ).setAction( "UpdateContractGroup" ).setAttribute( "title", "без кода" ) )
			.getDocumentElement().getAttribute( "status" ) );
	}

	@Test
	public void commentPatterns()
		throws Exception
	{
		DirectoryService ws = server.port( DirectoryService.class );
		ws.contractCommentPatternUpdate( new ContractCommentPattern().setTitle( "ФИО" ).setPattern( "${fio}" ) );
		List<ContractCommentPattern> list = ws.contractCommentPatternList();
		// Exactly one pattern is expected, since only this test creates patterns in this database.
		assertEquals( 1, list.size() );
		ContractCommentPattern pattern = list.get( 0 );
		assertEquals( "${fio}", pattern.getPattern() );

		// изменённый шаблон переписывает комментарии своих договоров
		server.sql( "INSERT INTO contract (id, title, title_pattern_id) VALUES (201, 'Ш-1', " + pattern.getId() + ")" );
		ws.contractCommentPatternUpdate( pattern.setTitle( "ФИО и адрес" ).setPattern( "Договор ${title}" ) );
		assertEquals( "ФИО и адрес", ws.contractCommentPatternList().get( 0 ).getTitle() );
		ContractService contracts = server.port( ContractService.class );
		// Polls up to 50 times at 100 ms, about 5 s, so a comment rewritten after the update call
		// returns still passes the final assertion.
		for( int i = 0; i < 50 && !"Договор Ш-1".equals( contracts.contractGet( 201 ).getComment() ); i++ )
		{
			Thread.sleep( 100 );
		}
		assertEquals( "Договор Ш-1", contracts.contractGet( 201 ).getComment() );

		// шаблон договора не удаляется
		try
		{
			ws.contractCommentPatternDelete( pattern.getId() );
			fail( "a pattern in use must stay" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "шаблон используется" ) );
		}
		// Once no contract points to the pattern, its deletion succeeds.
		server.sql( "DELETE FROM contract WHERE id=201" );
		ws.contractCommentPatternDelete( pattern.getId() );
		assertTrue( ws.contractCommentPatternList().isEmpty() );
	}

	@Test
	public void tariffOptionGroups()
		throws Exception
	{
		DirectoryService ws = server.port( DirectoryService.class );
		ws.tariffOptionGroupUpdate( new TariffOptionGroup().setTitle( "Интернет" ).setDescription( "опции доступа" ) );
		List<TariffOptionGroup> list = ws.tariffOptionGroupList();
		assertEquals( 1, list.size() );
		String id = list.get( 0 ).getId();
		// A generated string id of 36 characters, the length of a canonical UUID text.
		assertEquals( 36, id.length() );

		// Editing the fetched group keeps its description, as the next assertions check.
		ws.tariffOptionGroupUpdate( ws.tariffOptionGroupGet( id ).setTitle( "Интернет и ТВ" ) );
		list = ws.tariffOptionGroupList();
		assertEquals( 1, list.size() );
		assertEquals( "Интернет и ТВ", list.get( 0 ).getTitle() );
		assertEquals( "опции доступа", list.get( 0 ).getDescription() );

		ws.tariffOptionGroupDelete( id );
		assertNull( ws.tariffOptionGroupGet( id ) );
	}

	@Test
	public void contractParameters()
		throws Exception
	{
		ContractParameterService ws = server.port( ContractParameterService.class );
		int listParam = ws.contractParameterGroupAttrUpdate( new ContractParameterGroupAttr().setTitle( "Тип подключения" ).setType( EntitySpecAttrType.LIST.getCode() ) );
		int multiParam = ws.contractParameterGroupAttrUpdate( new ContractParameterGroupAttr().setTitle( "Услуги" ).setType( EntitySpecAttrType.MULTILIST.getCode() ) );

		// обслуживающее лицо хранится с типом 4 и видно в списке с этим типом
		int person = ws.contractParameterGroupAttrUpdate( new ContractParameterGroupAttr().setTitle( "Менеджер" ).setType( EntitySpecAttrType.SERVICING_PERSON.getCode() ) );
		// The servicing person parameter is stored with pt=4, while the service list reports the
		// enum code.
		assertEquals( 4, queryInt( "SELECT pt FROM contract_parameters_pref WHERE id=" + person ) );
		assertEquals( EntitySpecAttrType.SERVICING_PERSON.getCode(), ws.contractParameterGroupAttrList().stream().filter( a -> a.getId() == person ).findFirst().get().getType() );
		ws.contractParameterGroupAttrDelete( person );

		int group = ws.contractParameterGroupUpdate( new ContractParameterGroup().setTitle( "Физлица" ) );
		ws.contractParameterGroupUpdateLink( group, Set.of( listParam ) );
		JSONObject json = row( new JSONArray( ws.contractParameterGroupJson() ), group );
		assertEquals( "Физлица", json.getString( "title" ) );
		// parameterIds comes back as a string holding the linked id.
		assertEquals( String.valueOf( listParam ), json.getString( "parameterIds" ) );

		// значения списков: ListParamValuesEditor и MultiListParamValuesEditor
		int fiber = ws.contractParameterListItemUpdate( listParam, new ContractParameterListItem( 0, listParam, "Оптика", true ) );
		int adsl = ws.contractParameterListItemUpdate( listParam, new ContractParameterListItem( 0, listParam, "ADSL", true ) );
		int tv = ws.contractParameterMultiListItemUpdate( multiParam, new ContractParameterMultiListItem( 0, multiParam, "ТВ", true ) );
		assertEquals( 2, ws.contractParameterListItemList( listParam ).size() );
		assertEquals( "ТВ", ws.contractParameterMultiListItems( multiParam ).get( 0 ).getTitle() );
		// значение мультисписка знает свой параметр и после правки остаётся в его списке
		ContractParameterMultiListItem tvItem = ws.contractParameterMultiListItemList( multiParam ).get( 0 );
		assertEquals( multiParam, tvItem.getParameterId() );
		ws.contractParameterMultiListItemUpdate( multiParam, tvItem.setTitle( "Телевидение" ) );
		assertEquals( "Телевидение", ws.contractParameterMultiListItems( multiParam ).get( 0 ).getTitle() );
		// The title is restored so the XML screen check below still finds "ТВ".
		ws.contractParameterMultiListItemUpdate( multiParam, tvItem.setTitle( "ТВ" ) );

		// экраны значений списков: ListParamsEditor, ListValuesPopupEditor, NewValuesPanel
		assertEquals( List.of( String.valueOf( listParam ) ), items( server.executer( "admin", "ListParamsInfo" ), "params", "id" ) );
		assertEquals( List.of( String.valueOf( multiParam ) ), items( server.executer( "admin", "MultiListParamsInfo" ), "multiParams", "id" ) );
		// Values come back as ADSL then Оптика, not in creation order, where fiber came first.
		assertEquals( List.of( "ADSL", "Оптика" ), items( server.executer( "admin", "ListValues", "pid", listParam ), "values", "title" ) );
		assertEquals( List.of( "ТВ" ), items( server.executer( "admin", "MultiListValues", "pid", multiParam ), "values", "title" ) );

		// val 0 with custom_value marks a contract's own value that is not in the directory: 301
		// has Радио and Кино. Contract 302 picks the directory values adsl and tv, which later
		// blocks their deletion.
		server.sql( "INSERT INTO contract (id, title) VALUES (301, 'П-1'), (302, 'П-2')",
			"INSERT INTO contract_parameter_type_7 (cid, pid, val, custom_value) VALUES (301, " + listParam + ", 0, 'Радио'), (302, " + listParam + ", " + adsl + ", '')",
			"INSERT INTO contract_parameter_type_multilist_item (cid, pid, val, custom_value) VALUES (301, " + multiParam + ", 0, 'Кино'), (302, " + multiParam + ", " + tv + ", '')" );

		Element row = (Element)server.executer( "admin", "GetCustomListValue", "pid", listParam ).getElementsByTagName( "row" ).item( 0 );
		assertEquals( "301", row.getAttribute( "contract_id" ) );
		assertEquals( "П-1", row.getAttribute( "contract_title" ) );
		assertEquals( "Радио", row.getAttribute( "custom_value" ) );

		// своё значение договора становится значением справочника
		server.executer( "admin", "UpdateListCustomValue", "id", 0, "pid", listParam, "title", "Радио", "customValue", "Радио" );
		assertEquals( 0, server.executer( "admin", "GetCustomListValue", "pid", listParam ).getElementsByTagName( "row" ).getLength() );
		assertEquals( List.of( "ADSL", "Оптика", "Радио" ), items( server.executer( "admin", "ListValues", "pid", listParam ), "values", "title" ) );
		int radio = queryInt( "SELECT val FROM contract_parameter_type_7 WHERE cid=301" );
		assertEquals( "Радио", ws.contractParameterListItemList( listParam ).stream().filter( a -> a.getId() == radio ).findFirst().get().getTitle() );

		assertEquals( "Кино", ((Element)server.executer( "admin", "GetCustomMultiListValue", "pid", multiParam ).getElementsByTagName( "row" ).item( 0 ) ).getAttribute( "custom_value" ) );
		server.executer( "admin", "DeleteMultiListCustomValue", "pid", multiParam, "customValue", "Кино" );
		assertEquals( 0, server.executer( "admin", "GetCustomMultiListValue", "pid", multiParam ).getElementsByTagName( "row" ).getLength() );
		// Removing the custom Кино row leaves only 302's tv row.
		assertEquals( 1, queryInt( "SELECT COUNT(*) FROM contract_parameter_type_multilist_item" ) );

		// значение, выбранное в договоре, не удаляется; невыбранное удаляется
		try
		{
			// adsl is chosen by contract 302, so it is refused; fiber is unused and deletes,
			// leaving ADSL and Радио.
			ws.contractParameterListItemDelete( listParam, adsl );
			fail( "a value chosen in a contract must stay" );
		}
		catch( BGException ex )
		{
		}
		ws.contractParameterListItemDelete( listParam, fiber );
		assertEquals( 2, ws.contractParameterListItemList( listParam ).size() );
		try
		{
			ws.contractParameterMultiListItemDelete( multiParam, tv );
			fail( "a value chosen in a contract must stay" );
		}
		catch( BGException ex )
		{
		}

		// параметр группы не удаляется, пока группа его держит
		try
		{
			// listParam is still linked to group, so its deletion is refused. Deleting the group
			// first frees it, leaving only multiParam, since person was already deleted.
			ws.contractParameterGroupAttrDelete( listParam );
			fail( "a parameter of a group must stay" );
		}
		catch( BGException ex )
		{
		}
		ws.contractParameterGroupDelete( group );
		assertNull( row( new JSONArray( ws.contractParameterGroupJson() ), group ) );
		ws.contractParameterGroupAttrDelete( listParam );
		assertEquals( 1, ws.contractParameterGroupAttrList().size() );
	}

	@Test
	public void contractRemoveRules()
		throws Exception
	{
		ContractRemoveRuleService ws = server.port( ContractRemoveRuleService.class );
		// A TIME rule with a count of 6, two labels and one status; all of these are read back
		// below.
		ws.updateContractRemoveRule( new ContractRemoveRule().setTitle( "Старые" ).setRemoveRuleType( ContractRemoveRule.RemoveRuleType.TIME )
			.setTimeCount( 6 ).setLabels( List.of( 1, 2 ) ).setStatuses( List.of( 3 ) ) );
		List<ContractRemoveRule> rules = ws.getContractRemoveRules();
		assertEquals( 1, rules.size() );
		ContractRemoveRule rule = rules.get( 0 );
		assertEquals( 6, rule.getTimeCount() );
		assertEquals( List.of( 1, 2 ), rule.getLabels() );

		ws.updateContractRemoveRule( rule.setComment( "полгода" ) );
		assertEquals( "полгода", ws.getContractRemoveRules().get( 0 ).getComment() );

		try
		{
			// A rule without a remove type is refused.
			ws.updateContractRemoveRule( new ContractRemoveRule().setTitle( "без типа" ) );
			fail( "a rule needs its type" );
		}
		catch( BGException ex )
		{
		}
		ws.delete( rule.getId() );
		assertTrue( ws.getContractRemoveRules().isEmpty() );
	}

	@Test
	public void contractLabels()
		throws Exception
	{
		server.sql( "INSERT INTO contract (id, title) VALUES (401, 'М-1')" );
		ContractLabelService ws = server.port( ContractLabelService.class );
		// The category is created with type LABEL; its child, created with a parent, is reported
		// back as LABEL_ITEM.
		int category = ws.updateContractLabelTreeItem( new ContractLabelItem().setTitle( "Сегмент" ).setContractLabelType( ContractLabelType.LABEL ) );
		int label = ws.updateContractLabelTreeItem( new ContractLabelItem().setTitle( "Бизнес" ).setParentId( category ) );

		ws.setContractLabelIds( 401, List.of( label ) );
		assertEquals( List.of( label ), ws.getContractLabelIds( 401 ) );
		assertEquals( 1, ws.getContractCountByLabel( label ) );
		// With contract 401 and true, items come back marked selected and with their contract link
		// counts.
		ContractLabelItem item = ws.getContractLabelTreeItemList( 401, true ).stream().filter( a -> a.getId() == label ).findFirst().get();
		assertTrue( item.isSelected() );
		assertEquals( 1, item.getContractLinkCount() );
		assertEquals( ContractLabelType.LABEL_ITEM, item.getContractLabelType() );

		ContractLabelItem node = ws.getContractLabelTree().getChildren().stream().filter( a -> a.getId() == category ).findFirst().get();
		assertEquals( "Бизнес", node.getChildren().get( 0 ).getTitle() );

		ws.updateContractLabelTreeItem( item.setTitle( "Бизнес-клиенты" ) );
		assertEquals( "Бизнес-клиенты", ws.getContractLabelTreeItemList( 0, false ).stream().filter( a -> a.getId() == label ).findFirst().get().getTitle() );

		// категория удаляется с вложенными метками и их привязками
		ws.removeContractLabelTreeItem( category );
		assertFalse( ws.getContractLabelTreeItemList( 0, false ).stream().anyMatch( a -> a.getId() == label ) );
		assertTrue( ws.getContractLabelIds( 401 ).isEmpty() );
	}

	@Test
	public void directoryEditorBundleNamesItsEditors()
		throws Exception
	{
		// Needs no server: it reads the directory editor bundle from the classpath.
		ResourceBundle rb = ResourceBundle.getBundle( "seltevo.billing.module.contract.directory.setup" );
		List<String> classes = new ArrayList<>();
		// directory.ids is a semicolon-separated list. Each key needs a non-empty title and a
		// class that extends JPanel with a public no-argument constructor; getConstructor throws
		// NoSuchMethodException when there is none, and that fails the test.
		for( String key : rb.getString( "directory.ids" ).split( ";" ) )
		{
			assertFalse( rb.getString( "directory." + key + ".title" ).isEmpty() );
			Class<?> clazz = Class.forName( rb.getString( "directory." + key + ".class" ) );
			assertTrue( clazz.getName(), JPanel.class.isAssignableFrom( clazz ) );
			assertNotNull( clazz.getConstructor() );
			classes.add( clazz.getSimpleName() );
		}
		assertTrue( classes.containsAll( List.of( "ContractGroupEditor", "CommentPatternEditor", "TariffOptionGroupEditor", "ContractParameterGroupEditor", "ListParamsEditor" ) ) );
	}
}
