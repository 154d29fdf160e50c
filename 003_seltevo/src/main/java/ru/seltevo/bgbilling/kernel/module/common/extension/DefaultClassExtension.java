package ru.seltevo.bgbilling.kernel.module.common.extension;

/**
 * Основа расширений модуля, которые подключаются по имени класса из настроек: расширение знает
 * модуль, для которого создано.
 */
public class DefaultClassExtension
{
	protected final int moduleId;

	/**
	 * This is the only constructor, so every subclass must pass the module id up.
	 */
	public DefaultClassExtension( int moduleId )
	{
		this.moduleId = moduleId;
	}

	public int getModuleId()
	{
		return moduleId;
	}
}
