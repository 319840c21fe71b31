// Stand-in for com.codingknights.qf.QState of the codingknights QF HSM/active-object framework, which no registry
// serves. Written from its callers (008 AgentHsm, 003 MicroLinkSlaveHSM).
package com.codingknights.qf;

/**
 * A state of a hierarchical state machine. handle() returns null when it handled the event, otherwise its parent
 * state, which is then asked in turn. A null event reaches the initial pseudo-state once, at start.
 */
public interface QState
{
    QState handle(QEvent anEvent);
}
