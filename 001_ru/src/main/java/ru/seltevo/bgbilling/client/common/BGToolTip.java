package ru.seltevo.bgbilling.client.common;

import java.awt.Color;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

/**
 * Всплывающее на несколько секунд сообщение под компонентой.
 */
public class BGToolTip
{
	public static void showMessage( JComponent component, String message )
	{
		show( component, message, null );
	}

	/**
	 * Сообщение об ошибке (красным); компонента получает фокус.
	 */
	public static void showErrorMessage( JComponent component, String message )
	{
		component.requestFocusInWindow();
		show( component, message, Color.RED );
	}

	private static void show( JComponent component, String message, Color color )
	{
		// A component that is not showing has no screen location, and getLocationOnScreen would
		// throw, so nothing is shown.
		if( !component.isShowing() )
		{
			return;
		}
		JToolTip tip = component.createToolTip();
		tip.setTipText( message );
		if( color != null )
		{
			tip.setForeground( color );
		}
		Point point = component.getLocationOnScreen();
		// Placed at the component's left edge, just below its bottom.
		Popup popup = PopupFactory.getSharedInstance().getPopup( component, tip, point.x, point.y + component.getHeight() );
		popup.show();
		// The popup hides itself after 3000 ms, once, because the timer does not repeat.
		Timer timer = new Timer( 3000, e -> popup.hide() );
		timer.setRepeats( false );
		timer.start();
	}
}
