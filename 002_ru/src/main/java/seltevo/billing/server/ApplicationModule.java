package seltevo.billing.server;

import java.sql.Connection;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ModuleEntity;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

/**
 * Серверная часть модуля: запуск экземпляра модуля и его сущности на объекте договора.
 */
public interface ApplicationModule
{
	/**
	 * Запуск экземпляра модуля (например, после его добавления).
	 */
	public void start( Connection con, BGModule module )
		throws Exception;

	/**
	 * Сущности экземпляра модуля moduleId, привязанные к объекту договора objectId;
	 * null - модуль не показывается для объекта.
	 */
	public List<ModuleEntity> getObjectEntities( Connection con, int moduleId, int objectId )
		throws Exception;
}
