package ru.seltevo.bgbilling.client.common;

/**
 * Закладка главного окна с действиями ({@link BGUPanel}).
 */
public abstract class BGUTabPanel
	extends BGUPanel
	implements AbstractTabPanel
{
	private final String tabId;
	private final String tabTitle;

	/**
	 * The id and title are fixed at construction and returned unchanged for the main window tab.
	 */
	public BGUTabPanel( ClientContext context, String tabId, String tabTitle )
	{
		super( context );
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
