/*
 * Static helpers for the Swing client: dialogs owned by the main frame, status checks on the
 * server's XML answers, lists and combo boxes filled from <item id title> elements, icons,
 * resource bundles, the module.xml descriptor, and ids read from selected list, combo and table
 * rows. The message overloads all end in two JOptionPane calls. Both combo builders share one
 * private filler, and both table readers share one column search.
 */
package ru.seltevo.bgbilling.client.util;

import seltevo.billing.module.common.ComboBoxItem;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.BGControlPanelListSelect;
import ru.seltevo.bgbilling.client.common.BGToolTip;
import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Id;

/**
 * Вспомогательные методы клиента: сообщения, ответы сервера, списки из XML, ресурсы.
 */
public class ClientUtils
{
	public static void showErrorMessageDialog( String message )
	{
		JOptionPane.showMessageDialog( BGClientBase.getFrame(), message, "Ошибка", JOptionPane.ERROR_MESSAGE );
	}

	public static void showErrorMessageDialog( Throwable ex )
	{
		ex.printStackTrace();
		String message = ex.getMessage();
		// A null or blank message falls back to toString, so an exception without text still shows
		// its class name.
		showErrorMessageDialog( message != null && !message.isBlank() ? message : ex.toString() );
	}

	public static void showMessageDialog( String message )
	{
		showMessageDialog( message, "Сообщение" );
	}

	public static void showMessageDialog( String message, String title )
	{
		JOptionPane.showMessageDialog( BGClientBase.getFrame(), message, title, JOptionPane.INFORMATION_MESSAGE );
	}

	public static boolean confirmDelete( String title )
	{
		return confirmDelete( title, true );
	}

