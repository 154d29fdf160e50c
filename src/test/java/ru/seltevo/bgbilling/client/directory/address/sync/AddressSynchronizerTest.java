package ru.seltevo.bgbilling.client.directory.address.sync;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

import ru.seltevo.bgbilling.client.common.BGControlPanelButtonGroup;
import ru.seltevo.bgbilling.server.Schema;
import ru.seltevo.bgbilling.server.TestServer;
import seltevo.billing.module.common.table.BGTable;

/**
 * Копирование адресного справочника A =&gt; B кодом окна AddressSynchronizer. Окно без экрана не
 * создать, поэтому объект создаётся без конструктора, а его поля и шаги (init, initTables,
 * initButtons, setData, synchronize) - те же, что у окна; базы - из data.properties окна,
 * переопределённые системными свойствами.
 */
public class AddressSynchronizerTest
{
	private static final String A = "bgb_test_tools_sync_a";
	private static final String B = "bgb_test_tools_sync_b";
	/**
	 * Local MariaDB reached as root with an empty password; database names are appended to this
	 * URL.
	 */
	private static final String URL = "jdbc:mariadb://127.0.0.1:3306/";

	/**
	 * Clears the URLs set by databases, so code run later does not reach the test databases.
	 */
	@After
	public void tearDown()
	{
		System.clearProperty( "db.main.url" );
		System.clearProperty( "db.secondary.url" );
	}

	@Test
	public void copyAtoB()
		throws Exception
	{
		// A rows go in the array and B rows in the varargs, so the two lists cannot be mixed up.
		databases( new String[] { "INSERT INTO address_country (id, title) VALUES (1, 'Россия'), (2, 'Беларусь')",
			"INSERT INTO address_city (id, country_id, title) VALUES (5, 1, 'Тверь')",
			"INSERT INTO address_street (id, cityid, title) VALUES (7, 5, 'Ленина')",
			"INSERT INTO address_house (id, street_id, house) VALUES (4, 7, 1), (8, 7, 2)" },
			// в B под id 1 другая страна, под id 5 - другой город, под id 4 - дом без города
			"INSERT INTO address_country (id, title) VALUES (1, 'Казахстан')",
			"INSERT INTO address_city (id, country_id, title) VALUES (5, 1, 'Алматы')",
			"INSERT INTO address_house (id, cityid, street_id, house) VALUES (4, 0, 0, 12)" );
		AddressSynchronizer window = newWindow();
		// newWindow sets the table fields once, so this same table object is used for every step
		// below.
		BGTable primaryTable = (BGTable)field( window, "primaryTable" );

		// страны: новая (2) вносится в B под своим id, изменённая (1) занимает id 1, прежняя запись B
		// и её город уходят на новый id
		call( window, "setData", "country" );
		primaryTable.selectAll();
		call( window, "synchronize" );
		// B country 1 is displaced to 3, the first id above the copied 1 and 2.
		assertEquals( List.of( "1 Россия", "2 Беларусь", "3 Казахстан" ), rows( B, "SELECT id, title FROM address_country ORDER BY id" ) );

		// город 5 занят в B: прежний уходит на новый id, дом B без города остаётся без города
		click( window, "addressTable", "city" );
		primaryTable.selectAll();
		call( window, "synchronize" );
		// Алматы moves from 5 to 6 and keeps country 3, the new id of its displaced country.
		assertEquals( List.of( "5 1 Тверь", "6 3 Алматы" ), rows( B, "SELECT id, country_id, title FROM address_city ORDER BY id" ) );

		// дом 4 занят в B (прежний уходит на новый id), дом 8 - новый
		click( window, "addressTable", "house" );
		primaryTable.selectAll();
		call( window, "synchronize" );
		// The displaced B house gets id 5 and keeps cityid 0 and street_id 0.
		assertEquals( List.of( "4 5 7 1", "5 0 0 12", "8 5 7 2" ), rows( B, "SELECT id, cityid, street_id, house FROM address_house ORDER BY id" ) );
	}

