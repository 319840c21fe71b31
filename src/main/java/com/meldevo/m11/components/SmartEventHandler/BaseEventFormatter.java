package com.meldevo.m11.components.SmartEventHandler;

/** This class extends the BaseFormatter class and points it at the resource bundle
 * that holds the event strings.
 */
public class BaseEventFormatter extends BaseFormatter
{
  /** The actual name of the resource bundle.
   */
  private static final String kResourceBundle = "com.meldevo.m11.components.MicroLinkPowerSource.Resources.MicroLinkPowerSourceEvents";

  /** Creates the formatter and sets the event resource bundle.
   */
  public BaseEventFormatter()
  {
    super();
    // Only the bundle is set here; the key prefix still has to come from setResourceRoot before
    // any lookup.
    setResourceBundle( kResourceBundle );
  }
}
