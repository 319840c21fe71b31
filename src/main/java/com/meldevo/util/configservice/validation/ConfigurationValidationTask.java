/*
 * Validates the loaded configuration in one pass. run() first checks which sections are present
 * against the required and optional section lists, then checks the keys of the ScheduledShutdown,
 * SNMP and Alarm sections when those sections exist. Each problem increments the shared errorCount
 * field, and most also record a message key through the ApplicationErrorHandler. Some SNMP values
 * are rewritten in place through the ConfigurationManager. The section checks rely on errorCount
 * having been reset at the start of run(), and the backup decision at the end reads the total they
 * built up.
 */
package com.meldevo.util.configservice.validation;

import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.util.configservice.ConfigurationKeys;
import com.meldevo.util.configservice.ConfigurationService;
import com.meldevo.util.configservice.ConversionException;
import com.meldevo.util.configservice.InvalidIniEntryException;
import com.meldevo.util.configservice.configurationmanagers.ConfigurationManager;
import com.meldevo.util.errorservice.ApplicationErrorHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigurationValidationTask implements Runnable
{

  private static final Logger logger = LogManager.getLogger(ConfigurationValidationTask.class);
  /**
   * Section names that must be present. It starts empty here, and checkSections reports each
   * listed name absent from the configuration as section.missing.
   */
  public static List<String>           requiredSectionList     = new ArrayList<String>();
  /**
   * Section names that are allowed but not required. It is a copy-on-write list, so lookups read a
   * snapshot even if names are added at the same time.
   */
  public static List<String>           optionalSectionList     = new java.util.concurrent.CopyOnWriteArrayList<String>();
  public static final Integer DEFAULT_HTTPS_PORT      = 443;
  public static final Integer DEFAULT_HTTP_PORT       = 80;
  /**
   * DEFAULT_SNMP_PORT is the default given to the discovery-port validator, and DEFAULT_HTTP_PORT
   * is the lower bound of its accepted range.
   */
  public static final Integer DEFAULT_SNMP_PORT       = 161;

  /**
   * Highest profile index scanned by the SNMP profile checks. It is also the error count that
   * run() must exceed before it backs up the file.
   */
  private static final int kMaxUsers = 5;
  /**
   * Problems found in the current pass. It is reset at the start of run() and incremented by every
   * check method.
   */
  private int errorCount = 0;
  /**
   * Create the validation task and register the optional sections
   */
  public ConfigurationValidationTask()
  {
    logger.debug("create");
    // The list is static and shared by all instances, so it is filled only when empty; creating a
    // second task does not add the names twice.
    if (optionalSectionList.isEmpty()) {
    optionalSectionList.add("Credentials");
    optionalSectionList.add("ScheduledShutdown");
    optionalSectionList.add("Errors");
    optionalSectionList.add("LostComms");
    optionalSectionList.add("General");
    optionalSectionList.add("SNMP");
    optionalSectionList.add("SMTP");
    optionalSectionList.add("CustomerExperienceImprovement");
    optionalSectionList.add("Alarm");
    }
  }

  
  /**
   * Performs the validation of the configuration sections and makes a backup
   * of the config file when too many errors are found.
   **/
  @Override
  public void run()
  {
	logger.info("Running basic ini file validation.");
	// Reset so that the backup threshold reflects only this pass.
	errorCount = 0;
    ConfigurationManager configurationManager = ConfigurationService.getInstance().getConfigurationManager();
    ApplicationErrorHandler applicationErrorHandler = ConfigurationService.getInstance().getApplicationErrorHandler();
    // Two threads calling run() on the same instance execute the checks one at a time.
    synchronized (this)
    {
      logger.debug("Running Configuration Validation task.");
      // Section presence is checked first. The section-specific checks below only run for sections
      // that exist.
      this.checkSections(configurationManager, applicationErrorHandler);
      if (configurationManager.containsSection("ScheduledShutdown"))
        this.checkScheduledShutdownSection(configurationManager, applicationErrorHandler);
      if (configurationManager.containsSection("SNMP"))
      {
        // An exception here stops the rest of the SNMP check. Errors already counted stay in
        // errorCount, and the Alarm check still runs.
        try
        {
          this.checkSNMPSection(configurationManager, applicationErrorHandler);
        }
        catch (NoSuchElementException e)
        {
          e.printStackTrace();
        }
        catch (ConversionException e)
        {
          e.printStackTrace();
        }
      }
      if (configurationManager.containsSection("Alarm"))
        this.checkAlarmSection(configurationManager, applicationErrorHandler);

      // With kMaxUsers at 5, six or more errors trigger the backup; five do not.
      if(errorCount > kMaxUsers)
      {
	     logger.error("Lots of config errors, making a backup of the config file");
	     // The path comes from the iniFile system property, falling back to pcssconfig.ini
	     // relative to the working directory.
	     File configFile = new File(System.getProperty("iniFile", "pcssconfig.ini"));
	     // If the canonical path cannot be resolved, only this log line is skipped.
	     try {
			logger.error(" full path:" + configFile.getCanonicalPath());// not the getAbsoultePath()
		} catch (IOException e) {
		}
	     logger.error(" Exists:" + configFile.exists());
	     logger.error(" Readable:" + configFile.canRead());
	     logger.error(" Writeable:" + configFile.canWrite());
	     
	     Date dateNow = new Date ();
	     // The copy sits next to the original and is named <name>.<milliseconds since
	     // epoch>.faulty, so each run writes a distinct file.
	     File configCpy = new File(configFile.getPath() + "." + dateNow.getTime() + ".faulty");
	     try {
			// Files.copy without options fails if the target exists or the source is missing.
			// Either IOException is logged, and the original file is left as it is.
			Files.copy(configFile.toPath(), configCpy.toPath());
		} catch (IOException e) {
			logger.error("unable to make a backup",e);
		}
      }
    } 
    logger.debug("Running Configuration Validation task done");
  }  // public void run()
  

  /**
   * This method is used to check the validity of the snmp section in the full
   * blown inifile
   * 
   * @throws ConversionException
   * @throws NoSuchElementException
   */
  private void checkSNMPSection(ConfigurationManager configurationManager, ApplicationErrorHandler applicationErrorHandler) throws NoSuchElementException, ConversionException
  {
    // Check required keys for being missing or duplicated
    // [snmp]
    Set<String> keys = configurationManager.getSectionKeys("SNMP");
    // Each required key is reported at most once. Missing takes priority; otherwise more than one
    // occurrence counts as a duplicate.
    List<String> requiredKeyCheckThereList = new ArrayList<String>();
    requiredKeyCheckThereList.add("SNMP_DiscoveryPort");
    requiredKeyCheckThereList.add("SNMPv1_Enabled");
    for (String scankey : requiredKeyCheckThereList)
    {
      if (!configurationManager.containsKey("SNMP", scankey))
      {
        errorCount++;
        applicationErrorHandler.put("SNMP", "key.missing", new Object[] { "SNMP", scankey });
      }
      else if (configurationManager.keyCount("SNMP", scankey) > 1)
      {
        errorCount++;
        applicationErrorHandler.put("SNMP", "key.duplicate", new Object[] { "SNMP", scankey });
      }
      keys.remove(scankey);
    }
    requiredKeyCheckThereList.clear();

    if (configurationManager.containsKey("SNMP", "SNMP_DiscoveryPort"))
    {
      // This validator defaults to 161 and accepts 80 through 44444 inclusive; for example, 161
      // and 8080 pass, and 50 does not.
      IntRangeSetValidator disc_port = new IntRangeSetValidator(DEFAULT_SNMP_PORT);
      disc_port.add(DEFAULT_HTTP_PORT, 44444);

      disc_port.setNullsAllowed(false);
      // The integer read through the validator is written back, so the stored entry holds whatever
      // getInt returned.
      configurationManager.setProperty("SNMP", 
    		  								   "SNMP_DiscoveryPort", 
    		  								   configurationManager.getInt("SNMP", 
    		  										   					   "SNMP_DiscoveryPort", 
    		  										   					   disc_port).intValue());
    }

    if (configurationManager.containsKey("SNMP", "SNMPv1_Enabled"))
    {
      boolean snmp_enabled = configurationManager.getBoolean("SNMP", "SNMPv1_Enabled");
      if (snmp_enabled != true && snmp_enabled != false)
      {
        configurationManager.setProperty("SNMP", 
    		  								 "SNMPv1_Enabled", 
    		  								 true);
      }
    }
    if (configurationManager.containsKey("SNMP", "SNMPv3_Enabled"))
    {
      boolean snmp_v3_enabled = configurationManager.getBoolean("SNMP", "SNMPv3_Enabled");
      if (snmp_v3_enabled != true && snmp_v3_enabled != false)
      {
        configurationManager.setProperty("SNMP", 
    		  							 "SNMPv3_Enabled", 
    		  							 true);
      }
    }
    // Each key with one of the four profile prefixes below starts a scan of numbered profiles. The
    // scan checks fixed indices, not only the key that matched.
    for (String key : configurationManager.getSectionKeys("SNMP"))
    {
      if (key.startsWith("SNMPv3_AUTH_PROTOCOL_Profile_"))
      {
        // Check every user profile entry
        int maxUserEntries = kMaxUsers;
        // Auth protocol profiles are scanned from 1 to 5.
        for (int lp = 1; lp <= maxUserEntries; ++lp)
        {
          if (configurationManager.containsKey("SNMP", ("SNMPv3_AUTH_PROTOCOL_Profile_" + (lp))))
          {
            String pa = configurationManager.getString("SNMP", ("SNMPv3_AUTH_PROTOCOL_Profile_" + (lp)));
            // The comparison ignores case, so sha256 is accepted and written back unchanged.
            if (!pa.equalsIgnoreCase("MD5")
              && !pa.equalsIgnoreCase("SHA1")
              && !pa.equalsIgnoreCase("SHA256")
              && !pa.equalsIgnoreCase("SHA512")
              && !pa.equalsIgnoreCase("NONE"))
            {
              errorCount++;
              // An unknown value is replaced with MD5 and reported with the section, the key and
              // the replacement value.
              configurationManager.setProperty("SNMP", "SNMPv3_AUTH_PROTOCOL_Profile_" + lp, "MD5");
              applicationErrorHandler.put("SNMP", "invalid.usingother", new Object[]{"SNMP", "SNMPv3_AUTH_PROTOCOL_Profile_" + lp, "MD5"});
            }
            else
            {
              configurationManager.setProperty("SNMP", "SNMPv3_AUTH_PROTOCOL_Profile_" + lp, pa);
            }
          }
        }
      }
      // Appropriate handle for each profile
      if (key.startsWith("SNMPv3_PRIV_PROTOCOL_Profile_"))
      {
        // Check every user profile entry
        int maxUserEntries = kMaxUsers;
        for (int lp = 1; lp <= maxUserEntries; ++lp)
        {
          if (configurationManager.containsKey("SNMP", ("SNMPv3_PRIV_PROTOCOL_Profile_" + (lp))))
          {
            String pa = configurationManager.getString("SNMP", ("SNMPv3_PRIV_PROTOCOL_Profile_" + (lp)));
            // These are the accepted privacy protocols; any other value becomes AES128 below.
            if (!pa.equalsIgnoreCase("AES128")
              && !pa.equalsIgnoreCase("AES192")
              && !pa.equalsIgnoreCase("AES192EX")
              && !pa.equalsIgnoreCase("AES256")
              && !pa.equalsIgnoreCase("AES256EX")
              && !pa.equalsIgnoreCase("DES")
              && !pa.equalsIgnoreCase("NONE"))
            {
              errorCount++;
              configurationManager.setProperty("SNMP", "SNMPv3_PRIV_PROTOCOL_Profile_" + lp, "AES128");
              applicationErrorHandler.put("SNMP", "invalid.usingother", new Object[]{"SNMP", "SNMPv3_PRIV_PROTOCOL_Profile_" + lp, "AES128"});
            }
            else
            {
              configurationManager.setProperty("SNMP", "SNMPv3_PRIV_PROTOCOL_Profile_" + lp, pa);
            }
          }
        }
      }
      if (key.startsWith("SNMPv1_AccessType_Profile_"))
      {
        int maxUserEntries = kMaxUsers;
        // Access-type profiles are scanned from 0 to 5 inclusive, which is six indices, while the
        // auth and privacy scans start at 1.
        for (int lp = 0; lp <= maxUserEntries; ++lp)
        {
          if (configurationManager.containsKey("SNMP", ("SNMPv1_AccessType_Profile_" + lp)))
          {
            String pa = configurationManager.getString("SNMP", ("SNMPv1_AccessType_Profile_" + lp));
            if (!pa.equalsIgnoreCase("READONLY")
              && !pa.equalsIgnoreCase("READWRITE")
              && !pa.equalsIgnoreCase("DISABLED"))
            {
              errorCount++;
              // An invalid access type falls back to READONLY.
              configurationManager.setProperty("SNMP", "SNMPv1_AccessType_Profile_" + lp, "READONLY");
              applicationErrorHandler.put("SNMP", "invalid.usingother", new Object[]{"SNMP", "SNMPv1_AccessType_Profile_" + lp, "READONLY"});
            }
            else
            {
              configurationManager.setProperty("SNMP", "SNMPv1_AccessType_Profile_" + lp, pa);
            }
          }
        }
      }
      if (key.startsWith("SNMPv3_ACCESS_TYPE_Profile_"))
      {
        int maxUserEntries = kMaxUsers;
        for (int lp = 0; lp <= maxUserEntries; ++lp)
        {
          if (configurationManager.containsKey("SNMP", ("SNMPv3_ACCESS_TYPE_Profile_" + lp)))
          {
            String pa = configurationManager.getString("SNMP", ("SNMPv3_ACCESS_TYPE_Profile_" + lp));
            if (!pa.equalsIgnoreCase("READONLY")
              && !pa.equalsIgnoreCase("READWRITE")
              && !pa.equalsIgnoreCase("DISABLED"))
            {
              errorCount++;
              configurationManager.setProperty("SNMP", "SNMPv3_ACCESS_TYPE_Profile_" + lp, "READONLY");
              applicationErrorHandler.put("SNMP", "invalid.usingother", new Object[]{"SNMP", "SNMPv3_ACCESS_TYPE_Profile_" + lp, "READONLY"});
            }
            else
            {
              configurationManager.setProperty("SNMP", "SNMPv3_ACCESS_TYPE_Profile_" + lp, pa);
            }
          }
        }
      }
    }
  }

  /**
   * This is a basic validation task that will check the overall integrity of
   * the inisection as given by the requiredSectionList and optionalSectionList.
   */
  private void checkSections(ConfigurationManager configurationManager, ApplicationErrorHandler applicationErrorHandler)
  {
    Set<String> sectionset = configurationManager.getSections();
    // Each required section absent from the file counts as one error.
    for (String requiredEntry : ConfigurationValidationTask.requiredSectionList)
    {
      if (!sectionset.contains(requiredEntry))
      {
        errorCount++;
        applicationErrorHandler.put("General", "section.missing", new Object[]{requiredEntry});
      }
    }
    for (String optionalEntry : sectionset)
    {
      // A null section name is reported as global.entries and is not checked against the lists.
      if (optionalEntry == null)
      {
        errorCount++;
        applicationErrorHandler.put("General", "global.entries", new Object[]{});
        continue;
      }
      // A section in neither list is reported as section.extra.
      if (!ConfigurationValidationTask.requiredSectionList.contains(optionalEntry))
      {
        if (!ConfigurationValidationTask.optionalSectionList.contains(optionalEntry))
        {
          errorCount++;
          applicationErrorHandler.put("General", "section.extra", new Object[]{optionalEntry});
        }
      }
    }
  }  // private void checkSections()

  /**
   * Checks the numbered schedule entries. Each schedule's keys share a numeric suffix, and any key
   * not accounted for is reported as key.deleted.
   */
  private void checkScheduledShutdownSection(ConfigurationManager configurationManager, ApplicationErrorHandler applicationErrorHandler)
  {
    List<String> requiredKeyList = new ArrayList<String>();
    requiredKeyList.add("schedule_Name_");
    requiredKeyList.add("schedule_Start_");
    requiredKeyList.add("schedule_Duration_Minutes_");
    requiredKeyList.add("schedule_Frequency_");
    requiredKeyList.add("schedule_Outlet_Groups_");
    Set<String> keys = configurationManager.getSectionKeys("ScheduledShutdown");
    Set<Integer> scountSet = new HashSet<Integer>();
    for (String key : keys)
    {
      try
      {
        // The suffix after the last underscore is the schedule id; for example, schedule_Start_3
        // gives 3. A key with no underscore or a non-numeric suffix throws NumberFormatException,
        // which is only logged, so the key stays in keys and is reported later.
        int sid = Integer.valueOf(key.substring( key.lastIndexOf('_') + 1, key.length() ));
        scountSet.add(Integer.valueOf(sid));
      }
      catch (NumberFormatException d)
      {
    	logger.debug("Invalid key end, will be processed: " + d);
      }
    }
    for (Integer sid : scountSet)
    {
      for (String scankey : requiredKeyList)
      {
        // Duplicates of each of the five required keys are counted for every id found.
        if (configurationManager.keyCount("ScheduledShutdown", scankey + sid) > 1)
        {
          errorCount++;
          applicationErrorHandler.put("ScheduledShutdown", "key.duplicate", new Object[] { "ScheduledShutdown", scankey + sid });
        }
        // Removing each known key leaves only unrecognised keys in the set.
        keys.remove(scankey + sid);
      }
      try
      {
        // The start time must parse with the scheduled-shutdown format. A null result or a failed
        // conversion adds an error but no handler message.
        if (configurationManager.getDate("ScheduledShutdown", "schedule_Start_" + sid, new SimpleDateFormat(IPCBESettings.SCHEDULED_SHUTDOWN_DATE_FORMAT, Locale.ENGLISH)) == null)
          errorCount++;
      }
      catch (InvalidIniEntryException | ConversionException e)
      {
        errorCount++;
      }
    }
    // Whatever is left, such as schedule_Name_x or a misspelled key, is counted and reported as
    // key.deleted.
    for (String missing : keys)
    {
      errorCount++;
      applicationErrorHandler.put("ScheduledShutdown", "key.deleted", new Object[]{"ScheduledShutdown", missing});
    }
  }

  /**
   * Checks the Alarm section for duplicated required keys and for keys outside the four expected
   * names.
   */
  private void checkAlarmSection(ConfigurationManager configurationManager, ApplicationErrorHandler applicationErrorHandler)
  {
	  // Two entries of the Errors section are cleared before the checks run.
	  configurationManager.clearProperties("Errors", "Alarm_key_duplicate");
	  configurationManager.clearProperties("Errors", "Alarm_key_deleted");
    List<String> requiredKeyList = new ArrayList<String>();
    requiredKeyList.add("AlarmScheduleEnabled");
    requiredKeyList.add(ConfigurationKeys.AlarmSchedule.START.toString());
    requiredKeyList.add(ConfigurationKeys.AlarmSchedule.END.toString());
    requiredKeyList.add("AlarmOffDuringHibernation");
    Set<String> keys = configurationManager.getSectionKeys("Alarm");
    for (String scankey : requiredKeyList)
    {
      if (configurationManager.keyCount("Alarm", scankey) > 1)
      {
        errorCount++;
        applicationErrorHandler.put("Alarm", "key.duplicate", new Object[] { "Alarm", scankey });
      }
      keys.remove(scankey);
    }
    // Any key other than the four required names is counted and reported as key.deleted. A
    // required key that is absent adds nothing here.
    for (String missing : keys)
    {
      errorCount++;
      applicationErrorHandler.put("Alarm", "key.deleted", new Object[]{"Alarm", missing});
    }
  }
}  // Class ConfigurationValidationTask
