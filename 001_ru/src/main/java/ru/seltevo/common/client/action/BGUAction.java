package ru.seltevo.common.client.action;

import javax.swing.AbstractAction;

/**
 * Действие с командой (ключом) command и названием title.
 */
public abstract class BGUAction
	extends AbstractAction
{
	public BGUAction( String command, String title )
	{
		super( title );
		putValue( ACTION_COMMAND_KEY, command );
	}
}
