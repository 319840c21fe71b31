// Stand-in for com.codingknights.qf.QFJService of the codingknights QF HSM/active-object framework, which no
// registry serves. Written from its callers (008 AgentHsm/AgentHsmEngine, 003 MicroLinkSlaveHSM).
package com.codingknights.qf;

/**
 * The framework service the active objects run on: publish/subscribe of events and the timers.
 */
public interface QFJService
{
    /** Queues the event to every active object subscribed to its signal (the publisher too); callable from any thread. */
    void publish(QEvent anEvent);

    void subscribe(QActive anActive, int aSignal);

    /** Lets the service's ticks drive the timer. */
    void scheduleTimer(QTimer aTimer);
}
