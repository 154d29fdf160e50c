/*
 * Right-aligned OK and Cancel row: the leading glue absorbs the spare width, and a 5-pixel empty
 * border surrounds the row.
 */
package ru.seltevo.common.client;

import javax.swing.BorderFactory;

/**
 * Кнопки "OK" и "Отмена" справа.
 */
public class BGButtonPanelOkCancel
	extends BGButtonPanel
{
	public BGButtonPanelOkCancel()
	{
		super( GLUE, OK, CANCEL );
		setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
	}
}
