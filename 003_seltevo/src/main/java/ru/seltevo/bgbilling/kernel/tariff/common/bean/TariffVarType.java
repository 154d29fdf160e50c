/*
 * Lists tariff variable types, each with a lookup code, a display title, an input kind and the
 * module names it applies to. getGuiTitle returns the same display title. getTariffVarTypeByCode
 * maps a stored code back to its constant.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.util.stream.Stream;

import ru.seltevo.common.model.GuiTitlable;

/**
 * Тип переменной тарифа
 */
public enum TariffVarType
	implements GuiTitlable
{
	/**
	 * The only constant with a null module array, so getModuleName returns null for it.
	 */
	STRING("string", "Строка", "text", null),

	COST("cost", "Цена", "text", new String[] { "npay", "rscm", "voice", "cerbercrypt" }),

	MULT("mult", "Множитель", "text", new String[] { "npay", "rscm", "voice", "cerbercrypt" }),

	INET_OPTION("inet_option", "Опция (INET)", "list", new String[] { "inet" }),

	VOICE_RANGE_ID("voice_range_id", "ID диапазона (VOICE)", "long", new String[] { "voice" });

	TariffVarType(String code, String title, String type, String[] moduleName)
	{
		this.code = code;
		this.title = title;
		this.type = type;
		this.moduleName = moduleName;
	}

	private String code;
	private String title;
	private String type;
	private String[] moduleName;

	public String getCode()
	{
		return code;
	}

	public String getTitle()
	{
		return title;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * Returns the constant's own array, so writing into it changes it for every caller.
	 */
	public String[] getModuleName()
	{
		return moduleName;
	}

	@Override
	public String getGuiTitle()
	{
		return getTitle();
	}

	/**
	 * Scans constants in declaration order with case-sensitive equals: "cost" gives COST, while
	 * "Cost", an unknown code or null give null.
	 */
	public static TariffVarType getTariffVarTypeByCode( String code )
	{
		return Stream.of( TariffVarType.values() )
				.filter( tariffVarType -> tariffVarType.getCode().equals( code ) )
				.findFirst()
				.orElse( null );
	}
}
