/*
 * Admin table of permission kits with description and the counts of actions, action groups and
 * roles the server computes per kit. Editing works on a full PermissionKit. edit passes one
 * holding only the id, and the dialog reloads it with RoleService.getByKitId before filling its
 * fields. Apply saves it with updatePermissionKit and requests a refresh. The server refuses
 * deletion while any role still contains the kit.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.util.List;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.PermissionKitItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;

/**
 * Наборы прав (ограничений) ролей: число действий, групп действий и ролей набора.
 */
public class PermissionKitPanel
	extends AdminTablePanel<PermissionKitItem>
{
	/**
	 * Service given by the caller and shared by the table methods and the editor.
	 */
	private final RoleService roleService;

	public PermissionKitPanel( RoleService roleService )
	{
		super( "Выберите набор", PermissionKitItem::getTitle );
		this.roleService = roleService;
	}

	@Override
	protected void initColumns( Columns columns )
	{
		super.initColumns( columns );
		columns.add( "Описание", -1, -1, "description", HorizontalAlignmentTableCellRenderer.LEFT() );
		columns.add( "Действий", 90, 90, "actionCount", DecimalTableCellRenderer.INTEGER() );
		columns.add( "Групп", 90, 90, "actionGroupCount", DecimalTableCellRenderer.INTEGER() );
		columns.add( "Ролей", 90, 90, "roleCount", DecimalTableCellRenderer.INTEGER() );
	}

	@Override
	protected List<PermissionKitItem> items()
		throws Exception
	{
		return roleService.getPermissionKitItems();
	}

	@Override
	protected void edit( PermissionKitItem kit )
	{
		// The table row only has summary fields, so an existing kit is passed as a bean with just
		// its id; with no row a new empty kit is created.
		new KitEditor( kit != null ? "Набор" : "Новый набор", kit != null ? new PermissionKit().setId( kit.getId() ) : new PermissionKit() ).open();
	}

	@Override
	protected void delete( PermissionKitItem kit )
		throws Exception
	{
		roleService.deletePermissionKit( kit.getId() );
	}

	class KitEditor
		extends BGEditorDialog<PermissionKit>
	{
		private final BGTextField title = new BGTextField( 40 );
		private final BGTextField description = new BGTextField( 40 );

		KitEditor( String dialogTitle, PermissionKit kit )
		{
			super( dialogTitle, kit );
		}

		@Override
		public void doDialogPanel()
		{
			addFieldV( "Название:", title );
			addFieldV( "Описание:", description );
			if( data.getId() > 0 )
			{
				// Loading the full kit keeps its domain ids and contract labels, which this dialog
				// does not show, so updatePermissionKit writes them back as stored.
				tryCall( () -> data = roleService.getByKitId( data.getId() ) );
			}
			title.setText( data.getTitle() );
			description.setText( data.getDescription() );
		}

		@Override
		public boolean doApply()
			throws Exception
		{
			data.setTitle( title.getText() );
			data.setDescription( description.getText() );
			// Title and description are copied in first, so the saved kit has the dialog's values
			// plus what the reload brought.
			roleService.updatePermissionKit( data );
			performAction( "refresh" );
			return true;
		}
	}
}
