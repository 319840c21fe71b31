package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.USBPowerSource;

import com.meldevo.m11.debug.M11Debug;

/**
 * This is any utility class that contains useful static methods that the
 * {@link DOCreator} can use.
 */
public class DOCreatorUtils
{
	/** Masks for the USB Features */
	public static final int kSmartUPSXL = 0x80;
	public static final int kSmartUPS36G = 0x100;
	public static final int kStallion = 0x400;
	public static final int kSmartUPS4G = 0x2000;
	public static final int kSmartUPSCougar = 0x8000;
	/**
	 * Union of the five masks above: 0x8000|0x2000|0x400|0x100|0x80 = 0xA580.
	 */
	public static final int kAllUPSs = 0xA580;

	private DOCreatorUtils()
	{
	}

	/**
	 * Returns the USB feature mask based on the hardware version.
	 * 
	 * @param familyName
	 *            the family name (not used)
	 * @param hardwareVersion
	 *            the hardware version, e.g. "630.x"
	 * @return The matching feature mask
	 */
	public static int getUPSFeaturesMask(String familyName, String hardwareVersion)
	{
		int usbFeatureBits = 0;

		// The ranges are tried in this order and the first match wins. A family outside every
		// range leaves the mask at 0, and isXL then adds nothing.
		if (isSU36G(hardwareVersion)) {
			usbFeatureBits = kSmartUPS36G;

		} else if (isSUStallion(hardwareVersion)) {
			usbFeatureBits = kStallion;

		} else if (isSU4G(hardwareVersion)) {
			usbFeatureBits = kSmartUPS4G;

		} else if (isSmartUPSCougar(hardwareVersion) || isSUGoldenCat(hardwareVersion)) {
			usbFeatureBits = kSmartUPSCougar;
		}

		// For example, "640.2" gives 0x100|0x80 = 0x180, "660.1" gives 0x2000, and "807.0" gives
		// 0x8000 without the XL bit.
		if (isXL(usbFeatureBits, hardwareVersion)) {
			usbFeatureBits |= kSmartUPSXL;
		}

		if (M11Debug.Development) {
			M11Debug.log("USB Features Mask: " + usbFeatureBits);
		}
		return usbFeatureBits;
	}

	/**
	 * @param hwVersion
	 * @return true if it's a Stallion
	 */
	private static boolean isSUStallion(String hwVersion)
	{
		return isInRange(hwVersion, 700, 725);
	}

	private static boolean isSU36G(String hwVersion)
	{
		return isInRange(hwVersion, 600, 649);
	}

	private static boolean isSU4G(String hwVersion)
	{
		return isInRange(hwVersion, 650, 699);
	}

	private static boolean isSUGoldenCat(String hwVersion)
	{
		// 807 and 808 also fall in the Cougar range. They still map to kSmartUPSCougar, but isXL
		// leaves them without the XL bit.
		return isInRange(hwVersion, 466, 470) || isInRange(hwVersion, 807, 808);
	}

	private static boolean isSmartUPSCougar(String hwVersion)
	{
		return isInRange(hwVersion, 800, 809);
	}

	/**
	 * @param mask
	 * @param hwVersion
	 * @return True if it's an XL model
	 */
	private static boolean isXL(int mask, String hwVersion)
	{
		boolean isXL = false;
		if ((mask & kSmartUPS36G) != 0) {
			isXL = isInRange(hwVersion, 630, 649);

		} else if ((mask & kStallion) != 0) {
			isXL = true;

		} else if ((mask & kSmartUPS4G) != 0) {
			isXL = isInRange(hwVersion, 680, 699);

		} else if ((mask & kSmartUPSCougar) != 0) {
			isXL = !isSUGoldenCat(hwVersion);
		}
		return isXL;
	}

	private static boolean isInRange(String hardwareVersion, int low, int high)
	{
		boolean inRange = false;
		if (hardwareVersion != null) {
			// Only the text before the first dot is parsed, so "630.x" gives 630. Null or dot-less
			// input is never in range, and a non-numeric prefix makes Integer.valueOf throw
			// NumberFormatException.
			int index = hardwareVersion.indexOf(".");
			if (index != -1) {
				Integer family = Integer.valueOf(hardwareVersion.substring(0, index));
				inRange = family >= low && family <= high;
			}
		}
		return inRange;
	}
}
