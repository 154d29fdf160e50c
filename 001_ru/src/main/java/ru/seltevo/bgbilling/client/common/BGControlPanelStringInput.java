/*
 * One text field above an OK/Cancel row. Enter in the field is turned into a synthetic "ok" event,
 * so it acts like the OK button; the registered listener is called only for "ok", and the panel
 * hides itself after either button.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

import ru.seltevo.common.client.BGButtonPanelOkCancel;

/**
 * Ввод строки с кнопками "OK" и "Отмена"; "OK" передаёт событие обработчику,
 * обе кнопки скрывают панель.
 */
public class BGControlPanelStringInput
	extends javax.swing.JPanel
{
	private final JTextField value = new JTextField( 30 );
	private ActionListener actionListener;

	public BGControlPanelStringInput()
	{
		super( new GridBagLayout() );
		BGButtonPanelOkCancel buttons = new BGButtonPanelOkCancel();
		buttons.addActionListener( this::buttonAction );
		// The synthetic event has this panel as source and the command "ok", the string
		// buttonAction tests for.
		value.addActionListener( e -> buttonAction( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, "ok" ) ) );
		add( value, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
		add( buttons, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
	}

	private void buttonAction( ActionEvent e )
	{
		if( "ok".equals( e.getActionCommand() ) && actionListener != null )
		{
			actionListener.actionPerformed( e );
		}
		// Hiding happens even when no listener is set.
		setVisible( false );
	}

	public void setActionListener( ActionListener actionListener )
	{
		this.actionListener = actionListener;
	}

	public String getValue()
	{
		return value.getText();
	}

	public void setValue( String text )
	{
		value.setText( text );
	}
}
