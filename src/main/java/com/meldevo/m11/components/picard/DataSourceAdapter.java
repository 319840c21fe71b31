/*
 * Serves a fixed set of object ids on the data bus by mapping each id to an IDataObject: the
 * product version, the OS description, the display language, and three writable ids that reset the
 * language, flag a shutdown and stop the component. buildObjectTree must run before any get or set
 * on these ids; until then, a supported id fails with CommunicationException and an unknown id
 * fails with InvalidObjectIdException. Every get and set looks its object up in the shared table,
 * delegates to it and wraps the answer in a GetResult or SetResult. The shutdown flag is volatile,
 * so a write made through one call is seen by reads on other threads.
 */
package com.meldevo.m11.components.picard;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IAllowedValues;
import com.meldevo.m11.arch.datasource.IAvailability;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.m11component.M11ComponentSynchronizer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.ds.services.picard.BeginShutdown;
import com.meldevo.m11.ds.services.picard.DisplayLanguage;
import com.meldevo.m11.ds.services.picard.ResetApplicationToDefaults;
import com.meldevo.m11.ds.services.picard.StopComponent;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The data source of the picard component: serves its ds.services.picard values, each through an
 * IDataObject of the object tree built once all components are started.
 */
public class DataSourceAdapter implements IDataSource, IDataConsumer {

    private static final Logger theLogger = LogManager.getLogger(DataSourceAdapter.class);

    /**
     * The order matters: buildObjectTree and its log line use indices 0 and 1 for the product
     * version and OS description, and getSupportedOids reports the ids in this order.
     */
    private static final ObjectId[] kSupportedOids = {
        com.meldevo.m11.ds.services.picard.ProductVersion.kOid,
        com.meldevo.m11.ds.services.picard.OSDescription.kOid,
        DisplayLanguage.kOid, ResetApplicationToDefaults.kOid, BeginShutdown.kOid, StopComponent.kOid };

    private final M11ComponentSynchronizer theSynchronizer;
    private final PicardComponent theComponent;
    private final IPermanentStorage thePermanentStorage;
    /**
     * Hashtable synchronizes each call. The table stays empty until buildObjectTree runs, and
     * getObject relies on that to tell an unbuilt tree from an unknown id.
     */
    private final Hashtable<ObjectId, IDataObject> theObjects = new Hashtable<ObjectId, IDataObject>();
    /**
     * Set through setDataSource and returned by getDataSource; the lookups in this class never use
     * it.
     */
    private IDataSource theDataSource;
    private volatile boolean theShutdownBegun = false;

    public DataSourceAdapter(M11ComponentSynchronizer synchronizer, PicardComponent component, IPermanentStorage storage) {
        theSynchronizer = synchronizer;
        theComponent = component;
        thePermanentStorage = storage;
    }

    /** Creates the data objects (the datamodels they read are registered by now). */
    public void buildObjectTree() throws Exception {
        theObjects.put(kSupportedOids[0], new ProductVersion(thePermanentStorage, theComponent.getComponentID()));
        theObjects.put(kSupportedOids[1], new OSDescription(thePermanentStorage, theComponent.getComponentID()));
        // The language is read on every get, so a locale change in the settings shows at once; the
        // name is given in English, for example "German" for a German locale.
        theObjects.put(DisplayLanguage.kOid, new PicardObject() {
            @Override
            public Object getValue(ObjectId oid) {
                return getSettingsLocale().getDisplayLanguage(Locale.ENGLISH);
            }
        });
        // Only setValue is overridden, so a get returns null; any written value triggers the
        // reset, and the value itself is ignored.
        theObjects.put(ResetApplicationToDefaults.kOid, new PicardObject() {
            @Override
            public void setValue(ObjectId oid, Object value, SetResult result) {
                resetToDefaults(result);
            }
        });
        theObjects.put(BeginShutdown.kOid, new PicardObject() {
            @Override
            public Object getValue(ObjectId oid) {
                return Boolean.valueOf(theShutdownBegun);
            }

            @Override
            public void setValue(ObjectId oid, Object value, SetResult result) {
                theLogger.warn("Shutdown in progress: {}", value);
                // The flag only ever goes from false to true; nothing in this class clears it.
                theShutdownBegun = true;
                result.setSuccessful(true);
            }
        });
        theObjects.put(StopComponent.kOid, new PicardObject() {
            @Override
            public void setValue(ObjectId oid, Object value, SetResult result) {
                theLogger.info("Picard stopping");
                // Stops the component through the shared synchronizer; the written value is
                // ignored.
                theSynchronizer.setState(M11ComponentSynchronizer.kStopped);
                result.setSuccessful(true);
            }
        });
        // Calls getValue on the first two objects only to log them, so an exception there makes
        // buildObjectTree throw after the table is already filled.
        theLogger.info("Object tree built: {} objects; product version {}, OS description {}", theObjects.size(),
                theObjects.get(kSupportedOids[0]).getValue(kSupportedOids[0]), theObjects.get(kSupportedOids[1]).getValue(kSupportedOids[1]));
    }

