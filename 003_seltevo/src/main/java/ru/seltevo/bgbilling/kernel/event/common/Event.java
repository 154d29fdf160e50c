package ru.seltevo.bgbilling.kernel.event.common;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.jms.JMSException;
import javax.jms.Message;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;
import ru.seltevo.common.SerialUtils;

/**
 * Событие, описывающее какое-либо действие, имеющее значение для всей системы либо какой-то её части.
 */
@XmlAccessorType( XmlAccessType.FIELD )
public abstract class Event extends BGLogger implements Serializable
{
	/**
	 * The value comes from SerialUtils for this class, not from a fixed literal.
	 */
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(Event.class);

	/** Идентификатор "нет модуля". */
	protected static final int NO_MODULE = -1;
	protected static final int NO_PLUGIN = -1;

	/** Идентификатор "общее". */
	protected static final int CONTRACT_GLOBAL = -1;

	/**
	 * Stays -1 when the no-argument constructor is used and nothing is unmarshalled. getTime()
	 * then gives a calendar at 1 ms before 1970-01-01 UTC.
	 */
	@XmlAttribute(name = "ts")
	// временная отметка генерации события (количество ms, прошедших с 1 января
	// 1970 00:00:00.000 GMT)
	private long timestamp = -1;

	/** Идентификатор модуля, в котором произошло действие. */
	@XmlAttribute
	private int moduleId = NO_MODULE;

	@XmlAttribute
	private int pluginId = NO_PLUGIN;

	/** Идентификатор договора, по которому сгенерировано событие. */
	@XmlAttribute(name = "cid")
	private int contractId = CONTRACT_GLOBAL;

	/** Идентификатор суб-договора, по которому сгенерировано событие. */
	@XmlAttribute(name = "scid")
	private int superContractId = CONTRACT_GLOBAL;

	@XmlAttribute
	private int userId = -1;

	/**
	 * Transient, so Java serialization drops it. It is set only through setMessageID.
	 */
	transient String messageID;

	@XmlAttribute( name = "lg" )
	private boolean logFunctionProcess = true;

	@XmlAttribute
	private String source;

	/**
	 * A transient lazy cache for getTime(). It is rebuilt from timestamp after deserialization.
	 */
	private transient Calendar generateTime;

	/**
	 * Конструктор-обертка для сериализации.
	 */
	protected Event()
	{
		// The field initializer already sets -1. The other fields keep their defaults until
		// serialization fills them.
		userId = -1;
	}

	public Event( int moduleId, int pluginId, int contractId, int userId )
	{
		timestamp = System.currentTimeMillis();
		this.moduleId = moduleId;
		this.pluginId = pluginId;
		this.contractId = contractId;
		this.userId = userId;
	}

	public Event( int moduleId, int contractId, int userId )
	{
		// -1 equals NO_PLUGIN, so these events print pluginId as "no".
		this( moduleId, -1, contractId, userId );
	}

	/**
	 * Подготавливает новое сообщение в очереди событий. Используется при отправке сообщения
	 * 
	 * @param message сообщение, в которое записываются свойства события
	 * @throws JMSException
	 */
	public void prepareMessage( Message message ) throws JMSException
	{
		// Only these four ids become message properties. userId, source and timestamp are not set
		// here. superContractId is never set by a constructor, so it stays CONTRACT_GLOBAL unless
		// unmarshalled.
		message.setIntProperty( "moduleId", moduleId );
		message.setIntProperty( "pluginId", pluginId );
		message.setIntProperty( "cid", contractId );
		message.setIntProperty( "scid", superContractId );
	}

	/**
	 * Идентификатор модуля, в котором возникло событие или <tt>NO_MODULE</tt>.
	 */
	public int getModuleId()
	{
		return moduleId;
	}

	/**
	 * Идентификатор договора, по которому произошло событие или <tt>CONTRACT_GLOBAL</tt>.
	 */
	public int getContractId()
	{
		return contractId;
	}

	/**
	 * Идентификатор субдоговора, по которому произошло событие или <tt>CONTRACT_GLOBAL</tt>.
	 */
	public int getSuperContractId()
	{
		return superContractId;
	}

	public int getUserId()
	{
		return userId;
	}

	/**
	 * Идентификатор типа события, всегда -1.
	 */
	@Deprecated
	public int getTypeId()
	{
		return -1;
	}

	@Deprecated
	public Calendar getGenerateTime()
	{
		return getTime();
	}

	/**
	 * Время события.
	 * 
	 * @return время данного объекта события.
	 */
	public Calendar getTime()
	{
		// Built once and then reused. Callers get the same mutable Calendar, so changing it
		// affects later calls.
		if( generateTime == null )
		{
			generateTime = new GregorianCalendar();
			generateTime.setTimeInMillis( timestamp );
		}

		return generateTime;
	}

	/**
	 * Возвращает время создания в формате общего времени Unix.
	 */
	public long getTimestamp()
	{
		return timestamp;
	}

	public int getPluginId()
	{
		return pluginId;
	}

	public void setMessageID( String messageID )
	{
		this.messageID = messageID;
	}

	public String getMessageID()
	{
		return messageID;
	}

	public String getDestination( final Class<?> clazz )
	{
		// The argument is used and the event's own class is not. For Event.class this gives
		// "BG.Event.ru.seltevo.bgbilling.kernel.event.common.Event".
		return "BG.Event." + clazz.getName();
	}

	public boolean isLogFunctionProcess()
	{
		return logFunctionProcess;
	}

	public void setLogFunctionProcess( boolean logFunctionProcess )
	{
		this.logFunctionProcess = logFunctionProcess;
	}

	protected boolean serializeAsObject()
	{
		return false;
	}

	public String getSource()
	{
		return source;
	}

	public void setSource( String source )
	{
		this.source = source;
	}

	/**
	 * Hook for subclasses. Its output goes after userId and before source.
	 */
	protected void toString( final StringBuilder sb )
	{
	}

	@Override
	public String toString()
	{
		final StringBuilder result = new StringBuilder( 50 ).append( "Event[" );

		result.append( getClass().getName() );
		result.append( "] moduleId: " ).append( moduleId != NO_MODULE ? moduleId : "no" );
		result.append( "; pluginId: " ).append( pluginId != NO_PLUGIN ? pluginId : "no" );
		result.append( "; contractId: " ).append( contractId != CONTRACT_GLOBAL ? contractId : "global" );
		// Printed as a raw number, so -1 appears as "-1", not "global".
		result.append( "; superContractId: " ).append( superContractId );
		result.append( "; userId: " ).append( userId );

		toString( result );

		result.append( "; source: " ).append( source );
		result.append( "; timestamp: " ).append( timestamp );

		return result.toString();
	}
}
