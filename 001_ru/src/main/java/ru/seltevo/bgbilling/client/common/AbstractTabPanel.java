package ru.seltevo.bgbilling.client.common;

/**
 * Панель, открываемая закладкой главного окна.
 */
public interface AbstractTabPanel
{
	/**
	 * Код закладки (по нему закладка не открывается дважды).
	 */
	String getTabId();

	/**
	 * Text shown on the tab.
	 */
	String getTabTitle();
}