	/**
	 * Улица и дом B копируются в A (A &lt;= B) под новыми id A: в B они меняются id со свободными, а
	 * ссылки на них - вместе с ними; дом B без улицы и строка параметра без дома (0) остаются при 0.
	 */
	@Test
	public void copyBtoA()
		throws Exception
	{
		databases( new String[] { "INSERT INTO address_country (id, title) VALUES (1, 'Россия')",
			"INSERT INTO address_city (id, country_id, title) VALUES (5, 1, 'Тверь')",
			"INSERT INTO address_street (id, cityid, title) VALUES (7, 5, 'Ленина')",
			"INSERT INTO address_house (id, street_id, house) VALUES (4, 7, 1), (8, 7, 2)" },
			"INSERT INTO address_country (id, title) VALUES (1, 'Россия')",
			"INSERT INTO address_city (id, country_id, title) VALUES (5, 1, 'Тверь')",
			"INSERT INTO address_quarter (id, cityid, title) VALUES (2, 5, 'Центр')",
			"INSERT INTO address_street (id, cityid, title) VALUES (9, 5, 'Мира')",
			"INSERT INTO address_house (id, cityid, quarterid, street_id, areaid, house) VALUES (12, 5, 0, 9, 0, 3), (3, 5, 2, 0, 0, 7)",
			"INSERT INTO contract_parameter_type_2 (hid) VALUES (12), (0)" );
		AddressSynchronizer window = newWindow();
		// BtoA copies from B into A; rows are then chosen in secondaryTable through select.
		click( window, "mode", "BtoA" );

		click( window, "addressTable", "street" );
		select( window, "9" );
		call( window, "synchronize" );
		// Street 9 of B lands in A as 8, the next id after 7, and B renumbers its street to 8 to
		// match.
		assertEquals( List.of( "7 Ленина", "8 Мира" ), rows( A, "SELECT id, title FROM address_street ORDER BY id" ) );
		assertEquals( List.of( "8 Мира" ), rows( B, "SELECT id, title FROM address_street ORDER BY id" ) );
		// House 12 follows its street from 9 to 8; house 3 has street 0 and stays at 0.
		assertEquals( List.of( "3 0", "12 8" ), rows( B, "SELECT id, street_id FROM address_house ORDER BY id" ) );

		click( window, "addressTable", "house" );
		select( window, "12" );
		call( window, "synchronize" );
		// House 12 of B becomes 9 in A. B renumbers it to 9 as well, and the parameter row with
		// hid 12 follows while hid 0 stays.
		assertEquals( List.of( "4 7 1", "8 7 2", "9 8 3" ), rows( A, "SELECT id, street_id, house FROM address_house ORDER BY id" ) );
		assertEquals( List.of( "3 0", "9 8" ), rows( B, "SELECT id, street_id FROM address_house ORDER BY id" ) );
		assertEquals( List.of( "0", "9" ), rows( B, "SELECT hid FROM contract_parameter_type_2 ORDER BY hid" ) );
	}

	/**
	 * Страна B копируется в A (A &lt;= B) под новым id A: в B она меняется id с другой страной, а
	 * ссылки городов B на них - вместе с ними.
	 */
	@Test
	public void copyCountryBtoA()
		throws Exception
	{
		databases( new String[] { "INSERT INTO address_country (id, title) VALUES (1, 'Россия'), (2, 'Казахстан'), (3, 'Армения')" },
			"INSERT INTO address_country (id, title) VALUES (2, 'Беларусь'), (4, 'Казахстан')",
			"INSERT INTO address_city (id, country_id, title) VALUES (5, 2, 'Минск'), (6, 4, 'Алматы')" );
		AddressSynchronizer window = newWindow();
		click( window, "mode", "BtoA" );

		click( window, "addressTable", "country" );
		select( window, "2" );
		call( window, "synchronize" );
		// Беларусь, id 2 in B, takes the free id 4 in A.
		assertEquals( List.of( "1 Россия", "2 Казахстан", "3 Армения", "4 Беларусь" ), rows( A, "SELECT id, title FROM address_country ORDER BY id" ) );
		// In B, Беларусь and Казахстан swap ids 2 and 4, so Казахстан now has the id it has in A.
		assertEquals( List.of( "2 Казахстан", "4 Беларусь" ), rows( B, "SELECT id, title FROM address_country ORDER BY id" ) );
		// City links follow the swap: Минск goes from country 2 to 4, Алматы from 4 to 2.
		assertEquals( List.of( "5 4 Минск", "6 2 Алматы" ), rows( B, "SELECT id, country_id, title FROM address_city ORDER BY id" ) );
	}

	/**
	 * База A по схеме сервера со строками aRows, база B - из b.sql рядом с data.properties окна со
	 * строками bRows; окно смотрит на них через системные свойства.
	 */
	private static void databases( String[] aRows, String... bRows )
		throws Exception
	{
		TestServer.dropDatabase( A, "CREATE DATABASE " + A );
		try( Connection con = DriverManager.getConnection( URL + A, "root", "" ); Statement st = con.createStatement() )
		{
			// A is built from the server schema before the rows are inserted, so they must fit
			// that schema.
			Schema.update( con );
			for( String row : aRows )
			{
				st.executeUpdate( row );
			}
		}
		TestServer.dropDatabase( B, "CREATE DATABASE " + B );
		// allowMultiQueries is needed because b.sql runs as one statement holding many queries,
		// which the driver refuses otherwise.
		try( Connection con = DriverManager.getConnection( URL + B + "?allowMultiQueries=true", "root", "" ); Statement st = con.createStatement() )
		{
			// The resource is looked up beside the AddressSynchronizer class. If b.sql is missing,
			// the stream is null and this throws NullPointerException.
			st.execute( new String( AddressSynchronizer.class.getResourceAsStream( "b.sql" ).readAllBytes(), StandardCharsets.UTF_8 ) );
			for( String row : bRows )
			{
				st.executeUpdate( row );
			}
		}
		// Set after both databases are ready; each test calls this before newWindow, so init
		// already sees these URLs.
		System.setProperty( "db.main.url", URL + A );
		System.setProperty( "db.secondary.url", URL + B );
	}

