/*
 * Turns active events into e-mails and lets the recipient lists and SMTP settings be read and
 * changed as data. init loads the stored registrations, start creates and starts the
 * SMTPMailWorker that holds the server settings and sends, and stop ends it; get and set only
 * answer between start and stop. Every change to the lists goes through changeRegistrations, which
 * drops the event subscription, edits copies of both lists, stores them and subscribes again.
 * update looks up the addresses for each incoming event and mails its formatted text.
 */
package com.meldevo.m11.components.SMTPMailer;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.m11component.M11ComponentSynchronizer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.services.SMTPMailer.BulkRegisterForEvent;
import com.meldevo.m11.ds.services.SMTPMailer.BulkUnregisterForEvent;
import com.meldevo.m11.ds.services.SMTPMailer.EventRegistrationList;
import com.meldevo.m11.ds.services.SMTPMailer.Group;
import com.meldevo.m11.ds.services.SMTPMailer.OriginatingAddress;
import com.meldevo.m11.ds.services.SMTPMailer.RegisterForEvent;
import com.meldevo.m11.ds.services.SMTPMailer.RegisterUser;
import com.meldevo.m11.ds.services.SMTPMailer.RegisteredUserList;
import com.meldevo.m11.ds.services.SMTPMailer.SMTPMailHost;
import com.meldevo.m11.ds.services.SMTPMailer.SMTPPort;
import com.meldevo.m11.ds.services.SMTPMailer.SMTPProtocol;
import com.meldevo.m11.ds.services.SMTPMailer.SmtpAuthenticationEnabled;
import com.meldevo.m11.ds.services.SMTPMailer.SmtpCheckServerIdentityEnabled;
import com.meldevo.m11.ds.services.SMTPMailer.SmtpServerPassword;
import com.meldevo.m11.ds.services.SMTPMailer.SmtpServerUsername;
import com.meldevo.m11.ds.services.SMTPMailer.TestEmail;
import com.meldevo.m11.ds.services.SMTPMailer.UnregisterForEvent;
import com.meldevo.m11.ds.services.SMTPMailer.UnregisterUser;
import com.meldevo.util.IPCBEConstants;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The e-mail notification component.  Mails every registered event, when it becomes active,
 * to the addresses registered for it, through an SMTPMailWorker (the SMTP server settings are
 * the worker's: m11.cfg SMTPMailer.* and ini [SMTP]).
 * <p>
 * Data (ds.services.SMTPMailer), string payloads:
 * <ul>
 * <li>RegisterForEvent / UnregisterForEvent: "eventOid,address";</li>
 * <li>BulkRegisterForEvent / BulkUnregisterForEvent: "address,eventOid,eventOid,...";</li>
 * <li>RegisterUser / UnregisterUser: "address" (unregistering a user also removes its events);</li>
 * <li>TestEmail: "address" (empty: every registered user);</li>
 * <li>get EventRegistrationList: Hashtable of event oid string to Vector of addresses;
 * get RegisteredUserList: Vector of addresses.</li>
 * </ul>
 * The registrations are kept in m11.cfg SMTPMailer.EventRegistrations and SMTPMailer.RegisteredUsers.
 */
public class SMTPMailerComponent implements IM11Component, IDataSource, IEventConsumer {

    private static final Logger theLogger = LogManager.getLogger(SMTPMailerComponent.class);

    public static final ComponentID kComponentId = new ComponentID(IPCBEConstants.SMTP_MAILER_COMPONENT);

    private static final String kComponentVersion = "1.0.0";
    private static final String kEventRegistrationsIdent = "EventRegistrations";
    private static final String kRegisteredUsersIdent = "RegisteredUsers";
    private static final String kSeparators = "[,;\\s]+";

    private IPermanentStorage theStorage;
    private SMTPMailWorker theWorker;
    private IEventProducer theEventProducer;
    /**
     * Only states 1 and 2 are used: start sets 2, stop sets 1, and get and set refuse to work
     * unless the state is 2.
     */
    private M11ComponentSynchronizer theState = new M11ComponentSynchronizer(1);

    /**
     * Keyed by the ObjectId string of an event, each value holding the addresses to mail for it;
     * changeRegistrations removes a key once its vector is empty, and getConsumedEvents reports
     * these keys.
     */
    private Hashtable<String, Vector<String>> theEventRegistrations = new Hashtable<String, Vector<String>>();
    private Vector<String> theRegisteredUsers = new Vector<String>();

    public void init(IPermanentStorage aPermanentStorage) throws ComponentFailureException {
        theStorage = aPermanentStorage;
        try {
            // When a read throws, the empty collections set at construction stay, so a first start
            // runs with no registrations.
            theEventRegistrations = (Hashtable<String, Vector<String>>) theStorage.readData(kComponentId, kEventRegistrationsIdent);
        } catch (Exception e) {
            theLogger.debug("No event registrations stored");
        }
        try {
            theRegisteredUsers = (Vector<String>) theStorage.readData(kComponentId, kRegisteredUsersIdent);
        } catch (Exception e) {
            theLogger.debug("No registered users stored");
        }
    }

    public void start() throws ComponentFailureException {
        // The worker gets the component's storage, so init must have run before start.
        theWorker = new SMTPMailWorker(theStorage);
        theWorker.start();
        // Data requests are served only after the worker exists, since get and set call it without
        // a null check.
        theState.setState(2);
    }

    public void stop() {
        // The state drops first so get and set stop using the worker before its thread is ended.
        theState.setState(1);
        // Ends the worker thread through a static call on the class; theWorker itself is not
        // cleared.
        SMTPMailWorker.destroyThread();
        try {
            if (theEventProducer != null) {
                // A failure to drop the subscription is only logged, so stop goes on.
                theEventProducer.unRegisterEventConsumer(this);
            }
        } catch (RegistrationException e) {
            theLogger.debug("stop: {}", e.toString());
        }
    }

    public Object getInterface(ObjectId oid) throws InvalidObjectIdException {
        // Data source and event consumer are both served by this object; any other interface id
        // throws.
        if (oid.equals(DataSource.kOid) || oid.equals(EventConsumer.kOid)) {
            return this;
        }
        throw new InvalidObjectIdException("InterfaceID " + oid + " Not Supported");
    }

    public String getComponentName() {
        return IPCBEConstants.SMTP_MAILER_COMPONENT;
    }

    public String getComponentVersion() {
        return kComponentVersion;
    }

    public ComponentID getComponentID() {
        return kComponentId;
    }

    // ---------------- events

    public void registerEventProducer(IEventProducer aProducer) throws RegistrationException {
        // The producer is remembered so changeRegistrations and stop can drop and renew the
        // subscription later.
        theEventProducer = aProducer;
        theEventProducer.registerEventConsumer(this);
    }

    public void unRegisterEventProducer(IEventProducer aProducer) throws RegistrationException {
        aProducer.unRegisterEventConsumer(this);
    }

    public synchronized Enumeration getConsumedEvents() {
        Vector<ObjectId> events = new Vector<ObjectId>();
        // One ObjectId per registered event key; with no registrations the enumeration is empty.
        for (String oid : theEventRegistrations.keySet()) {
            events.add(new ObjectId(oid));
        }
        return events.elements();
    }

    public void update(Event anEvent) {
        Vector<String> recipients;
        synchronized (this) {
            // Only the lookup is locked; the vector found is not changed afterwards, because
            // changeRegistrations edits fresh copies and get copies before handing out, so the
            // mail can be sent outside the lock.
            recipients = theEventRegistrations.get(anEvent.getObjectId().toString());
        }
        // Inactive events, events with no addresses, and calls before start end here without mail.
        if (!anEvent.isActive() || recipients == null || recipients.isEmpty() || theWorker == null) {
            return;
        }
        String text = eventText(anEvent);
        // The formatted text is the subject, and the body is the event timestamp followed by the
        // same text.
        send(recipients, text, anEvent.getTimestamp() + " " + text);
    }

    // ---------------- data

    public GetResult get(ObjectId oid) throws InvalidObjectIdException, CommunicationException {
        GetResult result = new GetResult();
        // Before start or after stop every oid gets an error result instead of a value.
        if (theState.getState() != 2) {
            result.setError();
        } else if (oid.equals(SMTPMailHost.kOid)) {
            result.setValue(theWorker.getMailhost());
        } else if (oid.equals(OriginatingAddress.kOid)) {
            result.setValue(theWorker.getOriginatingAddress());
        } else if (oid.equals(SMTPPort.kOid)) {
            result.setValue(theWorker.getSmtpPort());
        } else if (oid.equals(SMTPProtocol.kOid)) {
            result.setValue(theWorker.getSmtpProtocol());
        } else if (oid.equals(SmtpCheckServerIdentityEnabled.kOid)) {
            result.setValue(theWorker.getSmtpCheckServerIdentityEnabled());
        } else if (oid.equals(SmtpAuthenticationEnabled.kOid)) {
            result.setValue(theWorker.getSmtpAuthenticationEnabled());
        } else if (oid.equals(SmtpServerUsername.kOid)) {
            result.setValue(theWorker.getSmtpServerUsername());
        } else if (oid.equals(SmtpServerPassword.kOid)) {
            result.setValue(theWorker.getSmtpServerPassword());
        } else if (oid.equals(EventRegistrationList.kOid)) {
            synchronized (this) {
                // Deep copy: the table and each address vector are new, so a caller editing the
                // result cannot change the registrations.
                Hashtable<String, Vector<String>> copy = new Hashtable<String, Vector<String>>();
                for (String key : theEventRegistrations.keySet()) {
                    copy.put(key, new Vector<String>(theEventRegistrations.get(key)));
                }
                result.setValue(copy);
            }
        } else if (oid.equals(RegisteredUserList.kOid)) {
            // A copy, so callers cannot alter the user list through the result.
            result.setValue(new Vector<String>(theRegisteredUsers));
        } else {
            result.setError();
        }
        return result;
    }

    public GetResult get(ObjectId oid, int getType) throws InvalidObjectIdException, CommunicationException {
        GetResult result = new GetResult();
        // Type 0 is a plain value read, type 1 reports availability as true only in state 2, types
        // 2 and 3 give an error result, and any other type throws.
        switch (getType) {
            case 0:
                return get(oid);
            case 1:
                result.setValue(new Availability(theState.getState() == 2));
                break;
            case 2:
            case 3:
                result.setError();
                break;
            default:
                throw new InvalidObjectIdException();
        }
        return result;
    }

    public GetResult get(ObjectId oid, Object param)
            throws InvalidObjectIdException, InvalidValueException, CommunicationException {
        // Reads with a parameter are not offered by this component for any oid.
        throw new InvalidObjectIdException("This component does not support this method.");
    }

    public SetResult set(ObjectId oid, Object value)
            throws InvalidValueException, InvalidObjectIdException, CommunicationException {
        SetResult result = new SetResult();
        if (theState.getState() != 2) {
            result.setSuccessful(false);
            return result;
        }
        // Null becomes the empty string, the text is trimmed, and empty text yields no parts at
        // all.
        String text = value == null ? "" : value.toString().trim();
        String[] parts = text.isEmpty() ? new String[0] : text.split(kSeparators);
        boolean ok;
        if (oid.equals(SMTPMailHost.kOid)) {
            ok = theWorker.setMailhost(text);
        } else if (oid.equals(OriginatingAddress.kOid)) {
            ok = theWorker.setOriginatingAddress(text);
        } else if (oid.equals(SMTPPort.kOid)) {
            ok = theWorker.setSmtpPort(toInt(text));
        } else if (oid.equals(SMTPProtocol.kOid)) {
            ok = theWorker.setSmtpProtocol(toInt(text));
        } else if (oid.equals(SmtpCheckServerIdentityEnabled.kOid)) {
            ok = theWorker.setSmtpCheckServerIdentityEnabled(text);
        } else if (oid.equals(SmtpAuthenticationEnabled.kOid)) {
            ok = theWorker.setSmtpAuthenticationEnabled(text);
        } else if (oid.equals(SmtpServerUsername.kOid)) {
            ok = theWorker.setSmtpServerUsername(text);
        } else if (oid.equals(SmtpServerPassword.kOid)) {
            // The password alone is passed untrimmed, so leading or trailing spaces in it are
            // kept.
            ok = theWorker.setSmtpServerPassword(value == null ? "" : value.toString());
        } else if (oid.equals(RegisterForEvent.kOid) || oid.equals(UnregisterForEvent.kOid)) {
            if (parts.length != 2) {
                throw new InvalidValueException("expected \"eventOid,address\": " + text);
            }
            ok = changeRegistrations(parts[1], new String[] {parts[0]}, oid.equals(RegisterForEvent.kOid), false);
        } else if (oid.equals(BulkRegisterForEvent.kOid) || oid.equals(BulkUnregisterForEvent.kOid)) {
            if (parts.length < 1) {
                throw new InvalidValueException("expected \"address,eventOid,...\"");
            }
            String[] events = new String[parts.length - 1];
            System.arraycopy(parts, 1, events, 0, events.length);
            ok = changeRegistrations(parts[0], events, oid.equals(BulkRegisterForEvent.kOid), false);
        } else if (oid.equals(RegisterUser.kOid) || oid.equals(UnregisterUser.kOid)) {
            if (parts.length != 1) {
                throw new InvalidValueException("expected an address: " + text);
            }
            // No events are passed: register only adds the user, while unregister lets
            // changeRegistrations fill in every event key and remove the address from each.
            ok = changeRegistrations(parts[0], new String[0], oid.equals(RegisterUser.kOid), true);
        } else if (oid.equals(TestEmail.kOid)) {
            Vector<String> to = new Vector<String>();
            // Only the first part is used when several are given; with none, every registered user
            // is mailed, and an empty user list gives false without sending.
            if (parts.length > 0) {
                to.add(parts[0]);
            } else {
                to.addAll(theRegisteredUsers);
            }
            ok = !to.isEmpty() && send(to, "Test e-mail", "This is a test e-mail from the UPS agent.");
        } else {
            // Unknown oids, including the two list oids that get serves, throw here instead of
            // giving an unsuccessful result.
            throw new InvalidObjectIdException("SMTPMailer does not set " + oid);
        }
        result.setSuccessful(ok);
        return result;
    }

    public Enumeration getSupportedOids() {
        Vector<ObjectId> oids = new Vector<ObjectId>();
        // Only the group oid is listed, not the individual data oids.
        oids.add(Group.kOid);
        return oids.elements();
    }

    // ---------------- helpers

    /**
     * Adds (or removes) an address for events; a whole user when aUser is set.  Stores the result
     * and renews the event subscription.
     */
    private boolean changeRegistrations(String address, String[] events, boolean add, boolean aUser) {
        // The subscription is dropped before the change and made again at the end, so the producer
        // is registered anew only after the keys reported by getConsumedEvents have changed.
        try {
            if (theEventProducer != null) {
                theEventProducer.unRegisterEventConsumer(this);
            }
        } catch (RegistrationException e) {
            theLogger.debug("Event subscription not renewed: {}", e.toString());
        }
        boolean ok = true;
        synchronized (this) {
            // Copy-on-write: the old table and list stay untouched so they can be restored if
            // storing fails, and vectors handed out earlier keep their contents.
            Hashtable<String, Vector<String>> oldRegistrations = theEventRegistrations;
            Vector<String> oldUsers = theRegisteredUsers;
            theEventRegistrations = new Hashtable<String, Vector<String>>();
            for (String key : oldRegistrations.keySet()) {
                theEventRegistrations.put(key, new Vector<String>(oldRegistrations.get(key)));
            }
            theRegisteredUsers = new Vector<String>(oldUsers);

            // Any add also registers the address as a user, so registering for an event is enough
            // to receive test mails.
            if (add && !theRegisteredUsers.contains(address)) {
                theRegisteredUsers.add(address);
            }
            if (!add && aUser) {
                theRegisteredUsers.remove(address);
                // The array is a snapshot of all current keys, so removing emptied keys in the
                // loop below does not disturb the iteration.
                events = theEventRegistrations.keySet().toArray(new String[0]);
            }
            for (String event : events) {
                String key = new ObjectId(event).toString();
                Vector<String> addresses = theEventRegistrations.get(key);
                if (add) {
                    if (addresses == null) {
                        addresses = new Vector<String>();
                        theEventRegistrations.put(key, addresses);
                    }
                    // Duplicates are ignored, so an address is mailed once per event.
                    if (!addresses.contains(address)) {
                        addresses.add(address);
                    }
                } else if (addresses != null) {
                    addresses.remove(address);
                    if (addresses.isEmpty()) {
                        theEventRegistrations.remove(key);
                    }
                }
            }
            try {
                // Both lists are written together; if either write throws, both fields go back to
                // the old objects and the change is reported as failed.
                theStorage.writeData(kComponentId, kEventRegistrationsIdent, theEventRegistrations);
                theStorage.writeData(kComponentId, kRegisteredUsersIdent, theRegisteredUsers);
            } catch (Exception e) {
                theLogger.warn("Could not store the mail registrations: {}", e.toString());
                theEventRegistrations = oldRegistrations;
                theRegisteredUsers = oldUsers;
                ok = false;
            }
        }
        try {
            if (theEventProducer != null) {
                // Registering again even after a failed store keeps the component subscribed.
                theEventProducer.registerEventConsumer(this);
            }
        } catch (RegistrationException e) {
            theLogger.warn("Could not renew the event subscription: {}", e.toString());
        }
        return ok;
    }

    private boolean send(Vector<String> recipients, String subject, String text) {
        try {
            // The sender is the worker's originating address at the time of sending.
            theWorker.sendMessage(new MailMessage(theWorker.getOriginatingAddress(), recipients, subject, text));
            return true;
        } catch (SMTPMailConfigException e) {
            // A configuration problem is logged and reported as false; update ignores the result,
            // while set passes it on.
            theLogger.warn("Mail not sent: {}", e.getMessage());
            return false;
        }
    }

    private static String eventText(Event anEvent) {
        IFormatter formatter = anEvent.getFormatter();
        if (formatter != null) {
            try {
                IPCBESettings settings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
                // The locale comes from the settings model when there is one, otherwise from the
                // JVM default.
                Locale locale = settings != null ? settings.getLocale() : Locale.getDefault();
                return formatter.format(anEvent, locale);
            } catch (Exception e) {
                theLogger.debug("Event text not formatted: {}", e.toString());
            }
        }
        // Without a formatter, or when formatting throws, the event id string is used as the text.
        return anEvent.getObjectId().toString();
    }

    private static int toInt(String text) throws InvalidValueException {
        try {
            // Example: "25" gives 25; "" or "25a" throw InvalidValueException, which set passes to
            // its caller.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new InvalidValueException("not a number: " + text);
        }
    }
}
