package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.IEventConfigurator;
import com.meldevo.datamodel.IEventsConfigured;
import com.meldevo.m11.arch.VariableBinding;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.ds.services.SMTPMailer.EventRegistrationList;
import com.meldevo.m11.ds.services.commandExecution.CommandFile;
import com.meldevo.m11.ds.services.commandExecution.ListOfCommandObjects;
import com.meldevo.m11.ds.services.picard.FlexEventList;
import com.meldevo.m11.ds.services.picard.IFlexEventDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Collects the event configuration from the components that act on events: command files (data bus), e-mail
 * registrations (data bus) and shutdown triggers (m11.cfg of the shutdowner), and the flex event descriptors.
 */
public class EventConfigurator implements IEventConfigurator {

    private static final Logger theLogger = LogManager.getLogger(EventConfigurator.class);
    private static final ComponentID kShutdownerId = new ComponentID("shutdowner");

    private final IPermanentStorage thePermanentStorage;
    private IDataSource theDataSource;

    public EventConfigurator(IPermanentStorage aPermanentStorage, IDataSource aDataSource) {
        thePermanentStorage = aPermanentStorage;
        theDataSource = aDataSource;
    }

    /**
     * Replaces the data bus used by every later read.
     */
    public void setDataSource(IDataSource aDataSource) {
        theDataSource = aDataSource;
    }

    /**
     * Any failure, including a missing value, is logged at debug level and read as null. An absent
     * service therefore yields an empty section, not an error.
     */
    private Object busValue(com.meldevo.m11.arch.ObjectId anOid) {
        try {
            return theDataSource.get(anOid).getValue();
        } catch (Exception e) {
            theLogger.debug("{} not available: {}", anOid, e.toString());
            return null;
        }
    }

    public IEventsConfigured getEventsConfigured() {
        EventsConfigured configured = new EventsConfigured();

        Map<String, Integer> commandFiles = new LinkedHashMap<String, Integer>();
        Object commands = busValue(ListOfCommandObjects.kOid);
        if (commands instanceof Map) {
            // Elements are cast to CommandFile. When several files act on the same event, the
            // later file's initial delay replaces the earlier one.
            for (Object files : ((Map) commands).values()) {
                if (files instanceof Collection) {
                    for (Object file : (Collection) files) {
                        CommandFile cf = (CommandFile) file;
                        commandFiles.put(cf.getEventToExecuteOn().toString(), cf.getInitialDelay());
                    }
                }
            }
        }
        configured.setCommandFileEvents(commandFiles);

        ArrayList<String> email = new ArrayList<String>();
        Object registrations = busValue(EventRegistrationList.kOid);
        if (registrations instanceof Collection) {
            for (Object r : (Collection) registrations) {
                // Registrations are kept as their string form, duplicates included.
                email.add(String.valueOf(r));
            }
        }
        configured.setEmailEvents(email);

        Map<String, Integer> shutdown = new LinkedHashMap<String, Integer>();
        // One try covers the whole loop. A failure keeps the triggers already read, drops the rest
        // and is only logged at debug level.
        try {
            Object triggers = thePermanentStorage.readData(kShutdownerId, "Triggers");
            if (triggers instanceof Vector) {
                for (Object t : (Vector) triggers) {
                    VariableBinding vb = (VariableBinding) t;
                    // A trigger value that is not an Integer is recorded as a delay of 0.
                    shutdown.put(vb.getObjectId().toString(), vb.getValue() instanceof Integer ? (Integer) vb.getValue() : 0);
                }
            }
        } catch (Exception e) {
            theLogger.debug("No shutdown triggers: {}", e.toString());
        }
        configured.setShutdownEvents(shutdown);
        return configured;
    }

    public Hashtable<String, IFlexEventDescriptor> getFlexEventDescriptors() {
        Hashtable<String, IFlexEventDescriptor> descriptors = new Hashtable<String, IFlexEventDescriptor>();
        Object list = busValue(FlexEventList.kOid);
        if (list instanceof Map) {
            for (Object e : ((Map) list).entrySet()) {
                Map.Entry entry = (Map.Entry) e;
                // Entries whose value is not a descriptor are skipped. Keys are stored as their
                // string form.
                if (entry.getValue() instanceof IFlexEventDescriptor) {
                    descriptors.put(String.valueOf(entry.getKey()), (IFlexEventDescriptor) entry.getValue());
                }
            }
        }
        return descriptors;
    }
}
