/*
 * Builds a contract's tab in the main window from a fixed list of screens found by class name.
 * open asks the server for the contract title and comment and records the visit. The constructor
 * then sets the tab id contract_<id>, the title and the tooltip, and adds one inner tab for each
 * screen that newScreen could build. Each screen is created while the contract's ClientContext is
 * pushed, then given the contract and filled with data according to its panel type.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.BorderLayout;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractIdTitleComment;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;

/**
 * Закладка договора в главном окне: экраны договора (контрагент, иерархия, тарифные опции).
 * Экраны создаются по именам классов в контексте договора; экрана, которого нет в сборке, на
 * закладке нет. Открытие договора отмечается в истории открытых пользователем договоров.
 */
public class ContractEditor
	extends BGTabPanel
{
	/** Экраны договора: название и класс. */
	private static final String[][] SCREENS = {
		{ "Контрагент", "ru.seltevo.bgbilling.kernel.customer.client.parameter.CustomerParamPanel" },
		{ "Иерархия", "ru.seltevo.bgbilling.kernel.contract.hierarchy.client.ContractHierarchyEditor" },
		{ "Тарифные опции", "ru.seltevo.bgbilling.kernel.tariff.option.client.ContractTariffOptionEditor" }
	};

	public ContractEditor( int contractId, ContractIdTitleComment contract )
	{
		// Without server data the title falls back to the contract number, so the tab still opens.
		super( "contract_" + contractId, contract != null ? contract.getTitle() : "Договор #" + contractId );
		ClientContext context = new ClientContext( "contract", 0, contractId, null );
		setContext( context );
		setContractId( contractId );
		if( contract != null )
		{
			setToolTipText( contract.getComment() );
		}

		JTabbedPane tabs = new JTabbedPane();
		for( String[] screen : SCREENS )
		{
			JComponent component = newScreen( screen[1], context, contractId );
			if( component != null )
			{
				tabs.addTab( screen[0], component );
			}
		}
		setLayout( new BorderLayout() );
		add( tabs, BorderLayout.CENTER );
	}

	/**
	 * Экран договора className с данными договора или null - такого экрана нет в сборке.
	 */
	private static JComponent newScreen( String className, ClientContext context, int contractId )
	{
		Class<?> clazz;
		try
		{
			// A class absent from the build is skipped silently, with no error dialog.
			clazz = Class.forName( className );
		}
		catch( ClassNotFoundException ex )
		{
			return null;
		}
		try
		{
			// The context is pushed only around the no-argument constructor and popped in finally,
			// so a failing constructor never leaves it on the stack.
			ClientContext.push( context );
			JComponent screen;
			try
			{
				screen = (JComponent)clazz.getConstructor().newInstance();
			}
			finally
			{
				ClientContext.pop();
			}
			if( screen instanceof BGPanel panel )
			{
				try
				{
					// build is optional: a panel without it goes straight to init, while an
					// exception thrown inside build reaches the outer catch.
					Method build = clazz.getMethod( "build" );
					build.invoke( panel );
				}
				catch( NoSuchMethodException ex )
				{
				}
				panel.init( "contract", 0 );
				panel.setContext( context );
				panel.setContractId( contractId );
				panel.trySetData();
			}
			else if( screen instanceof BGUPanel panel )
			{
				panel.setContext( context );
				panel.performAction( "refresh" );
			}
			return screen;
		}
		catch( Exception ex )
		{
			// Any other failure, such as a class that is not a JComponent or a failing constructor
			// or data load, shows the error and leaves that screen off the tab.
			ClientUtils.showErrorMessageDialog( ex );
			return null;
		}
	}

	/**
	 * Закладка договора contractId: его номер берётся с сервера.
	 */
	public static ContractEditor open( int contractId )
	{
		ContractIdTitleComment contract = null;
		try
		{
			ContractService service = new ClientContext( "contract", 0, contractId, null ).getPort( ContractService.class );
			contract = service.contractIdTitleCommentGet( contractId );
			service.updateContractHistoryRecord( contractId );
		}
		catch( Exception ex )
		{
			// A failed call only shows the error and the editor is still returned; the title is
			// kept if it was fetched before the history update failed.
			ClientUtils.showErrorMessageDialog( ex );
		}
		return new ContractEditor( contractId, contract );
	}
}
