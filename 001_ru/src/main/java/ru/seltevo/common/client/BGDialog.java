package ru.seltevo.common.client;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JDialog;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.help.HelpViewer;

/**
 * Диалог клиента над главным окном. Результат ({@link #result}) - команда кнопки,
 * которой диалог закрыт ("ok", "cancel" ...); контекст - текущий на момент создания.
 */
public class BGDialog
	extends JDialog
{
	/**
	 * Stays "cancel" unless a subclass sets it before hiding the dialog.
	 */
	protected String result = "cancel";

	/**
	 * Taken once when the dialog is created, so later context changes do not reach this dialog.
	 */
	private final ClientContext context = ClientContext.get();

	public BGDialog()
	{
		super( BGClientBase.getFrame() );
	}

	public ClientContext getContext()
	{
		return context;
	}

	/**
	 * Загрузка данных диалога.
	 */
	public void setData()
	{}

	/**
	 * Показывает диалог и возвращает команду, которой он закрыт.
	 */
	public String showDialog()
	{
		// setVisible blocks only for a modal dialog. A non-modal one returns the current result at
		// once.
		setVisible( true );
		return result;
	}

	public void moveWindowToCenterScreen()
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// Clamped at 0 so a dialog larger than the screen keeps its top-left corner on screen. For
		// example, screen 1920 and dialog 600 wide give x = 660.
		setLocation( Math.max( 0, (screen.width - getWidth()) / 2 ), Math.max( 0, (screen.height - getHeight()) / 2 ) );
	}

	protected void openHelp( String searchId )
	{
		new HelpViewer( BGClientBase.getFrame(), searchId ).setVisible( true );
	}
}
