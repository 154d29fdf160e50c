package seltevo.billing.server.util;

/**
 * Разрешение FileUtilsLD для одного модуля или плагина: действительно ли оно и на сколько
 * договоров (0 - без ограничения).
 */
public class FileUtilsCFL
{
	/**
	 * There are no setters here, so a new object stays invalid with count 0.
	 */
	private boolean valid = false;
	private int competentContractCount = 0;

	public boolean hasValid()
	{
		return valid;
	}

	public int getCompetentContractCount()
	{
		return competentContractCount;
	}
}
