package com.meldevo.m11.components.SMTPMailer;

/**
 * Raised when a mail message cannot be transmitted.
 */
public class SMTPMailTransmissionException extends Exception {

    /**
     * SMTPMailWorker raises this for a null message, and run() only logs it.
     */
    public SMTPMailTransmissionException(String message) {
        super(message);
    }
}
