/*
 * Holds the URL paths and links the HTTP component uses, plus a table mapping each servlet path to
 * a class and a security level. APCAbstractHandler uses these paths for landing redirects and for
 * the suffixes that reset lockouts. APCErrorHandler forwards to kErrorPath and skips some AJAX
 * prefixes. getServlets returns the table to its caller. Each row is a path, a fully qualified
 * servlet class name, and one of kInsecure, kSecurePage or kSecureForm.
 */
package com.meldevo.m11.components.http;

public class ServerConfig
{
    public static final String kDefaultPath                             = "/";
    /**
     * APCErrorHandler does not test this value; it keeps its own "/REST/" prefix with a trailing
     * slash, so changing this one does not change which errors it skips.
     */
    public static final String kRESTContextPath                         = "/REST";

    /**
     * Target of every forward APCErrorHandler makes, sometimes with a date-error query flag
     * appended. Its table row uses ErrorServlet at kInsecure, and it is not a lockout reset path.
     */
    public static final String kErrorPath                                = "/error";
    
    // ajax urls which are no ui pages
    public static final String kAjaxBannerPath                      = "/ajaxbanner";
    /**
     * Every path in this group except kQuickStatusPath starts with "/ajax", so APCErrorHandler
     * does not forward their errors. Each maps to AjaxService at kInsecure.
     */
    public static final String kAjaxSessionInvalidate                   = "/ajaxinvalidate";
    public static final String kAjaxEventLogPath =                          "/ajaxeventlog";
    public static final String kAjaxEventLogExportPath =                    "/ajaxeventlogexport";
    public static final String kAjaxDataLogPath =                         "/ajaxdatalog";
    public static final String kAjaxDiagnosticsPath =                    "/ajaxdiagnostics";
    public static final String kAjaxShutdownStartingCmdFileTestPath     = "/ajaxsdcmdfiletest";
    public static final String kAjaxTestEmailPath           = "/ajaxtestemail";
    /**
     * Does not start with "/ajax" and is served by Status at kSecurePage, so its errors are
     * forwarded to the error page like a UI page.
     */
    public static final String kQuickStatusPath         = "/quickstatus";

    /**
     * Has no row in the servlet table and is not among APCErrorHandler's AJAX prefixes.
     */
    public static final String kUpdateJREPath = "/updateJRE";
    /**
     * APCErrorHandler tests this and the next two with startsWith, so any path beginning with one
     * of them counts as AJAX. All three map to AjaxService at kInsecure.
     */
    public static final String kUpdateLocale                   = "/setLocale";
    public static final String kUpdatePCBEDesc                   = "/setPCBEDesc";
    public static final String kToggleAudibleAlarmPath          = "/toggleAudibleAlarm";
    
    /**
     * These three are an absolute link, a variant for Japan and a display title, not servlet
     * paths. None has a row in the table.
     */
    public static final String kApcHomePagePath                         = "https://www.vendor.example";
    public static final String kApcHomePageJapanPath                    = "https://www.vendor.example/jp/ja";
    public static final String kApcHomePageTitle                        = "www.vendor.example";
        
