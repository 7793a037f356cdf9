/*
 * Sends one plain-text email over SMTP with JavaMail, reading Source, Destination, Subject, Body,
 * Host and Port from the property store inherited from GenericAction. commit returns 0 on success,
 * -1 when parameters are missing or unreadable, and -2 when building or sending the message fails,
 * recording the reason in the "error" property through setError. main runs the same path from six
 * command-line arguments.
 */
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

public class Email extends GenericAction {

	final public static String NL = "\n";
	
	@Override
	public int commit () {
		// Read parameters
		String HOST = "mail";
		String SOURCE, DESTINATION, SUBJECT, BODY;
		try {
			SOURCE = getPropString("Source");
			DESTINATION = getPropString("Destination");
			SUBJECT = getPropString("Subject");
			BODY = getPropString("Body");
			HOST = getPropString("Host");
		} catch (Exception ex) {
			setError ("Error retrieving parameters" + ex);
			return -1; 
		}

		// Validate parameters
		if (SOURCE == null) {
			// Source, Destination and Body are required; Subject and Host get defaults below.
			setError ("Invalid email source");
			return -1;
		}		
		if (DESTINATION == null) {
			setError ("Invalid email destination");
			return -1;
		}
		if (BODY == null) {
			setError ("Invalid message body");
			return -1;
		}
		// Assign NON NULL fields
		if (SUBJECT == null) {
			SUBJECT = "(no subject)";
		}
		if (HOST == null) {
			// With no Host property, the server name comes from BizManageConfiguration.mailServer.
			HOST = BizManageConfiguration.mailServer;
		}
		int PORT = 25;
		// A missing or non-numeric Port makes parseInt throw, and the default of 25 stays.
		try {
			PORT = Integer.parseInt(getPropString("Port"));
		} catch (Exception ex) {
		}
			    
		try {
			// Step 1
			Properties props = System.getProperties();
			// These writes go into the JVM-wide system properties object, so the host and port
			// remain set there after the call.
			props.put("mail.smtp.host", HOST);
			props.put("mail.smtp.port", String.valueOf(PORT));
			
			// Step 2
			Session session = Session.getInstance(props, null);
			
			// Step 3
			Message message = new MimeMessage(session);

			// Step 4
			message.setFrom(new InternetAddress(SOURCE));
			message.setReplyTo(new InternetAddress [] { new InternetAddress (SOURCE) });

			// Step 5
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(DESTINATION));
			
			// Step 6
			message.setSubject(SUBJECT);

			// Step 7
			MimeMultipart multipart = new MimeMultipart();
			
			// Step 8
            MimeBodyPart mime = new MimeBodyPart();
            // The body becomes the only part of a multipart message.
            mime.setText(BODY);
            multipart.addBodyPart(mime);
            message.setContent(multipart);

			// Step 9
			Transport.send(message);
			
			return 0;
		} catch (Exception ex) {
			setError (ex.toString());
			BizSoloLog.log("BizSolo_ERR_074",ex);
		    return -2;
		}
	}

	@Override
	public void setError(String error) {
		// Prefixes each message so errors from this action can be told apart in the shared "error"
		// property.
		super.setError("(Email) " + error);
	}
	
	public static void main (String args[]) {
		// Arguments are host, port, source, destination, subject and body, in that order; any
		// other count prints the usage line.
		if (args.length != 6) {
			use(); return;
		}
		
		Email instance = new Email();
		instance.setPropString("Host",args[0]);
		instance.setPropString("Port",args[1]);
		instance.setPropString("Source",args[2]);
		instance.setPropString("Destination",args[3]);
		instance.setPropString("Subject",args[4]);
		instance.setPropString("Body",args[5]);
		int rez = instance.commit ();
		String error = instance.getPropString("error");
		System.out.println ("Rez: " + rez + " Error: " + error);
	}
	
	public static void use () {
		System.out.println ("Use: java Email <hostname> <port> <source> <destination> <subject> <body>");
	}
	
}
