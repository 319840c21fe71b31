// Stand-in for com.codingknights.qf.QFJManager of the codingknights QF HSM/active-object framework, which no
// registry serves. Written from its callers (008 AgentHsmEngine, 003 MicroLinkSlaveHSM).
package com.codingknights.qf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The QFJService: a subscriber list per signal, and the timers that its TickGenerator ticks.
 */
public class QFJManager implements QFJService
{
    private volatile List<CopyOnWriteArrayList<QActive>> theSubscribers;
    private final List<QTimer> theTimers = new CopyOnWriteArrayList<QTimer>();

    public QFJManager(TickGenerator aTicker)
    {
        aTicker.registerService(this);
    }

    /**
     * @param aMaxSignals signals 0 .. aMaxSignals-1 can be subscribed
     * @param aMaxActive number of active objects (not limited here)
     */
    public void init(int aMaxSignals, int aMaxActive)
    {
        List<CopyOnWriteArrayList<QActive>> theList = new CopyOnWriteArrayList<CopyOnWriteArrayList<QActive>>();
        for (int i = 0; i < aMaxSignals; i++)
        {
            theList.add(new CopyOnWriteArrayList<QActive>());
        }
        theSubscribers = theList;
    }

    /** Events are plain garbage-collected objects here, so there is no pool to fill. */
    public void initPool(Class<?> anEventClass, int aDepth)
    {
    }

    public void subscribe(QActive anActive, int aSignal)
    {
        if (theSubscribers == null || aSignal < 0 || aSignal >= theSubscribers.size())
        {
            throw new IllegalArgumentException("signal " + aSignal + " outside the service's signal table (init)");
        }
        theSubscribers.get(aSignal).addIfAbsent(anActive);
    }

    public void publish(QEvent anEvent)
    {
        List<CopyOnWriteArrayList<QActive>> theList = theSubscribers;
        int theSignal = anEvent.getSignal();
        if (theList != null && theSignal >= 0 && theSignal < theList.size())
        {
            for (QActive theActive : theList.get(theSignal))
            {
                theActive.post(anEvent);
            }
        }
    }

    public void scheduleTimer(QTimer aTimer)
    {
        theTimers.add(aTimer);
    }

    /** One tick of the TickGenerator: counts down the armed timers. */
    void tick()
    {
        for (QTimer theTimer : theTimers)
        {
            theTimer.tick();
        }
    }
}
