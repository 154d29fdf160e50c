/*
 * Table panel for action groups; listing, saving and deleting go straight to the RoleService
 * methods, and BGSActionGroup::new supplies the bean for a new group.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;

/**
 * Группы действий: набор прав может ссылаться на группу вместо отдельных действий.
 */
public class BGSActionGroupPanel
	extends AdminTablePanel.Titles<BGSActionGroup>
{
	public BGSActionGroupPanel( RoleService roleService )
	{
		super( "Выберите группу", "Новая группа", "Группа действий", BGSActionGroup::new, roleService::getBGSActionGroups, roleService::updateBGSActionGroup, roleService::deleteBGSActionGroup );
	}
}
