/*
 * Modal dialog asking for a reserve date in a calendar panel plus a free-text comment. The
 * OK/Cancel listener stores the pressed button's command in result and hides the dialog, which
 * ends the blocking showDialog call. getCalendar then gives the chosen date only after OK, while
 * getComment returns the field's text whatever the outcome.
 */
package ru.seltevo.common.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.CalendarPanel;

/**
 * Выбор даты резерва и комментария; при отмене {@link #getCalendar()} - null.
 */
public class SelectReserveDateDialog
	extends BGDialog
{
	private final CalendarPanel calendarPanel = new CalendarPanel();
	private final JTextField comment = new JTextField( 30 );

	public SelectReserveDateDialog()
	{
		setModal( true );
		setTitle( "Дата резерва" );
		calendarPanel.setVisibleLabelDate( false );

		BGButtonPanelOkCancel buttons = new BGButtonPanelOkCancel();
		buttons.addActionListener( e -> {
			// Closing the window by its frame bypasses this, so result keeps its previous value.
			result = e.getActionCommand();
			setVisible( false );
		} );

		JPanel panel = new JPanel( new GridBagLayout() );
		// The calendar keeps its natural size and is centred in the spare space, while the comment
		// field below fills the width.
		panel.add( calendarPanel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 10, 10, 5, 10 ), 0, 0 ) );
		panel.add( new JLabel( "Комментарий:" ), new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 0, 10 ), 0, 0 ) );
		panel.add( comment, new GridBagConstraints( 0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 10, 0, 10 ), 0, 0 ) );
		getContentPane().add( panel, BorderLayout.CENTER );
		getContentPane().add( buttons, BorderLayout.SOUTH );
		// Packing comes first because centring uses the packed width and height.
		pack();
		moveWindowToCenterScreen();
	}

	public void setCalendar( Calendar calendar )
	{
		calendarPanel.setCalendar( calendar );
	}

	public Calendar getCalendar()
	{
		// Any command other than "ok", for example "cancel", yields null.
		return "ok".equals( result ) ? calendarPanel.getCalendar() : null;
	}

	public void setComment( String text )
	{
		comment.setText( text );
	}

	public String getComment()
	{
		return comment.getText();
	}
}
