/*
 * Turns an EMailBean into a multipart MIME message and sends it through the Session given at
 * construction. send sets the sender, one TO recipient per receiver, and the subject. It then adds
 * a first body part holding the text as plain text or HTML, followed by one part per attachment.
 * sendMail opens the session's default transport, sends to all recipients and closes the
 * transport. The static sendMail does both steps for one-off use.
 */
package br.com.mivovia.core.mail;

import java.io.UnsupportedEncodingException;

import javax.activation.DataHandler;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.NoSuchProviderException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

/**
 * Classe que constrói uma mensagem do tipo {@link MimeMessage} e efetua o envio
 * da mesma através de um objeto {@link Session} previamente configurado.
 * 
 */
public class MailSender {

	private final Session session;

	public MailSender(Session session) {
		super();
		this.session = session;
	}

	public void send(EMailBean emailBean)
			throws UnsupportedEncodingException, MessagingException {
		Message message = new MimeMessage(session);
		message.setFrom(emailBean.getSender().toInternetAddress());
		for (Contact receiver : emailBean.getReceivers()) {
			message.addRecipient(Message.RecipientType.TO, receiver.toInternetAddress());
		}
		message.setSubject(emailBean.getSubject());
		Multipart multipart = new MimeMultipart();
		MimeBodyPart bodyPart = new MimeBodyPart();
		// Plain text unless the bean asks for an HTML body.
		String mimeType = MimeType.TEXT_PLAIN;
		if (emailBean.isUseHtmlBody()) {
			mimeType = MimeType.TEXT_HTML;
		}
		// getBytes() with no argument encodes the body in the platform's default charset.
		bodyPart.setDataHandler(new DataHandler(new ByteArrayDataSource(
				emailBean.getBody().getBytes(), mimeType)));
		multipart.addBodyPart(bodyPart);
		if (!emailBean.getAttachments().isEmpty()) {
			for (Attachment attachment : emailBean.getAttachments()) {
				multipart.addBodyPart(attachment.toBodyPart());
			}
		}
		message.setContent(multipart);
		sendMail(message);
	}

	private void sendMail(Message message)
			throws NoSuchProviderException, MessagingException {
		Transport transport = session.getTransport();
		// The no-argument connect takes host and credentials from the session's properties.
		transport.connect();
		transport.sendMessage(message, message.getAllRecipients());
		transport.close();
	}

	public static final void sendMail(EMailBean emailBean, Session session)
			throws UnsupportedEncodingException, MessagingException {
		MailSender mailSender = new MailSender(session);
		mailSender.send(emailBean);
	}
}
