package com.meldevo.util;

import com.meldevo.m11.arch.component.ComponentID;

/**
 * Interface class used to hold the config keys that are used by various Picard components
 * in order to retrieve their associated config values from the configuration.
 */
public interface IM11ConfigConstants
{
	// Configuration keys for the SNMP targets
	String kTargetOutletsKey = "TargetOutlets";
	/**
	 * The string values are the keys held in configuration, so changing one stops existing stored
	 * entries from being found. Renaming the constant is harmless.
	 */
	String kPCBEOutletKey = "PCBEOutlets";

	// Configuration key for the Manual/Automatic Turn On configuration
	String kManualTurnOnKey = "ShutdownType";
	
	// Configuration keys for the outlet group configuration
	String kShowOutletCfgTooltips = "OutletCfgTooltips";
	String kOutletGroupsConfiguredKey = "OutletGroupsConfigured";

	// Configuration key that marks the menu as either read only, or editable
	String kMenuReadOnlyPermanentKey = "MenuReadOnlyPermanent";
	// Configuration key used to store the whether the set up shutdown wizard should be shown
	String kShowShutdownWizard = "ShowShutdownSetupWizard";
	
	// Configuration key for the Communication setting
	String kProtocolId = "ProtocolId";
	
	// Configuration keys for the SMTP mail settings
	String kSmtpServerNameKey = "SMTPMailHostAddress";
	String kSmtpFromEmailAddressKey = "MailOriginatingAddress";
  String kSmtpAuthenticationEnabledKey = "SmtpAuthenticationEnabled";
	String kSmtpServerUsernameKey = "SmtpServerUsername";
	String kSmtpServerPwdKey = "SmtpServerPassword";
	
  // Configuration key to retrieve the SNMPv3 Engine ID
  String kSnmpLocalEngineIDKey = "localEngineID";
  
  // ComponentIDs of the Picard and SNMP agent components
  ComponentID kPicardComponentID  = new ComponentID( "PicardComponent" );
  /**
   * Interface fields are implicitly public static final, so these ComponentID instances are
   * created once and shared.
   */
  ComponentID kSNMPComponentId = new ComponentID( "PCBESNMPAgent" );
}
