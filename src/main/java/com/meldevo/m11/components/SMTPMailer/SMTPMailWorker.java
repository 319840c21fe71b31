package com.meldevo.m11.components.SMTPMailer;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.util.SecurityProvider;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;
import com.meldevo.util.configservice.validation.IntRangeSetValidator;

import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.exec.LogOutputStream;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Thread class for sending SMTP mail messages. Keeps a static queue of mail
 * messages. Static methods are provided to add messages to the queue. Each
 * instantiated object will pick messages off the queue and send them out via
 * the SMTP protocol. Each object runs in its own thread.
 */
public class SMTPMailWorker extends Thread implements IMailTransport {
    private static final Logger theLogger = LogManager
            .getLogger(SMTPMailWorker.class);

    /** JavaMail property key for the SMTP server */
    private static final String kJavaMailHostIdent = "mail.smtp.host";

    /* SMTP host name ident */
    private static final String kMailHostIdent = "SMTPMailHostAddress";

    /* SMTP port */
    private static final String kSmtpPortIdent = "SMTPPort";

    /* SMTP protocol */
    private static final String kSmtpProtocolIdent = "SMTPProtocol";

    /* origination address */
    private static final String kOriginatingAddrIdent = "MailOriginatingAddress";

    /* SMTP check server identity enabled */
    private static final String kSmtpCheckServerIdentityEnabledIdent = "SmtpCheckServerIdentityEnabled";

    /* SMTP authentication enabled */
    private static final String kSmtpAuthenticationEnabledIdent = "SmtpAuthenticationEnabled";

    /* SMTP username */
    private static final String kSmtpServerUsernameIdent = "SmtpServerUsername";

    private static final String kJavaMailLocalHostIdent = "mail.smtp.localhost";
    private static final String kJavaMailTimeoutIdent = "mail.smtp.timeout";
    private static final String kJavaMailPortIdent = "mail.smtp.port";
    private static final String kJavaMailDebug = "mail.debug";
    private static final String kJavaMailTransportProtocolIdent = "mail.transport.protocol";
    private static final String kJavaMailSmtpAuthIdent = "mail.smtp.auth";
    private static final String kJavaMailSmtpSSLCheckServerIdentity = "mail.smtp.ssl.checkserveridentity";

    private static final String kJavaMailSmtpStartTLS = "mail.smtp.starttls.enable";
    private static final String kJavaMailSmtpSocketFactoryPort = "mail.smtp.socketFactory.port";
    private static final String kJavaMailSmtpSocketFactoryClass = "mail.smtp.socketFactory.class";
    private static final String kJavaxSSLSocketFactory = "javax.net.ssl.SSLSocketFactory";

    private static final String kFixedLocalHost = "localhost";
    private static final String kFixedMailTimeout = "60000";
    private static final String kSmtps = "smtps";
    private static final String kSmtpTrue = "true";

    private static final int kDefaultSmtpPort = 25;
    private static final int kDefaultSmtpProtocol = 0;

    private final int kMaxTriesToSendAnEmail = 5;

    // Resource bundle to find character set property
    private static final String kMailerResources =
            "com.meldevo.m11.components.http.servlet.I18N.PCBEAgent";

    /* Character set property for outgoing email */
    private static final String kMailCharSet = "MailCharacterSet";

    /** Which mail server to use */
    private String theMailHost = null;

    /** Originating mail address */
    private String theOrigAddress = null;

    private IPermanentStorage theStorage;

    private static Vector<MailMessage> theStaticWorkQueue = new Vector<MailMessage>();
    private static boolean theStaticExitNow = false;

    private Session theMailSession;
    private String theMailCharSet;

    /** Is authentication with Smtp Server enabled? */
    private String theSmtpAuthenticationEnabled;

    /** Should the server's identity be checked? */
    private String theSmtpCheckServerIdentityEnabled;

    /** Smtp Server username */
    private String theSmtpServerUsername;

    /** Smtp Server password */
    private String theSmtpServerPassword;

    /** SMTP Port */
    private int theSmtpPort;

