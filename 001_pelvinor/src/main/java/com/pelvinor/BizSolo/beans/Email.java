package com.pelvinor.BizSolo.beans;

import com.pelvinor.BizSolo.Server.BizSoloLog;
import com.pelvinor.sbm.bizmanage.util.BizManageConfiguration;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Email bean checks proper attributes and sends a text message.
 * Class members do not store passed in properties 
 * to allow dynamic use of this bean.
 *
 */
public class Email extends GenericAction {

	/**
	 * Fetches the attributes, and attempts to send email message.
	 *
	 * @return Status (0 on success, -1 on invalid parameters, -2 if sending fails)
	 */
	public int commit() {
		// Kept when "Port" is missing or not an integer.
		int port = 25;

		String sEmailSource, sEmailDest, sEmailSubj, sEmailMsg, sEmailServer;

		try {
			sEmailSource = getPropString("Source");
			sEmailDest = getPropString("Destination");
			sEmailSubj = getPropString("Subject");
			sEmailMsg = getPropString("Body");
			sEmailServer = getPropString("Host");
		} catch (Exception e) {
			setError("Error retrieving parameters" + e);
			return -1;
		}

		// Source, Destination and Body are required. Subject and Host fall back to defaults below.
		if (sEmailSource == null) {
			setError("Invalid email source");
			return -1;
		}

		if (sEmailDest == null) {
			setError("Invalid email destination");
			return -1;
		}

		if (sEmailMsg == null) {
			setError("Invalid message body");
			return -1;
		}

		if (sEmailSubj == null) {
			sEmailSubj = "(no subject)";
		}

		if (sEmailServer == null) {
			sEmailServer = BizManageConfiguration.mailServer;
		}
		try {
			// Any parse failure is ignored. For example, "abc" or a missing value leaves port 25.
			port = Integer.parseInt(getPropString("Port"));
		} catch (Exception _ex) {
		}

		try {
			// These are the JVM-wide system properties, so the host and port written here stay set
			// for the whole process.
			Properties props = System.getProperties();
			props.put("mail.smtp.host", sEmailServer);
			props.put("mail.smtp.port", String.valueOf(port));
			Session session = Session.getInstance(props, null);

			Message message = new MimeMessage(session);
			message.setFrom(new InternetAddress(sEmailSource));

			// A single recipient: Destination is parsed as one address.
			message.setRecipient(Message.RecipientType.TO,
					new InternetAddress(sEmailDest));
			message.setSubject(sEmailSubj);

			// Create a Multipart
			MimeMultipart multipart = new MimeMultipart();
			// The body is sent as the only text part of a multipart message.
			MimeBodyPart messageBodyPart = new MimeBodyPart();
			messageBodyPart.setText(sEmailMsg);
			multipart.addBodyPart(messageBodyPart);
			message.setContent(multipart);
			Transport.send(message);
		} catch (Exception e) {
			setError(e.toString());
			BizSoloLog.log("BizSolo_ERR_074", e);
			return -2;
		}

		return 0;
	}

	/**
	 * Overrides the error method to prepend module's name to all error messages
	 *
	 * @param str Message string
	 */
	public void setError(String str) {
		super.setError("(Email) " + str);
	}
	public static final String NL = "\n";

	// ------------ stand alone test

	/**
	 * Stand alone test ...
	 *
	 * @param args command-line parameters
	 */
	public static void main(String args[]) {
		// Exactly six arguments are required. The exit code is 0 whatever commit returns.
		if (args.length != 6) {
			use();
			System.exit(-1);
		}
		Email email = new Email();
		email.setPropString("Host", args[0]);
		email.setPropString("Port", args[1]);
		email.setPropString("Source", args[2]);
		email.setPropString("Destination", args[3]);
		email.setPropString("Subject", args[4]);
		email.setPropString("Body", args[5]);

		int rez = email.commit();
		String error = email.getPropString("error");
		System.out.println("Rez: " + rez + " Error: " + error);
		System.exit(0);
	}
	public static void use() {
		System.out.println("Use: java Email <hostname> <port> <source> <"
				+ "destination> <subject> <body>");
	}
}