	/**
	 * Вопрос об удалении; quote - название в кавычках.
	 */
	public static boolean confirmDelete( String title, boolean quote )
	{
		// With quote true and title X the question reads Удалить "X"?. Only the Yes button returns
		// true; No or closing the dialog counts as refusal.
		return JOptionPane.showConfirmDialog( BGClientBase.getFrame(), "Удалить " + (quote ? "\"" + title + "\"" : title) + "?",
			"Удаление", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION;
	}

	/**
	 * Проверяет статус ответа сервера (&lt;data status="ok"&gt;); ошибку или сообщение сервера
	 * показывает пользователю.
	 */
	public static boolean checkStatus( Document doc )
	{
		// No answer at all gives false without any dialog.
		if( doc == null )
		{
			return false;
		}
		Element data = doc.getDocumentElement();
		// A missing or unrecognised status takes the error branch below, so only "ok" returns
		// true.
		if( "ok".equals( data.getAttribute( "status" ) ) )
		{
			return true;
		}
		// status="message" - сообщение пользователю, иначе ошибка; текст - в элементе message
		if( "message".equals( data.getAttribute( "status" ) ) )
		{
			// getTextContent joins the text of the root and all its descendants, so the dialog
			// shows everything inside the answer.
			showMessageDialog( data.getTextContent() );
		}
		else
		{
			showErrorMessageDialog( data.getTextContent() );
		}
		return false;
	}

	/**
	 * Иконка img/&lt;name&gt;.png из ресурсов клиента или null.
	 */
	public static Icon getIcon( String name )
	{
		// Returns null when the image is missing, so callers must accept a null icon.
		URL url = ClientUtils.class.getResource( "/img/" + name + ".png" );
		return url != null ? new ImageIcon( url ) : null;
	}

	/**
	 * Имя набора ресурсов пакета объекта (или класса): &lt;пакет&gt;.setup.
	 */
	public static String getRBName( Object object )
	{
		// Accepting a Class lets static code pass a class literal. An object whose class lives in
		// package p.q gives p.q.setup.
		Class<?> clazz = object instanceof Class ? (Class<?>)object : object.getClass();
		return clazz.getPackageName() + ".setup";
	}

	public static String getValueFromResourceBundle( String rbName, String key )
	{
		return getValueFromResourceBundle( rbName, key, null );
	}

	/**
	 * Значение из набора ресурсов; нет набора или ключа - defaultValue.
	 */
	public static String getValueFromResourceBundle( String rbName, String key, String defaultValue )
	{
		try
		{
			// getBundle uses the default locale. A missing bundle and a missing key both throw
			// MissingResourceException and fall back to defaultValue, which is null in the
			// two-argument overload.
			return ResourceBundle.getBundle( rbName ).getString( key );
		}
		catch( MissingResourceException ex )
		{
			return defaultValue;
		}
	}

	/**
	 * XML-описание модуля: ресурс module.xml пакета класса или null.
	 */
	public static Document getModuleDoc( Class<?> clazz )
	{
		// The relative name is resolved against the package of clazz. A null stream is allowed in
		// try-with-resources and is simply not closed. A read or parse failure also ends as null,
		// same as a missing file.
		try( InputStream in = clazz.getResourceAsStream( "module.xml" ) )
		{
			return in != null ? XMLUtils.parseDocument( in.readAllBytes() ) : null;
		}
		catch( Exception ex )
		{
			return null;
		}
	}

	public static File getLocalSettingFolder()
	{
		return BGClientRunnerUtil.getLocalSettingsDir();
	}

	/**
	 * Пункты списка из элементов item (атрибуты id, title).
	 */
	public static List<BGUListItem> toBGUListItemList( Iterable<Element> items )
	{
		List<BGUListItem> result = new ArrayList<>();
		for( Element item : items )
		{
			result.add( new BGUListItem( item.getAttribute( "id" ), item.getAttribute( "title" ) ) );
		}
		return result;
	}

	/**
	 * Заполняет список пунктами item элемента; пункт с атрибутом selected="1" отмечен.
	 */
	public static void buildList( BGControlPanelListSelect list, Element element )
	{
		// getElementsByTagName matches items at any depth, not only direct children. Both lists
		// come from the same query in document order, so index i in each refers to the same
		// element.
		List<BGUListItem> items = toBGUListItemList( XMLUtils.elements( element.getElementsByTagName( "item" ) ) );
		NodeList nodes = element.getElementsByTagName( "item" );
		for( int i = 0; i < nodes.getLength(); i++ )
		{
			items.get( i ).setSelected( "1".equals( ((Element)nodes.item( i )).getAttribute( "selected" ) ) );
		}
		list.getList().setData( items );
	}

	/**
	 * Модель из пунктов item узла; выбран пункт с кодом selectedId.
	 */
	public static DefaultComboBoxModel<ComboBoxItem> buildComboBox( Node node, String selectedId )
	{
		// DefaultComboBoxModel selects its first added element on its own, so when no item matches
		// selectedId the first item stays selected.
		DefaultComboBoxModel<ComboBoxItem> model = new DefaultComboBoxModel<>();
		fillComboBox( model, node, selectedId );
		return model;
	}

	public static void buildComboBox( JComboBox<ComboBoxItem> comboBox, Element element, String selectedId )
	{
		comboBox.setModel( buildComboBox( element, selectedId ) );
	}

	/**
	 * Как {@link #buildComboBox(Node, String)}, первый пункт - (defaultId, defaultTitle), он и выбран.
	 */
	public static DefaultComboBoxModel<ComboBoxItem> buildComboBoxWithDefault( Node node, String defaultId, String defaultTitle )
	{
		DefaultComboBoxModel<ComboBoxItem> model = new DefaultComboBoxModel<>();
		model.addElement( new ComboBoxItem( defaultId, defaultTitle ) );
		// The default entry is selected first. An XML item with the same id is added later and
		// takes the selection over.
		fillComboBox( model, node, defaultId );
		return model;
	}

	private static void fillComboBox( DefaultComboBoxModel<ComboBoxItem> model, Node node, String selectedId )
	{
		if( node != null )
		{
			// node must be an Element; any other node type fails the cast with ClassCastException.
			for( Element item : XMLUtils.elements( ((Element)node).getElementsByTagName( "item" ) ) )
			{
				ComboBoxItem comboItem = new ComboBoxItem( item.getAttribute( "id" ), item.getAttribute( "title" ) );
				model.addElement( comboItem );
				// If several items share selectedId, the last one ends up selected. A null
				// selectedId matches nothing.
				if( item.getAttribute( "id" ).equals( selectedId ) )
				{
					model.setSelectedItem( comboItem );
				}
			}
		}
	}

	public static void setComboBoxSelection( JComboBox<ComboBoxItem> comboBox, String id )
	{
		for( int i = 0; i < comboBox.getItemCount(); i++ )
		{
			// Compares the stored object as text, so an Integer 5 matches "5". The first match
			// wins; no match leaves the selection unchanged.
			if( String.valueOf( comboBox.getItemAt( i ).getObject() ).equals( id ) )
			{
				comboBox.setSelectedIndex( i );
				return;
			}
		}
	}

	public static String getIdFromComboBox( JComboBox<ComboBoxItem> comboBox )
	{
		ComboBoxItem item = (ComboBoxItem)comboBox.getSelectedItem();
		// A selected item whose object is null yields the text "null", not a null result.
		return item != null ? String.valueOf( item.getObject() ) : null;
	}

	public static String getIdFromList( JList<BGUListItem> list )
	{
		BGUListItem item = list.getSelectedValue();
		return item != null ? item.getIdStr() : null;
	}

	/**
	 * Ctrl+I на списке показывает код выделенного пункта.
	 */
	public static void addShowCodeListener( JList<? extends Id> list )
	{
		list.addKeyListener( new KeyAdapter()
		{
			@Override
			public void keyPressed( KeyEvent e )
			{
				if( (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) > 0 && e.getKeyCode() == KeyEvent.VK_I && list.getSelectedValue() != null )
				{
					showMessageDialog( "Код = " + list.getSelectedValue().getId(), "Код значения" );
				}
			}
		} );
	}

	/**
	 * Показ одной из компонент скрывает остальные.
	 */
	public static void addOnlyOneShownListener( Component... components )
	{
		for( Component component : components )
		{
			// Each listener captures its own component and the shared array, so showing any one
			// hides every other. Hiding fires componentHidden, not componentShown, so the
			// listeners do not set each other off.
			component.addComponentListener( new ComponentAdapter()
			{
				@Override
				public void componentShown( ComponentEvent e )
				{
					for( Component other : components )
					{
						if( other != component )
						{
							other.setVisible( false );
						}
					}
				}
			} );
		}
	}

	/**
	 * Код (колонка "id" или первая) выделенной строки таблицы, -1 - строка не выделена.
	 */
	public static int getRowId( JTable table )
	{
		// No tooltip message is passed. A cell holding " 42 " gives 42; no selection, a null value
		// or non-numeric text give -1.
		String id = getRowId( table, null, "id" );
		try
		{
			return id != null ? Integer.parseInt( id.trim() ) : -1;
		}
		catch( NumberFormatException ex )
		{
			return -1;
		}
	}

	/**
	 * Значение колонки columnId выделенной строки; строка не выделена - null
	 * (и подсказка message у таблицы, если она задана).
	 */
	public static String getRowId( JTable table, String message, String columnId )
	{
		int row = table.getSelectedRow();
		if( row < 0 )
		{
			if( message != null )
			{
				BGToolTip.showMessage( table, message );
			}
			return null;
		}
		// Row and column are both view indices, matching getSelectedRow, so a sorted or reordered
		// table still reads the selected cell.
		Object value = table.getValueAt( row, columnIndex( table, columnId ) );
		return value != null ? String.valueOf( value ) : null;
	}

	/**
	 * Значения колонки columnId выделенных строк через запятую; строки не выделены - пустая
	 * строка и подсказка message у таблицы.
	 */
	public static String getRowIdList( JTable table, String columnId, String message )
	{
		StringBuilder result = new StringBuilder();
		// The column is looked up once for all rows. Selected rows holding 3 and 7 give "3,7", and
		// a null cell is appended as "null".
		int column = columnIndex( table, columnId );
		for( int row : table.getSelectedRows() )
		{
			if( result.length() > 0 )
			{
				result.append( ',' );
			}
			result.append( table.getValueAt( row, column ) );
		}
		if( result.length() == 0 && message != null )
		{
			BGToolTip.showMessage( table, message );
		}
		return result.toString();
	}

	private static int columnIndex( JTable table, String columnId )
	{
		for( int i = 0; i < table.getColumnCount(); i++ )
		{
			// getIdentifier falls back to the header value when no identifier is set, so a column
			// whose header text equals columnId also matches.
			if( columnId.equals( table.getColumnModel().getColumn( i ).getIdentifier() ) )
			{
				return i;
			}
		}
		// With no match, column 0 is used, so callers get the first column's value instead of an
		// error.
		return 0;
	}
}
