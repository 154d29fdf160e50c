/*
 * Starts a server on a new database and a headless client whose user.home is a temporary folder,
 * then edits a tariff tree as a user would. It adds one contract-period filter node and sets it
 * through its editor panel to "after 5 days". It then saves the node, copies it and reloads the
 * tree. Finally it runs the server-side tree evaluation for a contract that starts on 10 March
 * 2025: at noon on the 15th no node passes, and at midnight on the 16th both the original and its
 * copy pass.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ru.seltevo.bgbilling.client.common.field.BGIntTextField;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.AbstractTariffRequest;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.ServiceCost;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffModuleTreeSet;
import ru.seltevo.bgbilling.server.ServerRequest;
import ru.seltevo.bgbilling.server.TestServer;
import ru.seltevo.common.TimeUtils;

/**
 * Дерево модуля тарифа: фильтр по периоду договора правится в редакторе TariffTree, копируется с
 * данными и пропускает запрос по договору на сервере (TariffModuleTreeSet) с нужного дня.
 */
public class TariffTreeTest
{
	/**
	 * As a class rule the folder exists before start() runs, so its root can serve as the client's
	 * home for every test in the class.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	private static TestServer server;

	@BeforeClass
	public static void start()
		throws Exception
	{
		server = TestServer.start( "bgb_test_tt" );
		// Must follow start(), since client() stores the server's base URL as the active server
		// and points user.home at the folder.
		server.client( home.getRoot() );
	}

	@AfterClass
	public static void stop()
		throws Exception
	{
		server.close();
	}

	@Test
	public void contractPeriodFilterIsEditedCopiedAndEvaluated()
		throws Exception
	{
		int planId = server.port( TariffService.class ).tariffPlanUpdate( new TariffPlan().setTitle( "Старт" ) );
		// Contract 5 starts on 2025-03-10. The plan is attached from 2025-01-01, so the plan
		// covers both dates that evaluate checks. The same number 5 is passed to the request built
		// in evaluate.
		server.sql( "INSERT INTO contract ( id, title, date1 ) VALUES ( 5, '5', '2025-03-10' )",
			"INSERT INTO contract_tariff ( cid, tpid, date1 ) VALUES ( 5, " + planId + ", '2025-01-01' )" );

		TariffTree editor = new TariffTree();
		editor.setData();
		editor.addNode( "FilterContractPeriodTariffTreeNode" );
		// Relies on the new filter node being the root's first child.
		DefaultTariffTreeNode node = (DefaultTariffTreeNode)((DefaultTariffTreeNode)editor.model.getRoot()).getChildAt( 0 );
		// правка, как в диалоге редактора: режим "после N дней", N = 5
		node.loadData();
		JPanel panel = node.getEditorPanel();
		// Each mode is a panel row: a button whose action command names the mode, then the field
		// that holds its number of days.
		for( Component mode : panel.getComponents() )
		{
			if( mode instanceof JPanel p && ((AbstractButton)p.getComponent( 0 )).getActionCommand().equals( "afterDayFrom" ) )
			{
				((AbstractButton)p.getComponent( 0 )).setSelected( true );
				((BGIntTextField)p.getComponent( 1 )).setText( "5" );
			}
		}
		// Called in this order, as in the dialog: the panel values go into the node before it is
		// saved, so the stored node and its copy carry N = 5.
		node.serializeData();
		node.saveData();
		editor.copyItem();

		// After the reload the tree is read back, so the checks below see two nodes, and both must
		// show the same label.
		editor.loadTree();
		DefaultTariffTreeNode root = (DefaultTariffTreeNode)editor.model.getRoot();
		assertEquals( 2, root.getChildCount() );
		for( int i = 0; i < 2; i++ )
		{
			assertEquals( "Период договора: после 5 дней с начала договора", ((JLabel)((TariffTreeNode)root.getChildAt( i )).getView()).getText() );
		}

		// 10 March plus 5 days: the filter still blocks at noon on the 15th.
		assertEquals( Set.of(), evaluate( LocalDateTime.of( 2025, 3, 15, 12, 0 ) ) );
		// From midnight on the 16th both nodes pass. Their ids are those of the edited node and of
		// the copy at index 1 of the reloaded tree, widened to long to match the returned set.
		assertEquals( Set.of( (long)node.id, (long)((DefaultTariffTreeNode)root.getChildAt( 1 )).id ), evaluate( LocalDateTime.of( 2025, 3, 16, 0, 0 ) ) );
	}

	/**
	 * Runs the tree selection inside a server request as user 1 at the given time and returns the
	 * ids of the nodes that pass. The request is an empty anonymous subclass because its class is
	 * abstract, and it gets no extra items.
	 */
	private static Set<Long> evaluate( LocalDateTime time )
		throws Exception
	{
		return ServerRequest.call( 1, ( context, con ) -> {
			AbstractTariffRequest<ServiceCost> request = new AbstractTariffRequest<ServiceCost>( 0, 1, 5, List.of() ) {};
			request.setConnectionSet( context.getConnectionSet() ).setTime( TimeUtils.convertLocalDateTimeToCalendar( time ) );
			return TariffModuleTreeSet.execute( request );
		} );
	}
}
