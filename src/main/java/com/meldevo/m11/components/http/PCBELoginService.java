/*
 * Jetty login service that checks a user name and password against a PBKDF2 hash kept in permanent
 * storage, and counts failed attempts per client address through M11UserInformation. login first
 * refuses an address that is already locked out, then verifies the credentials. A failure raises
 * that address's count, and when the count puts the address into lock-out, a daemon timer clears
 * the lock five minutes later. A success yields a read-only Subject with one principal and the
 * default role.
 */
package com.meldevo.m11.components.http;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.M11UserInformation;
import com.meldevo.util.ISecureStorage;
import com.meldevo.util.SecureStorageHashPSWrapper;
import com.meldevo.util.SecurityProvider;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Principal;
import java.util.Base64;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.security.auth.Subject;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.security.DefaultIdentityService;
import org.eclipse.jetty.security.IdentityService;
import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.server.UserIdentity;

/**
 * Checks a log-on against the credentials the agent keeps through SecurityProvider. A wrong one is counted against the
 * client address; a locked out address is refused until the lock-out time has passed.
 */
public class PCBELoginService implements LoginService
{
    private static Logger logger = LogManager.getLogger(PCBELoginService.class);

    /** How long a client address stays locked out. */
    private static final long LOCKOUT_MILLISECONDS = 300000;

    private final IPermanentStorage thePermanentStorage;
    /**
     * A daemon timer (second argument true), so pending unlock tasks do not keep the JVM running;
     * one timer thread runs every unlock task.
     */
    private final Timer theUnlockTimer = new Timer("LoginLockOut", true);
    private IdentityService theIdentityService = new DefaultIdentityService();

    public PCBELoginService(IPermanentStorage aPermanentStorage)
    {
        thePermanentStorage = aPermanentStorage;
    }

    @Override
    public String getName()
    {
        return "PCBE";
    }

    @Override
    public UserIdentity login(String username, Object credentials, ServletRequest request)
    {
        // address and events are final so that the anonymous unlock task below can capture them.
        final String address = M11UserInformation.getRemoteAddress((HttpServletRequest) request);
        final IEventGenerator events = (IEventGenerator) DataModelRegistry.getDataModel(IEventGenerator.class);

        // This is checked before any verification, so a locked-out address gets no answer about
        // its credentials and its count does not grow here.
        if (M11UserInformation.isLockedOut(address))
        {
            logger.warn("login() - {} is locked out", address);
            return null;
        }

        boolean valid = false;
        try
        {
            // A null user name or null credentials count as an invalid attempt without reading
            // storage. Any exception from the check is logged and also counts as invalid, so an
            // unreadable stored hash counts against the address like a wrong password.
            valid = (username != null) && (credentials != null) && checkCredentials(username, credentials.toString());
        }
        catch (Exception e)
        {
            logger.error("login() - credentials could not be checked: {}", e.toString());
        }

        if (!valid)
        {
            M11UserInformation.countUpLockOut(address);
            logger.info("login() - invalid log-on from {} ({} failed)", address, M11UserInformation.getLockOutCount(address));
            if (events != null)
            {
                events.logInvalidLogin();
            }
            // This is checked after counting, so the unlock is scheduled by the attempt that
            // brings on the lock-out. Later attempts return at the first check and schedule
            // nothing more.
            if (M11UserInformation.isLockedOut(address))
            {
                if (events != null)
                {
                    events.logAddressLockedOut(address);
                }
                // The lock is cleared LOCKOUT_MILLISECONDS (300000 ms = 5 minutes) after the
                // failure that caused it, not after the latest attempt.
                theUnlockTimer.schedule(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        M11UserInformation.resetLockOut(address);
                        if (events != null)
                        {
                            events.logAddressUnlocked(address);
                        }
                    }
                }, LOCKOUT_MILLISECONDS);
            }
            return null;
        }

        // The principal just returns the name that was given; it is the only principal in the
        // Subject.
        Principal principal = new Principal()
        {
            @Override
            public String getName()
            {
                return username;
            }
        };
        Subject subject = new Subject();
        subject.getPrincipals().add(principal);
        // Read-only, so no principals or credentials can be added to the Subject once the identity
        // is made.
        subject.setReadOnly();
        // Every successful user gets exactly the one role ServerConfig.kDefaultRole, which the
        // constraints built in WebServerComponent demand.
        return theIdentityService.newUserIdentity(subject, principal, new String[] { ServerConfig.kDefaultRole });
    }

    /**
     * Compares with the user name and password hash that SecurityProvider.setCredentials stored
     * ("pbkdf2:" + iterations + ":" + Base64(salt) + ":" + Base64(PBKDF2WithHmacSHA256, 256 bits)).
     */
    private boolean checkCredentials(String username, String password) throws Exception
    {
        ISecureStorage storage = new SecureStorageHashPSWrapper(thePermanentStorage);
        Object storedUser = storage.readData(SecurityProvider.kComponentId, SecurityProvider.kUsernameKey);
        Object storedHash = storage.readData(SecurityProvider.kComponentId, SecurityProvider.kCredentialKey);
        if (storedUser == null || storedHash == null)
        {
            logger.error("checkCredentials() - no credentials are set: set them in pcssconfig.ini [Credentials]");
            return false;
        }
        // Four colon-separated fields are expected; for example, "pbkdf2:10000:salt:hash" gives
        // parts[1] = 10000 iterations, with salt and hash in Base64.
        String[] parts = storedHash.toString().split(":");
        if (parts.length != 4 || !"pbkdf2".equals(parts[0]))
        {
            logger.error("checkCredentials() - stored credential has an unknown form");
            return false;
        }
        byte[] salt = Base64.getDecoder().decode(parts[2]);
        byte[] expected = Base64.getDecoder().decode(parts[3]);
        // The key length is taken from the stored hash: a 32-byte hash gives 32 × 8 = 256 bits, so
        // actual and expected match in length. A non-numeric iteration count throws
        // NumberFormatException, which login counts as a failed attempt.
        byte[] actual = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, Integer.parseInt(parts[1]), expected.length * 8))
                .getEncoded();
        // The hash is derived even when the user name differs, and both comparisons use
        // MessageDigest.isEqual, so a wrong name and a wrong password take the same steps.
        boolean userMatches = MessageDigest.isEqual(storedUser.toString().getBytes(StandardCharsets.UTF_8),
                username.getBytes(StandardCharsets.UTF_8));
        return MessageDigest.isEqual(expected, actual) && userMatches;
    }

    @Override
    public boolean validate(UserIdentity user)
    {
        return true;
    }

    @Override
    public IdentityService getIdentityService()
    {
        return theIdentityService;
    }

    @Override
    public void setIdentityService(IdentityService service)
    {
        theIdentityService = service;
    }

    @Override
    public void logout(UserIdentity user)
    {
    }

    /** Stops the lock-out timer. */
    public void stop()
    {
        // Cancelling drops pending unlock tasks, so their addresses are not reset by this timer.
        theUnlockTimer.cancel();
    }
}
