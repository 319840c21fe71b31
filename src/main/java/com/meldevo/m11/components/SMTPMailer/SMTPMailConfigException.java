package com.meldevo.m11.components.SMTPMailer;

/**
 * Raised when the mail settings or a message do not allow a mail to be sent.
 */
public class SMTPMailConfigException extends Exception {

    /**
     * SMTPMailWorker also wraps any send failure in this, using the cause's text as the message.
     */
    public SMTPMailConfigException(String message) {
        super(message);
    }
}
