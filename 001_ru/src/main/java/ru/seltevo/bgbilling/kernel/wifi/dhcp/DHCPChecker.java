package ru.seltevo.bgbilling.kernel.wifi.dhcp;

/**
 * Проверка наличия данных о пользователе в БД по DHCP-запросу.
 */
public interface DHCPChecker
{
	/**
	 * @param mac аппаратный адрес клиента (chaddr) вида 00:11:22:33:44:55
	 * @return true - запрос клиента передаётся DHCP-серверу
	 */
	public boolean check( String mac );
}
