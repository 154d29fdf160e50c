package ru.seltevo.bgbilling.kernel.tariff.client;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;

/**
 * Тарифы модуля: типы узлов его дерева тарифа - элементы type (type - имя класса узла в пакете
 * деревьев тарифа клиента, title - название) из файла tariff.xml модуля в ответе tariff/ModuleTree.
 */
public class ModuleTariffConfig
{
	/** Тип узла по названию. */
	private final Map<String, String> types = new LinkedHashMap<>();

	public ModuleTariffConfig( Iterable<Element> types )
	{
		for( Element type : types )
		{
			// The map is keyed by title, so two types with the same title keep only the last type.
			// Order follows the XML, and that order is shown in the new-node dialog.
			this.types.put( type.getAttribute( "title" ), type.getAttribute( "type" ) );
		}
	}

	public Map<String, String> getTypes()
	{
		return types;
	}

	/**
	 * Новый узел типа type.
	 */
	public DefaultTariffTreeNode newNode( String type )
	{
		try
		{
			// type must be a simple class name in this package with a public no-argument
			// constructor. Example: "X" loads ru.seltevo.bgbilling.kernel.tariff.client.tree.X.
			return (DefaultTariffTreeNode)Class.forName( DefaultTariffTreeNode.class.getPackageName() + "." + type ).getConstructor().newInstance();
		}
		catch( ReflectiveOperationException ex )
		{
			throw new BGRuntimeException( "Неизвестный тип узла дерева тарифа: " + type, ex );
		}
	}
}
