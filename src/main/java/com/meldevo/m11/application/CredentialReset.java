/*
 * Replaces the stored login credentials with a username and password staged in the "Credentials"
 * configuration section, but only when both pass the format rules. resetPassword reads the pair
 * through the configuration service and checks it with isValidUsername and isValidPassword, using
 * patterns compiled by initPattern. It then either hands the pair to SecurityProvider with a
 * hashing wrapper around the given storage and clears the section, or writes an explanation for
 * the user to the "Errors" section. initPattern must run before either check, and resetPassword
 * does this on every call.
 */
package com.meldevo.m11.application;

import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.util.SecureStorageHashPSWrapper;
import com.meldevo.util.SecurityProvider;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Resets the stored credentials from the username and password found in the
 * "Credentials" configuration section.
 */

public class CredentialReset 
{   
    private static final Logger theLogger;
    
    /**
     * Sets the log4j configuration path before this class's getLogger call, so the logger is
     * created after the property is in place.
     */
    static
    { 
        // Initialize logging framework.
        System.setProperty( "log4j.configurationFile", "etc/log4j2.xml");
        theLogger = LogManager.getLogger(CredentialReset.class);
        
    }
	
	// All characters from ASCII 33-126 inclusive. without spaces.
	public static final String USERNAME_REGEX = "^[\\x21-\\x7E]{6,128}$";
	/**
	 * Uses the same printable-ASCII, no-space range as usernames but needs 8 to 128 characters;
	 * for example, a 7-character password fails here before any other rule is tried.
	 */
	public static final String CRED_REGEX = "^[\\x21-\\x7E]{8,128}$";
	public static final String UPPERCASE_REGEX = ".*[A-Z].*";
	public static final String LOWERCASE_REGEX = ".*[a-z].*";
	public static final String NUMBER_REGEX = ".*[0-9].*";
	/**
	 * The characters counted as special; the trailing hyphen is literal, and the surrounding .*
	 * lets matches() succeed when any one of them occurs anywhere in the string.
	 */
	public static final String SPECIAL_REGEX = ".*[#?!@$%^&*-].*";
	/**
	 * Shared patterns, reassigned by initPattern on every reset; they are null until the first
	 * call, so the validators depend on resetPassword having called initPattern first.
	 */
	private static Pattern usernamePattern;
	private static Pattern passwordPattern;
	private static Pattern uppercasePattern;
	private static Pattern lowercasePattern;
	private static Pattern numberPattern;
	private static Pattern specialPattern;
	
    /**
     * Reads the new credentials from the configuration, validates them and stores them.
     * On failure an error message is written to the "Errors" configuration section.
     * 
     * @param prevUser unused
     * @param thePermanentStorage storage the credentials are written to
     * @return true if the credentials were reset
     */
    public static boolean resetPassword(String prevUser, IPermanentStorage thePermanentStorage)
    {
    	boolean reset = false;
    	int LETTERS = 0;
    	int NUMBERS = 0;
    	
    	initPattern();
    	
    	boolean validUsername = false;
    	boolean validCred = false;
    	String theUsername, thePassword;
    	
    	ConfigurationService configService = ConfigurationService.getInstance(true);
    	ConfigurationManager configManager = configService.getConfigurationManager();

        // Check to make sure that the cred. data is not null.
    	try
    	{
    		theUsername = configManager.getString( "Credentials", "username");
            thePassword = configManager.getString("Credentials", "password" );
                
            // When either property is absent, nothing is stored or reported and the method returns
            // false.
            if ((theUsername != null)&&(thePassword != null))
            {
            	validUsername = isValidUsername(theUsername);
            	// This runs even when the username is invalid, so both failures can be reported
            	// together in one message.
            	validCred = isValidPassword(theUsername, thePassword);
            	
            	if(validUsername && validCred) {
            		SecurityProvider.setCredentials(new SecureStorageHashPSWrapper(thePermanentStorage), theUsername, thePassword);
                    // Removing the staged pair after a successful store keeps the plaintext
                    // password out of the configuration and stops the next call from applying it
                    // again.
                    configManager.clearSection("Credentials");

                    reset = true;
            	}
            	else {	
            		// Any earlier error is removed first, so the property ends up holding only
            		// this attempt's message.
            		configManager.clearProperty("Errors", "credentials_error");
                    String message = "";
                    // Exactly one branch applies because at least one check failed; the combined
                    // text leaves out the username-in-password rule that the password-only text
                    // lists.
                    if (!validUsername && !validCred) {
						 message = "Username reset was not successful. The username must be 6 to 128 characters in length."+
						 			System.lineSeparator()+ "Password Reset was not successful. The Password requires:"+ 
						 	System.lineSeparator()+ "1.Minimum 8 and maximum 128 characters in length"+
						 	System.lineSeparator()+ "2.1 upper and lower case letter"+
						 	System.lineSeparator()+ "3.1 number or special character";	
					}
		            else if (!validCred) {
						 message = "Password reset was not successful. The password requires:"+
						 	System.lineSeparator()+ "1.Minimum 8 and maximum 128 characters in length"+
						 	System.lineSeparator()+ "2.1 upper and lower case letter"+
						 	System.lineSeparator()+ "3.1 number or special character"+
						 	System.lineSeparator()+ "4.Username cannot be part of the password";
					}
            		else if (!validUsername) {
						 message = "Username reset was not successful. The username must be 6 to 128 characters in length.";
					}
            		
		        	configManager.setProperty("Errors", "credentials_error", message);
		        	theLogger.error("Credential Reset Failed : The Credential reset has failed because the username/password do not meet the required constraints. Try Again!!");
            	}
            }
    	}
    	catch ( Exception e ) 
    	{
    		theLogger.error( "Problem resetting credentials: "+e );
    	}
    	
    	
    	return reset;
    }
    
