package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.Component;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Узел дерева тарифа в редакторе {@link TariffTree}; в дереве показывается компонентом getView.
 */
public abstract class TariffTreeNode
	extends DefaultMutableTreeNode
{
	/**
	 * Any exception may come out of building the view; whoever shows the node has to handle it.
	 */
	public abstract Component getView()
		throws Exception;
}