    /** SMTP Protocol */
    private int theSmtpProtocol;

    private LogOutputStream logOutputStream;

    /**
     * Constructor. Allocates strings, and gets the configurable strings from
     * permanent storage
     */
    public SMTPMailWorker(IPermanentStorage theStorage) {
        this.setName("SMTPMailWorker");
        theStaticExitNow = false;

        this.theStorage = theStorage;
        theMailHost = new String("");
        theOrigAddress = new String("");
        theSmtpAuthenticationEnabled = new String("false");
        theSmtpCheckServerIdentityEnabled = new String("true");
        theSmtpServerUsername = new String("");
        theSmtpServerPassword = new String("");
        theSmtpPort = kDefaultSmtpPort;
        theSmtpProtocol = kDefaultSmtpProtocol;
        if (null != this.theStorage) {
            // Read in our configuration from persistent storage
            try {
                Object obj =
                        theStorage.readData(SMTPMailerComponent.kComponentId, kMailHostIdent);
                if (obj instanceof String) {
                    theMailHost = obj.toString();
                }
            } catch (Exception e) {
                // Keep the default
            }

            try {
                Object obj =
                        theStorage.readData(SMTPMailerComponent.kComponentId, kSmtpPortIdent);
                if (obj != null && obj instanceof Integer) {
                    theSmtpPort = (Integer) obj;
                }
            } catch (StorageEntryException e) {
                theSmtpPort = kDefaultSmtpPort;
            }

            try {
                Object obj =
                        theStorage.readData(SMTPMailerComponent.kComponentId, kSmtpProtocolIdent);
                if (obj != null && obj instanceof Integer) {
                    theSmtpProtocol = (Integer) obj;
                }
            } catch (StorageEntryException e) {
                theSmtpProtocol = kDefaultSmtpProtocol;
            }

            try {
                Object obj =
                        theStorage.readData(SMTPMailerComponent.kComponentId, kOriginatingAddrIdent);
                if (obj instanceof String) {
                    theOrigAddress = obj.toString();
                }
            } catch (Exception e) {
                // Keep the default
            }

            try {
                Object obj = theStorage.readData(SMTPMailerComponent.kComponentId,
                        kSmtpCheckServerIdentityEnabledIdent);
                if (obj instanceof String) {
                    theSmtpCheckServerIdentityEnabled = obj.toString();
                }
            } catch (Exception e) {
                // Keep the default
            }

            try {
                // Smtp Server authentication
                Object obj = theStorage.readData(SMTPMailerComponent.kComponentId,
                        kSmtpAuthenticationEnabledIdent);
                if (obj instanceof String) {
                    theSmtpAuthenticationEnabled = obj.toString();
                }

            } catch (Exception e) {
                // Keep the default
            }

            try {
                // Smtp Server username
                Object obj =
                        theStorage.readData(SMTPMailerComponent.kComponentId, kSmtpServerUsernameIdent);
                if (obj instanceof String) {
                    theSmtpServerUsername = obj.toString();
                }

            } catch (Exception e) {
                // Keep the default
            }

            try {
                // Smtp Server password
                theSmtpServerPassword = SecurityProvider.getSealedString(this.theStorage,
                        SMTPMailerComponent.kComponentId, "SmtpServerPassword", false);

                if (null == theSmtpServerPassword) {
                    theSmtpServerPassword = new String();
                }
            } catch (Exception e) {
                // Do nothing
            }
        }

        // Setup session before any mail message is sent
        configureSession();
    }

    // MailTransport overrides. Blindly queue the message.

    /**
     * Adds a message to the queue for this thread to process. See
     * IMailTransport#sendMessage(MailMessage)
     */
    @Override
    public void sendMessage(MailMessage msg)
            throws SMTPMailConfigException {
        // Add the message to the queue, and wake up a sleeping worker thread
        // (if necessary)

        addMessageToQueue(msg);
    }