    /** Sets the display language to the system's own (English if it is not supported). */
    private void resetToDefaults(SetResult result) {
        IPCBESettings settings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        // A missing settings model is reported as an unsuccessful result instead of throwing.
        if (settings == null) {
            theLogger.warn("Reset to defaults: no settings registered");
            result.setSuccessful(false);
            return;
        }
        // Falls back to English when the settings reject the JVM default locale; a default of
        // French that the settings do not support leaves English set.
        Locale locale = settings.isLocaleSupported(Locale.getDefault()) ? Locale.getDefault() : Locale.ENGLISH;
        settings.setLocale(locale);
        theLogger.info("Application reset to defaults (display language {})", locale);
        result.setSuccessful(true);
    }

    private static Locale getSettingsLocale() {
        IPCBESettings settings = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
        // Missing settings and a null locale both fall back to English, so the display language
        // get never works on null.
        Locale locale = settings == null ? null : settings.getLocale();
        return locale == null ? Locale.ENGLISH : locale;
    }

    private IDataObject getObject(ObjectId oid) throws InvalidObjectIdException, CommunicationException {
        IDataObject object = theObjects.get(oid);
        // A miss on a supported id means buildObjectTree has not run yet, which is reported as a
        // communication failure; any other id is invalid.
        if (object == null) {
            for (ObjectId supported : kSupportedOids) {
                if (supported.equals(oid)) {
                    throw new CommunicationException("picard object tree not built yet");
                }
            }
            throw new InvalidObjectIdException();
        }
        return object;
    }

    /** @return the data bus */
    public IDataSource getDataSource() {
        return theDataSource;
    }

    @Override
    public void setDataSource(IDataSource dataSource) {
        theDataSource = dataSource;
    }

    @Override
    public GetResult get(ObjectId oid) throws InvalidObjectIdException, CommunicationException {
        GetResult result = new GetResult();
        // Gives the same answer as get with type 0.
        result.setValue(getObject(oid).getValue(oid));
        return result;
    }

    /** 0 = value, 1 = availability, 2 = allowed values, 3 = formatter */
    @Override
    public GetResult get(ObjectId oid, int getType) throws InvalidObjectIdException, CommunicationException {
        // The object is looked up before getType is checked, so an unknown id fails first even
        // when the type is also invalid.
        IDataObject object = getObject(oid);
        GetResult result = new GetResult();
        switch (getType) {
        case 0:
            result.setValue(object.getValue(oid));
            break;
        case 1:
            result.setValue(object.getAvailability(oid));
            break;
        case 2:
            result.setValue(object.getAllowedValues(oid));
            break;
        case 3:
            result.setValue(object.getFormatter(oid));
            break;
        default:
            // Any type outside 0 to 3 is reported as InvalidObjectIdException, the same exception
            // used for an unknown id.
            throw new InvalidObjectIdException();
        }
        return result;
    }

    @Override
    public GetResult get(ObjectId oid, Object value) throws InvalidObjectIdException, CommunicationException {
        GetResult result = new GetResult();
        // Objects built here ignore the extra value by default and return their plain value.
        result.setValue(getObject(oid).getValue(oid, value));
        return result;
    }

    @Override
    public SetResult set(ObjectId oid, Object value) throws InvalidValueException, InvalidObjectIdException,
            CommunicationException {
        SetResult result = new SetResult();
        // The object fills in the result; a read-only object throws InvalidValueException instead,
        // and the result is never returned.
        getObject(oid).setValue(oid, value, result);
        return result;
    }

    @Override
    public Enumeration getSupportedOids() {
        // Builds a new Vector on each call, so callers get the ids in declaration order and cannot
        // change the array; the ids are listed even before the tree is built.
        Vector<ObjectId> v = new Vector<ObjectId>();
        for (ObjectId oid : kSupportedOids) {
            v.add(oid);
        }
        return v.elements();
    }

    /** A read-only, always available value with no formatter; subclasses override what they serve. */
    private abstract static class PicardObject implements IDataObject {
        public Object getValue(ObjectId oid) throws CommunicationException {
            return null;
        }

        /**
         * Delegates, so a subclass that overrides only the one-argument getValue serves both
         * forms.
         */
        public Object getValue(ObjectId oid, Object value) throws CommunicationException {
            return getValue(oid);
        }

        public void setValue(ObjectId oid, Object value, SetResult result) throws InvalidValueException,
                CommunicationException {
            // Rejects every write unless a subclass overrides setValue, which makes such an object
            // read-only.
            throw new InvalidValueException();
        }

        public IAvailability getAvailability(ObjectId oid) {
            return Availability.AVAILABLE;
        }

        public IAllowedValues getAllowedValues(ObjectId oid) {
            return null;
        }

        public IFormatter getFormatter(ObjectId oid) {
            return null;
        }
    }
}
