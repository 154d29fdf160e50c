/*
 * Content is built lazily on the first open: a bordered GridBag panel in the centre, the OK/Cancel
 * row below, then the subclass fills panel in doDialogPanel before packing and centring. The
 * outcome goes to the inherited result field as "ok" or "cancel". Being modal, setVisible(true) in
 * open blocks until apply or cancel hides the dialog. Exceptions from doApply and from tryCall
 * actions are shown in an error dialog instead of propagating.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.BGDialog;
import ru.seltevo.common.function.TryCall;

/**
 * Модальный диалог редактирования объекта data: поля строятся в {@link #doDialogPanel()} на
 * панели {@link #panel}, "OK" вызывает {@link #doApply()} (диалог закрывается, если тот вернул true),
 * "Отмена" и закрытие окна - {@link #doCancel()}.
 */
public abstract class BGEditorDialog<T>
	extends BGDialog
{
	protected T data;
	protected JPanel panel = new JPanel( new GridBagLayout() );

	/**
	 * Guards the one-time build, so a second open only shows the dialog again without adding
	 * buttons or fields twice.
	 */
	private boolean built = false;

	public BGEditorDialog( String title, T data )
	{
		this.data = data;
		setTitle( title );
		setModal( true );
		// Closing from the window frame is routed through the listener to cancel, so doCancel runs
		// there just as for the Cancel button.
		setDefaultCloseOperation( WindowConstants.DO_NOTHING_ON_CLOSE );
		addWindowListener( new WindowAdapter()
		{
			@Override
			public void windowClosing( WindowEvent e )
			{
				cancel();
			}
		} );
	}

	public abstract void doDialogPanel();

	public boolean doApply()
		throws Exception
	{
		// Accepts by default, so a subclass without checks closes on OK.
		return true;
	}

	public void doCancel()
	{}

	public void open()
	{
		if( !built )
		{
			built = true;
			BGButtonPanelOkCancel buttons = new BGButtonPanelOkCancel();
			buttons.addActionListener( e -> {
				if( "ok".equals( e.getActionCommand() ) )
				{
					apply();
				}
				else
				{
					cancel();
				}
			} );
			panel.setBorder( BorderFactory.createEmptyBorder( 10, 10, 5, 10 ) );
			getContentPane().setLayout( new BorderLayout() );
			getContentPane().add( panel, BorderLayout.CENTER );
			getContentPane().add( buttons, BorderLayout.SOUTH );
			// Runs after panel is in the content pane and before pack, so pack sizes the dialog to
			// the fields it adds.
			doDialogPanel();
			pack();
			moveWindowToCenterScreen();
		}
		setVisible( true );
	}

	private void apply()
	{
		try
		{
			// When doApply returns false or throws, the dialog stays open with its input and
			// result is left unchanged.
			if( doApply() )
			{
				result = "ok";
				setVisible( false );
				dispose();
			}
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
		}
	}

	private void cancel()
	{
		// doCancel runs before hiding; a runtime exception from it would skip setting result and
		// closing.
		doCancel();
		result = "cancel";
		setVisible( false );
		dispose();
	}

	/**
	 * Добавляет на панель диалога подпись title (если не пустая) и под ней поле.
	 */
	public void addFieldV( String title, JComponent field )
	{
		addFieldV( title, field, panel );
	}

	public void addFieldV( String title, JComponent field, JPanel target )
	{
		if( title != null && !title.isEmpty() )
		{
			// Label and field each take a new row in column 0; the label keeps its size while the
			// field fills the width.
			target.add( new JLabel( title ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
		}
		target.add( field, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
	}

	public void tryCall( TryCall call )
	{
		// The success flag is dropped; use tryCallBoolean to learn whether the call failed.
		tryCallBoolean( call );
	}

	/**
	 * Выполняет call; при ошибке показывает её и возвращает false.
	 */
	public boolean tryCallBoolean( TryCall call )
	{
		try
		{
			call.callThrows();
			return true;
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
			return false;
		}
	}
}
