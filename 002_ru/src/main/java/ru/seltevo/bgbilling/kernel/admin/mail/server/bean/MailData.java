/*
 * Holds a mail to be sent: the creating component, a comma-separated recipient string, a subject
 * and ordered text parts. The setters and addTextPart return this, so a message can be built in
 * one chained expression.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Письмо компонента componentId: получатели (через запятую), тема и текстовые части.
 */
public class MailData
{
	/**
	 * Текстовая часть письма: type "html" - text/html, иначе text/plain.
	 */
	public static class TextPart
	{
		private final String type;
		private final String text;

		public TextPart( String type, String text )
		{
			this.type = type;
			this.text = text;
		}

		public String getType()
		{
			return type;
		}

		public String getText()
		{
			return text;
		}
	}

	private final String componentId;
	private String recipients;
	private String subject;
	/**
	 * getParts returns this list itself. Parts keep the order in which they were added, and
	 * MailMsg sends its body parts in that order.
	 */
	private final List<TextPart> parts = new ArrayList<>();

	public MailData( String componentId )
	{
		this.componentId = componentId;
	}

	public String getComponentId()
	{
		return componentId;
	}

	public String getRecipients()
	{
		return recipients;
	}

	public MailData setRecipients( String recipients )
	{
		this.recipients = recipients;
		return this;
	}

	public String getSubject()
	{
		return subject;
	}

	public MailData setSubject( String subject )
	{
		this.subject = subject;
		return this;
	}

	public List<TextPart> getParts()
	{
		return parts;
	}

	public MailData addTextPart( String type, String text )
	{
		parts.add( new TextPart( type, text ) );
		return this;
	}
}