    // ui page urls
    public static final String kStatusPath                                  = "/status";
    /**
     * Shares the Status servlet with kStatusPath and kQuickStatusPath, but only kStatusPath resets
     * a lockout count; suffix matching on "/status" does not match "/currentstatus".
     */
    public static final String kCurrentStatusPath                                  = "/currentstatus";
    /**
     * A lockout reset path. Its update companion below is not, although both map to Diagnostics at
     * kSecureForm.
     */
    public static final String kDiagnosticsPath                                  = "/diagnostics";
    public static final String kDiagnosticsUpdatePath                                  = "/diagnosticsupdate";
    /**
     * Reset path, served by Configure at kSecureForm.
     */
    public static final String kConfigUPSPowerSettingsPath                            = "/upspowersettings";
    /**
     * Also the landing redirect when the battery model reports that replacement is required and
     * neither the wizard nor preferences applies. It is a reset path as well.
     */
    public static final String kBatteryManagementPath                     = "/batterymanagement";
    /**
     * The page path resets lockouts at kSecurePage. The set path below uses the same servlet and
     * level but does not reset.
     */
    public static final String kEventActionsCfgPath = "/eventactionscfg"; // Event Actions Configuration tab
    public static final String kSetEventActionsCfgPath = "/seteventactionscfg";
    /**
     * Reset path for Notifications at kSecureForm. The test path below uses the same servlet but
     * does not reset.
     */
    public static final String kEmailSettingsPath = "/emailsettings"; // Notifications tab
    public static final String kEmailSettingsTestPath                       = "/emailsettingstest";
    /**
     * Reset path for SNMPSettings. The trap and port paths below each have their own servlet and
     * do not reset.
     */
    public static final String kSNMPSettingsPath                            = "/snmpsettings";
    public static final String kSNMPSendTrapPath                            = "/testTrap";
    public static final String kSNMPCheckPortPath                            = "/checkPort";
    /**
     * Landing redirect when CEIP or auto-update consent is pending and the wizard is not chosen,
     * with or without UPS communication. Also a reset path.
     */
    public static final String kPreferencesPath                             = "/preferences";
    /**
     * The root redirects here for pending consent, unconfigured outlets or the first-start flag,
     * unless the UPS uses simple signalling. Served by ShutdownWizardServlet at kSecurePage, and a
     * reset path.
     */
    public static final String kShutdownWizardPath                          = "/config";
    /**
     * Reset path at kSecurePage. The command-file test path below uses ShutdownSettings at
     * kSecureForm and does not reset.
     */
    public static final String kShutdownSettingsPath                        = "/shutdownsettings";
    public static final String kShutdownSettingsCmdFileTestPath              = "/shutdownsettingscmdfiletest";
    /**
     * kOutletSetupPath, kOutletCfgPath and kOutletCmdPath reset lockouts; their set companions and
     * kManualShutdownPath do not. kManualShutdownPath shares OutletStatusServlet with the command
     * paths.
     */
    public static final String kOutletCfgPath                   = "/outletcfg";
    public static final String kManualShutdownPath                   =  "/manualshutdown";
    /**
     * Reset path for ScheduledShutdown at kSecureForm.
     */
    public static final String kScheduledShutdownPath = "/scheduledshutdown";
    /**
     * In this energy group only this path resets lockouts. All five energy paths, including the
     * grid-data path, map to EnergyMgtServlet at kSecureForm.
     */
    public static final String kEnergyReportingPath                   = "/energyreporting";
    public static final String kEnergySettingsPath                     = "/energysettings";
    public static final String kSetEnergyReportingCfgPath                       = "/setenergyreporting";
    public static final String kSetEnergySettingsCfgPath                       = "/setenergysettings";
    public static final String kJQueryGridDataDummyURLPath                       = "/energyeditcosthistoryjqgriddata";
    /**
     * The viewer path resets lockouts at kSecurePage. Update and export are at kSecureForm and do
     * not reset. All three use EventLogViewer.
     */
    public static final String kEventLogViewerPath =                      "/eventlog";
    public static final String kEventLogUpdatePath =                      "/eventlogupdate";
    public static final String kEventLogExportPath =                      "/eventlogexport";
    /**
     * Reset path for LogSettings at kSecurePage.
     */
    public static final String kLogSettingsPath =                      "/logsettings";
    /**
     * Both data log paths reset lockouts and use DataLogViewer, the viewer at kSecurePage and the
     * update at kSecureForm.
     */
    public static final String kDataLogViewerPath =                       "/datalog";
    public static final String kDataLogUpdatePath =                       "/datalogupdate";
    /**
     * Reset path for ShutdownNowServlet at kSecureForm.
     */
    public static final String kShutdownNowPath = "/shutdownnow";
    /**
     * Has no row in the servlet table.
     */
    public static final String kUPSSleepPath = "/upssleep";
    /**
     * Help, about, summary and context help are not reset paths. Help contents and context help
     * both map to ContextHelp.
     */
    public static final String kHelpContentsPath                        = "/help";
    public static final String kHelpAboutPath                                = "/helpabout";
    public static final String kPcbeSummaryPath                                = "/summary";
    /**
     * Login, access-denied and logout all map to LoginServlet at kInsecure. None is a reset path,
     * so visiting them leaves a failed-login count in place.
     */
    public static final String kLoginPath                                = "/logon";
    public static final String kLoginInvalidPath                        = "/accessdenied";
    public static final String kLogoutPath                              = "/logoff";
    /**
     * The standard servlet form-login action name. It has no row in this table.
     */
    public static final String kSecurityPath                            = "/j_security_check";
    public static final String kContextHelpPath                         = "/contexthelp";
    /**
     * Reset path. The set path below shares LoadShedServlet and kSecureForm but does not reset.
     */
    public static final String kLoadShedPath = "/loadshed";
    public static final String kSetLoadShedPath = "/setloadshed";
    public static final String kOutletCmdPath = "/outletcmd";
    public static final String kSetOutletCmdPath                       = "/setoutletcmd";
    public static final String kOutletSetupPath = "/outletsetup";
    public static final String kSetOutletSetupPath = "/setoutletsetup";
    public static final String kSetOutletCfgPath                       = "/setoutletcfg";
    
