/*
 * Returns a blank border three pixels wide on every side.
 */
package seltevo.billing.module.common;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Рамки компонент клиента.
 */
public class BGBorderFactory
{
	public static Border createEmptyBorder()
	{
		return BorderFactory.createEmptyBorder( 3, 3, 3, 3 );
	}
}
