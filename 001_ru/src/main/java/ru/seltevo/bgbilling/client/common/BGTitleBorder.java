package ru.seltevo.bgbilling.client.common;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

/**
 * Рамка с заголовком.
 */
public class BGTitleBorder
	extends TitledBorder
{
	public BGTitleBorder()
	{
		// Empty title, but the etched frame is still drawn.
		this( "" );
	}

	public BGTitleBorder( String title )
	{
		// Every titled border in the client uses an etched frame.
		super( BorderFactory.createEtchedBorder(), title );
	}
}
