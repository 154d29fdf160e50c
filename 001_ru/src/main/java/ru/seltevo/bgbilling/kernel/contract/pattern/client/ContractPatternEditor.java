/*
 * Panel for contract patterns that holds a single tab, the number sequence tab, with a toolbar
 * built from that tab. The refresh action forwards to the tab's refresh.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGDialogToolBar;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;

/**
 * Редактор шаблонов договоров: закладка последовательностей номеров с кнопками её действий.
 */
public class ContractPatternEditor
	extends BGUPanel
{
	private PatternSequenceTab sequenceTab;

	public ContractPatternEditor()
	{
		tryCall( this::build );
	}

	@Override
	protected void jbInit()
		throws Exception
	{
		sequenceTab = new PatternSequenceTab();
		sequenceTab.build();
		BGDialogToolBar toolBar = new BGDialogToolBar();
		BGSwingUtilites.buildToolBar( toolBar, sequenceTab );
		toolBar.compact();

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab( "Последовательности номеров", sequenceTab );

		setLayout( new BorderLayout() );
		add( toolBar, BorderLayout.NORTH );
		add( tabs, BorderLayout.CENTER );
	}

	@Override
	protected void initActions()
	{
		// The handler reads sequenceTab only when it fires, so it needs jbInit to have assigned
		// the tab first.
		new BGActionRefresh( e -> sequenceTab.performAction( "refresh" ) );
	}
}
