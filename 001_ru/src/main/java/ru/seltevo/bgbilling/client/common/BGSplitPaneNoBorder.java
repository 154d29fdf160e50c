package ru.seltevo.bgbilling.client.common;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;

/**
 * Разделённая панель без рамок с начальным положением разделителя (в точках).
 */
public class BGSplitPaneNoBorder
	extends JSplitPane
{
	public BGSplitPaneNoBorder( int orientation, Component left, Component right, long dividerLocation )
	{
		super( orientation, left, right );
		setBorder( BorderFactory.createEmptyBorder() );
		// Panes are redrawn while the divider is being dragged.
		setContinuousLayout( true );
		// The long is narrowed to int.
		setDividerLocation( (int)dividerLocation );
	}
}