    /**
     * Thread run method. Blocks until a message is available in the queue.
     * Repeatedly gets messages from the queue until theStaticExitNow is set to
     * 'true'.
     */
    @Override
    public void run() {
        MailMessage msg = null;
        while (!theStaticExitNow) {
            msg = getMessageFromQueue();
            if (!theStaticExitNow) {
                // Go and send the message. Catch and log exceptions
                try {
                    if (null != msg) {
                        transmitMailMessage(msg);
                    }
                } catch (Exception e) {
                    theLogger.warn(e);
                }
            }
        }
    }

    /**
     * Provides access to the SMTP server host name. See
     * IMailTransport#getMailhost()
     */
    @Override
    public String getMailhost() {
        return theMailHost;
    }

    /**
     * Sets data member and stores host name in permanent storage. See
     * IMailTransport#setMailhost(String)
     */
    @Override
    public boolean setMailhost(String newhost) {
        boolean retVal = true;
        if (null != theMailHost && !theMailHost.equalsIgnoreCase(newhost)) {
            // Attempt to store the host in permanent storage, and then set our member.
            // Report failures
            try {
                theStorage.writeData(SMTPMailerComponent.kComponentId, kMailHostIdent, newhost);
                theMailHost = newhost;
            } catch (Exception e) {
                retVal = false;
            }
        }
        configureSession();
        return retVal;
    }

    @Override
    public Integer getSmtpPort() {
        return theSmtpPort;
    }

    @Override
    public boolean setSmtpPort(int newSmtpPort) {
        boolean retVal = true;

        if (newSmtpPort != 0 && newSmtpPort != theSmtpPort) {
            try {
                if (theStorage != null) {
                    theStorage.writeData(SMTPMailerComponent.kComponentId, kSmtpPortIdent,
                            newSmtpPort);
                    theSmtpPort = newSmtpPort;

                    // Setup session before any mail message is sent.
                    configureSession();
                }
            } catch (StorageEntryException e) {
                retVal = false;
            }
        }

        return retVal;
    }

    @Override
    public Integer getSmtpProtocol() {
        return theSmtpProtocol;
    }

    @Override
    public boolean setSmtpProtocol(int newSmtpProtocol) {
        boolean retVal = true;

        if (newSmtpProtocol != theSmtpProtocol) {
            try {
                if (theStorage != null) {
                    theStorage.writeData(SMTPMailerComponent.kComponentId, kSmtpProtocolIdent,
                            newSmtpProtocol);
                    theSmtpProtocol = newSmtpProtocol;

                    // Setup session before any mail message is sent.
                    configureSession();
                }
            } catch (StorageEntryException e) {
                retVal = false;
            }
        }

        return retVal;
    }

    /**
     * Provides access to the originating address. See
     * IMailTransport#getOriginatingAddress()
     */
    @Override
    public String getOriginatingAddress() {
        return theOrigAddress;
    }

    /**
     * Sets data member and stores the originating address in permanent storage. See
     * IMailTransport#setOriginatingAddress(String)
     */
    @Override
    public boolean setOriginatingAddress(String addr) {
        boolean retVal = true;
        // Attempt to store the address in permanent storage, then reflect it
        // locally.
        if (theOrigAddress != null && !theOrigAddress.equalsIgnoreCase(addr)) {
            try {
                theStorage.writeData(SMTPMailerComponent.kComponentId, kOriginatingAddrIdent, addr);
                theOrigAddress = addr;
            } catch (Exception e) {
                retVal = false;
            }
        }

        return retVal;
    }


    @Override
    public String getSmtpCheckServerIdentityEnabled() {
        return theSmtpCheckServerIdentityEnabled;
    }

    @Override
    public boolean setSmtpCheckServerIdentityEnabled(String enabled) {
        boolean retVal = true;

        if (theSmtpCheckServerIdentityEnabled != null
                && !theSmtpCheckServerIdentityEnabled.equalsIgnoreCase(enabled)) {
            try {
                theStorage.writeData(SMTPMailerComponent.kComponentId,
                        kSmtpCheckServerIdentityEnabledIdent, enabled);
                theSmtpCheckServerIdentityEnabled = enabled;
            } catch (Exception e) {
                retVal = false;
            }
        }

        return retVal;
    }

