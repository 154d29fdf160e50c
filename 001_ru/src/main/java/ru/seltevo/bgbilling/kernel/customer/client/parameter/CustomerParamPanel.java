/*
 * Shows and edits the customer linked to the current contract. setData asks CustomerService for
 * the contract's customer JSON, derives the person type, customer id and customer object from it,
 * and rebuilds the field table. Each button action calls the service and then setData again, so
 * the title and table follow the server after every change. The customerId, customer and
 * customerType fields are state shared by all actions and refreshed only in setData. Exceptions
 * from the button actions end in an error dialog through button.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.customer.common.bean.CustomerContactType;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Контрагент договора: создание, привязка найденного (по ИНН или паспорту), отвязка, удаление,
 * поля данных (двойной щелчок - изменить) и телефоны.
 */
public class CustomerParamPanel
	extends BGPanel
{
	private final JLabel title = new JLabel();
	private final FieldTableModel model = new FieldTableModel();
	/**
	 * Zero or less means the contract has no linked customer; unlink, delete and editPhones then
	 * do nothing, and setData leaves the table empty.
	 */
	private int customerId;
	/**
	 * Before any JSON-pointer query this object is wrapped under a "customer" key, so field and
	 * contact paths are resolved from a root that contains it.
	 */
	private JSONObject customer = new JSONObject();
	private Customer.CustomerType customerType = Customer.CustomerType.FIZ_CUSTOMER;

	/**
	 * Поле данных: путь, название и значение.
	 */
	public static class Field
	{
		/**
		 * JSON-pointer path of the field in the customer data; contact rows get null here, and
		 * editField ignores them.
		 */
		private final String key;
		private final String title;
		private final String value;

		Field( String key, String title, String value )
		{
			this.key = key;
			this.title = title;
			this.value = value;
		}

		public String getTitle()
		{
			return title;
		}

		public String getValue()
		{
			return value;
		}
	}

	private static class FieldTableModel
		extends BGTableModel<Field>
	{
		FieldTableModel()
		{
			super( "customerField" );
		}

		@Override
		protected void initColumns()
		{
			addColumn( "Поле", String.class, 150, 200, 300, "title", false );
			addColumn( "Значение", String.class, 200, 400, -1, "value", false );
		}
	}

	public CustomerParamPanel()
	{
		setLayout( new BorderLayout() );
		JPanel buttons = new JPanel( new FlowLayout( FlowLayout.LEFT ) );
		buttons.add( button( "Создать", this::create ) );
		buttons.add( button( "Привязать...", this::link ) );
		buttons.add( button( "Отвязать", this::unlink ) );
		buttons.add( button( "Удалить", this::delete ) );
		buttons.add( button( "Телефоны", () -> editPhones( CustomerContactType.PHONE ) ) );
		buttons.add( button( "Мобильные", () -> editPhones( CustomerContactType.MOBILE ) ) );
		JPanel top = new JPanel( new BorderLayout() );
		top.add( title, BorderLayout.NORTH );
		top.add( buttons, BorderLayout.CENTER );
		add( top, BorderLayout.NORTH );
		BGUTable table = new BGUTable( model );
		table.addMouseListener( new MouseAdapter()
		{
			@Override
			public void mouseClicked( MouseEvent e )
			{
				if( e.getClickCount() == 2 )
				{
					// A double click edits the selected row; with nothing selected, optSelectedRow
					// is empty and nothing happens.
					model.optSelectedRow().ifPresent( CustomerParamPanel.this::editField );
				}
			}
		} );
		add( new JScrollPane( table ), BorderLayout.CENTER );
	}

	/**
	 * Lets button actions throw checked exceptions, which plain Swing listeners cannot do.
	 */
	private interface Call
	{
		void call()
			throws Exception;
	}

	private JButton button( String text, Call call )
	{
		JButton button = new JButton( text );
		// Any exception from the action is caught here and shown in an error dialog, so it does
		// not escape the listener.
		button.addActionListener( e -> {
			try
			{
				call.call();
			}
			catch( Exception ex )
			{
				ClientUtils.showErrorMessageDialog( ex );
			}
		} );
		return button;
	}

	private CustomerService service()
	{
		return getWebService( CustomerService.class );
	}

	@Override
	public void setData()
		throws Exception
	{
		JSONObject json = new JSONObject( service().customerParameterGet( getContractId() ) );
		// Only personType "u" gives a legal entity; any other value, or a missing key, gives an
		// individual. A missing customerId becomes 0, which means not linked.
		customerType = "u".equals( json.optString( "personType" ) ) ? Customer.CustomerType.JUR_CUSTOMER : Customer.CustomerType.FIZ_CUSTOMER;
		customerId = json.optInt( "customerId", 0 );
		customer = json.optJSONObject( "customer" ) != null ? json.optJSONObject( "customer" ) : new JSONObject();
		// For example, customerId 12 gives the text "Контрагент #12 (…)" with the type's title in
		// the parentheses; 0 gives the not-linked message.
		title.setText( customerId > 0 ? "Контрагент #" + customerId + " (" + customerType.getTitle() + ")" : "Договор не привязан к контрагенту" );
		List<Field> fields = new ArrayList<>();
		if( customerId > 0 )
		{
			JSONObject data = new JSONObject().put( "customer", customer );
			// Legal entities list the U_VALUES keys and individuals the F_VALUES keys; each path
			// is queried on the wrapped object, and a missing value shows as an empty string.
			for( Customer.Keys key : customerType == Customer.CustomerType.JUR_CUSTOMER ? Customer.U_VALUES : Customer.F_VALUES )
			{
				Object value = data.optQuery( key.key() );
				fields.add( new Field( key.key(), key.description(), value != null ? value.toString() : "" ) );
			}
			// After the data fields, one row is added per contact type, its values joined with ",
			// ". A JSON object contributes its "value" string, and anything else its string form:
			// [{"value":"123"},"456"] shows "123, 456".
			for( CustomerContactType type : CustomerContactType.values() )
			{
				List<String> values = new ArrayList<>();
				contacts( type ).forEach( item -> values.add( item instanceof JSONObject contact ? contact.optString( "value" ) : String.valueOf( item ) ) );
				fields.add( new Field( null, type.description, String.join( ", ", values ) ) );
			}
		}
		model.setData( fields );
	}

	private JSONArray contacts( CustomerContactType type )
	{
		Object value = new JSONObject().put( "customer", customer ).optQuery( type.key );
		// A missing path or a non-array value gives an empty array, so callers never see null.
		return value instanceof JSONArray ? (JSONArray)value : new JSONArray();
	}

	private void create()
		throws Exception
	{
		service().customerNewSet( getContractId() );
		setData();
	}

	/**
	 * Поиск контрагента того же вида, что договор, по ИНН или паспорту и привязка найденного.
	 */
	private void link()
		throws Exception
	{
		String text = JOptionPane.showInputDialog( this, "ИНН или серия и номер паспорта:" );
		// Cancel returns null, and blank input stops here as well; neither one calls the server.
		if( text == null || text.isBlank() )
		{
			return;
		}
		// The search only covers customers of the same type as the one currently shown.
		JSONArray found = new JSONArray( service().customerSearch( customerType, text ) );
		if( found.isEmpty() )
		{
			JOptionPane.showMessageDialog( this, "Контрагент не найден" );
			return;
		}
		List<String> items = new ArrayList<>();
		for( int i = 0; i < found.length(); i++ )
		{
			items.add( found.getJSONObject( i ).optInt( "id" ) + " - " + found.getJSONObject( i ).optString( "title" ) );
		}
		// The first result is preselected; closing the dialog returns null, and then nothing is
		// linked.
		Object choice = JOptionPane.showInputDialog( this, "Контрагент:", "Привязка контрагента", JOptionPane.QUESTION_MESSAGE, null, items.toArray(), items.get( 0 ) );
		if( choice != null )
		{
			service().customerLinkSet( getContractId(), found.getJSONObject( items.indexOf( choice ) ).getInt( "id" ) );
			setData();
		}
	}

	private void unlink()
		throws Exception
	{
		if( customerId > 0 && JOptionPane.showConfirmDialog( this, "Отвязать договор от контрагента?", "Контрагент", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
		{
			service().customerUnlinkContract( getContractId(), LocalDateTime.now() );
			setData();
		}
	}

	private void delete()
		throws Exception
	{
		if( customerId > 0 && ClientUtils.confirmDelete( "контрагента #" + customerId, false ) )
		{
			// The customer is first unlinked from this contract at the current time, and only then
			// deleted; setData then shows the contract as not linked.
			service().customerUnlinkContract( getContractId(), LocalDateTime.now() );
			service().customerDelete( customerId );
			setData();
		}
	}

	private void editField( Field field )
	{
		if( field.key == null )
		{
			return;
		}
		// Cancel gives null and leaves the field unchanged. Otherwise the update and the reload
		// both run inside tryCall.
		String value = (String)JOptionPane.showInputDialog( this, field.title + ":", "Изменение поля", JOptionPane.PLAIN_MESSAGE, null, null, field.value );
		if( value != null )
		{
			tryCall( () -> {
				service().customerParameterUpdate( customerId, field.key, value );
				setData();
			} );
		}
	}

	private void editPhones( CustomerContactType type )
		throws Exception
	{
		if( customerId <= 0 )
		{
			return;
		}
		// The phone formats come from ContractParameterService. The editor data holds this panel,
		// whose updateCustomerContact saves contacts of one type, together with the current
		// contacts of that type.
		String formats = getWebService( ContractParameterService.class ).paramPhoneFormats();
		new CustomerParamPhoneEditorDialog( type.description, new CustomerParamEditorData( type.description, type, this, contacts( type ) ), formats ).open();
	}

	/**
	 * Сохраняет контакты вида contactType.
	 */
	public void updateCustomerContact( CustomerContactType contactType, JSONArray contacts )
		throws Exception
	{
		// The whole array of this type is sent as JSON text, and the table is then reloaded from
		// the server.
		service().customerContactUpdate( customerId, contactType, contacts.toString() );
		setData();
	}
}
