/*
 * Exercises the tariff server on a test database that is started once for the class. The tests
 * reach it three ways: the TariffService web port, XML actions sent with server.action, and DAOs
 * or runtime maps run inside ServerRequest.run and call, which hand a lambda a context and a
 * connection. They cover plans, groups and labels, tariff variables with dated values, option and
 * contract option DAOs, voice zone maps, module subtrees, plan copies, time types and
 * TimeLimitSet. All tests share one database, so most of them find their own rows by the ids they
 * get back. The date helper turns calendar days into midnight Date values in the JVM time zone.
 */
package ru.seltevo.bgbilling.kernel.tariff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarType;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVarValue;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.TariffOptionActivateModeDao;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.TariffOptionDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffVarRuntimeMap;
import ru.seltevo.bgbilling.kernel.tariff.server.dao.TariffGroupDao;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.bgbilling.server.ServerRequest;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.server.tariff.bean.TimeLimitSet;
import seltevo.billing.server.tariff.bean.TimeTypeCache;
import seltevo.billing.server.tariff.voice.bean.ZoneMap;
import seltevo.billing.server.tariff.voice.bean.ZoneMapManager;

/**
 * Тарифы на запущенном сервере: планы, группы и метки через TariffService, поддеревья модулей,
 * XML-действия тарифов и типов времени.
 */
public class TariffTest
{
	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_tariff" );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	@Test
	public void plansGroupsAndLabelsThroughTheService()
		throws Exception
	{
		TariffService ws = server.port( TariffService.class );

		// tariffPlanUpdate returns the new plan id, and a positive id shows that the plan was
		// created.
		int planId = ws.tariffPlanUpdate( new TariffPlan().setTitle( "Безлимит" ).setComment( "домашний" ) );
		assertTrue( planId > 0 );
		assertEquals( "Безлимит", ws.tariffPlanGet( planId ).getTitle() );

		TariffGroup group = new TariffGroup().setTitle( "Физлица" ).setPlanList( new ArrayList<>() );
		// The group is saved with this one plan entry. It is then found again in the full group
		// list by id, and its entry is expected to carry the plan's title.
		group.addPlanList( planId, null, null, null, "с 1 числа" );
		int groupId = ws.tariffGroupUpdate( group );
		TariffGroup saved = ws.tariffGroupList().stream().filter( g -> g.getId() == groupId ).findFirst().get();
		assertEquals( 1, saved.getPlanList().size() );
		assertEquals( "Безлимит", saved.getPlanList().get( 0 ).getTitle() );

		TariffLabelItem label = new TariffLabelItem();
		label.setTitle( "Интернет" );
		int labelId = ws.updateTariffLabelTreeItem( label );
		assertTrue( labelId > 0 );
		// Linking the plan to this one label means the label is expected to find exactly this
		// plan. The plan's label tree is expected to show the label as selected with one linked
		// plan.
		ws.setTariffLabelTreeItemList( planId, List.of( new TariffLabelItem().setId( labelId ) ) );
		List<TariffPlan> byLabel = ws.getTariffListByLabelId( labelId );
		assertEquals( 1, byLabel.size() );
		assertEquals( planId, byLabel.get( 0 ).getId() );
		TariffLabelItem listed = ws.getTariffLabelTreeItemList( planId ).stream().filter( l -> l.getId() == labelId ).findFirst().get();
		assertTrue( listed.isSelected() );
		assertEquals( 1, listed.getTariffLinkCount() );

		// Removing the label is expected to drop its links as well, so the lookup by label then
		// finds no plan.
		ws.removeTariffLabelTreeItem( labelId );
		assertTrue( ws.getTariffListByLabelId( labelId ).isEmpty() );
	}

