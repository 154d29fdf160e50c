/*
 * Describes a tariff variable by its id and title from IdTitle, the ids it links to (upId, topId,
 * tariff plan, module), a TariffVarType and a default value. Getters and setters carry JPA column
 * names such as tariff_id and default_value. The setters return this so calls can be chained,
 * which copyTariffVar and from rely on to build new instances in one expression.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import javax.persistence.Column;

import ru.seltevo.common.model.IdTitle;

public class TariffVar
	extends IdTitle
{
	/**
	 * Ids start at zero and the default value at "", while type stays null until setType is
	 * called.
	 */
	private int upId = 0;
	private int topId = 0;
	private int tariffPlanId = 0;
	private TariffVarType type = null;
	private int moduleId = 0;
	private String defaultValue = "";

	/**
	 * Copies every field through the chained setters into a new object; type is an enum constant
	 * and defaultValue a String, so sharing them between original and copy lets neither be changed
	 * through the other.
	 */
	public TariffVar copyTariffVar()
	{
		TariffVar tariffVar = new TariffVar()
		.setId( getId() )
		.setTitle( getTitle() )
		.setUpId( upId )
		.setTopId( topId )
		.setTariffPlanId( tariffPlanId )
		.setModuleId( moduleId )
        .setType( type )
        .setDefaultValue( defaultValue );

		return tariffVar;
	}

	@XmlAttribute
	@Column( name = "default_value" )
    public String getDefaultValue()
    {
        return defaultValue;
    }

	@XmlAttribute
    @Column( name = "module_id" )
	public int getModuleId()
	{
		return moduleId;
	}

	@XmlAttribute
    @Column( name = "tariff_id" )
	public int getTariffPlanId()
	{
		return tariffPlanId;
	}

	@XmlAttribute
    @Column( name = "top_id" )
	public int getTopId()
	{
		return topId;
	}

	/**
	 * Тип переменной тарифа
	 *
	 * @return
	 */
	@XmlAttribute
    @Column( name = "type" )
	public TariffVarType getType()
	{
		return type;
	}

	@XmlAttribute
    @Column( name = "up_id" )
	public int getUpId()
	{
		return upId;
	}

	@Column( name = "default_value" )
    public TariffVar setDefaultValue( String defaultValue )
    {
        this.defaultValue = defaultValue;
        return this;
    }

	@Override
	public TariffVar setId( int id )
	{
		super.setId( id );
		return this;
	}

	@Column( name = "module_id" )
	public TariffVar setModuleId( int module_id )
	{
		this.moduleId = module_id;
		return this;
	}

	@Column( name = "tariff_id" )
	public TariffVar setTariffPlanId( int tariff_id )
	{
		this.tariffPlanId = tariff_id;
		return this;
	}

	@Override
	public TariffVar setTitle( String title )
	{
		super.setTitle( title );
		return this;
	}
	@Column( name = "top_id" )
	public TariffVar setTopId( int topId )
	{
		this.topId = topId;
		return this;
	}

	/**
	 * Установка типа переменой
	 *
	 * @param type
	 * @return
	 */
	@Column( name = "type" )
	public TariffVar setType( TariffVarType type )
	{
		this.type = type;
		return this;
	}

	@Column( name = "up_id" )
	public TariffVar setUpId( int upId )
	{
		this.upId = upId;
		return this;
	}

	@Override
	public String toString()
	{
		// Appends this class's fields after IdTitle's own text; a fresh instance ends with "; upId
		// = 0; topId = 0; tariffPlanId = 0; tariffVarType = null; moduleId = 0; defaultValue = ".
		return new StringBuilder( super.toString())
			.append( "; upId = " ).append( upId )
			.append( "; topId = " ).append( topId )
			.append( "; tariffPlanId = " ).append( tariffPlanId )
			.append( "; tariffVarType = " ).append( type )
            .append( "; moduleId = " ).append( moduleId )
            .append( "; defaultValue = " ).append( defaultValue )
			.toString();
	}

	/**
	 * Takes only id and title from the source; every other field keeps its default, so type is
	 * null and defaultValue is "".
	 */
	public static TariffVar from(IdTitle idTitle)
	{
		return new TariffVar()
				.setId( idTitle.getId() )
				.setTitle( idTitle.getTitle() );
	}
}
