/*
 * Shows one help page in a non-editable dialog owned by the given frame. The page is
 * help/<searchId>.html from the class path; if it is missing or fails to load, a not-found note or
 * the error text is shown instead. The window is 700 by 500, centred on the owner.
 */
package ru.seltevo.bgbilling.client.help;

import java.awt.Dimension;
import java.io.IOException;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Окно справки по разделу searchId: страница help/&lt;searchId&gt;.html из ресурсов клиента.
 */
public class HelpViewer
	extends JDialog
{
	public HelpViewer( JFrame owner, String searchId )
	{
		super( owner, "Справка" );
		JEditorPane page = new JEditorPane();
		page.setEditable( false );
		// The leading slash makes the lookup start at the class-path root, not at this class's
		// package.
		URL url = HelpViewer.class.getResource( "/help/" + searchId + ".html" );
		try
		{
			if( url != null )
			{
				page.setPage( url );
			}
			else
			{
				page.setText( "Справка по разделу " + searchId + " не найдена." );
			}
		}
		catch( IOException ex )
		{
			page.setText( ex.toString() );
		}
		getContentPane().add( new JScrollPane( page ) );
		setSize( new Dimension( 700, 500 ) );
		setLocationRelativeTo( owner );
	}
}
