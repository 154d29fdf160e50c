/*
 * Swing dialog that edits an EntityAttrAddress. Three cascading combo boxes narrow the choice from
 * city to street to house, and plain fields hold pod, floor, flat, room and comment. doDialogPanel
 * lays out the form, loads the cities, wires each combo to refill the next one from
 * AddressService, copies the current values into the fields and, when a house is already set,
 * selects it through setSelectedHouse. doApply requires a house and writes the trimmed field
 * values back into data.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.field.BGIntTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;

/**
 * Редактор значения адресного параметра: дом справочника (город, улица, дом), подъезд, этаж,
 * квартира, комната и комментарий. Дома, которого нет в справочнике, заводится кнопкой
 * "Новый дом..." ({@link AddressHouseAddNewDialog}), после чего он выбирается здесь
 * ({@link #setSelectedHouse(int)}). По "OK" значение остаётся в data, при отмене data - null.
 */
public class ContractParamAddressEditorDialog
	extends BGEditorDialog<EntityAttrAddress>
{
	/**
	 * Supplies the directory and web-service lookups used by every combo refill and by
	 * setSelectedHouse.
	 */
	private final ClientContext context;

	private final BGUComboBox<IdTitle> city = new BGUComboBox<>();
	private final BGUComboBox<IdTitle> street = new BGUComboBox<>();
	private final BGUComboBox<IdTitle> house = new BGUComboBox<>();
	private final BGIntTextField pod = new BGIntTextField( 3 );
	private final BGIntTextField floor = new BGIntTextField( 3 );
	private final JTextField flat = new JTextField( 5 );
	private final JTextField room = new JTextField( 5 );
	private final JTextField comment = new JTextField( 30 );

	public ContractParamAddressEditorDialog( String title, EntityAttrAddress data, ClientContext context )
	{
		super( title, data );
		this.context = context;
	}

	@Override
	public void doDialogPanel()
	{
		JButton newHouse = new JButton( "Новый дом..." );
		newHouse.addActionListener( e -> new AddressHouseAddNewDialog( "Новый дом", this, context ).open() );

		// y counts grid rows. The house row keeps its y for the button in column 2 before
		// advancing.
		int y = 0;
		addField( "Город:", city, y++ );
		addField( "Улица:", street, y++ );
		addField( "Дом:", house, y );
		panel.add( newHouse, new GridBagConstraints( 2, y++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
		addField( "Подъезд:", pod, y++ );
		addField( "Этаж:", floor, y++ );
		addField( "Квартира:", flat, y++ );
		addField( "Комната:", room, y++ );
		addField( "Комментарий:", comment, y );

		// Every list starts with an id-0 entry meaning nothing is chosen; fill and doApply both
		// treat an id of 0 or less as no selection.
		tryCall( () -> {
			List<IdTitle> cities = new ArrayList<>();
			cities.add( new IdTitle( 0, "=== не выбран ===" ) );
			context.getDirectory( City.class, 0 ).directoryItems().forEach( c -> cities.add( new IdTitle( c.getId(), c.toTitle() ) ) );
			city.setData( cities );
		} );
		// Listeners are attached after the city list is filled, so loading cities does not start a
		// street lookup. After that, changing the city refills the streets and changing the street
		// refills the houses.
		city.addActionListener( e -> fill( street, AddressEntityType.STREET, city ) );
		street.addActionListener( e -> fill( house, AddressEntityType.HOUSE, street ) );

		// A pod or floor of 0 or less shows as empty. On apply, an empty or unparsable field
		// becomes -1, which shows as empty again on the next open.
		pod.setText( data.getPod() > 0 ? String.valueOf( data.getPod() ) : "" );
		floor.setText( data.getFloor() > 0 ? String.valueOf( data.getFloor() ) : "" );
		flat.setText( Utils.maskNull( data.getFlat() ) );
		room.setText( Utils.maskNull( data.getRoom() ) );
		comment.setText( Utils.maskNull( data.getComment() ) );
		// This runs last, so the cascade listeners already exist when the stored house is
		// selected.
		if( data.getHouseId() > 0 )
		{
			setSelectedHouse( data.getHouseId() );
		}
	}

	private void addField( String title, JComponent field, int y )
	{
		panel.add( new JLabel( title ), new GridBagConstraints( 0, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
		panel.add( field, new GridBagConstraints( 1, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
	}

	/**
	 * Заполняет список target записями вида type выбранного в parent родителя.
	 */
	private void fill( BGUComboBox<IdTitle> target, AddressEntityType type, BGUComboBox<IdTitle> parent )
	{
		tryCall( () -> {
			List<IdTitle> items = new ArrayList<>();
			items.add( new IdTitle( 0, "=== не выбран ===" ) );
			IdTitle selected = parent.getSelectedItem();
			// With no parent chosen, or with the placeholder chosen, the target list holds only
			// its placeholder entry.
			if( selected != null && selected.getId() > 0 )
			{
				items.addAll( context.getWebService( AddressService.class, 0 ).addressEntityItems( type, selected.getId() ) );
			}
			target.setData( items );
		} );
	}

	/**
	 * Выбирает дом houseId: его город, улицу и сам дом.
	 */
	public void setSelectedHouse( int houseId )
	{
		tryCall( () -> {
			House item = context.getWebService( AddressService.class, 0 ).houseGet( houseId );
			if( item != null )
			{
				// Selection goes top-down and by id. Each step relies on the listener of the combo
				// above having refilled the next list before the next id is looked up.
				city.setSelectedItem( (Integer)item.getCity().getId() );
				street.setSelectedItem( (Integer)item.getStreet().getId() );
				house.setSelectedItem( (Integer)item.getId() );
			}
		} );
	}

	@Override
	public boolean doApply()
		throws Exception
	{
		// Refuses to apply without a real house: it shows an error and returns false.
		IdTitle selected = house.getSelectedItem();
		if( selected == null || selected.getId() <= 0 )
		{
			ClientUtils.showErrorMessageDialog( "Не выбран дом" );
			return false;
		}

		data.setHouseId( selected.getId() )
			.setPod( Utils.parseInt( pod.getText().trim(), -1 ) )
			.setFloor( Utils.parseInt( floor.getText().trim(), -1 ) )
			.setFlat( flat.getText().trim() )
			.setRoom( room.getText().trim() )
			.setComment( comment.getText().trim() );
		return true;
	}

	@Override
	public void doCancel()
	{
		data = null;
	}
}
