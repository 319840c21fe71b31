package com.meldevo.m11.components.SMTPMailer;

/**
 * Sends mail messages and holds the SMTP server settings; setters store the setting and
 * return false when it could not be stored.
 */
public interface IMailTransport {

    /**
     * Accepting a message does not mean it was delivered; the worker implementation only queues
     * it.
     */
    void sendMessage(MailMessage msg) throws SMTPMailConfigException;

    String getMailhost();

    boolean setMailhost(String newhost);

    Integer getSmtpPort();

    boolean setSmtpPort(int newSmtpPort);

    Integer getSmtpProtocol();

    boolean setSmtpProtocol(int newSmtpProtocol);

    String getOriginatingAddress();

    boolean setOriginatingAddress(String addr);

    /**
     * These flags are strings such as "true" or "false", not booleans.
     */
    String getSmtpCheckServerIdentityEnabled();

    boolean setSmtpCheckServerIdentityEnabled(String enabled);

    String getSmtpAuthenticationEnabled();

    boolean setSmtpAuthenticationEnabled(String enabled);

    String getSmtpServerUsername();

    boolean setSmtpServerUsername(String username);

    String getSmtpServerPassword();

    boolean setSmtpServerPassword(String password);
}
