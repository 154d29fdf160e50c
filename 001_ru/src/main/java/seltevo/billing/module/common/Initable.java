package seltevo.billing.module.common;

/**
 * Компонента, которой панель сообщает свой модуль.
 */
public interface Initable
{
	/**
	 * module and moduleId are those of the panel that calls it.
	 */
	void init( String module, int moduleId );
}
