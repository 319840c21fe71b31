/*
 * Starts a PicardComponent over new storage, with a temporary ini file and PCBESettings
 * registered, then sends AllComponentsStarted. It checks that the component's DataSource then
 * serves a fixed product version string and an OS description beginning with the JVM's os.name. It
 * also checks that the defaults flag goes from null before the event to TRUE after it.
 */
package com.meldevo.m11.components.picard;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.PCBESettings;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.events.internalEvents.application.AllComponentsStarted;
import com.meldevo.m11.ds.services.picard.OSDescription;
import com.meldevo.m11.ds.services.picard.ProductVersion;
import com.meldevo.testutil.AgentSetup;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PicardComponentTest
{
    @TempDir
    Path theDir;

    @Test
    void allComponentsStartedServesVersionAndOSAndResetsDefaultsOnce() throws Exception
    {
        // Sets the iniFile system property to a temporary ini only if it is unset, so at most one
        // file is used per JVM.
        AgentSetup.temporaryIniFile();
        HashPermanentStorage storage = new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
        DataModelRegistry.addDataModel(IPCBESettings.class, new PCBESettings(storage));
        PicardComponent picard = new PicardComponent();
        picard.init(storage);
        picard.start();
        // Before AllComponentsStarted arrives, no defaults decision has been made and the flag is
        // null.
        assertNull(picard.getDefaultsSetFlag());

        // The event is sent active, straight to the component, with no bus involved.
        picard.update(new Event(AllComponentsStarted.kOid, true));
        IDataSource source = (IDataSource) picard.getInterface(DataSource.kOid);
        assertEquals("1.3.0.000", source.get(ProductVersion.kOid).getValue());
        // os.name is only the expected prefix, so anything the component adds after it is
        // accepted.
        assertTrue(((String) source.get(OSDescription.kOid).getValue()).startsWith(System.getProperty("os.name")));
        assertEquals(Boolean.TRUE, picard.getDefaultsSetFlag(), "defaults are reset on the first start only");
        picard.stop();
    }
}
