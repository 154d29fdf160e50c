package ru.seltevo.bgbilling.kernel.generator.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.common.bean.IIdTitle;
import ru.seltevo.bgbilling.kernel.generator.common.bean.enums.BGGeneratorType;
import ru.seltevo.common.model.IdTitle;

/**
 * Генератор значений.
 */
@XmlRootElement
public class BGGenerator
    extends IdTitle
    implements IIdTitle
{
    /** Идентификатор последовательности. */
    private int sequenceId;

    /** Шаблон. */
    private String pattern;

    /** Глобальность генератора. */
    private BGGeneratorType generatorType = BGGeneratorType.CONTRACT;

    /**
     * Возвращает идентификатор последовательности.
     * @return Идентификатор последовательности.
     */
    @XmlAttribute
    public int getSequenceId()
    {
        return sequenceId;
    }

    /**
     * Устанавливает идентификатор последовательности.
     * @param sequenceId Идентификатор последовательности.
     * @return this.
     */
    public BGGenerator setSequenceId( int sequenceId )
    {
        this.sequenceId = sequenceId;
        return this;
    }

    /**
     * Возвращает шаблон.
     * @return Шаблон.
     */
    @XmlAttribute
    public String getPattern()
    {
        return pattern;
    }

    /**
     * Overridden only to narrow the return type, so setter calls can chain on BGGenerator.
     */
    @Override
    public BGGenerator setId( int id )
    {
        super.setId( id );
        return this;
    }

    /**
     * Same narrowing as setId, for chaining.
     */
    @Override
    public BGGenerator setTitle( String title )
    {
        super.setTitle( title );
        return this;
    }

    /**
     * Устанавливает шаблон.
     * @param pattern Шаблон.
     * @return this.
     */
    public BGGenerator setPattern( String pattern )
    {
        this.pattern = pattern;
        return this;
    }

    /**
     * Возвращает глобальность генератора.
     * @return Глобальность генератора.
     */
    @XmlAttribute
    public BGGeneratorType getGeneratorType()
    {
        // Defaults to CONTRACT until it is set.
        return generatorType;
    }

    /**
     * Устанавливает глобальность генератора.
     * @param generatorType Глобальность генератора.
     * @return this.
     */
    public BGGenerator setGeneratorType( BGGeneratorType generatorType )
    {
        this.generatorType = generatorType;
        return this;
    }
}