	@Test
	public void tariffVarValueIsTakenByDate()
		throws Exception
	{
		TariffService ws = server.port( TariffService.class );
		int planId = ws.tariffPlanUpdate( new TariffPlan().setTitle( "С переменной" ) );
		// values()[0] takes the first declared type, so the test depends on the enum's order and
		// not on a named constant.
		int varId = ws.tariffVarUpdate( new TariffVar().setTitle( "Скорость" ).setTariffPlanId( planId )
			.setType( TariffVarType.values()[0] ).setDefaultValue( "10" ) );
		ws.tariffVarValueSet( new TariffVarValue().setTariffVarId( varId ).setDateFrom( date( 2025, 1, 1 ) ).setDateTo( date( 2025, 1, 31 ) ).setValue( "100" ) );

		// ServerRequest.call runs the lookups inside the server and returns both values. 31
		// January is still in the dated range and gives 100, while 1 February is past it and gives
		// the default 10, so the end date counts as part of the range.
		String[] values = ServerRequest.call( 1, ( context, con ) -> new String[] {
			TariffVarRuntimeMap.getInstance().get( varId, LocalDate.of( 2025, 1, 31 ) ).getDefaultValue(),
			TariffVarRuntimeMap.getInstance().get( varId, LocalDate.of( 2025, 2, 1 ) ).getDefaultValue() } );
		assertEquals( "100", values[0] );
		assertEquals( "10", values[1] );
	}

	@Test
	public void tariffVarWithoutTypeIsSaved()
		throws Exception
	{
		TariffService ws = server.port( TariffService.class );
		int planId = ws.tariffPlanUpdate( new TariffPlan().setTitle( "Без типа" ) );
		// A variable with no type set is expected to be saved and to get a positive id.
		assertTrue( ws.tariffVarUpdate( new TariffVar().setTitle( "Порог" ).setTariffPlanId( planId ) ) > 0 );
	}

	@Test
	public void openEndedTariffVarValueCutsThePreviousOneOnItsStartDay()
		throws Exception
	{
		TariffService ws = server.port( TariffService.class );
		int planId = ws.tariffPlanUpdate( new TariffPlan().setTitle( "Со сменой значения" ) );
		int varId = ws.tariffVarUpdate( new TariffVar().setTitle( "Скорость" ).setTariffPlanId( planId )
			.setType( TariffVarType.values()[0] ).setDefaultValue( "10" ) );
		ws.tariffVarValueSet( new TariffVarValue().setTariffVarId( varId ).setDateFrom( date( 2025, 1, 1 ) ).setDateTo( date( 2025, 1, 31 ) ).setValue( "100" ) );
		// The second value starts on 31 January and has no end date. It is expected to shorten the
		// first range to end on 30 January, so the two ranges do not overlap.
		ws.tariffVarValueSet( new TariffVarValue().setTariffVarId( varId ).setDateFrom( date( 2025, 1, 31 ) ).setValue( "200" ) );

		try( Connection con = server.connection(); Statement st = con.createStatement() )
		{
			// Rows are ordered by date_from, and each row is compared as its columns joined by
			// spaces, with the missing end date shown as null.
			assertEquals( List.of( "2025-01-01 2025-01-30 100", "2025-01-31 null 200" ),
				TestServer.rows( st, "SELECT date_from, date_to, value FROM tariff_vars_value WHERE tariff_var_id=" + varId + " ORDER BY date_from" ) );
		}
	}

	/**
	 * Adapts the Iterable returned by XMLUtils.selectElements to a sequential stream so that
	 * anyMatch can be used.
	 */
	private static Stream<Element> stream( Iterable<Element> elements )
	{
		return StreamSupport.stream( elements.spliterator(), false );
	}

	private static Date date( int year, int month, int day )
	{
		// Midnight at the start of the given day in the JVM default time zone. month is 1-based,
		// as in LocalDate.
		return Date.from( LocalDate.of( year, month, day ).atStartOfDay( ZoneId.systemDefault() ).toInstant() );
	}

