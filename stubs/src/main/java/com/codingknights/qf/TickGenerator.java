// Stand-in for com.codingknights.qf.TickGenerator of the codingknights QF HSM/active-object framework, which no
// registry serves. Written from its callers (008 AgentHsmEngine, 003 MicroLinkSlaveHSM's timer).
package com.codingknights.qf;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The clock of the framework: run it on a thread; every msPerTick it ticks the timers of the registered services.
 * It ends when its thread is interrupted.
 */
public class TickGenerator implements Runnable
{
    private final int theMillisPerTick;
    private final List<QFJManager> theServices = new CopyOnWriteArrayList<QFJManager>();

    public TickGenerator(int aMillisPerTick)
    {
        theMillisPerTick = aMillisPerTick;
    }

    public void registerService(QFJManager aService)
    {
        theServices.add(aService);
    }

    public void unRegisterService(QFJManager aService)
    {
        theServices.remove(aService);
    }

    public void run()
    {
        while (!Thread.currentThread().isInterrupted())
        {
            try
            {
                Thread.sleep(theMillisPerTick);
            }
            catch (InterruptedException e)
            {
                return;
            }
            for (QFJManager theService : theServices)
            {
                theService.tick();
            }
        }
    }
}