    /**
     * Third-column values of the servlet table, kept as strings so they fit the String[][] rows.
     */
    public static final String kInsecure = "0";
    public static final String kSecurePage = "1";
    public static final String kSecureForm = "2";
    public static final String kDefaultRole = "user";
    
    /**
     * Each row holds exactly three strings: path, fully qualified servlet class name and security
     * level. One class can serve many paths; AjaxService serves eleven rows, all at kInsecure. One
     * class can also appear at different levels, as EventLogViewer does at kSecurePage and
     * kSecureForm. Class names are plain strings, so renaming a servlet class is not caught by the
     * compiler here.
     */
    private static final String[][] theContents =
    {
            {   ServerConfig.kAjaxBannerPath,   // path
                    "com.meldevo.m11.components.http.servlet.AjaxService",             // servlet
                    kInsecure
            },
            {   ServerConfig.kAjaxSessionInvalidate,        // path
                    "com.meldevo.m11.components.http.servlet.AjaxService",             // servlet
                    kInsecure
            },
            {   ServerConfig.kToggleAudibleAlarmPath,       // path
                    "com.meldevo.m11.components.http.servlet.AjaxService",               // servlet
                    kInsecure
            },
            {   ServerConfig.kUpdateLocale,       // path
                    "com.meldevo.m11.components.http.servlet.AjaxService",               // servlet
                    kInsecure                                                                                                                         
            },
            {           ServerConfig.kUpdatePCBEDesc,       // path
                    "com.meldevo.m11.components.http.servlet.AjaxService",               // servlet
                    kInsecure                                                                                                                         
            },
            {   ServerConfig.kAjaxEventLogPath,       // path
                    "com.meldevo.m11.components.http.servlet.AjaxService",               // servlet
                    kInsecure                                                                                                                         
            },
            {           ServerConfig.kAjaxEventLogExportPath,
                    "com.meldevo.m11.components.http.servlet.AjaxService",
                    kInsecure                                                                                                                         
            },
            {           ServerConfig.kAjaxDataLogPath,
                    "com.meldevo.m11.components.http.servlet.AjaxService",
                    kInsecure                                                                                                                         
            },
            {           ServerConfig.kAjaxDiagnosticsPath,
                    "com.meldevo.m11.components.http.servlet.AjaxService",
                    kInsecure                                                                                                                         
            },
            {           ServerConfig.kAjaxShutdownStartingCmdFileTestPath,
                    "com.meldevo.m11.components.http.servlet.AjaxService",
                    kInsecure                                                                                                                         
            },
            {           ServerConfig.kAjaxTestEmailPath,
                    "com.meldevo.m11.components.http.servlet.AjaxService",
                    kInsecure                                                                                                                         
            },
            {   ServerConfig.kQuickStatusPath,        // path
                    "com.meldevo.m11.components.http.servlet.Status",                  // servlet
                    kSecurePage            
            },
            {   ServerConfig.kCurrentStatusPath,        // path
                    "com.meldevo.m11.components.http.servlet.Status",                  // servlet
                    kSecurePage                                                                                                                                      
            },
            {   ServerConfig.kStatusPath,        // path
                    "com.meldevo.m11.components.http.servlet.Status",                  // servlet
                    kSecurePage            
            },
            {   ServerConfig.kDiagnosticsPath,        // path
                    "com.meldevo.m11.components.http.servlet.Diagnostics",                // servlet
                    kSecureForm                                            
            },
            {           ServerConfig.kDiagnosticsUpdatePath,        // path
                    "com.meldevo.m11.components.http.servlet.Diagnostics",                // servlet
                    kSecureForm                                                                                                                                                                                                                                                                    
            },
            {   ServerConfig.kConfigUPSPowerSettingsPath,        // path
                    "com.meldevo.m11.components.http.servlet.Configure",               // servlet
                    kSecureForm                                            
            },
            {           ServerConfig.kBatteryManagementPath,        // path
                    "com.meldevo.m11.components.http.servlet.BatteryManagement",       // servlet
                    kSecureForm                                          
            },
            {           ServerConfig.kScheduledShutdownPath,        // path
                    "com.meldevo.m11.components.http.servlet.ScheduledShutdown",               // servlet
                    kSecureForm                                                                         
            },
            {   ServerConfig.kEventLogViewerPath,        // path
                    "com.meldevo.m11.components.http.servlet.EventLogViewer",            // servlet
                    kSecurePage                                      
            },
            {           ServerConfig.kEventLogUpdatePath,        // path
                    "com.meldevo.m11.components.http.servlet.EventLogViewer",            // servlet
                    kSecureForm                                          
            },
            {   ServerConfig.kEventLogExportPath,        // path
                    "com.meldevo.m11.components.http.servlet.EventLogViewer",               // servlet
                    kSecureForm                                                                                                                                                                                                                                                                                                                                                                                                                                                                        
            },
            {   ServerConfig.kEventActionsCfgPath,        // path
                    "com.meldevo.m11.components.http.servlet.EventActionsConfiguration",                // servlet
                    kSecurePage                                      
            },
            {   ServerConfig.kSetEventActionsCfgPath,        // path
                    "com.meldevo.m11.components.http.servlet.EventActionsConfiguration",                // servlet
                    kSecurePage                                      
            },
            {   ServerConfig.kDataLogUpdatePath,        // path
                    "com.meldevo.m11.components.http.servlet.DataLogViewer",                // servlet
                    kSecureForm                                          
            },
            {           ServerConfig.kLogSettingsPath,        // path
                    "com.meldevo.m11.components.http.servlet.LogSettings",             // servlet
                    kSecurePage                                            
            },
            {   ServerConfig.kEmailSettingsPath,        // path
                    "com.meldevo.m11.components.http.servlet.Notifications",           // servlet
                    kSecureForm                                            
            },
            {           ServerConfig.kEmailSettingsTestPath,
                    "com.meldevo.m11.components.http.servlet.Notifications",           // servlet
                    kSecureForm
            },
            {           ServerConfig.kSNMPSettingsPath,        // path
                    "com.meldevo.m11.components.http.servlet.SNMPSettings",            // servlet
                    kSecureForm                                          
            },
            {           ServerConfig.kSNMPSendTrapPath,        // path
                    "com.meldevo.m11.components.http.servlet.SNMPSendTestTrap",        // servlet
                    kSecureForm                                          
            },
            {           ServerConfig.kSNMPCheckPortPath,        // path
                    "com.meldevo.m11.components.http.servlet.SNMPCheckPort",           // servlet
                    kSecureForm                                          
            },
            {           ServerConfig.kPreferencesPath,        // path
                    "com.meldevo.m11.components.http.servlet.Preferences",             // servlet
                    kSecureForm                                            
            },
            {   ServerConfig.kDataLogViewerPath,        // path
                    "com.meldevo.m11.components.http.servlet.DataLogViewer",             // servlet
                    kSecurePage                                            
            },
            {   ServerConfig.kShutdownSettingsPath,        // path
                    "com.meldevo.m11.components.http.servlet.ShutdownSettings",        // servlet
                    kSecurePage                                            
            },
            {           ServerConfig.kShutdownSettingsCmdFileTestPath,        // path
                    "com.meldevo.m11.components.http.servlet.ShutdownSettings",        // servlet
                    kSecureForm                                            
            },
            {   ServerConfig.kShutdownNowPath,        // path
                    "com.meldevo.m11.components.http.servlet.ShutdownNowServlet",      // servlet
                    kSecureForm
            },
            {           ServerConfig.kOutletSetupPath,        // path
                    "com.meldevo.m11.components.http.servlet.OutletSetupServlet",      // servlet
                    kSecureForm
            },
            {           ServerConfig.kSetOutletSetupPath,        // path
                    "com.meldevo.m11.components.http.servlet.OutletSetupServlet",      // servlet
                    kSecureForm
            },
            {           ServerConfig.kOutletCfgPath,        // path
                    "com.meldevo.m11.components.http.servlet.OutletGroupsServlet",     // servlet
                    kSecureForm
            },
            {        ServerConfig.kSetOutletCfgPath,        // path
                    "com.meldevo.m11.components.http.servlet.OutletGroupsServlet",     // servlet
                    kSecureForm
            },
            {           ServerConfig.kManualShutdownPath,        // path
                    "com.meldevo.m11.components.http.servlet.OutletStatusServlet",     // servlet
                    kSecureForm
            },
            {           ServerConfig.kOutletCmdPath,        // path
                    "com.meldevo.m11.components.http.servlet.OutletStatusServlet",     // servlet
                    kSecureForm
            },
            {        ServerConfig.kSetOutletCmdPath,        // path
                    "com.meldevo.m11.components.http.servlet.OutletStatusServlet",     // servlet
                    kSecureForm
            },
            {           ServerConfig.kLoadShedPath,        // path
                    "com.meldevo.m11.components.http.servlet.LoadShedServlet",         // servlet
                    kSecureForm
            },
            {           ServerConfig.kSetLoadShedPath,        // path
                    "com.meldevo.m11.components.http.servlet.LoadShedServlet",         // servlet
                    kSecureForm
            },
            {           ServerConfig.kEnergyReportingPath,        // path
                    "com.meldevo.m11.components.http.servlet.EnergyMgtServlet",        // servlet
                    kSecureForm
            },
            {           ServerConfig.kSetEnergyReportingCfgPath,        // path
                    "com.meldevo.m11.components.http.servlet.EnergyMgtServlet",        // servlet
                    kSecureForm
            },
            {        ServerConfig.kEnergySettingsPath,        // path
                    "com.meldevo.m11.components.http.servlet.EnergyMgtServlet",        // servlet
                    kSecureForm
            },
            {           ServerConfig.kSetEnergySettingsCfgPath,        // path
                    "com.meldevo.m11.components.http.servlet.EnergyMgtServlet",        // servlet
                    kSecureForm
            },
            {        ServerConfig.kJQueryGridDataDummyURLPath,        // path
                    "com.meldevo.m11.components.http.servlet.EnergyMgtServlet",        // servlet
                    kSecureForm
            },
            {   ServerConfig.kHelpAboutPath,        // path
                    "com.meldevo.m11.components.http.servlet.HelpAbout",               // servlet
                    kSecurePage                                            
            },
            {           ServerConfig.kHelpContentsPath,        // path
                    "com.meldevo.m11.components.http.servlet.ContextHelp",             // servlet
                    kSecurePage                                            
            },
            {   ServerConfig.kContextHelpPath,        // path
                    "com.meldevo.m11.components.http.servlet.ContextHelp",             // servlet
                    kSecurePage                                            
            },
            {   ServerConfig.kErrorPath,        // path
                    "com.meldevo.m11.components.http.servlet.ErrorServlet",            // servlet
                    kInsecure                                              
            },
            {           ServerConfig.kPcbeSummaryPath,        // path
                    "com.meldevo.m11.components.http.servlet.PCBESummary",             // servlet
                    kSecureForm                                            
            },
            {   ServerConfig.kLoginPath,        // path
                    "com.meldevo.m11.components.http.servlet.LoginServlet",           // servlet
                    kInsecure                                              
            },
            {           ServerConfig.kLoginInvalidPath,        // path
                    "com.meldevo.m11.components.http.servlet.LoginServlet",           // servlet
                    kInsecure                                              
            },
            {           ServerConfig.kLogoutPath,        // path
                    "com.meldevo.m11.components.http.servlet.LoginServlet",           // servlet
                    kInsecure                                              
            },
            {           ServerConfig.kShutdownWizardPath,        // path
                    "com.meldevo.m11.components.http.servlet.ShutdownWizardServlet",           // servlet
                    kSecurePage                                          
            },
    };

    /**
     * Returns the table array itself on every call, not a copy.
     */
    public static String[][] getServlets()
    {
        return (ServerConfig.theContents);
    }
}
