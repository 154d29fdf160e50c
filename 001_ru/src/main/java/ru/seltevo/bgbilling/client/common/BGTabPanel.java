/*
 * Holds a tab id and title fixed at construction and reports them through AbstractTabPanel, on top
 * of BGPanel's behaviour.
 */
package ru.seltevo.bgbilling.client.common;

/**
 * Закладка главного окна.
 */
public class BGTabPanel
	extends BGPanel
	implements AbstractTabPanel
{
	private final String tabId;
	private final String tabTitle;

	public BGTabPanel( String tabId, String tabTitle )
	{
		this.tabId = tabId;
		this.tabTitle = tabTitle;
	}

	@Override
	public String getTabId()
	{
		return tabId;
	}

	@Override
	public String getTabTitle()
	{
		return tabTitle;
	}
}