	@Test
	public void contractOptionsByDateAndModesFollowTheOption()
		throws Exception
	{
		ServerRequest.run( 1, ( context, con ) -> {
			TariffOptionDao optionDao = new TariffOptionDao( con );
			TariffOption option = new TariffOption().setTitle( "Турбо" ).setDateFrom( date( 2025, 1, 1 ) ).setNoUsed( false );
			optionDao.update( option );
			// The option starts on 1 January 2025, so the list for 1 June 2025 is expected to
			// include it and the list for 1 June 2024 is not.
			assertEquals( 1, optionDao.list( date( 2025, 6, 1 ) ).stream().filter( o -> o.getId() == option.getId() ).count() );
			assertEquals( 0, optionDao.list( date( 2024, 6, 1 ) ).stream().filter( o -> o.getId() == option.getId() ).count() );

			TariffOptionActivateModeDao modeDao = new TariffOptionActivateModeDao( con );
			TariffOptionActivateMode day = new TariffOptionActivateMode();
			day.setTitle( "сутки" );
			TariffOptionActivateMode month = new TariffOptionActivateMode();
			month.setTitle( "месяц" );
			modeDao.updateTariffOptionActivateModeList( option.getId(), List.of( day, month ) );
			// Saving the list again with only the monthly mode is expected to replace the earlier
			// pair, leaving month as the option's single mode.
			modeDao.updateTariffOptionActivateModeList( option.getId(), List.of( month ) );
			List<TariffOptionActivateMode> modes = modeDao.getOptionActivateModeList( option.getId(), null );
			assertEquals( 1, modes.size() );
			assertEquals( "месяц", modes.get( 0 ).getTitle() );

			ContractTariffOptionDao dao = new ContractTariffOptionDao( con );
			// Contract 77 gets one contract option from 1 January to 1 February and a second,
			// open-ended one from 1 March, both with the monthly mode.
			dao.add( new ContractTariffOption().setContractId( 77 ).setOptionId( option.getId() ).setTimeFrom( date( 2025, 1, 1 ) ).setTimeTo( date( 2025, 2, 1 ) ), month.getId(), 0, 1 );
			dao.add( new ContractTariffOption().setContractId( 77 ).setOptionId( option.getId() ).setTimeFrom( date( 2025, 3, 1 ) ), month.getId(), 0, 1 );
			// 15 January falls inside the first option and 15 February inside neither. The list
			// call with true, true is expected to return both options for 15 February. On 1 April,
			// the open-ended option carries the title Турбо.
			assertEquals( 1, dao.list( 77, date( 2025, 1, 15 ) ).size() );
			assertEquals( 0, dao.list( 77, date( 2025, 2, 15 ) ).size() );
			assertEquals( 2, dao.list( 77, date( 2025, 2, 15 ), true, true ).size() );
			assertEquals( "Турбо", dao.list( 77, date( 2025, 4, 1 ) ).get( 0 ).getOptionTitle() );

			// с февраля действует только вторая опция: с 1 марта и бессрочно
			ContractTariffOptionList realtime = dao.getContractRealtimeTariffOptionList( 77, date( 2025, 2, 1 ) );
			assertEquals( 1, realtime.size() );
			// A span from 10 to 20 February misses the second option. A span that reaches 1 March,
			// its start, is expected to include it, so the end of the span counts.
			assertTrue( realtime.map( date( 2025, 2, 10 ).getTime(), date( 2025, 2, 20 ).getTime() ).isEmpty() );
			assertTrue( realtime.map( date( 2025, 2, 10 ).getTime(), date( 2025, 3, 1 ).getTime() ).containsKey( option.getId() ) );
		} );
	}

	@Test
	public void voiceZoneMapsOfTheModule()
		throws Exception
	{
		List<String> titles = ServerRequest.call( 1, ( context, con ) -> {
			// The manager is expected to keep the maps of module 1 in the table zone_map_1.
			ZoneMapManager manager = new ZoneMapManager( con, 1 );
			assertEquals( "zone_map_1", manager.getTableName() );
			ZoneMap city = new ZoneMap().setTitle( "Город" );
			manager.updateMap( city );
			manager.updateMap( new ZoneMap().setTitle( "Область" ) );
			// Saving the same object again with a new title updates it in place, so the list holds
			// two titles. The list is read before the city map is deleted.
			manager.updateMap( city.setTitle( "Абакан" ) );
			List<String> result = manager.getZoneMapList().stream().map( ZoneMap::getTitle ).toList();
			manager.deleteMap( city.getId() );
			// After deleteMap, the lookup by the old id is expected to return null.
			assertEquals( null, manager.getZoneMap( city.getId() ) );
			return result;
		} );
		assertEquals( List.of( "Абакан", "Область" ), titles );
	}

