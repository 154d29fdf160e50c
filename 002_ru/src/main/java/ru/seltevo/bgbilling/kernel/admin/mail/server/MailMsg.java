package ru.seltevo.bgbilling.kernel.admin.mail.server;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.util.Date;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;
import ru.seltevo.common.ParameterMap;

/**
 * Отправка писем через SMTP-сервер из настроек: mail.smtp.host, mail.smtp.port и адрес отправителя
 * mail.from.
 */
public class MailMsg
{
	private static final Logger logger = LogManager.getLogger();

	private final Session session;
	private final String from;

	public MailMsg( ParameterMap setup )
	{
		Properties properties = new Properties();
		properties.setProperty( "mail.smtp.host", setup.get( "mail.smtp.host", "127.0.0.1" ) );
		properties.setProperty( "mail.smtp.port", setup.get( "mail.smtp.port", "25" ) );
		session = Session.getInstance( properties );
		// May be null; in that case sendMessage sets no From address on the message.
		from = setup.get( "mail.from", null );
	}

	public void sendMessage( MailData data )
		throws MessagingException
	{
		MimeMessage message = new MimeMessage( session );
		if( from != null )
		{
			message.setFrom( new InternetAddress( from ) );
		}
		message.setRecipients( Message.RecipientType.TO, InternetAddress.parse( data.getRecipients() ) );
		message.setSubject( data.getSubject(), "UTF-8" );
		message.setSentDate( new Date() );

		MimeMultipart multipart = new MimeMultipart();
		for( MailData.TextPart part : data.getParts() )
		{
			MimeBodyPart body = new MimeBodyPart();
			// Only the exact type "html" gives an HTML part; any other value, including null, is
			// sent as plain text, and both use UTF-8.
			body.setText( part.getText(), "UTF-8", "html".equals( part.getType() ) ? "html" : "plain" );
			multipart.addBodyPart( body );
		}
		message.setContent( multipart );

		Transport.send( message );
		// Logged only after Transport.send returns; a MessagingException skips the log and reaches
		// the caller.
		logger.info( "Mail of " + data.getComponentId() + " sent to " + data.getRecipients() );
	}
}