    @Override
    public String getSmtpAuthenticationEnabled() {
        return theSmtpAuthenticationEnabled;
    }

    @Override
    public boolean setSmtpAuthenticationEnabled(String enabled) {
        boolean retVal = true;

        if (theSmtpAuthenticationEnabled != null
                && !theSmtpAuthenticationEnabled.equalsIgnoreCase(enabled)) {
            try {
                theStorage.writeData(SMTPMailerComponent.kComponentId,
                        kSmtpAuthenticationEnabledIdent, enabled);
                theSmtpAuthenticationEnabled = enabled;
            } catch (Exception e) {
                retVal = false;
            }
        }

        return retVal;
    }

    @Override
    public String getSmtpServerUsername() {
        return theSmtpServerUsername;
    }

    @Override
    public boolean setSmtpServerUsername(String username) {
        boolean retVal = true;

        if (theSmtpServerUsername != null && !theSmtpServerUsername.equalsIgnoreCase(username)) {
            try {
                theStorage.writeData(SMTPMailerComponent.kComponentId, kSmtpServerUsernameIdent,
                        username);
                theSmtpServerUsername = username;
            } catch (Exception e) {
                retVal = false;
            }
        }

        return retVal;
    }

    @Override
    public String getSmtpServerPassword() {
        return theSmtpServerPassword;
    }

    @Override
    public boolean setSmtpServerPassword(String password) {
        boolean retVal = true;

        if (theSmtpServerPassword != null
                && !theSmtpServerPassword.equalsIgnoreCase(password)) {
            try {
                SecurityProvider.setSealedString(theStorage, SMTPMailerComponent.kComponentId,
                        "SmtpServerPassword", password, false);
                theSmtpServerPassword = password;
            } catch (Exception e) {
                retVal = false;
            }
        }

        return retVal;
    }