	@Test
	public void moduleSubtreeIsCreatedOnceAndListedForTheModule()
		throws Exception
	{
		// The used flag passed to AddTariffPlan is expected back on the returned plan element,
		// together with the plan's id and a positive tree_id.
		Element plan = XMLUtils.selectElement( server.action( new Request().setModule( "tariff" ).setAction( "AddTariffPlan" ).setAttribute( "used", 1 ) ), "//tariffPlan" );
		int planId = Integer.parseInt( plan.getAttribute( "id" ) );
		int treeId = Integer.parseInt( plan.getAttribute( "tree_id" ) );
		assertTrue( treeId > 0 );
		assertEquals( "1", plan.getAttribute( "used" ) );

		TariffService ws = server.port( TariffService.class );
		ws.tariffPlanMtreeCreate( 1, treeId, 0 );
		try
		{
			// A second subtree for the same module and tree is expected to be refused with уже
			// существует.
			ws.tariffPlanMtreeCreate( 1, treeId, 0 );
			fail( "a second subtree of the module must be refused" );
		}
		catch( BGException ex )
		{
			assertTrue( ex.getMessage(), ex.getMessage().contains( "уже существует" ) );
		}

		// TreesWithModuleList for module 1 is expected to include this plan while the subtree
		// exists and to drop it after tariffPlanMtreeDelete.
		Document doc = server.action( new Request().setModule( "tariff" ).setAction( "TreesWithModuleList" ).setModuleId( 1 ) );
		assertTrue( stream( XMLUtils.selectElements( doc, "//list/item" ) ).anyMatch( e -> e.getAttribute( "id" ).equals( String.valueOf( planId ) ) ) );

		ws.tariffPlanMtreeDelete( 1, treeId );
		doc = server.action( new Request().setModule( "tariff" ).setAction( "TreesWithModuleList" ).setModuleId( 1 ) );
		assertFalse( stream( XMLUtils.selectElements( doc, "//list/item" ) ).anyMatch( e -> e.getAttribute( "id" ).equals( String.valueOf( planId ) ) ) );
	}

	@Test
	public void copiedPlanGetsItsOwnTreeWithTheNodes()
		throws Exception
	{
		Element plan = XMLUtils.selectElement( server.action( new Request().setModule( "tariff" ).setAction( "AddTariffPlan" ) ), "//tariffPlan" );
		int planId = Integer.parseInt( plan.getAttribute( "id" ) );
		int treeId = Integer.parseInt( plan.getAttribute( "tree_id" ) );
		server.port( TariffService.class ).tariffPlanMtreeCreate( 1, treeId, 0 );
		ServerRequest.run( 1, ( context, con ) -> {
			// A root node marked with data x is attached to the module subtree of the plan's tree,
			// found through module_tariff_tree by tree_id, so the copy can be checked for the same
			// node.
			try( PreparedStatement ps = con.prepareStatement( "INSERT INTO mtree_node ( parent_node, mtree_id, type, data, pos ) SELECT 0, id, 'root', 'x', 0 FROM module_tariff_tree WHERE tree_id=?" ) )
			{
				ps.setInt( 1, treeId );
				ps.executeUpdate();
			}
		} );

		Element copy = XMLUtils.selectElement( server.action( new Request().setModule( "tariff" ).setAction( "CopyTariffPlan" ).setAttribute( "tpid", planId ) ), "//tariffPlan" );
		// The copy is expected to keep the source title New tariff plan with the suffix (копия)
		// and to get a tree id of its own.
		assertEquals( "New tariff plan (копия)", copy.getAttribute( "title" ) );
		int copyTreeId = Integer.parseInt( copy.getAttribute( "tree_id" ) );
		assertNotEquals( treeId, copyTreeId );
		// The count is 1 only if the copy's tree received the subtree with its marked node.
		int nodes = ServerRequest.call( 1, ( context, con ) -> {
			try( PreparedStatement ps = con.prepareStatement( "SELECT COUNT(*) FROM mtree_node n JOIN module_tariff_tree t ON n.mtree_id=t.id WHERE t.tree_id=? AND n.data='x'" ) )
			{
				ps.setInt( 1, copyTreeId );
				try( ResultSet rs = ps.executeQuery() )
				{
					rs.next();
					return rs.getInt( 1 );
				}
			}
		} );
		assertEquals( 1, nodes );

		// The titleMask filter is expected to match the copy by the substring копия in its title.
		Document list = server.action( new Request().setModule( "tariff" ).setAction( "ListTariffPlans" ).setAttribute( "titleMask", "копия" ) );
		assertTrue( stream( XMLUtils.selectElements( list, "//tariffPlans/item" ) ).anyMatch( e -> e.getAttribute( "id" ).equals( copy.getAttribute( "id" ) ) ) );
	}

