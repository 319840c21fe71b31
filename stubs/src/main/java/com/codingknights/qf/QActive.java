// Stand-in for com.codingknights.qf.QActive of the codingknights QF HSM/active-object framework, which no registry
// serves. Written from its callers (008 AgentHsm, 003 MicroLinkSlaveHSM).
package com.codingknights.qf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * An active object: a hierarchical state machine with its own thread and FIFO event queue, running each event to
 * completion. A state's parent is what its handle() returns for the EMPTY signal (0). A transition asked for with
 * trans() is taken after the handler returns: EXIT from the current leaf up to the lowest common ancestor of the
 * handling state and the target, then ENTRY down to the target. A target that is the handling state or one of its
 * ancestors is exited and entered again; a target below the handling state leaves that state alone. The active
 * state path changes state by state, so a state counts as active from its ENTRY to its EXIT.
 */
public abstract class QActive
{
    private static final Logger theLogger = LogManager.getLogger(QActive.class);
    private static final int kEmptySig = 0;
    private static final int kEntrySig = 2;
    private static final int kExitSig = 3;

    /** The root of every state tree; it ignores whatever reaches it. */
    protected final QState TOP = new QState()
    {
        public QState handle(QEvent anEvent) { return null; }

        public String toString() { return "TOP"; }
    };

    private final QEvent theStopEvent = new QEvent(-1);
    private final QFJService theService;
    private final LinkedBlockingQueue<QEvent> theQueue = new LinkedBlockingQueue<QEvent>();
    private volatile boolean theStoppedFlag = false;
    private volatile QState theLeafState;
    private volatile List<QState> theActivePath = Collections.emptyList(); // leaf .. TOP

    // used on the object's own thread only
    private final Map<QState, QState> theParents = new HashMap<QState, QState>();
    private QState theInitialState;
    private QState theHandlingState;
    private QState theSourceState;
    private QState thePendingTarget;
    private QState theRequestingState;
    private QState theTargetState;

    protected QActive(QFJService aService)
    {
        theService = aService;
    }

    public QFJService getQFJService()
    {
        return theService;
    }

    protected void setInitialState(QState anInitialState)
    {
        theInitialState = anInitialState;
        theLeafState = anInitialState;
        theActivePath = Collections.singletonList(anInitialState);
    }

    /**
     * Starts the object's thread, which first calls the initial state's handle(null) and then processes its queue.
     * The priority and queue length are not used: the queue grows as needed.
     */
    public void start(int aPriority, int aQueueLength, String aThreadName)
    {
        new Thread(this::run, aThreadName).start();
    }

    /** Ends the object's thread once the events queued so far are processed; later events are dropped. */
    public void stop()
    {
        theStoppedFlag = true;
        theQueue.add(theStopEvent);
    }

    /** Queues an event to this object (from the service or a timer). */
    void post(QEvent anEvent)
    {
        if (!theStoppedFlag)
        {
            theQueue.add(anEvent);
        }
    }

    private void run()
    {
        try
        {
            theInitialState.handle(null);
        }
        catch (RuntimeException e)
        {
            theLogger.error("Initial transition of " + Thread.currentThread().getName() + " failed", e);
        }
        while (true)
        {
            QEvent theEvent;
            try
            {
                theEvent = theQueue.take();
            }
            catch (InterruptedException e)
            {
                return;
            }
            if (theEvent == theStopEvent)
            {
                return;
            }
            try
            {
                dispatch(theEvent);
            }
            catch (RuntimeException e)
            {
                theLogger.error("Handling " + theEvent + " in " + theLeafState + " failed", e);
            }
        }
    }

    private void dispatch(QEvent anEvent)
    {
        thePendingTarget = null;
        QState theState = theLeafState;
        while (theState != null)
        {
            theHandlingState = theState;
            theState = theState.handle(anEvent);
        }
        if (thePendingTarget != null)
        {
            QState theTarget = thePendingTarget;
            thePendingTarget = null;
            transition(theSourceState, theTarget);
        }
    }

    /** Called from the initial handler: enters the target from the top down. */
    protected void initTrans(QState aTarget)
    {
        theRequestingState = theLeafState;
        theTargetState = aTarget;
        List<QState> theTargetPath = pathOf(aTarget);
        for (int k = theTargetPath.size() - 2; k >= 0; k--)
        {
            enter(theTargetPath, k);
        }
    }

    /** Called from a handler: the transition is taken after the handler returns. */
    protected void trans(QState aTarget)
    {
        thePendingTarget = aTarget;
        theSourceState = theHandlingState;
        theRequestingState = theLeafState;
    }

    private void transition(QState aSource, QState aTarget)
    {
        theTargetState = aTarget;
        List<QState> theLeafPath = pathOf(theLeafState);
        List<QState> theTargetPath = pathOf(aTarget);
        int i = 0;
        while (theLeafPath.get(i) != aSource)
        {
            exit(theLeafPath, i++);
        }
        QState theAncestor = TOP;
        if (aSource != aTarget && theTargetPath.contains(aSource))
        {
            theAncestor = aSource;
        }
        else
        {
            for (int j = i + 1; j < theLeafPath.size(); j++)
            {
                QState theState = theLeafPath.get(j);
                if (theState != aTarget && theTargetPath.contains(theState))
                {
                    theAncestor = theState;
                    break;
                }
            }
        }
        while (theLeafPath.get(i) != theAncestor)
        {
            exit(theLeafPath, i++);
        }
        for (int k = theTargetPath.indexOf(theAncestor) - 1; k >= 0; k--)
        {
            enter(theTargetPath, k);
        }
    }

    private void exit(List<QState> aPath, int anIndex)
    {
        aPath.get(anIndex).handle(new QEvent(kExitSig));
        setActivePath(aPath, anIndex + 1);
    }

    private void enter(List<QState> aPath, int anIndex)
    {
        setActivePath(aPath, anIndex);
        aPath.get(anIndex).handle(new QEvent(kEntrySig));
    }

    private void setActivePath(List<QState> aPath, int anIndex)
    {
        theActivePath = List.copyOf(aPath.subList(anIndex, aPath.size()));
        theLeafState = aPath.get(anIndex);
    }

    /** The state and its ancestors up to TOP. */
    private List<QState> pathOf(QState aState)
    {
        List<QState> thePath = new ArrayList<QState>();
        QState theState = aState;
        while (theState != null && theState != TOP)
        {
            thePath.add(theState);
            if (!theParents.containsKey(theState))
            {
                theParents.put(theState, theState.handle(new QEvent(kEmptySig)));
            }
            theState = theParents.get(theState);
        }
        thePath.add(TOP);
        return thePath;
    }

    /** The leaf state that was active when trans()/initTrans() was called; read in ENTRY handlers. */
    protected QState getTheStateRequestingTransition()
    {
        return theRequestingState;
    }

    /** The target of the transition being taken; read in EXIT handlers. */
    protected QState getTheTransitionTargetState()
    {
        return theTargetState;
    }

    /** The active leaf state. */
    public QState getQActiveState()
    {
        return theLeafState;
    }

    /** True if the state is the active leaf or one of its ancestors; may be called from any thread. */
    public boolean isIn(QState aState)
    {
        return theActivePath.contains(aState);
    }
}
