/*
 * Admin table of users with login, name and e-mail columns. Its dialog edits login, name, e-mail,
 * description, an optional new password and the role. A new user is built with blank strings and
 * id -1; an existing one is reloaded from UserService.getUser before its fields are filled. The
 * role choices are read from RoleService and start with entry 0, which stands for no role. Apply
 * copies the fields back, saves with updateUser and requests a refresh.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.field.BGTextField;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;

/**
 * Пользователи: логин, имя, роль; пароль задаётся при вводе (хранится MD5).
 */
public class UserManager
	extends AdminTablePanel<User>
{
	private final RoleService roleService;

	public UserManager( RoleService roleService )
	{
		super( "Выберите пользователя", User::getLogin );
		this.roleService = roleService;
	}

	private UserService userService()
	{
		return getWebService( UserService.class, 0 );
	}

	@Override
	protected void initColumns( Columns columns )
	{
		// super.initColumns is not called here, so only these three columns are added by this
		// class.
		columns.add( "Логин", 150, 200, "login", HorizontalAlignmentTableCellRenderer.LEFT() );
		columns.add( "Имя", -1, -1, "name", HorizontalAlignmentTableCellRenderer.LEFT() );
		columns.add( "E-mail", 200, 300, "email", HorizontalAlignmentTableCellRenderer.LEFT() );
	}

	@Override
	protected List<User> items()
		throws Exception
	{
		return userService().listUsers();
	}

	@Override
	protected void edit( User user )
	{
		if( user == null )
		{
			// Blank strings instead of nulls give the text fields and the save call empty values.
			user = new User().setLogin( "" ).setName( "" ).setEmail( "" ).setDescription( "" ).setConfig( "" );
			// Id -1 selects the "new user" dialog title and keeps the editor from reloading the
			// user from the server.
			user.setId( -1 );
		}
		new UserEditor( user.getId() > 0 ? "Пользователь" : "Новый пользователь", user ).open();
	}

	@Override
	protected void delete( User user )
		throws Exception
	{
		userService().deleteUser( user.getId() );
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
				// The editor's bean is replaced with the user as the server returns it.
				tryCall( () -> data = userService().getUser( data.getId() ) );
			}
			List<IdTitle> roles = new ArrayList<>();
			// Entry 0 stands for a user without a role; on the server such a user is granted every
			// action in bgs_action.
			roles.add( new IdTitle( 0, "Без роли (администратор)" ) );
			tryCall( () -> roleService.getRoles().forEach( r -> roles.add( new IdTitle( r.getId(), r.getTitle() ) ) ) );
			role.setData( roles );
			// A role id missing from the list, such as one of a deleted role, falls back to entry
			// 0.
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
			// A blank field leaves the password as loaded, so the stored value changes only when a
			// new one is typed; the typed text is sent as a digest, not as entered.
			if( Utils.notBlankString( password.getText() ) )
			{
				data.setPassword( Utils.getDigest( password.getText(), "UTF-8" ) );
			}
			// With nothing selected, role id 0 is saved.
			data.setRoleId( role.getSelectedItem() != null ? role.getSelectedItem().getId() : 0 );
			// An empty list is passed as the second argument.
			userService().updateUser( data, new ArrayList<>() );
			performAction( "refresh" );
			return true;
		}
	}
}
