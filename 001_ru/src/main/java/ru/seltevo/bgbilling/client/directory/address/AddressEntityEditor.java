package ru.seltevo.bgbilling.client.directory.address;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityData;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityParam;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

/**
 * Редактор страны, города, улицы, района или квартала: название с префиксом и суффиксом
 * ("ул." Ленина "-я") и дополнительные параметры записи. Новая запись создаётся у родителя,
 * заданного {@link #setParentId(int)}.
 */
public class AddressEntityEditor
	extends BGEditorDialog<AddressEntityData>
{
	private final ClientContext context;

	private final JLabel titleLabel = new JLabel( " " );
	private final JTextField titlePrefix = new JTextField( 8 );
	private final JTextField title = new JTextField( 30 );
	private final JTextField titleSuffix = new JTextField( 8 );
	private final DefaultTableModel paramModel = new DefaultTableModel( new Object[] { "Параметр", "Значение" }, 0 );
	private final JTable paramTable = new JTable( paramModel );

	/**
	 * 0 keeps the parent already in data; only a positive value overrides it in doApply.
	 */
	private int parentId = 0;

	public AddressEntityEditor( String title, AddressEntityData data, ClientContext context )
	{
		super( title, data );
		this.context = context;
	}

	public void setTitleLabelText( String text )
	{
		titleLabel.setText( text );
	}

	public void setTitlePrefixEnable( boolean enable )
	{
		titlePrefix.setEnabled( enable );
	}

	public void setTitleSuffixEnable( boolean enable )
	{
		titleSuffix.setEnabled( enable );
	}

	/**
	 * Родитель новой записи: страна города, город улицы, района или квартала.
	 */
	public void setParentId( int parentId )
	{
		this.parentId = parentId;
	}

	@Override
	public void doDialogPanel()
	{
		// запись, выбранная для правки, читается с сервера целиком (с параметрами)
		if( data.getRecordId() > 0 )
		{
			// Replaces data with the server copy, and the fields below are filled from it. Service
			// module 0 is used here and for saving.
			tryCall( () -> data = context.getWebService( AddressService.class, 0 ).addressEntityDataGet( data.getAddressEntityType(), data.getRecordId() ) );
		}

		titlePrefix.setText( data.getTitlePrefix() );
		title.setText( data.getTitle() );
		titleSuffix.setText( data.getTitleSuffix() );
		for( AddressEntityParam param : data.getParams() )
		{
			// The parameter id goes in the first column; doApply writes it back as both id and
			// title.
			paramModel.addRow( new Object[] { param.getId(), param.getValue() } );
		}

		panel.add( titleLabel, new GridBagConstraints( 0, 0, 3, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 0 ), 0, 0 ) );
		panel.add( new JLabel( "Префикс" ), new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		panel.add( new JLabel( "Название" ), new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
		panel.add( new JLabel( "Суффикс" ), new GridBagConstraints( 2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 10, 0, 0 ), 0, 0 ) );
		panel.add( titlePrefix, new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
		panel.add( title, new GridBagConstraints( 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 0, 0 ), 0, 0 ) );
		panel.add( titleSuffix, new GridBagConstraints( 2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 2, 5, 0, 0 ), 0, 0 ) );
		panel.add( getParamPanel(), new GridBagConstraints( 0, 3, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 10, 0, 0, 0 ), 0, 0 ) );
	}

	private JPanel getParamPanel()
	{
		JButton addButton = new JButton( "Добавить" );
		addButton.addActionListener( e -> paramModel.addRow( new Object[] { "", "" } ) );

		JButton deleteButton = new JButton( "Удалить" );
		deleteButton.addActionListener( e -> {
			int row = paramTable.getSelectedRow();
			if( row >= 0 )
			{
				// The open cell editor is stopped first, so it does not write into a row that has
				// been removed.
				stopEditing();
				paramModel.removeRow( row );
			}
		} );

		JScrollPane scroll = new JScrollPane( paramTable );
		scroll.setPreferredSize( new java.awt.Dimension( 400, 120 ) );

		JPanel result = new JPanel( new GridBagLayout() );
		result.setBorder( new BGTitleBorder( " Дополнительные параметры " ) );
		result.add( scroll, new GridBagConstraints( 0, 0, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		result.add( addButton, new GridBagConstraints( 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 0, 5, 5 ), 0, 0 ) );
		result.add( deleteButton, new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 0, 5, 5 ), 0, 0 ) );
		return result;
	}

	private void stopEditing()
	{
		if( paramTable.isEditing() )
		{
			paramTable.getCellEditor().stopCellEditing();
		}
	}

	@Override
	public boolean doApply()
		throws Exception
	{
		// Only the title is required. The prefix, suffix and parameters may be empty.
		if( Utils.isBlankString( title.getText() ) )
		{
			ClientUtils.showErrorMessageDialog( "Введите название" );
			return false;
		}

		// Commits a cell that is still being edited, so its text is included.
		stopEditing();
		List<AddressEntityParam> params = new ArrayList<>();
		for( int row = 0; row < paramModel.getRowCount(); row++ )
		{
			// Rows with an empty name are dropped. The name serves as both the parameter id and
			// its title.
			String key = String.valueOf( paramModel.getValueAt( row, 0 ) ).trim();
			if( !key.isEmpty() )
			{
				params.add( new AddressEntityParam().setId( key ).setTitle( key ).setValue( String.valueOf( paramModel.getValueAt( row, 1 ) ).trim() ) );
			}
		}

		// A disabled prefix or suffix is saved as empty, whatever its field holds.
		data.setTitle( title.getText().trim() )
			.setTitlePrefix( titlePrefix.isEnabled() ? titlePrefix.getText().trim() : "" )
			.setTitleSuffix( titleSuffix.isEnabled() ? titleSuffix.getText().trim() : "" )
			.setParams( params );
		// Only a positive parentId overrides the parent already in data, so editing keeps the
		// record's parent.
		if( parentId > 0 )
		{
			data.setParentId( parentId );
		}

		// One update call serves both new and existing records. Exceptions from the service
		// propagate to the caller.
		context.getWebService( AddressService.class, 0 ).addressEntityDataUpdate( data );
		return true;
	}
}