    private void transmitMailMessage(MailMessage msg)
            throws SMTPMailTransmissionException, SMTPMailConfigException {

        // Setup session before any mail message is sent
        configureSession();

        InternetAddress recipientAddress = null;
        boolean lTryAlternateAddr = true;
        String exceptionString = null;
        int count = 0;

        // Determine the character set to use in email
        try {
            // find resource file
            ResourceBundle rb = ResourceBundle.getBundle(kMailerResources,
                    ((IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class)).getLocale(),
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            theMailCharSet = rb.getString(kMailCharSet);
        } catch (Exception e) {
            if (null == theMailCharSet) {
                theMailCharSet = "Default";
            }
        }

        // Throw if the MailMessage object is null
        if (null == msg) {
            throw new SMTPMailTransmissionException("MailMessage object is null");
        }

        // Throw if we we haven't yet specified a desired mailhost
        if (null == theMailHost || theMailHost.equals("")) {
            exceptionString = "No mail host specified";
            DEBUG.Trace(exceptionString);
            throw new SMTPMailConfigException(exceptionString);
        }

        try {

            // Throw if no originating/from address is specified
            String from = msg.getFrom();
            if (null == from || from.equals("")) {
                exceptionString = "No originating mail account specified";
                theLogger.warn(exceptionString);
                throw new SMTPMailConfigException(exceptionString);
            }
            // creating an Internet format address for the originating
            // (from)
            // address will throw an AddressException here if the address
            // is invalid

            InternetAddress from_address = new InternetAddress(from);

            MimeMessage nativeMessage = new MimeMessage(theMailSession);

            nativeMessage.setFrom(from_address);

            // throw if no recipients are specified
            Enumeration<String> recipients = msg.getRecipients();
            if (!recipients.hasMoreElements()) {
                exceptionString = "No mail recipients specified";
                theLogger.warn(exceptionString);
                throw new SMTPMailConfigException(exceptionString);
            }

            // add each recipient from the MailMessage to the JavaMail
            // MIMEMessage class, skipping malformed addresses
            while (recipients.hasMoreElements()) {
                String recipient = recipients.nextElement();
                try {
                    recipientAddress =
                            new InternetAddress(recipient);

                    nativeMessage.addRecipient(Message.RecipientType.TO,
                            recipientAddress);
                } catch (AddressException ae) {
                    // Skip this recipient
                }

            }

            if (theMailCharSet.equals("Default")) {
                // Use only the default character set
                nativeMessage.setSubject(msg.getSubject());
            } else {
                try {
                    // Set character set to the pre-configured one for email
                    nativeMessage.setSubject(msg.getSubject(), theMailCharSet);
                } catch (MessagingException mex) {
                    theLogger.warn(
                            "Set of mail subject with alternate charset failed. " + mex.getMessage());
                }
            }

            // set current time as the date
            nativeMessage.setSentDate(new Date());

            if (theMailCharSet.equals("Default")) {
                // Use only the default character set
                nativeMessage.setText(msg.getMessageText());
            } else {
                try {
                    // Set character set to the pre-configured one for email
                    nativeMessage.setText(msg.getMessageText(), theMailCharSet);
                } catch (MessagingException mex) {
                    theLogger.warn(
                            "Set of mail text body with alternate charset failed. " + mex.getMessage());
                }
            }

            while (lTryAlternateAddr) {
                Address[] invalidAddresses = null;

                theLogger.warn("Subject :" + nativeMessage.getSubject());
                try {
                    if (Boolean.parseBoolean(theSmtpAuthenticationEnabled)) {
                        if (M11Debug.Development) {
                            M11Debug.log("Trying to send an authenticated email!");
                        }

                        Transport transport = theMailSession
                                .getTransport("smtp");

                        try {
                            transport.connect(theMailHost, theSmtpServerUsername,
                                    theSmtpServerPassword);
                            transport.sendMessage(nativeMessage,
                                    nativeMessage.getAllRecipients());
                        } finally {
                            transport.close();
                        }

                        if (M11Debug.Development) {
                            M11Debug.log("Sucessfully sent authenticated email!");
                        }

                    } else {
                        if (M11Debug.Development) {
                            M11Debug.log("Trying to send an unauthenticated email!");
                        }

                        Transport.send(nativeMessage);

                        if (M11Debug.Development) {
                            M11Debug.log("Sucessfully sent an unauthenticated email!");
                        }
                    }

                    // If we've made it to this point, then we've
                    // successfully sent
                    // the message.
                    lTryAlternateAddr = false;
                    theLogger.warn("Send mail ok");
                } catch (SendFailedException sfe) {
                    /*
                     * Sending failed for some or all addresses. Retry with
                     * the valid but unsent addresses until the retry limit
                     * is reached.
                     */

                    if (count >= kMaxTriesToSendAnEmail) {
                        theLogger.warn(
                                "Max attempts to send this email have been reached. EMail Send Count: " + "["
                                        + count + " of " + kMaxTriesToSendAnEmail + "]");
                        lTryAlternateAddr = false;
                    } else {
                        theLogger.warn("Send mail Failed :" + sfe.toString());
                        invalidAddresses = sfe.getValidUnsentAddresses();

                        if (null != sfe.getInvalidAddresses()) {
                            Address[] invalidAddr = sfe.getInvalidAddresses();
                            String allInvalids = "";

                            for (int i = 0; i < invalidAddr.length; i++) {
                                allInvalids += invalidAddr[i].toString() + " ";
                            }

                            theLogger.warn(
                                    "The following email address(es) are invalid and will not receive mail: "
                                            + allInvalids);
                        }

                        if (null == invalidAddresses) {
                            lTryAlternateAddr = false;
                            theLogger.warn("Send mail keep trying false");
                        }

                        theLogger.warn("Send failed :" + sfe.toString() + ", "
                                + lTryAlternateAddr);
                    }

                    count++;
                }

                if (lTryAlternateAddr) {
                    try {
                        // instantiate another java mail message to carry
                        // the group of valid addresses, and add them to the
                        // message
                        nativeMessage = new MimeMessage(theMailSession);
                        nativeMessage.setFrom(from_address);
                        nativeMessage.addRecipients(Message.RecipientType.TO,
                                invalidAddresses);

                        if (theMailCharSet.equals("Default")) {
                            nativeMessage.setSubject(msg.getSubject());
                        } else {
                            try {
                                // Set character set to the pre-configured
                                // one for email
                                nativeMessage.setSubject(msg.getSubject(),
                                        theMailCharSet);
                            } catch (MessagingException mex) {
                                // Do nothing
                            }
                        }

                        nativeMessage.setSentDate(new java.util.Date());
                        nativeMessage.setText(msg.getMessageText());
                    } catch (Exception ex) {
                        theLogger.warn("keep trying false e:" + ex.toString());
                        // any error means it's time to bail!
                        lTryAlternateAddr = false;
                    }
                }
            }
        } catch (Exception e) {
            theLogger.warn("SMTPMailConfigException :" + e.toString());
            throw new SMTPMailConfigException(e.toString());
        }
    }

    /**
     * Synchronized method to add messages to the static message queue. This
     * method makes sure the vector is busy when the message is added. It also
     * notifies a waiting thread (if necessary).
     */
    private static void addMessageToQueue(MailMessage msg) {
        // Synchronize on the queue when inserting messages
        synchronized (theStaticWorkQueue) {
            // Use 'add' instead of 'push' - add is thread safe
            theStaticWorkQueue.add(0, msg);
            // Let a waiting thread (if any) know that a message is waiting
            theStaticWorkQueue.notify();
        }
    }

    /**
     * Synchronized method to get messages from the static message queue. This
     * method makes sure the vector is busy when the message is removed. It
     * blocks until a message is available in the queue.
     */
    private static MailMessage getMessageFromQueue() {
        MailMessage msg = null;
        // Synchronize on the queue when removing messages
        synchronized (theStaticWorkQueue) {
            try {
                // Block until a message is placed in the queue
                while (0 == theStaticWorkQueue.size() && !theStaticExitNow) {
                    theStaticWorkQueue.wait();
                }

                // The queue has at least one message, pull it off the end of
                // the vector (list)
                if (!theStaticExitNow) {
                    // Use 'remove' instead of 'pop' - remove is thread safe
                    msg = theStaticWorkQueue.remove(theStaticWorkQueue.size() - 1);
                }
            } catch (Exception e) {
                msg = null;
            }
        }
        return msg;
    }

    private void configureSession() {

        Object lObject = null;

        long timeoutInMilliSeconds = 60000L;
        boolean debugSetting = false;
        String fixedMailTimeout = String.valueOf(timeoutInMilliSeconds);

        // Get SMTP communications timeout setting from the configuration

        try {
            ConfigurationManager configurationManager =
                    ConfigurationService.getInstance().getConfigurationManager();
            if (configurationManager.containsKey("SMTP", "Timeout")) {
                // Timeout in seconds, accepted range 20..300
                IntRangeSetValidator intRangeSet = new IntRangeSetValidator();
                intRangeSet.add(20, 300);
                intRangeSet.setNullsAllowed(true);

                lObject = configurationManager.getInt("SMTP", "Timeout", intRangeSet);
                if (lObject != null
                        && (Integer) lObject >= 20) {
                    int timeoutInSeconds = (Integer) lObject;
                    timeoutInMilliSeconds = timeoutInSeconds * 1000L;
                    fixedMailTimeout = String.valueOf(timeoutInMilliSeconds);

                    theLogger.info(
                            "Customer has set their own 'SMTP.Timeout' INI File entry: {} Milliseconds",
                            fixedMailTimeout);
                } else {
                    theLogger.warn(
                            "Error retriving Customer 'SMTP.Timeout' INI File entry. Using PowerChute Agent default value: {} Milliseconds ",
                            fixedMailTimeout);
                }
            }
        } catch (ConversionException ce) {
            theLogger.warn(
                    "Error retriving Customer 'SMTP.Timeout' INI File entry. Using PowerChute Agent default value: {} Milliseconds ",
                    fixedMailTimeout);
        }

        try {
            ConfigurationManager configurationManager =
                    ConfigurationService.getInstance().getConfigurationManager();
            if (configurationManager.containsKey("SMTP", "Debug")) {
                Boolean debugBoolean = configurationManager
                        .getBoolean("SMTP", "Debug");

                if (debugBoolean != null) {
                    debugSetting = debugBoolean;
                    theLogger.info("Customer has set their own 'SMTP.Debug' INI File entry: {}",
                            debugSetting);
                } else {
                    theLogger.warn(
                            "Error retriving Customer 'SMTP.Debug' INI File entry. Using PowerChute Agent default value: {} ",
                            debugSetting);
                }
            }
        } catch (ConversionException ce) {
            theLogger.warn(
                    "Error retriving Customer 'SMTP.Debug' INI File entry. Using PowerChute Agent default value: {} ",
                    debugSetting);
        }

        Properties properties = new Properties();
        properties.put(kJavaMailHostIdent, theMailHost);
        properties.put(kJavaMailLocalHostIdent, kFixedLocalHost);

        properties.put(kJavaMailTimeoutIdent, fixedMailTimeout);
        properties.put(kJavaMailPortIdent, theSmtpPort);
        properties.put(kJavaMailSmtpSSLCheckServerIdentity, theSmtpCheckServerIdentityEnabled);
        if (debugSetting) {
            properties.put(kJavaMailDebug, String.valueOf(debugSetting));
        }

        if (theSmtpProtocol == 1) {
            // SSL
            properties.put(kJavaMailSmtpSocketFactoryPort, theSmtpPort);
            properties.put(kJavaMailSmtpSocketFactoryClass, kJavaxSSLSocketFactory);
            properties.put(kJavaMailSmtpAuthIdent, kSmtpTrue);
        } else if (theSmtpProtocol == 2) {
            // STARTTLS
            properties.put(kJavaMailSmtpStartTLS, kSmtpTrue);
            properties.put(kJavaMailSmtpAuthIdent, kSmtpTrue);
        }
        if (Boolean.parseBoolean(theSmtpAuthenticationEnabled)) {
            if (theSmtpProtocol == 0) {
                properties.put(kJavaMailTransportProtocolIdent, kSmtps);
                properties.put(kJavaMailSmtpAuthIdent, kSmtpTrue);
            }
            theMailSession = Session.getInstance(properties,
                    new SmtpServerAuthenticator(theSmtpServerUsername, theSmtpServerPassword));

            configSmtpDebug(debugSetting);
        } else {
            theMailSession = Session.getInstance(properties, null);
            configSmtpDebug(debugSetting);
        }
    }

    private void configSmtpDebug(boolean debugSetting) {
        if (debugSetting) {
            logOutputStream = getLogOutputStream();

            theMailSession.setDebug(true);
            theMailSession.setDebugOut(new PrintStream(logOutputStream));
        } else {
            logOutputStream = null;
            theMailSession.setDebug(false);
            theMailSession.setDebugOut(null);
        }
    }

    private LogOutputStream getLogOutputStream() {
        return new LogOutputStream() {
            @Override
            protected void processLine(String line, int level) {
                theLogger.info("SMTP Debug: {}", line);
            }
        };
    }

    /**
     * Method to tell the worker threads to terminate. A thread waiting on the
     * queue will be notified and (returning from getMessageFromQueue())
     * will terminate.
     */
    public static void destroyThread() {
        // Will cause threads to fall out of their work loops and terminate
        theStaticExitNow = true;

        // Wake a thread waiting for messages in the queue
        synchronized (theStaticWorkQueue) {
            theStaticWorkQueue.notifyAll();
        }
    }

    /**
     * Our SMTP authenticator
     *
     */
    static class SmtpServerAuthenticator extends Authenticator {
        String username, password;

        SmtpServerAuthenticator(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public PasswordAuthentication getPasswordAuthentication() {
            return new PasswordAuthentication(username, password);
        }
    }
}