	/**
	 * Выбор строки B с этим id, как щелчок в таблице окна.
	 */
	private static void select( AddressSynchronizer window, String id )
		throws Exception
	{
		// Compares column 0 as a String, so the id must be given in text form.
		BGTable table = (BGTable)field( window, "secondaryTable" );
		for( int i = 0; i < table.getRowCount(); i++ )
		{
			if( id.equals( table.getValueAt( i, 0 ) ) )
			{
				// Each match replaces the selection, so with duplicate ids only the last matching
				// row stays selected.
				table.setRowSelectionInterval( i, i );
			}
		}
	}

	/**
	 * Кнопка группы group окна (command - её команда), как нажатие в окне.
	 */
	private static void click( AddressSynchronizer window, String group, String command )
		throws Exception
	{
		// Every component of the group is cast to AbstractButton; any other component would throw
		// ClassCastException.
		for( Component button : ((BGControlPanelButtonGroup)field( window, group )).getComponents() )
		{
			// doClick fires the button's action listeners just as a real press does.
			if( command.equals( ((AbstractButton)button).getActionCommand() ) )
			{
				((AbstractButton)button).doClick();
			}
		}
	}

	/**
	 * Окно без конструктора JFrame (ему нужен экран): поля - как в объявлении класса, затем его шаги
	 * init, initTables и initButtons.
	 */
	private static AddressSynchronizer newWindow()
		throws Exception
	{
		// allocateInstance creates the object without running any constructor or field
		// initializer. Every field starts null, so the ones the steps use are set by hand below.
		Field unsafeField = Class.forName( "sun.misc.Unsafe" ).getDeclaredField( "theUnsafe" );
		unsafeField.setAccessible( true );
		Object unsafe = unsafeField.get( null );
		AddressSynchronizer window = (AddressSynchronizer)unsafe.getClass().getMethod( "allocateInstance", Class.class ).invoke( unsafe, AddressSynchronizer.class );
		set( window, "primaryTable", new BGTable() );
		set( window, "secondaryTable", new BGTable() );
		set( window, "addressTable", new BGControlPanelButtonGroup() );
		set( window, "mode", new BGControlPanelButtonGroup() );
		set( window, "showOnlyAsyncCB", new JCheckBox() );
		set( window, "primaryRecordLabel", new JLabel() );
		set( window, "secondaryRecordLabel", new JLabel() );
		// Fields must be set before init, and init, initTables and initButtons run in that order.
		call( window, "init" );
		call( window, "initTables" );
		call( window, "initButtons" );
		return window;
	}

	private static Object field( Object object, String name )
		throws Exception
	{
		// getDeclaredField finds fields of AddressSynchronizer only, not of JFrame or other
		// superclasses.
		Field field = AddressSynchronizer.class.getDeclaredField( name );
		field.setAccessible( true );
		return field.get( object );
	}

	private static void set( Object object, String name, Object value )
		throws Exception
	{
		Field field = AddressSynchronizer.class.getDeclaredField( name );
		field.setAccessible( true );
		field.set( object, value );
	}

	private static void call( Object object, String name, Object... args )
		throws Exception
	{
		// Matches by name and argument count only. With two overloads of the same arity, the
		// method called depends on the unspecified order of getDeclaredMethods.
		for( Method method : AddressSynchronizer.class.getDeclaredMethods() )
		{
			if( method.getName().equals( name ) && method.getParameterCount() == args.length )
			{
				method.setAccessible( true );
				// An exception thrown by the method arrives wrapped in InvocationTargetException.
				method.invoke( object, args );
				return;
			}
		}
		throw new NoSuchMethodException( name );
	}

	private static List<String> rows( String db, String query )
		throws Exception
	{
		try( Connection con = DriverManager.getConnection( URL + db, "root", "" ); Statement st = con.createStatement() )
		{
			// Each row comes back as one string, such as "1 Россия", in the form the tests compare
			// against.
			return TestServer.rows( st, query );
		}
	}
}
