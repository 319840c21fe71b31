package com.meldevo.m11.ds.environment.contacts;

/**
 * Holds the ContactPositions register as a bit field, one bit per
 * contact, and compares the register with another one bit by bit.
 */
public class ContactPositionsRegisterData
{    
    /**
     * These values serve as a return arguments.
     */
    public static final int kNoChange = 0;
    /**
     * Both change codes are nonzero, so neither matches the 0 that isValueChanged uses for a
     * missing register.
     */
    public static final int kSetChange = 1;
    public static final int kClearChange = 2;
    
    /**
     * Bit mask of each contact, indexed by contact number.
     */
    public static final int[] kContactMask  =
    {
        0x00000001,
        0x00000002,
        0x00000004,
        0x00000008
    };
    /**
     * Must not exceed the length of kContactMask. The index checks below test against this value,
     * not the array length.
     */
    public static final int kNumContacts = 4;
    private static final int kContactAlarm = 1;
    private static final int kContactNormal = 2;
    
    /**
     * The data!
     */
    private Integer theRegisterData = null;
    
    /**
     * Default and full value constructors.
     */
    public ContactPositionsRegisterData()
    {
    }
    public ContactPositionsRegisterData( Integer data )
    {
        // The value is stored as given. Passing null leaves the register missing.
        theRegisterData = data;
    }
    public ContactPositionsRegisterData( final int data )
    {
        theRegisterData = new Integer(data);
    }
    
    /**
     * Sets the register data.
     * 
     * @param data The register data.
     */
    public void setRegisterData( Integer data )
    {
        theRegisterData = data;
    }
    
    /**
     * Gets the register data.
     */
    public Integer getRegisterData()
    {
        return theRegisterData;
    }
    
    /**
     * Proxies the register data's equals() method.
     */
    public boolean equals( Object obj )
    {
        boolean bRet = false;
        if ( obj != null && obj instanceof ContactPositionsRegisterData )
        {
            Integer data =
                ((ContactPositionsRegisterData)obj).getRegisterData();
            // Two missing registers compare equal. A missing register never equals a present one,
            // whichever side is missing.
            if ( theRegisterData == null && data == null )
                bRet = true;
            else if ( theRegisterData != null )
                bRet = theRegisterData.equals(data); 
        }
        return bRet;
    }
    
    /**
     * Sets or clears a bit set by the given mask in the register data.
     * A missing register is treated as zero.
     * 
     * @param mask This is the value we apply to our data. See
     *             kContactMask.
     * 
     * @param set True indicates we are setting the bit, false we're clearing.
     */
    public void updateBitValue( int mask, boolean set )
    {
        int current = 0;
        if ( theRegisterData != null )
            current = theRegisterData.intValue();
        
        // Example: a register of 0x5 with mask 0x2 becomes 0x7 when set and stays 0x5 when
        // cleared.
        if ( set )
            current |= mask;
        else
            current &= ~mask;
        
        theRegisterData = new Integer(current);
    }
    
    /**
     * Gets the state of the bit in our data as specified by the given mask.
     * 
     * @param mask This is the value we apply to our data. See
     *             kContactMask.
     *             
     * @return True if it is set, false if clear.
     */
    public boolean isBitSet( int mask )
    {
        boolean bRet = false;
        if ( theRegisterData != null )
            bRet = ((theRegisterData.intValue() & mask) == mask);
        return bRet;
    }
    
    /**
     * Compares the bit selected by the mask in the given data with ours.
     * If the given data has no register, nothing is reported as changed;
     * if ours has none, the given state is always reported.
     * 
     * @param data The new data object to test against ourself.
     * 
     * @param mask The mask to apply to both that object and ours when
     *             testing the bits set or cleared.
     *             
     * @return One of the kXxxChange enums.
     */
    public int isValueChanged( ContactPositionsRegisterData data,
                               int mask )
    {
        int nRet = kNoChange;
        if ( data != null && data.getRegisterData() != null )
        {
            int state = 0;
            if ( data.isBitSet(mask) )
                state = kSetChange;
            else
                state = kClearChange;
            
            // The 0 stays in place when our register is missing. It matches neither change code,
            // so the given state is reported.
            int current = 0;
            if ( theRegisterData != null )
            {
                if ( this.isBitSet(mask) )
                    current = kSetChange;
                else
                    current = kClearChange;
            }
            
            // The other object's state is returned, not ours. For example, ours clear and theirs
            // set gives kSetChange.
            if ( current != state )
                nRet = state;
        }
        return nRet;
    }
    
    /**
     * Updates one of the contacts. The bit is set when the position is
     * ContactPositions.kAlarm and cleared otherwise; a null position or
     * an out of range contact is ignored.
     * 
     * @param contact The zero-based contact number.
     * @param pos The new position.
     */
    public void updateContact( int contact, Integer pos )
    {
        // Any position other than kAlarm, including kUnknown, clears the bit.
        if ( contact < kNumContacts && pos != null )
            updateBitValue( kContactMask[contact],
                            (pos.intValue() == ContactPositions.kAlarm) );
    }
    
    /**
     * See isValueChanged() for a more detailed explanation. This overload
     * checks a specific contact.
     * 
     * @param data The new data object to test against ourself.
     * @param contact This is the contact position to check.
     * @return One of the kXxxChange enums.
     */
    public int isContactChanged( ContactPositionsRegisterData data, int contact )
    {
        int nRet = kNoChange;
        // A contact at or above kNumContacts always yields kNoChange.
        if ( contact < kNumContacts )
            nRet = isValueChanged( data, kContactMask[contact] );
        return nRet;
    }
    
    /**
     * Gets the position of a contact: ContactPositions.kAlarm if its bit
     * is set, otherwise ContactPositions.kNormal.
     * 
     * @param contact The zero-based contact number.
     */
    public Integer getContactPosition( int contact )
    {
        Integer nRet = null;
        // The result is never null. A missing register or a contact at or above kNumContacts
        // yields kNormal.
        if ( contact < kNumContacts && isBitSet( kContactMask[contact] ) )
            nRet = ContactPositions.kAlarm;
        else
            nRet = ContactPositions.kNormal;
        return nRet;
    }
}
