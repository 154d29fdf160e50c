/*
 * Admin table of user menus showing the number of roles per menu. A small dialog edits the title
 * and the default flag. Loading, saving and deleting go through UserService, and a save ends by
 * requesting the "refresh" action.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.util.List;

import javax.swing.JCheckBox;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;

/**
 * Меню пользователей: число ролей с меню, меню по умолчанию.
 */
public class MenuManagerPanel
	extends AdminTablePanel<MenuItem>
{
	public MenuManagerPanel()
	{
		super( "Выберите меню", MenuItem::getTitle );
	}

	private UserService userService()
	{
		return getWebService( UserService.class, 0 );
	}

	@Override
	protected void initColumns( Columns columns )
	{
		super.initColumns( columns );
		// Fixed-width integer column filled from the menu's roleCount property.
		columns.add( "Ролей", 90, 90, "roleCount", DecimalTableCellRenderer.INTEGER() );
	}

	@Override
	protected List<MenuItem> items()
		throws Exception
	{
		return userService().userMenuList( false );
	}

	@Override
	protected void edit( MenuItem menu )
	{
		// A null row starts a new empty MenuItem; otherwise the dialog works on the row's own
		// bean.
		new MenuEditor( menu != null ? "Меню" : "Новое меню", menu != null ? menu : new MenuItem() ).open();
	}

	@Override
	protected void delete( MenuItem menu )
		throws Exception
	{
		// Only the id is sent to the server.
		userService().userMenuDelete( menu.getId() );
	}

	class MenuEditor
		extends BGEditorDialog<MenuItem>
	{
		private final BGTextField title = new BGTextField( 40 );
		private final JCheckBox byDefault = new JCheckBox( "по умолчанию" );

		MenuEditor( String dialogTitle, MenuItem menu )
		{
			super( dialogTitle, menu );
		}

		@Override
		public void doDialogPanel()
		{
			addFieldV( "Название:", title );
			// The checkbox carries its own text, so its field label is left empty.
			addFieldV( "", byDefault );
			title.setText( data.getTitle() );
			byDefault.setSelected( data.isDefault() );
		}

		@Override
		public boolean doApply()
			throws Exception
		{
			data.setTitle( title.getText() );
			// Both edited values are copied into the bean before the single update call.
			data.setDefault( byDefault.isSelected() );
			userService().userMenuUpdate( data );
			performAction( "refresh" );
			return true;
		}
	}
}
