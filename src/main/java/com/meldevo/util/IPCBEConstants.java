/*
 * Shared constants: mailer component name, seconds per minute, SNMP user cap.
 */
package com.meldevo.util;

public interface IPCBEConstants 
{
	
	public static final String SMTP_MAILER_COMPONENT = "SMTPMailer"; 
	
	public static final int CONVERT_MINUTES_TO_SECONDS = 60;
	
	public static final int MAX_SNMP_USERS = 5;

}
