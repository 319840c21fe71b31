/*
 * Drives an AgentHsmEngine with UPS signals and checks the state transitions it reports, the
 * detect callbacks it makes and the low-runtime event it logs. Transitions and detections come
 * back through listeners into blocking queues, which the tests poll with a ten-second bound. A
 * missing signal therefore fails after the timeout instead of hanging, and the expected order must
 * match exactly. Each test builds its own file-backed storage in a temporary folder, and the
 * engine is stopped after each test.
 */
package com.meldevo.components.AgentHSM;

import static com.meldevo.components.AgentHSM.AgentHsmSignal.*;
import static com.meldevo.components.AgentHSM.StateTransitionSignal.*;
import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.components.listener.RuntimeChangeListener;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.interfaces.IDetectCallback;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.HashPermanentStorage;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AgentHsmTest
{
    @TempDir
    Path theDir;
    private AgentHsmEngine theEngine;
    private final BlockingQueue<StateTransitionSignal> theTransitions = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> theDetections = new LinkedBlockingQueue<>();

    private HashPermanentStorage storage()
    {
        // Each call makes a new storage object over the same two files, so a later call reads back
        // what the engine wrote through an earlier one.
        return new HashPermanentStorage(theDir.resolve("m11.cfg").toString(), theDir.resolve("m11.bak").toString());
    }

    private void startEngine(HashPermanentStorage aStorage)
    {
        theEngine = new AgentHsmEngine(aStorage);
        // Every reported transition is queued; fire checks them in order, and the first test ends
        // by asserting none is left.
        theEngine.registerStateChangeListener(theTransitions::add);
        theEngine.addDetectCallbackListener(new IDetectCallback()
        {
            // Encoded as model/serial/isNew so one string equality checks all three; the tests
            // expect plain "lost" for lost communication, so model and serial must arrive empty
            // there.
            public void deviceDetected(String model, String sn, boolean isNew) { theDetections.add(model + "/" + sn + "/" + isNew); }

            public void deviceCommsLost(String model, String sn) { theDetections.add("lost" + model + sn); }
        });
    }

    /** Fires the signal and waits (bounded) for each expected transition, in order. */
    private void fire(AgentHsmSignal aSignal, StateTransitionSignal... anExpected) throws InterruptedException
    {
        theEngine.fireHsmEvent(aSignal);
        for (StateTransitionSignal theExpected : anExpected)
        {
            // poll gives null on timeout, so a transition that never comes fails against null, and
            // an extra one shifts every later check.
            assertEquals(theExpected, theTransitions.poll(10, TimeUnit.SECONDS), "after " + aSignal);
        }
    }

    private String detection() throws InterruptedException
    {
        return theDetections.poll(10, TimeUnit.SECONDS);
    }

    @AfterEach
    void stop()
    {
        // Guarded because a test that fails before startEngine leaves theEngine null.
        if (theEngine != null) theEngine.stopHsmEngine();
    }

    @Test
    void upsSignalsDriveTheAgentStates() throws Exception
    {
        startEngine(storage());
        assertEquals("ActiveState", theEngine.getHsmState());
        assertFalse(theEngine.isIn(AgentHsm.kCommLostState));
        theEngine.setUPSModelName("Smart-UPS 750");
        theEngine.setUPSSerialNumber("AS1234");

        // A fresh storage holds no serial, so the first detection reports this serial as new
        // (true).
        fire(COMMS_EST, XXX_TO_COMM_EST);
        assertEquals("Smart-UPS 750/AS1234/true", detection());
        assertTrue(theEngine.isIn(AgentHsm.kCommEstState));

        fire(UPS_POWERFAIL, XXX_TO_POWERFAIL);
        assertTrue(theEngine.isIn(AgentHsm.kUpsOnBatteryState) && theEngine.isIn(AgentHsm.kUpsPowerFailState));

        // handled by COMM_EST_STATE, yet the entry into on-line sees the power-fail leaf that asked for it
        fire(UPS_ONLINE, POWERFAIL_TO_XXX, POWERFAIL_TO_ONLINE);
        assertTrue(theEngine.isIn(AgentHsm.kUpsOnLineState));
        assertFalse(theEngine.isIn(AgentHsm.kUpsOnBatteryState));

        fire(UPS_POWERFAIL, XXX_TO_POWERFAIL);
        // A discharged battery while on battery leaves power-fail, then enters low battery, in
        // that order.
        fire(BATT_DISCHARGED, POWERFAIL_TO_XXX, POWERFAIL_TO_LOW_BATT);
        assertTrue(theEngine.isIn(AgentHsm.kUpsLowBatteryState));

        // Losing communication exits the low-battery leaf and enters no-comm, which also leaves
        // the comm-established and on-battery states.
        fire(COMMS_LOST, LOW_BATT_TO_XXX, XXX_TO_NO_COMM);
        assertEquals("lost", detection());
        assertTrue(theEngine.isIn(AgentHsm.kCommLostState));
        assertFalse(theEngine.isIn(AgentHsm.kCommEstState) || theEngine.isIn(AgentHsm.kUpsOnBatteryState));
        // Non-blocking poll: no further transition may be pending after the whole sequence.
        assertNull(theTransitions.poll());
    }

    @Test
    void detectCallbackTellsANewSerialFromTheStoredOne() throws Exception
    {
        HashPermanentStorage theStorage = storage();
        // Pre-stores the serial so the first detection of the same serial reports isNew false.
        theStorage.writeData(new ComponentID("MicroLinkPowerSource"), "SerialNumber", "AS1234");
        startEngine(theStorage);

        theEngine.setUPSModelName("SMT1500");
        theEngine.setUPSSerialNumber("AS1234");
        fire(COMMS_EST, XXX_TO_COMM_EST);
        assertEquals("SMT1500/AS1234/false", detection());

        fire(COMMS_LOST, XXX_TO_NO_COMM);
        assertEquals("lost", detection());

        theEngine.setUPSModelName("SMT1500");
        theEngine.setUPSSerialNumber("BS9999");
        // A different serial is reported as new, and the engine writes it over the stored one,
        // checked through a fresh storage.
        fire(COMMS_EST, XXX_TO_COMM_EST);
        assertEquals("SMT1500/BS9999/true", detection());
        assertEquals("BS9999", storage().readData(new ComponentID("MicroLinkPowerSource"), "SerialNumber"));
    }

    @Test
    void lowRuntimeOnBatteryIsLoggedWhileTheRuntimeKeepsFalling() throws Exception
    {
        List<String> theLogged = new CopyOnWriteArrayList<>();
        IEventGenerator theEvents = DataModelRegistry.getDataModel(IEventGenerator.class);
        IOSShutdown theShutdown = DataModelRegistry.getDataModel(IOSShutdown.class);
        // Replaces the registered event generator with a proxy that records each called method
        // name and returns null; the previous models are restored in finally.
        DataModelRegistry.addDataModel(IEventGenerator.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IEventGenerator.class }, (p, m, a) -> { theLogged.add(m.getName()); return null; }));
        // Every IOSShutdown method on this proxy returns 300, read here as the needed shutdown
        // time in seconds.
        DataModelRegistry.addDataModel(IOSShutdown.class, Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IOSShutdown.class }, (p, m, a) -> 300)); // shutdown needs 300 s
        try
        {
            startEngine(storage());
            RuntimeChangeListener theListener = new RuntimeChangeListener(theEngine);
            fire(COMMS_EST, XXX_TO_COMM_EST);
            fire(UPS_POWERFAIL, XXX_TO_POWERFAIL);

            // Feeds runtimes 250, 240, 230, 220 and 210, all below 300, on one data key; five
            // falling updates must still log exactly one logLowRuntimeEvent.
            for (long theRuntime = 250; theRuntime > 200; theRuntime -= 10)
            {
                theListener.dataUpdate("ups", "2:4.5.24", theRuntime, null);
            }
            assertEquals(List.of("logLowRuntimeEvent"), theLogged);
        }
        finally
        {
            // The previous models are re-added only when one was registered before the test.
            if (theEvents != null) DataModelRegistry.addDataModel(IEventGenerator.class, theEvents);
            if (theShutdown != null) DataModelRegistry.addDataModel(IOSShutdown.class, theShutdown);
        }
    }
}
