/*
 * Reads a numeric UPS-Link setting as a two-byte MicroLink enumeration and writes it by stepping
 * the UPS through its values. On each read, unless isMinMaxFromUPS is set, readData takes the
 * allowed values for the command's first character from the stored Ctrl-Z list. It sorts them into
 * a min/max range and hands them to the setAllowedValues hook with the outlet group from the data
 * model registry. It then reads the current value. writeData formats the target to the width of
 * the current answer and uses TranslatorUtils.editSetting to step until the UPS shows it. getRange
 * reports whatever the last read found.
 */
package com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.FQUNDataTranslator;

import com.meldevo.components.MicrolinkMaster.data.IMicroLinkDataType;
import com.meldevo.components.MicrolinkMaster.data.MicroLinkEnum;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.Exceptions.DeviceClosedException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.IFQUIDDataTranslator;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.Interfaces.ISerialUPS;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.TimeoutException;
import com.meldevo.components.MicrolinkMaster.upsLinkAdapter.SerialPowerSource.UPSCtrlZParamUtil;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A UPS-Link setting read as a MicroLink enumeration; its range comes from the UPS's Ctrl-Z list.
 */
public class EnumTranslator implements IFQUIDDataTranslator
{
    protected String theUpslinkCommand;
    protected int theSize = 2;
    protected Integer theMin = 0;
    /**
     * The 0..960 defaults are what getRange returns before any read, or when the Ctrl-Z list has
     * no entry for this command.
     */
    protected Integer theMax = 960;
    /**
     * While false, every read parses the Ctrl-Z list again and calls the hook again.
     */
    protected boolean isMinMaxFromUPS = false;

    public EnumTranslator(String theUpslinkCommand)
    {
        this.theUpslinkCommand = theUpslinkCommand;
    }

    public IMicroLinkDataType readData(ISerialUPS theUPS) throws TimeoutException, DeviceClosedException, IOException, Exception
    {
        if (!isMinMaxFromUPS)
        {
            ArrayList<Integer> values = new ArrayList<Integer>();
            // Only the command's first character is used to find its Ctrl-Z entry.
            for (String s : UPSCtrlZParamUtil.getAvailableCommands(theUpslinkCommand.charAt(0)))
            {
                // A non-numeric entry throws NumberFormatException, which leaves readData before
                // the UPS is queried.
                values.add(Integer.valueOf(s.trim()));
            }
            if (!values.isEmpty())
            {
                // After sorting, min and max are the two ends; "005", "015", "010" give 5..15.
                Collections.sort(values);
                theMin = values.get(0);
                theMax = values.get(values.size() - 1);
                IOutletSystem outlets = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
                // With no outlet system registered, the hook gets null for the outlet group.
                setAllowedValues(values, outlets == null ? null : outlets.getPCBEOutletGroup());
            }
        }
        String response = read(theUPS, theUpslinkCommand);
        if (response == null)
        {
            // A null answer yields null data rather than an enumeration.
            return null;
        }
        MicroLinkEnum data = new MicroLinkEnum(theSize);
        data.addEnumRangeInfo(theMin.toString(), theMax.toString(), "EnumTranslator for " + theUpslinkCommand);
        // shortValue keeps the low 16 bits of the parsed answer; "015" becomes 15.
        data.setEnumFromDecimalString(String.valueOf(Integer.valueOf(response.trim()).shortValue()));
        return data;
    }

    /** hook for the subclasses that publish the allowed values */
    protected void setAllowedValues(ArrayList<Integer> supportedValues, ISwitchedOutletGroup outletGroup)
    {
    }

    public boolean writeData(ISerialUPS theUPS, char[] data) throws IOException
    {
        try
        {
            String current = read(theUPS, theUpslinkCommand);
            // The bytes are big-endian: data[0] is the high byte.
            int value = (data[0] << 8) | data[1];
            // The width comes from the current answer, so a current "005" and a value of 15 give
            // "%03d" and the target "015".
            return TranslatorUtils.editSetting(this, theUpslinkCommand, theUPS, String.format("%0" + current.trim().length() + "d", value));
        }
        catch (TimeoutException | DeviceClosedException e)
        {
            // A timeout or closed device reports failure; an IOException still reaches the caller.
            return false;
        }
    }

    public Integer[] getRange(ISerialUPS theUPS)
    {
        return new Integer[] {theMin, theMax};
    }
}