    /**
     * Initialize Regex pattern for username and passwords
     */
    private static void initPattern() {
		// Recompiles all six patterns on each call, giving the same result every time.
		usernamePattern = Pattern.compile(USERNAME_REGEX);
		passwordPattern = Pattern.compile(CRED_REGEX);
		uppercasePattern = Pattern.compile(UPPERCASE_REGEX);
		lowercasePattern = Pattern.compile(LOWERCASE_REGEX);
		numberPattern = Pattern.compile(NUMBER_REGEX);
		specialPattern = Pattern.compile(SPECIAL_REGEX);
    }
    
    /**
     * Verify if username is valid
     */
    
    private static boolean isValidUsername(String username)
    {
	// A null username yields false and still logs the error; for example, "admin" (5 characters)
	// or "ad min12" (contains a space) fails.
	boolean valid = false;

	if (username != null)
	{
	    Matcher matcher = usernamePattern.matcher(username);
	    valid = matcher.matches();
	}

	if (!valid)
	{
	        theLogger.error("The username is not of required constraints!");
	}
	return valid;
    }
    
    /**
     * Verify if password is valid for the given username
     */
    private static boolean isValidPassword(String username, String password)
    {
	boolean valid = false;
	int letters = 0;
	int numbers = 0;
	int special = 0;
    int whitespace = 0;

	// A null username or password returns false without logging a reason.
	if (username != null && password != null)
	{
	    valid = true;

	    // Verify length and allowable characters. Log reason for failure if it happens.
	    Matcher matcher = passwordPattern.matcher(password);
	    if (!matcher.matches())
	    {
	 	    valid = false;
			theLogger.error("Failed Credential Reset : Password must be between 8 and 128 characters in length, can only contain US-ASCII characters, and can not contain spaces"); 
	    }
	    else
	    {
	        // Verify that the password does not contain the username (case insensitive) & log reason for failure.
	        if (password.toLowerCase().contains(username.toLowerCase()))
	        {
	            valid = false;
	    	    theLogger.error("Failed Credential Reset : Username cannot be a part of the password.");
	        }
	        else {
				
	        boolean hasUppercase = uppercasePattern.matcher(password).matches();
    	    boolean hasLowercase = lowercasePattern.matcher(password).matches();
    	    boolean hasNumber = numberPattern.matcher(password).matches();
		    boolean hasSpecial = specialPattern.matcher(password).matches();
			
	        // Needs an uppercase and a lowercase letter plus a digit or special character:
	        // "Password1" and "Password!" pass, while "password1" and "Passwordx" fail.
	        if (!hasUppercase || !hasLowercase || (!hasNumber && !hasSpecial))
	        {
                valid = false;
	    	    theLogger.error("Failed Credential Reset : The Password requires:\n1.Minimum 8 and maximum 128 characters in length\n2.1 upper and lower case letter\n3.1 number or special character");
			}
			}
		}
	 
	}
	
	return valid;
    }
}
