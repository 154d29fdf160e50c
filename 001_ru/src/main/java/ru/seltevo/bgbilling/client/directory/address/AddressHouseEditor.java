package ru.seltevo.bgbilling.client.directory.address;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.field.BGIntTextField;
import ru.seltevo.bgbilling.client.common.field.BGTextArea;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityData;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseCoordinates;
import ru.seltevo.oss.kernel.directories.address.common.bean.HouseData;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

/**
 * Редактор дома улицы, заданной {@link #setStreet(Street)}: номер с дробью, район и квартал
 * города улицы, почтовый индекс, число квартир и подъездов, комментарий и координаты.
 */
public class AddressHouseEditor
	extends BGEditorDialog<AddressEntityData>
{
	private final ClientContext context;

	private Street street;
	/**
	 * A new house starts with no area and no quarter (id 0). Editing replaces it with the server
	 * copy.
	 */
	private House house = new House().setAreaId( 0 ).setQuarterId( 0 );

	private final JLabel titleLabel = new JLabel( " " );
	private final JTextField houseFrac = new JTextField( 10 );
	private final BGUComboBox<IdTitle> area = new BGUComboBox<>();
	private final BGUComboBox<IdTitle> quarter = new BGUComboBox<>();
	private final BGIntTextField postIndex = new BGIntTextField( 6 );
	private final BGIntTextField amount = new BGIntTextField( 4 );
	private final BGIntTextField podCount = new BGIntTextField( 4 );
	private final JTextField latitude = new JTextField( 10 );
	private final JTextField longitude = new JTextField( 10 );
	private final BGTextArea comment = new BGTextArea( 3, 30 );

	public AddressHouseEditor( String title, AddressEntityData data, ClientContext context )
	{
		super( title, data );
		this.context = context;
	}

	public void setStreet( Street street )
	{
		this.street = street;
	}

	public void setTitleLabelText( String text )
	{
		titleLabel.setText( text );
	}

	@Override
	public void doDialogPanel()
	{
		AddressService service = context.getWebService( AddressService.class, 0 );

		// street must be set before the dialog is built, because its city supplies the area and
		// quarter lists.
		tryCall( () -> {
			HouseCoordinates coordinates = null;
			if( data.getRecordId() > 0 )
			{
				HouseData houseData = service.houseDataGet( data.getRecordId() );
				house = houseData.getHouse();
				coordinates = houseData.getCoordinates();
			}

			// районы и кварталы - города улицы дома
			area.setData( items( service.addressEntityItems( AddressEntityType.AREA, street.getCityId() ) ) );
			quarter.setData( items( service.addressEntityItems( AddressEntityType.QUARTER, street.getCityId() ) ) );

			houseFrac.setText( house.getHouseFrac() );
			// Id 0 matches the placeholder entry that items adds.
			area.setSelectedItem( (Integer)house.getArea().getId() );
			quarter.setSelectedItem( (Integer)house.getQuarter().getId() );
			postIndex.setText( Utils.maskNull( house.getPostIndex() ) );
			amount.setText( String.valueOf( house.getAmount() ) );
			podCount.setText( String.valueOf( house.getPodCount() ) );
			comment.setText( Utils.maskNull( house.getComment() ) );
			// Without saved coordinates, both fields stay empty.
			if( coordinates != null )
			{
				latitude.setText( String.valueOf( coordinates.getLatitude() ) );
				longitude.setText( String.valueOf( coordinates.getLongitude() ) );
			}
		} );

		// Two label/field pairs per row, in columns 0-1 and 2-3.
		int y = 0;
		panel.add( titleLabel, new GridBagConstraints( 0, y++, 4, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		addField( "Дом/дробь:", houseFrac, 0, y );
		addField( "Индекс:", postIndex, 2, y++ );
		addField( "Район:", area, 0, y );
		addField( "Квартал:", quarter, 2, y++ );
		addField( "Квартир:", amount, 0, y );
		addField( "Подъездов:", podCount, 2, y++ );
		addField( "Широта:", latitude, 0, y );
		addField( "Долгота:", longitude, 2, y++ );
		panel.add( new JLabel( "Комментарий:" ), new GridBagConstraints( 0, y++, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
		panel.add( new JScrollPane( comment ), new GridBagConstraints( 0, y, 4, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 5, 0, 0 ), 0, 0 ) );
	}

	private void addField( String title, JComponent field, int x, int y )
	{
		panel.add( new JLabel( title ), new GridBagConstraints( x, y, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
		panel.add( field, new GridBagConstraints( x + 1, y, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 0, 0 ), 0, 0 ) );
	}

	private static List<IdTitle> items( List<IdTitle> list )
	{
		List<IdTitle> result = new ArrayList<>();
		// Id 0 stands for no area or quarter, matching the house defaults and the selection read
		// in doApply.
		result.add( new IdTitle( 0, "=== не выбран ===" ) );
		result.addAll( list );
		return result;
	}

	@Override
	public boolean doApply()
		throws Exception
	{
		if( Utils.isBlankString( houseFrac.getText() ) )
		{
			ClientUtils.showErrorMessageDialog( "Введите номер дома" );
			return false;
		}

		// координаты задаются обе или ни одной
		String lat = latitude.getText().trim().replace( ',', '.' );
		String lon = longitude.getText().trim().replace( ',', '.' );
		HouseCoordinates coordinates = null;
		// If only one field is filled, parsing the empty one throws and the error is shown.
		if( !lat.isEmpty() || !lon.isEmpty() )
		{
			try
			{
				// The house id is still 0 here; it is set once the house is saved.
				coordinates = new HouseCoordinates( 0, Double.parseDouble( lat ), Double.parseDouble( lon ) );
			}
			catch( NumberFormatException ex )
			{
				ClientUtils.showErrorMessageDialog( "Координаты - широта и долгота в градусах, например 55.75 и 37.62" );
				return false;
			}
		}

		// The placeholder selection saves id 0, meaning no area or quarter.
		house.setStreetId( street.getId() )
			.setHouseAndFrac( houseFrac.getText().trim() )
			.setAreaId( area.getSelectedItem() != null ? area.getSelectedItem().getId() : 0 )
			.setQuarterId( quarter.getSelectedItem() != null ? quarter.getSelectedItem().getId() : 0 )
			.setPostIndex( postIndex.getText().trim() )
			.setAmount( Utils.parseInt( amount.getText().trim() ) )
			.setPodCount( Utils.parseInt( podCount.getText().trim(), 1 ) )
			.setComment( comment.getText().trim() );

		AddressService service = context.getWebService( AddressService.class, 0 );
		// houseUpdate returns the house id. A new house needs it before its coordinates can be
		// saved, and it goes back into data.
		int id = service.houseUpdate( house );
		data.setRecordId( id );
		// With both coordinate fields empty, no coordinates are sent.
		if( coordinates != null )
		{
			service.saveCoordinates( coordinates.setHouseId( id ) );
		}
		return true;
	}
}
