package com.meldevo.util.analytics;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.m11.arch.storage.HashPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.PCBESettings;
import com.meldevo.testutil.Program;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import ly.count.sdk.java.Countly;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shipped analytics.properties has no Countly key: even with CEIP consent given, the service collects and sends
 *  nothing. Own JVM: the service and the config service are singletons over the working folder. */
class AnalyticsServiceTest
{
    @TempDir
    File dir;

    /** The agent's calls: the power source registers the settings, PicardComponent starts the service, pages and buttons
     *  send views and events, the session listener ends the view session. */
    public static class Agent
    {
        public static void main(String[] args)
        {
            // The relative m11.cfg resolves in the working folder, which is the test's temporary
            // folder.
            DataModelRegistry.addDataModel(IPCBESettings.class, new PCBESettings(new HashPermanentStorage("m11.cfg", "m11.bak")));
            AnalyticsService service = AnalyticsService.getInstance();
            service.start();
            service.sendPageView("home");
            HashMap<String, String> segments = new HashMap<>();
            segments.put(AnalyticsService.SEGMENT_FEATURE, AnalyticsService.SEGMENT_FEATURE_SELF_TEST);
            service.sendEvent("ButtonClick", segments);
            service.run();
            service.endPageViewSession();
            service.stop();
            // Printed so the parent test can check Countly's state from another JVM.
            System.out.println("countly initialised=" + Countly.isInitialized());
            // Ends the JVM even if the service left threads running, so the run stays within
            // Program's 60 s bound.
            System.exit(0);
        }
    }

    @Test
    void staysOffWithoutCountlyKeys() throws Exception
    {
        // CEIP consent is on, so only the missing Countly key can keep the service off.
        Files.writeString(new File(dir, "pcssconfig.ini").toPath(), "[CustomerExperienceImprovement]\nCEIPEnabled=true\n");
        Program p = Program.run(dir, Agent.class.getName());
        assertEquals(0, p.exitCode, p.output);
        assertTrue(p.output.contains("countly initialised=false"), p.output);
        assertFalse(new File(dir, "session").exists(), "a Countly queue was made");
    }
}