	@Test
	public void tariffGroupListFiltersByDomain()
		throws Exception
	{
		List<TariffGroup> groups = ServerRequest.call( 1, ( context, con ) -> {
			TariffGroupDao dao = new TariffGroupDao( con );
			// Groups for domains 7 and 8 are saved, and listing domain 7 is expected to return
			// only the first. The count of 1 assumes that no other domain 7 group exists in this
			// database.
			dao.update( new TariffGroup().setTitle( "Домен 7" ).setDomainId( 7 ) );
			dao.update( new TariffGroup().setTitle( "Домен 8" ).setDomainId( 8 ) );
			return dao.getTariffGroupList( 7 );
		} );
		assertEquals( 1, groups.size() );
		assertEquals( "Домен 7", groups.get( 0 ).getTitle() );
	}

	@Test
	public void contractGroupsForTariffs()
		throws Exception
	{
		Document doc = server.action( new Request().setModule( "tariff" ).setAction( "GetTariffContractGroupList" ) );
		// Only the reply's shape is checked here: it must contain a single groups element,
		// whatever that element holds.
		assertEquals( 1, doc.getElementsByTagName( "groups" ).getLength() );
	}

	@Test
	public void timeTypesAreSavedListedAndDeleted()
		throws Exception
	{
		// The parentheses around 0xFFFF00 change nothing. The int literal 0xFFFFFFFE is printed as
		// -2 when it is joined into the string.
		String data = "01.01.2025-any>" + ( 0xFFFF00 ) + "," + 0x3E + "," + 0xFFFFFFFE + "," + 0x1FFE;
		Document doc = server.action( new Request().setModule( "tariff" ).setAction( "TimeTypeUpdate" ).setAttribute( "id", 0 )
			.setAttribute( "title", "Будни днём" ).setAttribute( "data", data ) );
		// The new id comes from the root element of the update reply and is used for the later
		// list, get and delete requests.
		String id = doc.getDocumentElement().getAttribute( "id" );

		doc = server.action( new Request().setModule( "tariff" ).setAction( "TimeTypeList" ) );
		assertTrue( stream( XMLUtils.selectElements( doc, "//list/item" ) ).anyMatch( e -> e.getAttribute( "id" ).equals( id ) && e.getAttribute( "title" ).equals( "Будни днём" ) ) );

		Element type = XMLUtils.getElement( server.action( new Request().setModule( "tariff" ).setAction( "TimeTypeGet" ).setAttribute( "id", id ) ), "type" );
		// TimeTypeGet is expected to return the saved data string unchanged.
		assertEquals( data, type.getAttribute( "data" ) );
		// первое обращение к кешу загружает типы из базы
		assertTrue( TimeTypeCache.getLimitMap().get( Integer.parseInt( id ) ).contains( LocalDateTime.of( 2025, 3, 3, 10, 0 ) ) );

		// After TimeTypeDelete, the id is expected to be missing from TimeTypeList.
		server.action( new Request().setModule( "tariff" ).setAction( "TimeTypeDelete" ).setAttribute( "id", id ) );
		doc = server.action( new Request().setModule( "tariff" ).setAction( "TimeTypeList" ) );
		assertFalse( stream( XMLUtils.selectElements( doc, "//list/item" ) ).anyMatch( e -> e.getAttribute( "id" ).equals( id ) ) );
	}

	@Test
	public void timeLimitSetMatchesPeriodHourAndWeekday()
	{
		// с 2025 года, часы 8-23, понедельник - пятница
		TimeLimitSet set = new TimeLimitSet( "01.01.2025-any>" + 0xFFFF00 + "," + 0x3E + "," + 0xFFFFFFFE + "," + 0x1FFE );
		assertTrue( set.contains( LocalDateTime.of( 2025, 3, 3, 10, 0 ) ) ); // понедельник
		// 7:00 lies outside hours 8 to 23, which is the only condition that this Monday fails.
		assertFalse( set.contains( LocalDateTime.of( 2025, 3, 3, 7, 0 ) ) );
		assertFalse( set.contains( LocalDateTime.of( 2025, 3, 8, 10, 0 ) ) ); // суббота
		assertFalse( set.contains( LocalDateTime.of( 2024, 3, 4, 10, 0 ) ) ); // до периода
	}
}
