// Stand-in for com.codingknights.qf.QTimer of the codingknights QF HSM/active-object framework, which no registry
// serves. Written from its caller (003 MicroLinkSlaveHSM).
package com.codingknights.qf;

/**
 * A one-shot timer. After QFJService.scheduleTimer(timer), fireIn() posts the signal to the active object once the
 * given number of ticks of the service's TickGenerator has passed, unless disarm() comes first.
 */
public class QTimer
{
    private QActive theTarget;
    private int theSignal;
    private int theTicksLeft; // 0 = disarmed

    public QTimer()
    {
    }

    public synchronized void fireIn(QActive anActive, int aSignal, int aTicks)
    {
        theTarget = anActive;
        theSignal = aSignal;
        theTicksLeft = Math.max(aTicks, 1);
    }

    public synchronized void disarm()
    {
        theTicksLeft = 0;
        theTarget = null;
    }

    synchronized void tick()
    {
        if (theTicksLeft > 0 && --theTicksLeft == 0)
        {
            QActive theActive = theTarget;
            theTarget = null;
            theActive.post(new QEvent(theSignal));
        }
    }
}
