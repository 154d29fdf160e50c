/*
 * Panel that holds one HierarchyPanel stretched over its whole area and forwards module setup,
 * contract id and data loading to it. build must run before any other call, since it creates that
 * inner panel.
 */
package ru.seltevo.bgbilling.kernel.contract.hierarchy.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.common.BGPanel;

public class ContractHierarchyEditor
	extends BGPanel
	implements ActionListener
{
	private HierarchyPanel hierarchyPanel;

	public ContractHierarchyEditor()
	{
	}

	/**
	 * init, setContractId and setData all use hierarchyPanel, so they need this to have run first.
	 */
	public void build()
	{
		this.hierarchyPanel = new HierarchyPanel();

		jbInit();
	}

	private void jbInit()
	{
		setLayout( new GridBagLayout() );

		// Weights of 1.0 with BOTH fill let the inner panel take all extra space.
		add( hierarchyPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}

	@Override
	public void setData()
	{
		hierarchyPanel.setData();
	}

	@Override
	public void init( String module, int moduleID )
	{
		super.init( module, moduleID );
		hierarchyPanel.init( module, moduleID );
	}

	@Override
	public void setContractId( int contractID )
	{
		super.setContractId( contractID );
		// Passes on the value the superclass stored, read back through getContractId, instead of
		// the raw argument.
		hierarchyPanel.setContractId( getContractId() );
	}
}
