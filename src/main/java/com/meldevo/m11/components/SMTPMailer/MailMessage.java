/*
 * Holds a plain text mail whose fields are set only at construction and read by the mail transport
 * when sending.
 */
package com.meldevo.m11.components.SMTPMailer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A plain text mail: sender, recipients, subject and text.
 */
public class MailMessage {

    private String theFrom;
    private Vector<String> theRecipients;
    private String theSubject;
    private String theMessageText;

    public MailMessage(String from, Vector<String> recipients, String subject, String messageText) {
        theFrom = from;
        // The recipients are copied, so later changes to the caller's vector do not alter this
        // message; a null vector throws NullPointerException.
        theRecipients = new Vector<String>(recipients);
        theSubject = subject;
        theMessageText = messageText;
    }

    public String getFrom() {
        return theFrom;
    }

    public Enumeration<String> getRecipients() {
        // Hands out an enumeration over the private copy, so callers cannot add or remove
        // recipients.
        return theRecipients.elements();
    }

    public String getSubject() {
        return theSubject;
    }

    public String getMessageText() {
        return theMessageText;
    }
}
