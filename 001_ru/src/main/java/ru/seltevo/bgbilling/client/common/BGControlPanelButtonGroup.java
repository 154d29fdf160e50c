/*
 * Lays toggle buttons in a left-aligned row without gaps and registers each in one ButtonGroup, so
 * pressing one releases the others; the pressed button's action command is the panel's value.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

/**
 * Группа кнопок, из которых нажата одна; команда нажатой - {@link #getSelectedCommand()}.
 */
public class BGControlPanelButtonGroup
	extends javax.swing.JPanel
{
	private final ButtonGroup group = new ButtonGroup();

	public BGControlPanelButtonGroup()
	{
		super( new FlowLayout( FlowLayout.LEFT, 0, 0 ) );
	}

	public void addButton( String title, String command )
	{
		addButton( title, command, false );
	}

	public void addButton( String title, String command, boolean selected )
	{
		JToggleButton button = new JToggleButton( title, selected );
		button.setActionCommand( command );
		group.add( button );
		add( button );
	}

	/**
	 * Слушатель нажатия кнопок, уже добавленных в группу.
	 */
	public void addActionListener( ActionListener listener )
	{
		// Only buttons present at this call get the listener; a button added later by addButton
		// does not, so call this after every addButton.
		for( var e = group.getElements(); e.hasMoreElements(); )
		{
			e.nextElement().addActionListener( listener );
		}
	}

	public String getSelectedCommand()
	{
		ButtonModel model = group.getSelection();
		// Null when no button is selected, for example when every button was added with selected
		// false.
		return model != null ? model.getActionCommand() : null;
	}
}
