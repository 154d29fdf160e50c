/*
 * Combo box for choosing a class name. On refresh it is filled from DynamicCodeService with the
 * classes found for the interface name, for each deriving interface and for the superclass name,
 * with a placeholder entry first. A selection reports its DynamicClass, together with ifaceName,
 * to selectHandler. getSelectedClass returns the chosen name as a string. The setters only store
 * names, so they have to be called before refresh for the list to use them.
 */
package ru.seltevo.bgbilling.kernel.dynamic.client;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;

/**
 * Выбор класса: список классов, реализующих интерфейс ifaceName (и интерфейсы derivingIfaces)
 * или наследующих superclassName, с пунктом "не выбрано" первым. Действие "refresh" загружает
 * список с сервера. При editable имя класса можно ввести вручную.
 */
public class DynamicClassChooser
	extends BGUPanel
{
	/**
	 * The placeholder serves as both key and display text; getSelectedClass turns it into null.
	 */
	private static final String NO_SELECT = IdTitle.NO_SELECT.getTitle();

	private final BGUComboBox<String> comboBox;
	private final boolean editable;
	private String ifaceName;
	private String superclassName;
	private Collection<String> derivingIfaces = Collections.emptySet();
	private SelectDynamicClass selectHandler;
	/** Классы списка по имени. */
	private Map<String, DynamicClass> classes = new LinkedHashMap<>();

	public DynamicClassChooser( boolean editable )
	{
		super( new BorderLayout() );
		this.editable = editable;
		comboBox = new BGUComboBox<>( editable );
		comboBox.addItemListener( e -> {
			// Only SELECTED events reach the handler, so one change gives one call and not another
			// for the deselected item.
			if( e.getStateChange() == ItemEvent.SELECTED && selectHandler != null )
			{
				String className = String.valueOf( e.getItem() );
				DynamicClass clazz = classes.get( className );
				// A typed name that is not in classes is reported as a bare DynamicClass that has
				// only its class name set.
				selectHandler.select( clazz != null ? clazz : new DynamicClass().setClassName( className ), ifaceName );
			}
		} );
	}

	@Override
	protected void jbInit()
	{
		// The button takes the action found under "refresh" and is shown as an icon only.
		BGButton refresh = new BGButton( getActionMap().get( "refresh" ) );
		refresh.setText( null );
		refresh.setIcon( ClientUtils.getIcon( "refresh" ) );
		refresh.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
		add( comboBox, BorderLayout.CENTER );
		add( refresh, BorderLayout.EAST );
	}

	@Override
	protected void initActions()
	{
		new BGActionRefresh( e -> {
			// The LinkedHashSet keeps the order interface, deriving interfaces, superclass and
			// drops duplicate names; null or blank names are skipped in the loop below.
			Set<String> names = new LinkedHashSet<>();
			names.add( ifaceName );
			names.addAll( derivingIfaces );
			names.add( superclassName );

			Map<String, DynamicClass> result = new LinkedHashMap<>();
			// The placeholder is inserted first, so it is item 0 and selectFirstItem selects it.
			result.put( NO_SELECT, new DynamicClass().setClassName( NO_SELECT ).setTitle( NO_SELECT ) );
			DynamicCodeService ws = getWebService( DynamicCodeService.class, 0 );
			for( String name : names )
			{
				if( Utils.notBlankString( name ) )
				{
					for( DynamicClass clazz : ws.getDynamicClassesByInterface( name ) )
					{
						// With putIfAbsent, a class found under several names keeps the entry from
						// the first name that was queried.
						result.putIfAbsent( clazz.getClassName(), clazz );
					}
				}
			}
			// The map is replaced before the combo box is filled, so any selection event raised by
			// setData looks names up in the new list.
			classes = result;
			comboBox.setData( new ArrayList<>( result.keySet() ) );
		} );
	}

	public void setIfaceName( String ifaceName )
	{
		this.ifaceName = ifaceName;
	}

	public void setSuperclassName( String superclassName )
	{
		this.superclassName = superclassName;
	}

	public void setDerivingIfaces( Collection<String> derivingIfaces )
	{
		this.derivingIfaces = derivingIfaces;
	}

	/**
	 * Обработчик выбора класса; ключом служит имя интерфейса этого выбора.
	 */
	public void setSelectHandler( SelectDynamicClass selectHandler )
	{
		this.selectHandler = selectHandler;
	}

	public void selectFirstItem()
	{
		if( comboBox.getItemCount() > 0 )
		{
			comboBox.setSelectedIndex( 0 );
		}
	}

	public void setSelectedItem( String className )
	{
		comboBox.setSelectedItem( className );
	}

	/**
	 * Имя выбранного (введённого) класса или null, если класс не выбран.
	 */
	public String getSelectedClass()
	{
		// In an editable box the editor's text is read, so a typed name counts before it is
		// committed. The text is trimmed, and blank text or the placeholder gives null.
		Object item = editable ? comboBox.getEditor().getItem() : comboBox.getSelectedItem();
		String className = item != null ? item.toString().trim() : null;
		return Utils.isBlankString( className ) || NO_SELECT.equals( className ) ? null : className;
	}

	/**
	 * Обработчик выбора класса clazz в выборе с ключом key.
	 */
	@FunctionalInterface
	public interface SelectDynamicClass
	{
		void select( DynamicClass clazz, String key );
	}
}
