package ru.seltevo.bgbilling.kernel.resource.common.service;

import java.util.Date;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Номерные ресурсы: резерв номера.
 */
@WebService
public interface NumberResourceService
{
	/**
	 * Резервирует номер до даты date (включительно) с комментарием.
	 */
	@WebMethod
	public void setReserveDate( @WebParam( name = "resourceId" ) int resourceId, @WebParam( name = "date" ) Date date,
								@WebParam( name = "comment" ) String comment )
		throws BGException;

	/**
	 * Снимает номер с резерва.
	 */
	@WebMethod
	public void removeReserveDate( @WebParam( name = "resourceId" ) int resourceId )
		throws BGException;
}
