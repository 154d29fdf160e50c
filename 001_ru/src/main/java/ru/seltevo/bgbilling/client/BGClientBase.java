package ru.seltevo.bgbilling.client;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import ru.seltevo.bgbilling.kernel.contract.base.client.ContractTabbedPane;

/**
 * Главное окно клиента: закладки экранов и договоров. Окно одно на процесс ({@link #getFrame()}).
 */
public class BGClientBase
	extends JFrame
{
	/**
	 * Holds the last frame constructed. There is one per process.
	 */
	private static BGClientBase frame;

	private final ContractTabbedPane tabbedPane = new ContractTabbedPane();

	public BGClientBase()
	{
		// The field is assigned first, so getFrame already returns this frame while the subclass
		// constructor is still running.
		frame = this;
		// Closing the main window ends the process.
		setDefaultCloseOperation( WindowConstants.EXIT_ON_CLOSE );
		getContentPane().add( tabbedPane, BorderLayout.CENTER );
		setSize( new Dimension( 1280, 800 ) );
		setLocationRelativeTo( null );
	}

	/**
	 * Главное окно или null, пока оно не создано.
	 */
	public static BGClientBase getFrame()
	{
		return frame;
	}

	public ContractTabbedPane getTabbedPane()
	{
		return tabbedPane;
	}
}
