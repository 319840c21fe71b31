/*
 * Maintains a proxy-helper ini file under the application's utils directory. init must run first
 * because start reads both the directory and the configured port from that storage. start builds
 * the IniWriter and publishes the port, then writes the sleep data. update repeats the sleep
 * publication on each active CommunicationEstablished event. Events that arrive before start has
 * built the writer are ignored.
 */
package com.meldevo.m11.components.PCBEProxy;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.application.Directory;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationEstablished;
import com.meldevo.m11.ds.powersource.control.ExtendedSleep;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps <i>utils/pcbeproxy.ini</i> (under the application directory) current for the proxy
 * helper program: the socket port (m11.cfg PCBEProxy.Port) when the component starts, and
 * the UPS sleep support and total off delay whenever communication with the UPS is established.
 */
public class PCBEProxy implements IM11Component, IDataConsumer, IEventConsumer {

    private static final Logger theLogger = LogManager.getLogger(PCBEProxy.class);

    private static final String kComponentName = "PCBEProxy";
    private static final String kComponentVersion = "1.0.0";
    private static final String kPortIdentifier = "Port";

    private IPermanentStorage thePermanentStorage;
    private IDataSource theDataSource;
    private IEventProducer theEventProducer;
    private IniWriter theIniWriter;

    public void init(IPermanentStorage aPermanentStorage) throws ComponentFailureException {
        thePermanentStorage = aPermanentStorage;
    }

    public void start() throws ComponentFailureException {
        // An empty prefix makes the utils path relative to the working directory when the
        // directory lookup fails.
        String installDir = "";
        try {
            installDir = new Directory(thePermanentStorage).getFullApplicationDirectory() + File.separator;
        } catch (Exception e) {
            theLogger.warn("No application directory; using the current directory");
        }
        // Creates the folder before the writer is built. The boolean result of mkdirs, which is
        // false when the folder already exists, is ignored.
        new File(installDir + "utils").mkdirs();
        theIniWriter = new IniWriter(installDir);

        try {
            // A missing setting makes intValue throw, and a non-Integer value throws a
            // ClassCastException. Both are caught below, so in either case the validation worker
            // is not started either.
            Integer port = (Integer) thePermanentStorage.readData(getComponentID(), kPortIdentifier);
            theIniWriter.publishPortNo(port.intValue());
            theIniWriter.startValidationWorker();
        } catch (Exception e) {
            theLogger.warn("No socket port to publish (m11.cfg {}.{})", kComponentName, kPortIdentifier);
        }
        // Runs whether or not a port was published, so the sleep data is written in both cases.
        publishUPSSleep();
    }

    public void stop() {
        try {
            // stop can run without any producer having been registered.
            if (theEventProducer != null) {
                theEventProducer.unRegisterEventConsumer(this);
            }
        } catch (RegistrationException e) {
            theLogger.debug("stop: {}", e.toString());
        }
    }

    public Object getInterface(ObjectId oid) throws InvalidObjectIdException {
        // Only the data-consumer and event-consumer interfaces are served; every other id throws.
        if (oid.equals(DataConsumer.kOid) || oid.equals(EventConsumer.kOid)) {
            return this;
        }
        throw new InvalidObjectIdException("InterfaceID " + oid + " Not Supported");
    }

    public String getComponentName() {
        return kComponentName;
    }

    public String getComponentVersion() {
        return kComponentVersion;
    }

    public ComponentID getComponentID() {
        return new ComponentID(kComponentName);
    }

    public void setDataSource(IDataSource aDataSource) {
        theDataSource = aDataSource;
    }

    public void registerEventProducer(IEventProducer aProducer) throws RegistrationException {
        theEventProducer = aProducer;
        theEventProducer.registerEventConsumer(this);
    }

    public void unRegisterEventProducer(IEventProducer aProducer) throws RegistrationException {
        aProducer.unRegisterEventConsumer(this);
    }

    public Enumeration getConsumedEvents() {
        Vector events = new Vector();
        events.addElement(CommunicationEstablished.kOid);
        return events.elements();
    }

    public void update(Event anEvent) {
        // Inactive instances of the event are ignored, so only a newly established link
        // republishes.
        if (anEvent.isActive() && anEvent.getObjectId().equals(CommunicationEstablished.kOid)) {
            publishUPSSleep();
        }
    }

    // writes what the UPS tells about sleeping: extended sleep support and the total off delay
    private void publishUPSSleep() {
        // Guards against events that arrive before start has created the writer.
        if (theIniWriter == null) {
            return;
        }
        boolean supported = false;
        try {
            Object support = theDataSource.get(ExtendedSleep.kOid).getValue();
            // Support counts if the value is Boolean.TRUE or has the same string form as
            // kIsSupported. Any failure, including a null data source or a null value, leaves
            // supported false.
            supported = Boolean.TRUE.equals(support) || String.valueOf(ExtendedSleep.kIsSupported).equals(String.valueOf(support));
        } catch (Exception e) {
            theLogger.info("UPS extended sleep not reported ({}); publishing no support", e.toString());
        }
        // Written even when the lookup failed, so the file always carries an explicit support
        // flag.
        theIniWriter.publishXSleepSupport(supported);
        try {
            IOutletSystem outlets = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
            // Publishes the largest total off delay among the target outlets. If this throws, the
            // previously written delay, if any, is left unchanged.
            theIniWriter.publishTotalDelay(outlets.getMaxTotalOffDelay(outlets.getTargetOutlets()));
        } catch (Exception e) {
            theLogger.warn("UPS total off delay unknown: {}", e.toString());
        }
    }
}
