package com.meldevo.m11.components.http;

import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.M11UserInformation;

import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Heartbeat class is used to manage login session heartbeat.
 * 
 * Heartbeats are scheduled on a timer.  If heartbeat times out the login is terminated.
 */
public class Heartbeat
{
    private static Logger logger = LogManager.getLogger(Heartbeat.class);

    public static final String ATTR_HEARTBEAT = "heartbeat";

    /**
     * 70000 ms is 70 s. The timer fires once, so startHeartbeat must be called again within that
     * time to keep the session.
     */
    private static final long HEARTBEAT_TIMEOUT_MILLISECONDS = 70000;

    private Timer timer;

    /**
     * Session associated with this heartbeat.  It is cleared in stopHeartbeat() and
     * is also used by the timer which runs on a different thread.
     */
    private HttpSession session;

    /**
     * New Heartbeat is attached to the login session.
     * @param session - login session
     */
    public Heartbeat(HttpSession session)
    {
        logger.info("Heartbeat created for new login session");

        // The session holds this heartbeat under ATTR_HEARTBEAT.
        session.setAttribute(ATTR_HEARTBEAT, this);
        this.session = session;
    }

    /**
     * Starts the heartbeat timeout timer, replacing any timer already running.
     */
    public void startHeartbeat()
    {
        logger.debug("startHeartbeat() - begin");

        // Cancelling first keeps at most one pending timer, and each call restarts the full 70 s.
        cancelHeartbeat();

        logger.debug("startHeartbeat() - creating new heartbeat timer");

        // A cancelled java.util.Timer cannot schedule again, so every start needs a new Timer.
        timer = new Timer();

        // On timeout, invalidate the session if it is still the active login session.
        TimerTask heartbeatTimerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Runs on the timer thread. The session is null after stopHeartbeat. Only the
                // current active login session is invalidated; any other session only has its
                // heartbeat stopped.
                if (session != null && session.getId().equals(M11UserInformation.getActiveSessionId()))
                {
                    logger.info("Heartbeat times out invalidating login session");

                    try 
                    {
                        // invalidate() throws IllegalStateException when the session is already
                        // invalidated.
                        session.invalidate();
                    }
                    catch (IllegalStateException e)
                    {
                        logger.warn("Session already invalidated: {}", e.getMessage());
                    }
                }

                // Clear the heartbeat.
                stopHeartbeat(); 
            }
        }; 

        timer.schedule(heartbeatTimerTask, HEARTBEAT_TIMEOUT_MILLISECONDS);
    }

    /**
     * Also called from the timer task itself. Timer.cancel() from within its own task is allowed,
     * and the running task still completes.
     */
    public void stopHeartbeat()
    {
        logger.info("stopHeartbeat() - Heartbeat stopped"); 

        cancelHeartbeat();

        session = null;
    }

    private void cancelHeartbeat()
    {
        if (timer != null)
        {
            logger.debug("stopTimer() - cancel current heartbeat timer");

            timer.cancel();
            timer = null;
        }
    }
}
