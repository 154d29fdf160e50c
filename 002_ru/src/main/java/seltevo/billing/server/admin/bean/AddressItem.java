package seltevo.billing.server.admin.bean;

import ru.seltevo.oss.kernel.directories.address.common.bean.CityItem;

/**
 * Элемент адреса, привязанный к городу (улица, район или квартал), как его читает AddressManager.
 */
public class AddressItem
	extends CityItem
{
}
