/*
 * Shows a modal, non-resizable date picker that centres itself on screen and closes by itself once
 * a date is picked in the embedded CalendarPanel. The outcome is left in result: "ok" after a
 * pick, or "cancel" when the window is closed. On cancel the panel's earlier calendar is put back,
 * so getCalendar then returns the date that was shown when the dialog opened.
 */
package ru.seltevo.common.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Calendar;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import ru.seltevo.bgbilling.client.common.CalendarPanel;
import ru.seltevo.common.function.TryCall;

/**
 * Диалоговое окно с виджетом выбора даты Calendar .
 */
public class CalendarDialog
        extends BGDialog
{
    CalendarPanel calendarPanel = new CalendarPanel();

	public CalendarDialog(Calendar c)
    {
		this();
        // Runs after the no-argument constructor has already built, packed and centred the window.
        setCalendar( c );
	}

	public CalendarDialog()
    {
		init();
	}

	private void init()
    {
        // Exceptions from building the components are handled by TryCall instead of stopping
        // construction.
        TryCall.call(() -> jbInit());

        calendarPanel.setVisibleLabelDate(false);

        InputMap inputMap = calendarPanel.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
        // Binds Escape in the panel's ancestor input map to the "none" action, so the panel does
        // not react to that key itself.
        inputMap.put( KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 ), "none" );

        pack();
		moveWindowToCenterScreen();
	}

	private void jbInit()
			throws Exception
    {
		setModal( true );
		setResizable( false );

		setTitle(" Календарь ");

		getContentPane().setLayout(new GridBagLayout());

		// обработчик закрытия окна
		addWindowListener(new WindowAdapter()
        {
			@Override
            public void windowClosing(WindowEvent e)
            {
				result = "cancel";
                // Restores the calendar the panel held before the user changed it, so closing the
                // window counts as making no selection.
                setCalendar( calendarPanel.getOldCalendar() );
				setVisible(false);
				dispose();
			}
		});

        // установка выбранной даты и закрытие окна
        calendarPanel.addPropertyChangeListener(e -> {
            String propertyName = e.getPropertyName();
            if ( "updateCalendar".equals( propertyName ) ) {
                result = "ok";
                setVisible(false);
                dispose();
            } else if( "updateTitle".equals( propertyName ) ) {
                setTitle( (String)e.getNewValue() );
            }
        });
        // добавляем панель календаря
        getContentPane().add(calendarPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 15, 10, 10, 10), 0, 0));
	}

    /**
     * Установка календаря для отображения.
     */
    public void setCalendar(Calendar calendarIn)
    {
        calendarPanel.setCalendar( calendarIn );
    }

    /**
     * Получение выбранной (или установленной методом {@link #setCalendar(Calendar)}) даты.
     */
    public Calendar getCalendar()
    {
        return calendarPanel.getCalendar();
    }
}
