/*
 * At construction, creates one Control per extension registered for point, through its no-argument
 * constructor, and calls init with the host panel, contract id and atomic holders. Through those
 * holders a control can read or replace the host's button group, period panel and
 * standard-activation flag. Controls that are also Components are stacked one per row here; every
 * control receives invokeSetData and is asked in turn by invokeBeforeAction.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;

/**
 * Элементы управления плагинов для панели point: классы из атрибута class расширений
 * point включенных плагинов. Элемент-компонента показывается на этой панели.
 */
public class BGControlPanelPluginControls
	extends JPanel
{
	/**
	 * Элемент управления плагина.
	 */
	public interface Control
	{
		void init( JPanel panel, int contractId, AtomicBoolean standartActivation,
			AtomicReference<ButtonGroup> buttonGroup, AtomicReference<BGControlPanelPeriodNoB> period );

		void setData( Object data );

		/**
		 * false - действие панели не выполняется; standartActivation - выполнять ли стандартное.
		 */
		boolean beforeAction( AtomicBoolean standartActivation );
	}

	private final List<Control> controls = new ArrayList<>();

	public BGControlPanelPluginControls( String point, JPanel panel, int contractId, AtomicBoolean standartActivation,
		AtomicReference<ButtonGroup> buttonGroup, AtomicReference<BGControlPanelPeriodNoB> period )
		throws Exception
	{
		super( new GridBagLayout() );
		for( BGPlugInElement element : BGPluginManagerClient.getManager().getExtensions( point, true ) )
		{
			// A missing class, one without a public no-argument constructor, or one not
			// implementing Control throws, and the exception leaves the constructor, so no panel
			// is created.
			Control control = (Control)Class.forName( element.getElement().getAttribute( "class" ) ).getConstructor().newInstance();
			control.init( panel, contractId, standartActivation, buttonGroup, period );
			controls.add( control );
			if( control instanceof Component )
			{
				// The RELATIVE row puts each component below the previous one; weightx 1 with
				// HORIZONTAL fill stretches it across the width.
				add( (Component)control, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
			}
		}
	}

	public void invokeSetData( Object data )
	{
		for( Control control : controls )
		{
			control.setData( data );
		}
	}

	public boolean invokeBeforeAction( AtomicBoolean standartActivation )
	{
		for( Control control : controls )
		{
			// Stops at the first control returning false, so later controls are not asked; with no
			// controls the action goes ahead.
			if( !control.beforeAction( standartActivation ) )
			{
				return false;
			}
		}
		return true;
	}
}
