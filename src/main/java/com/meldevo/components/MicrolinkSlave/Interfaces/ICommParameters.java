package com.meldevo.components.MicrolinkSlave.Interfaces;

/**
 * This interface defines the parameters that are needed for setting up communications with a device.
 * Some parameters are mandatory/predefined, like Protocol Id and COM Port name.
 * Some parameters are optional.
 */
public interface ICommParameters {
	/**
	 * Key names for getCommProperty and setCommProperty. In CommParameters, a name can only be set
	 * if it was passed to the constructor.
	 */
	public static final String kSerialPortPropertyName = "SerialPort";  //$NON-NLS-1$
	public static final String kProtocolIdPropertyName = "ProtocolId";  //$NON-NLS-1$
	
	/**
	 * CommParameters keeps the delay in its own field, set through setDelayBetweenWriteAndRead,
	 * and not in the property map.
	 */
	public static final String kDelayBetweenWriteAndReadPropertyName = "DelayBetweenWriteAndRead"; 
	
	/**
	 * Sits outside the range 0..kNumberOfProtocols-1 that the other ids use.
	 */
	public static final int kProtocolNoOp             = -1;
	public static final int kProtocolUnknown          =  0;
    public static final int kProtocolSerialMicroLink  =  1;		// Smart signaling
    public static final int kProtocolSerialSimple     =  2;		// Simple signaling
    public static final int kProtocolSerialSimpleShareUps     =  3;		// Simple signaling
    public static final int kProtocolUSBMicrolink     =  4;		// Smart signaling
    public static final int kProtocolUSBUpslink		=5;
    public static final int kProtocolSerialUpslink    =  6;
    public static final int kProtocolUSBBackUPS	  =  7;
    
	/**
	 * Counts the ids 0 through 7; kProtocolNoOp (-1) is not included.
	 */
	public static final int kNumberOfProtocols = 8;

	/**
	 * @return the protocolId for the currently set up protocol.
	 */
	public int getProtocolId();

	/**
	 * @return an array of supported optional parameters for this protocol.
	 * Each parameter is a String value, and can be used for getting/setting the value of the parameter 
	 */
	public String[] getSupportedCommProperties();

	/**
	 * @param propertyName - the parametername, look at (@link {@link #getSupportedCommProperties()} ) for list of property names 
	 * @return the value of this parameter
	 */
	public String getCommProperty(String propertyName);
	
	/**
	 * Set the value of a certain parameter
	 * @param propertyName
	 * @param propertyValue
	 */
	public void setCommProperty(String propertyName, String propertyValue);
	/**
	 * @return the list of supported protocols
	 */
	public int[] getSupportedProtocols();
	/**
	 * @return true, if this leads to SimpleSignaling
	 */
	public boolean isSimpleSignaling();
	/**
	 * @return true, if this leads to Smart Signaling
	 */
	public boolean isSmartSignaling();
	
	/**
	 * In CommParameters, null means no delay has been set, and null is the starting value.
	 */
	public void setDelayBetweenWriteAndRead(Integer delay);
	
	public Integer getDelayBetweenWriteAndRead();
}
