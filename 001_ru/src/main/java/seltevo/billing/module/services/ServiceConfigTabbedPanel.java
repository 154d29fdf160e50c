package seltevo.billing.module.services;

/**
 * Вкладка настроек услуг модуля, работающая со списком элементов: добавление, правка и удаление
 * выбранного элемента.
 */
public abstract class ServiceConfigTabbedPanel
	extends ServicePanel
{
	/**
	 * Subclasses define add, edit and delete; any handling of an empty selection is theirs.
	 */
	public abstract void newItem();

	public abstract void editItem();

	public abstract void deleteItem();
}
