package ru.seltevo.bgbilling.modules.inet.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;

/**
 * Сервисы договоров модуля Inet.
 */
@WebService
public interface InetServService
{
	/**
	 * Проверка привязок сервисов к IP-ресурсам.
	 *
	 * @return описание найденных ошибок или пустая строка
	 */
	@WebMethod
	public String ipResourceLinkCheck()
		throws BGException;

	/**
	 * Обновление привязок сервисов к IP-ресурсам.
	 */
	@WebMethod
	public void ipResourceLinkSet()
		throws BGException;
}
