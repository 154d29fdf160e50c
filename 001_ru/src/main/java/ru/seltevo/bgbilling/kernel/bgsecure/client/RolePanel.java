/*
 * Table panel for roles wired to RoleService; deletion goes through deleteRoleById, which refuses
 * a role still assigned to any user.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;

/**
 * Роли пользователей.
 */
public class RolePanel
	extends AdminTablePanel.Titles<Role>
{
	public RolePanel( RoleService roleService )
	{
		super( "Выберите роль", "Новая роль", "Роль", Role::new, roleService::getRoles, roleService::updateRole, r -> roleService.deleteRoleById( r.getId() ) );
	}
}
