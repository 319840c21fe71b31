/*
 * Runs the auto-update service as a platform component with the lifecycle init, start, stop, and
 * answers data-source reads and writes about it. init must run first: it creates the AutoUpdater
 * from permanent storage and reads the enabled flag from the configuration section
 * CustomerExperienceImprovement. start launches the updater only when that flag is set. Through
 * set, the flag can later start or stop the updater at run time. get and set also pass interval,
 * availability, description, check and launch requests to the updater, and several answers depend
 * on the shared enabled flag.
 */
package com.meldevo.m11.components.AutoUpdate;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.component.IComponent;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.ds.arch.interfaces.Component;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventProducer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.services.AutoUpdate.AutoUpdateEnabled;
import com.meldevo.m11.ds.services.AutoUpdate.CheckForUpdate;
import com.meldevo.m11.ds.services.AutoUpdate.IsUpdateAvailable;
import com.meldevo.m11.ds.services.AutoUpdate.LaunchUpdate;
import com.meldevo.m11.ds.services.AutoUpdate.UpdateDescription;
import com.meldevo.m11.ds.services.AutoUpdate.UpdateInterval;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoUpdateComponent implements IM11Component, IComponent, IDataSource {

    private static Logger logger = LogManager.getLogger(AutoUpdateComponent.class);

    private static final String kComponentName = "AutoUpdate";
    final static ComponentID kComponentID = new ComponentID(kComponentName);
    private static final String kComponentVersion = "1.0.0";  

    /**
     * Starts false, and only init or set change it. start, get and set all branch on it, so it
     * decides whether the updater runs and whether availability and description are reported.
     */
    private boolean theAutoUpdateEnabled = false;

    /**
     * Null until init runs, so init must come before start, stop and any get or set that reaches
     * the updater. Until then, getInterface would hand out null for the consumer and producer ids.
     */
    private AutoUpdater theAutoUpdater;

    //IM11Component

    @Override
    public Object getInstanceOf(ObjectId id) throws InvalidObjectIdException {
        // Only the two component ids resolve here, both to this object; the data-source, consumer
        // and producer interfaces are reachable only through getInterface.
        if (id == null) {
            throw new InvalidObjectIdException();
        }

        Object ret = null;
        if (id.equals(M11Component.kOid)) {
            ret = this;
        } else if (id.equals(Component.kOid)) {
            ret = this;
        } else {
            throw new InvalidObjectIdException();
        }
        return ret;
    }

    @Override
    public void init(IPermanentStorage ips) throws ComponentFailureException {
        theAutoUpdater = new AutoUpdater(ips);
        ConfigurationManager configurationManager = ConfigurationService.getInstance().getConfigurationManager();
        // A missing key, an unparsable value or a lookup failure all leave auto-update disabled,
        // so start will not launch the updater.
        if (configurationManager.containsKey("CustomerExperienceImprovement", "AutoUpdateEnabled"))
        {
            try
            {
                theAutoUpdateEnabled = configurationManager.getBoolean("CustomerExperienceImprovement", "AutoUpdateEnabled");
                logger.info("init() - read AutoUpdateEnabled from ini file; value={}", theAutoUpdateEnabled);
            }
            catch(ConversionException | NoSuchElementException e)
            {
                theAutoUpdateEnabled = false;
                logger.info("init() - Invalid AutoUpdateEnabled value in ini file; default to false");
            }
        } else {
            theAutoUpdateEnabled = false;
            logger.info("init() - AutoUpdateEnabled missing in ini file; default to false");
        }
    }

    @Override
    public void start() throws ComponentFailureException {
        // When disabled, the updater is not started here; a later set of AutoUpdateEnabled to true
        // can still start it.
        if (theAutoUpdateEnabled)
        {
            logger.info("start() - starting AutoUpdater service");
            theAutoUpdater.start();
        }
    }

    @Override
    public void start(ITemporaryStorage its) throws ComponentFailureException {
        start();
    }

    @Override
    public void stop() {
        logger.info("stop() - stopping AutoUpdater service");
        // Runs even when auto-update is disabled and start never started the updater.
        theAutoUpdater.stop();
    }

    @Override
    public void stop(ITemporaryStorage its) {
        stop();
    }

    @Override
    public void suspend() {
    }

    @Override
    public void resume() {    
    }

    //IComponent

    @Override
    public Object getInterface(ObjectId id) throws InvalidObjectIdException {
        if (id == null) {
            throw new InvalidObjectIdException();
        }

        Object ret = null;
        if (id.equals(M11Component.kOid)) {
            ret = this;
        } else if (id.equals(Component.kOid)) {
            ret = this;
        } else if (id.equals(DataConsumer.kOid)) {
            // Data-consumer and event-producer requests are answered by the AutoUpdater itself,
            // while data-source and component requests go to this object.
            ret = theAutoUpdater;
        } else if (id.equals(EventProducer.kOid)) {
            ret = theAutoUpdater;
        } else if (id.equals(DataSource.kOid)) {
            ret = this;
        } else {
            throw new InvalidObjectIdException("Interface Not Supported");
        }
        return ret;
    }

    @Override
    public String getComponentName() {
        return kComponentName;
    }

    @Override
    public ComponentID getComponentID() {
        return kComponentID;
    }

    @Override
    public String getComponentVersion() {
        return kComponentVersion;
    }


    //IDataSource

    @Override
    public GetResult get(ObjectId oid) throws InvalidObjectIdException, CommunicationException {
        GetResult ret = new GetResult();

        if (oid == null) throw new InvalidObjectIdException();

        if (oid.equals(AutoUpdateEnabled.kOid)) {
            ret.setValue(theAutoUpdateEnabled);
        } else if (oid.equals(IsUpdateAvailable.kOid)) {
            // When disabled, the updater is not consulted and false is reported.
            if(theAutoUpdateEnabled)
                ret.setValue(theAutoUpdater.isUpdateAvailable());
            else
                ret.setValue(Boolean.valueOf(false));
        }
        else if(oid.equals(UpdateInterval.kOid))
        {
            // The interval is read from the updater whatever the enabled flag.
            ret.setValue(theAutoUpdater.getUpdateInterval());
        }
        else if(oid.equals(UpdateDescription.kOid))
        {
            String updateDescription = theAutoUpdater.getUpdateDescription();
            // The description is fetched first, but an error result is returned both when it is
            // null and when auto-update is off.
            if(updateDescription == null || theAutoUpdateEnabled == false)
            {
                ret.setError();
            }
            else
            {
                ret.setValue(updateDescription);
            }
        }
        else {
            throw new InvalidObjectIdException();
        }

        return ret;  
    }

    @Override
    public GetResult get(ObjectId oid, Object value) throws InvalidObjectIdException,
    CommunicationException {
        //value passed in is ignored; only included to support IDataSource interface
        return get(oid);
    }

    @Override
    public GetResult get(ObjectId oid, int capability) throws InvalidObjectIdException, CommunicationException {
        GetResult g = new GetResult();

        // 0 = value, 1 = availability, 2 and 3 are not supported here
        switch(capability) {
        // Capability 1 does not check the oid, so any id, null included, gets Availability(true).
        // Capabilities 2 and 3 yield an error result, and any other number throws
        // InvalidObjectIdException.
        case 0:
            g = get(oid);
            break;
        case 1:
            g.setValue(new Availability(true));
            break;
        case 2:
            g = new GetResult();
            g.setError();
            break;
        case 3:
            g = new GetResult();
            g.setError();
            break;
        default:
            throw new InvalidObjectIdException();
        }

        return g;
    }

    @Override
    public SetResult set(ObjectId oid, Object value) throws InvalidValueException, InvalidObjectIdException,
    CommunicationException {
        SetResult ret = new SetResult();

        if (oid == null) throw new InvalidObjectIdException();

        if (oid.equals(AutoUpdateEnabled.kOid)) {
            logger.info("set() - set AutoUpdateEnabled to {}", value);
            // Only an exact Boolean is accepted; other types throw InvalidValueException. The
            // updater is touched only on a real change: false to true starts it, and true to false
            // clears and stops it. Repeating the current value just reports success.
            if (value.getClass() == Boolean.class) {
                boolean enabled = ((Boolean) value).booleanValue();
                if (theAutoUpdateEnabled)
                {
                    if (!enabled)
                    {
                        // Turn off AutoUpdate
                        theAutoUpdateEnabled = false;
                        // The flag is cleared before clearAutoUpdates and stop, so from here get
                        // reports IsUpdateAvailable as false and UpdateDescription as an error.
                        theAutoUpdater.clearAutoUpdates();
                        logger.info("set() - stopping AutoUpdater service");
                        theAutoUpdater.stop();
                    }
                }
                else
                {
                    if (enabled)
                    {
                        // Turn on AutoUpdate
                        theAutoUpdateEnabled = true;
                        logger.info("set() - starting AutoUpdater service");
                        theAutoUpdater.start();
                    }
                }
                ret.setSuccessful(true);
            }
            else
                throw new InvalidValueException();

        } else if (oid.equals(UpdateInterval.kOid)) {

            // Requires an exact Integer. Success mirrors the boolean from setUpdateInterval, so a
            // rejected interval gives an unsuccessful result rather than an exception.
            if(value.getClass() == Integer.class) {
                int updateInterval = ((Integer)value).intValue();
                ret.setSuccessful(theAutoUpdater.setUpdateInterval(updateInterval));
            } else {
                throw new InvalidValueException();
            }

        } else if (oid.equals(CheckForUpdate.kOid)) {

            // Runs regardless of the enabled flag. Exceptions from checkNow are printed and
            // swallowed, so the result is always marked successful and carries
            // getUpdateAvailable() as an Integer.
            try {
                theAutoUpdater.checkNow();
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            } catch (ConversionException e) {
                e.printStackTrace();
            }
            ret.setSuccessful(true, Integer.valueOf(theAutoUpdater.getUpdateAvailable()));

        } else if (oid.equals(LaunchUpdate.kOid)) {
            // Not gated on the enabled flag: a launch is attempted whenever the updater reports an
            // update, and success reflects the boolean from launchUpdate.
            if (theAutoUpdater.isUpdateAvailable()) {
                if (theAutoUpdater.launchUpdate()) {
                    ret.setSuccessful(true);
                }
                else {
                    ret.setSuccessful(false);
                }
            }
            else {
                ret.setSuccessful(false);
            }
        } else {
            throw new InvalidObjectIdException();
        }

        return ret;
    }

    public Enumeration<ObjectId> getSupportedOids() {
        // Lists the six ids handled by get and set. AutoUpdateEnabled and UpdateInterval are
        // readable and writable, IsUpdateAvailable and UpdateDescription are only read, and
        // CheckForUpdate and LaunchUpdate are commands accepted only by set.
        Vector<ObjectId> ov = new Vector<ObjectId>();
        ov.addElement(AutoUpdateEnabled.kOid);
        ov.addElement(CheckForUpdate.kOid);
        ov.addElement(IsUpdateAvailable.kOid);
        ov.addElement(LaunchUpdate.kOid);
        ov.addElement(UpdateInterval.kOid);
        ov.addElement(UpdateDescription.kOid);

        return ov.elements();
    }
}
