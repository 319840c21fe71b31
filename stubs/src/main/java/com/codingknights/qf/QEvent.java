// Stand-in for com.codingknights.qf.QEvent of the codingknights QF (Quantum Framework for Java) HSM/active-object
// framework, which no registry serves. Written from its callers (008 AgentHsm, 003 MicroLinkSlaveHSM).
package com.codingknights.qf;

/**
 * An event: a signal number. 0 EMPTY, 1 INIT, 2 ENTRY, 3 EXIT are the framework's own; users start at 4.
 */
public class QEvent
{
    private final int theSignal;

    public QEvent(int aSignal)
    {
        theSignal = aSignal;
    }

    public int getSignal()
    {
        return theSignal;
    }

    public String toString()
    {
        return getClass().getSimpleName() + "(" + theSignal + ")";
    }
}
