package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

/**
 * Пользователи: логин, имя, роль; пароль задаётся при вводе (хранится MD5).
 */
public class UserManager
	extends BGUPanel
{
	private final RoleService roleService;
	private final BGTableModel<User> tableModel = new BGTableModel<User>( UserManager.class.getName() )
	{
		@Override
		protected void initColumns()
		{
			addColumnId();
			addColumn( "Логин", 150, 150, 200, "login", true, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Имя", -1, -1, -1, "name", true, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "E-mail", 200, 200, 300, "email", true, HorizontalAlignmentTableCellRenderer.LEFT() );
		}
	};

	public UserManager( RoleService roleService )
	{
		this.roleService = roleService;
	}

	private UserService userService()
	{
		return getWebService( UserService.class, 0 );
	}

	@Override
	protected void jbInit()
		throws Exception
	{
		BGUTable table = new BGUTable( tableModel );
		table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		BGSwingUtilites.handleEdit( table, this );
		setLayout( new GridBagLayout() );
		add( new JScrollPane( table ), new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 3, 3, 3, 3 ), 0, 0 ) );
	}

	@Override
	protected void initActions()
	{
		new BGActionRefresh( e -> tableModel.setData( userService().listUsers() ) );
		new BGActionNew( e -> {
			User user = new User().setLogin( "" ).setName( "" ).setEmail( "" ).setDescription( "" ).setConfig( "" );
			user.setId( -1 );
			new UserEditor( "Новый пользователь", user ).open();
		} );
		new BGActionEdit( e -> tableModel.optSelectedRow().ifPresentOrElse( u -> new UserEditor( "Пользователь", u ).open(),
			() -> ClientUtils.showMessageDialog( "Выберите пользователя" ) ) );
		new BGActionDelete( e -> {
			User user = tableModel.getSelectedRow();
			if( user != null && ClientUtils.confirmDelete( user.getLogin() ) )
			{
				userService().deleteUser( user.getId() );
				performAction( "refresh" );
			}
		} );
	}

	class UserEditor
		extends BGEditorDialog<User>
	{
		private final BGTextField login = new BGTextField( 40 );
		private final BGTextField name = new BGTextField( 40 );
		private final BGTextField email = new BGTextField( 40 );
		private final BGTextField description = new BGTextField( 40 );
		private final BGTextField password = new BGTextField( 40 );
		private final BGUComboBox<IdTitle> role = new BGUComboBox<>();

		UserEditor( String dialogTitle, User user )
		{
			super( dialogTitle, user );
		}

		@Override
		public void doDialogPanel()
		{
			addFieldV( "Логин:", login );
			addFieldV( "Имя:", name );
			addFieldV( "E-mail:", email );
			addFieldV( "Описание:", description );
			addFieldV( "Новый пароль:", password );
			addFieldV( "Роль:", role );
			if( data.getId() > 0 )
			{
				tryCall( () -> data = userService().getUser( data.getId() ) );
			}
			List<IdTitle> roles = new ArrayList<>();
			roles.add( new IdTitle( 0, "Без роли (администратор)" ) );
			tryCall( () -> roleService.getRoles().forEach( r -> roles.add( new IdTitle( r.getId(), r.getTitle() ) ) ) );
			role.setData( roles );
			role.setSelectedItem( roles.stream().filter( r -> r.getId() == data.getRoleId() ).findFirst().orElse( roles.get( 0 ) ) );
			login.setText( data.getLogin() );
			name.setText( data.getName() );
			email.setText( data.getEmail() );
			description.setText( data.getDescription() );
		}

		@Override
		public boolean doApply()
			throws Exception
		{
			data.setLogin( login.getText() ).setName( name.getText() ).setEmail( email.getText() ).setDescription( description.getText() );
			if( Utils.notBlankString( password.getText() ) )
			{
				data.setPassword( Utils.getDigest( password.getText(), "UTF-8" ) );
			}
			data.setRoleId( role.getSelectedItem() != null ? role.getSelectedItem().getId() : 0 );
			userService().updateUser( data, new ArrayList<>() );
			performAction( "refresh" );
			return true;
		}
	}
}
