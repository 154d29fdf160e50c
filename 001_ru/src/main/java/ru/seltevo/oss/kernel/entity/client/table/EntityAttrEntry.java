package ru.seltevo.oss.kernel.entity.client.table;

import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 * Значение ячейки таблицы атрибутов сущности: сущность, атрибут её спецификации и значение
 * атрибута (null, пока у сущности нет значения).
 */
class EntityAttrEntry
{
	/**
	 * The getters let BGTableModel read these fields by column identifier (entity, specAttr,
	 * attr).
	 */
	final Entity entity;
	final AbstractSpecAttr specAttr;
	/**
	 * Not final: setAttr replaces it, and it stays null until the entity has a value.
	 */
	private EntityAttr attr;

	EntityAttrEntry( Entity entity, AbstractSpecAttr specAttr, EntityAttr attr )
	{
		this.entity = entity;
		this.specAttr = specAttr;
		this.attr = attr;
	}

	public Entity getEntity()
	{
		return entity;
	}

	public AbstractSpecAttr getSpecAttr()
	{
		return specAttr;
	}

	public EntityAttr getAttr()
	{
		return attr;
	}

	public void setAttr( EntityAttr attr )
	{
		this.attr = attr;
	}
}
