/*
 * Answers capability questions about the connected UPS for the rest of the program. Hardware
 * features are decided by looking up usages in the device's descriptor data, either by an XPath
 * into a namespace/collection/usage tree or by a short usage id, and some by testing one bit of a
 * bitfield usage through helpers inherited from AbstractXPathDataModel. UPS family questions
 * instead read the protocol id from the IPCBESettings data model, fetched from DataModelRegistry
 * on every call, and answer false when that model is not registered. Several feature checks
 * combine both kinds, gating on isBackUPS, isLynxDSP or the medium-offer flag that callers set
 * through setMediumOffer.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.components.MicrolinkSlave.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IPCBESettings;
import com.meldevo.datamodel.IUPSCapabilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UPSCapabilities extends AbstractXPathDataModel implements IUPSCapabilities {
  private static final Logger theLogger = LogManager.getLogger(UPSCapabilities.class);

  /**
   * Flags held only in memory, false until a caller sets them; isMediumOffer is read by
   * isRTCSupported, while isCougar is not read anywhere in this class.
   */
  private boolean isMediumOffer = false;
  private boolean isCougar = false;

  public UPSCapabilities(IMicroLinkSlave slave) {
    super(slave);
  }



  /*
  * Two methods that check a single usage. Delegate
  * to a more general method
  */
  @Override
  public boolean isUsageSupported(String usage) {
    boolean present = isDescriptorSupported(usage);
    if (theLogger.isDebugEnabled()) {
      theLogger.debug("isUsageSupported() - " + usage + " is present: " + present);
    }
    return present;
  }

  @Override
  public boolean isUsageSupportedFQUN(String fqun) {
    boolean present = isOneDescriptorSupportedFQUN(fqun);
    if (theLogger.isDebugEnabled()) {
      theLogger.debug("isUsageSupportedFQUN() - " + fqun + " is present: " + present);
    }
    return present;
  }

  @Override
  public boolean isUPSNameSupported() {
    // The name usage is looked up by its short usage id rather than by an XPath expression.
    String fqun = "2:4.82";
    boolean supported = isOneDescriptorSupportedFQUN(fqun);
    theLogger.debug("isUPSNameSupported(): " + supported);
    return supported;
  }

  @Override
  public boolean isBatterySystemDatesSupported() {
    // Both date usages must be present; the second id is looked up only when the first is found,
    // so one missing usage makes the result false.
    String fqun = "2:4.5.19";
    boolean supported = isOneDescriptorSupportedFQUN(fqun);
    if (supported) {
      fqun = "2:4.5.48";
      supported = isOneDescriptorSupportedFQUN(fqun);
    }
    theLogger.debug("isBatterySystemDatesSupported(): " + supported);
    return supported;
  }

  public boolean isBatteryExtendedRuntimeSupported() {
    boolean present = false;
    // Selects the fqun node of usage RunTimeRemaining_4B placed directly under the BatterySystem
    // collection of the Power1 namespace; presence alone decides the answer.
    String xpath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection"
            +"[@name='BatterySystem']/usage[@name='RunTimeRemaining_4B']/fqun";
    present = isDescriptorSupported(xpath);

    if (theLogger.isDebugEnabled()) {
      theLogger.debug("isBatteryExtendedRuntimeSupported() - battery runtime 4B usage is present: " + present);
    }
    return present;
  }

  public synchronized boolean isBatteryEventCounterSupported(){
    boolean present = false;
    String xpath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem'"
            +"]/collection[@name='BatterySystem']/collection[@name='Statistics']/usage[@name='EventCounter']/fqun";
    present = isOneDescriptorSupported(xpath);

    if (theLogger.isDebugEnabled()) {
      theLogger.debug("isBatteryEventCounterSupported() - battery event counter usage is present: " + present);
    }
    return present;
  }

  /**
   * Battery test is always supported unless this is a BackUPS,
   * in which case the usage has to be present.
   */
  @Override
  public synchronized boolean isBatteryTestSupported() {
    // Starts as true so that every model other than a BackUPS reports battery test support without
    // any descriptor lookup; only a BackUPS needs the usage to be present.
    boolean supported = true;
    if (isBackUPS()) {
      String fqun = "2:4.5.11";
      supported = isOneDescriptorSupportedFQUN(fqun);
      theLogger.debug("isBatteryTestSupported(): {}", supported);
    }
    return supported;
  }

  public synchronized boolean isBatteryTotalTimeSupported(){
    boolean present = false;
    String xpath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem'"
            +"]/collection[@name='BatterySystem']/collection[@name='Statistics']/usage[@name='TotalTime_4B']/fqun";
    present = isDescriptorSupported(xpath);

    if (theLogger.isDebugEnabled()) {
      theLogger.debug("isBatteryTotalTimeSupported() - battery total time usage is present: " + present);
    }
    return present;
  }

  public synchronized boolean isBatteryFWVersionSupported(){
    boolean present = false;

    // The ManufacturerData collection is tried first; if the usage is absent there, the same usage
    // name directly under BatterySystem is tried, so either location yields true.
    String xpath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem'"
            +"]/collection[@name='BatterySystem']/collection[@name='ManufacturerData']/usage[@name='FWVersion_STR']/fqun";
    present = isOneDescriptorSupported(xpath);

    if (!present) {
      logger.debug("Unable to get battery FW, trying deprecated location");
      xpath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem'"
              +"]/collection[@name='BatterySystem']/usage[@name='FWVersion_STR']/fqun";
      present = isOneDescriptorSupported(xpath);
    }

    if (theLogger.isDebugEnabled()) {
      theLogger.debug("battery fw usage is present: " + present);
    }
    return present;
  }

  public synchronized boolean isGreenModeSupported() {

    String usage = "2:4.A";
    // Support depends on one bit, mask 0x2000, of the bitfield usage 2:4.A, not on the usage
    // merely existing.
    return isBitPresentInBFBitmask(usage, 0x2000);
  }

  public synchronized boolean isSiteWiringFaultSupported() {

    String usage = "2:4.38";
    // Same bitfield approach as green mode, but with usage 2:4.38 and mask 0x0001.
    return isBitPresentInBFBitmask(usage, 0x0001);
  }

  public synchronized boolean isPredictedLifetimeStatusSupported() {
    // Constant answer; no descriptor or settings data is consulted.
    return false;
  }

  public synchronized boolean isRTCSupported() {
    boolean supported;
    String fqun = "2:4.5.12";
    supported = isOneDescriptorSupportedFQUN(fqun);
    theLogger.debug("isRTCSupported(): " + supported);

    // The three conditions are applied in turn and each later check runs only while the result is
    // still true: the usage must exist, the UPS must not be flagged as medium offer, and it must
    // not be a BackUPS. A medium-offer UPS that has the usage therefore reports false without the
    // PCBE settings ever being read.
    if (supported) {
      supported = !isMediumOffer();
    }

    if (supported) {
      supported = !isBackUPS();
    }

    if (theLogger.isDebugEnabled()) {
      theLogger.debug("RTC usage is present: " + supported);
    }
    return supported;
  }

  public synchronized boolean isAlarmNotificationSupported() {
    return false;
  }

  @Override
  public synchronized boolean isExternalBatteryPacksSupported() {

    boolean present = false;

    // The double slash matches a usage whose name starts with BatteryPackQty at any depth below
    // ExternalBattery; if none is found, the fallback below matches only direct children of
    // BatterySystem whose name starts with ExternalBatteryPackQty.
    String xpath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']"
            +"/collection[@name='BatterySystem']/collection[@name='ExternalBattery']"
            +"//usage[starts-with(@name,'BatteryPackQty')]/fqun";
    present = isOneDescriptorSupported(xpath);
    // fall back to the usage directly below the battery system
    if (!present) {
      xpath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']"
              +"/collection[@name='BatterySystem']"
              +"/usage[starts-with(@name,'ExternalBatteryPackQty')]/fqun";
      present = isOneDescriptorSupported(xpath);
    }

    if (theLogger.isDebugEnabled()) {
      theLogger.debug("isExternalBatteryPacksSupported() - battery external packs usage is present: " + present);
    }
    return present;
  }

  public boolean isBypassVoltageSettingsSupported() {
    throw new Error("UPSCapabilties.isBypassVoltageSettingsSupported() is NOT Implemented yet!!!!");
  }

  public synchronized boolean isFailureBypassSupported() {

    // both bits must be supported for the failure bypass option
    String usage = "2:4.A";
    // Both bits, 0x0008 and 0x8000 of usage 2:4.A, must be set; the && short-circuits, so the
    // second lookup is skipped once the first bit is absent.
    return (isBitPresentInBFBitmask(usage, 0x0008) &&
            isBitPresentInBFBitmask(usage, 0x8000));
  }

  public synchronized boolean isAVRTrimSupported() {

    String usage = "2:4.6.16";
    // AVR trim and AVR boost read the same bitfield usage 2:4.6.16 and differ only in the mask,
    // 0x0040 here versus 0x0020 for boost.
    return isBitPresentInBFBitmask(usage, 0x0040);
  }

  public synchronized boolean isAVRBoostSupported() {

    String usage = "2:4.6.16";
    return isBitPresentInBFBitmask(usage, 0x0020);
  }

  public synchronized boolean isMenuReadOnlyPermanentSupported() {

    String usage = "2:4.B.3A";
    // Read-only menu support is likewise a single bit, 0x1000, of usage 2:4.B.3A.
    return isBitPresentInBFBitmask(usage, 0x1000);
  }

    @Override
    public synchronized boolean isUpsEnergyUsageSupported() {
        // The path passes through the nested Power2 namespace inside OutputSystem, so a usage
        // placed directly under OutputSystem is not matched.
        String xpath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='OutputSystem']/namespace[@name='Power2']/usage[@name='Energy_4B']/fqun";
        boolean present = isDescriptorSupported(xpath);

        if (theLogger.isDebugEnabled()) {
            theLogger.debug("isUpsEnergyUsageSupported() - UPS Energy Usage is present: " + present);
        }

        return present;
    }


  /**
   * Reads the smart signaling flag from the PCBE settings
   *
   * @return {@code true} if smart signaling is set, {@code false} if not
   *         or if the PCBE settings are not available
   *
   * */
  public boolean isSmartSignaling() {
    boolean result = false;
    // The flag is taken straight from the settings model; a missing model is logged and the answer
    // stays false.
    IPCBESettings dataModel = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
    if (dataModel != null) {
      result = dataModel.isSmartSignaling();
    } else {
      theLogger.info("isSmartSignaling() - could not retrieve PCBE settings DM");
    }
    return result;
  }

  /**
   * Checks whether simple signalling is used
   *
   * @return {@code true} if the protocol id is 2
   *
   * */
   @Override
  public boolean isSimpleSignalling() {
    boolean result = false;
    IPCBESettings dataModel = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
    if (dataModel != null) {
      // Simple signalling is recognised only by protocol id 2; any other id, or a missing settings
      // model, gives false.
      result = dataModel.getProtocolId().equals(2);
    } else {
      logger.error("isSimpleSignalling() - could not retrieve PCBESettings DM");
    }
    return result;
  }

  /**
   *
   * Checks whether a shared UPS is present
   *
   * @return {@code true} if a shared UPS is present
   */
  public boolean isShareUPSPresent() {

    theLogger.traceEntry();

    boolean result = false;

    IPCBESettings dataModel = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
    if (dataModel != null) {
      result = dataModel.isShareUPSPresent();
    } else {
      theLogger.warn("Could not retrieve PCBESettings DM to lookup 'ShareUpsMode' entry. Using default value: false");
    }

    // traceExit logs the result and returns it, and the value is cast back to Boolean and unboxed
    // for the return.
    return (Boolean) theLogger.traceExit(result);
  }

  /**
   * Checks whether an UPSlink UPS is supported
   *
   * @return {@code true} if an UPSlink UPS is supported
   */
  @Override
  public boolean isUPSLinkUPS() {
    theLogger.trace("isUPSLinkUPS() - ENTER");

    boolean result = false;

    IPCBESettings dataModel = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
    if (dataModel != null) {
      Integer protocolId = dataModel.getProtocolId();
      theLogger.debug("isUPSLinkUPS() - protocolId: {}", protocolId);
      // Protocol ids 5 and 6 both count as UPSLink, so a serial-only UPSLink device with id 6 also
      // answers true here.
      result = protocolId.equals(5) || protocolId.equals(6);

    } else {
      theLogger.info("isUPSLinkUPS() - could not retrieve PCBE settings DM");
    }

    return result;

  }

  /**
   * Checks whether a serial-only UPSlink UPS is supported
   *
   * @return {@code true} if a serial-only UPSlink UPS is supported
   */
  @Override
  public boolean isUPSLinkUPSSerialOnly() {
    theLogger.trace("isUPSLinkUPSSerialOnly() - ENTER");

    boolean result = false;

    IPCBESettings dataModel = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
    if (dataModel != null) {
      Integer protocolId = dataModel.getProtocolId();
      theLogger.debug("isUPSLinkUPSSerialOnly() - protocolId: {}", protocolId);
      // Only id 6 qualifies, so every device reported here is also reported by isUPSLinkUPS.
      result = protocolId.equals(6);

    } else {
      theLogger.info("isUPSLinkUPSSerialOnly() - could not retrieve PCBE settings DM");
    }

    return result;

  }

  /**
   * Checks whether a MicroLINK UPS is supported
   *
   * @return {@code true} if a MicroLINK UPS is supported
   */
  public boolean isMicrolinkUPS() {

    theLogger.trace("isMicrolinkUPS() - ENTER");

    boolean result = false;

    IPCBESettings dataModel = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
    if (dataModel != null) {
      Integer protocolId = dataModel.getProtocolId();
      theLogger.debug("isMicrolinkUPS() - protocolId: {}", protocolId);
      // MicroLINK covers protocol ids 1 and 4; isOutputVoltageSettingReadonly builds on this
      // answer.
      result = protocolId.equals(4) || protocolId.equals(1);

    } else {
      theLogger.info("isMicrolinkUPS() - could not retrieve PCBE settings DM");
    }

    return result;

  }

  @Override
  public boolean isBackUPS() {

    theLogger.trace("isBackkUPS() - ENTER");

    boolean result = false;

    IPCBESettings dataModel = (IPCBESettings) DataModelRegistry.getDataModel(IPCBESettings.class);
    if (dataModel != null) {
      Integer protocolId = dataModel.getProtocolId();
      theLogger.debug("isBackUPS() - protocolId: {}", protocolId);
      // Protocol id 7 marks a BackUPS; isBatteryTestSupported and isRTCSupported both branch on
      // this answer.
      result = protocolId.equals(7);

    } else {
      theLogger.info("isBackUPS() - could not retrieve PCBE settings DM");
    }

    return result;

  }

  /**
   * Checks whether an output voltage setting is read only
   * @return {@code true} if output  voltage setting is read only
   */
  public boolean isOutputVoltageSettingReadonly() {

    boolean result = false;

    // Read-only only for a MicroLINK protocol, id 1 or 4, that is not LynxDSP; every other case,
    // including a missing settings model, yields false.
    if (isMicrolinkUPS() && !isLynxDSP()) {
      result = true;
    }
    return result;
  }

  /**
   * Checks whether cold boot is supported
   * @return {@code true} if cold boot setting is supported
   */
  @Override
  public boolean isColdBootSupported() {

    boolean result = false;

    // A LynxDSP never reports cold boot; for other models bit 0x20 of the OutletCommand_BF usage
    // decides, and a DataModelException from that lookup leaves the result false.
    if (!isLynxDSP()) {

      try {

        result = isBitPresentInBFByXPath(
            "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/usage[@name='OutletCommand_BF']/fqun", 0x20);

      } catch (DataModelException e) {
        logger.error("No outlet command usage in memory map, setting is cold boot supported to false");
      }
    }

    if(theLogger.isDebugEnabled()) {
      theLogger.debug("isColdBootSupported() - result: " + result);
    }

    return result;
  }

  /**
   * Checks whether the sensitivity setting usage is present in the output collection
   * @return {@code true} if the sensitivity setting usage is present
   */
  @Override
  public boolean isSensitivitySupported() {
    int index = 0;
    boolean present = false;
    String xpath = "/root/namespace[@name='Power1']/collection[@name='UPSSystem']/collection[@name='OutputSystem']/namespace[@name='Power2']/usage[@name='SensitivitySetting_BF']/fqun";

    // Presence of the SensitivitySetting_BF usage under the nested Power2 namespace alone decides;
    // no bit of the bitfield is tested.
    present = isDescriptorSupported(xpath);

    if(theLogger.isDebugEnabled()) {
      theLogger.debug("isSensitivitySupported() - Sensitivity Usage is present: " + present);
    }

    return present;
  }

  /**
   *  @return if UPS is medium offer
   */
  public boolean isMediumOffer() {
    return isMediumOffer;
  }

  /**
   *  Set medium offer
   * @param isMediumOffer is UPS medium offer
   */
  public void setMediumOffer(boolean isMediumOffer) {
    // Changes what isRTCSupported returns on its next call: passing true forces that answer to
    // false.
    this.isMediumOffer = isMediumOffer;
  }

  /**
   * @return if UPS is Cougar
   */
  public boolean isCougar() {
    return isCougar;
  }

  /**
   * Set Cougar
   * @param isCougar is UPS Cougar
   */
  public void setCougar(boolean isCougar) {
    this.isCougar = isCougar;
  }

}
