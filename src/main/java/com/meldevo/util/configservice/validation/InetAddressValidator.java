package com.meldevo.util.configservice.validation;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Accepts any value that resolves as a host name or address.
 */
public class InetAddressValidator extends AbstractConfigurationEntryValidator<String>
{
	public InetAddressValidator()
	{
		super(null);
	}

	public InetAddressValidator(String defaultValue)
	{
		super(defaultValue);
	}

	@Override
	public /*@pure*/ boolean isValid(String address)
	{
		boolean result = false;
		try
		{
			// Only resolution matters; it may do a DNS lookup and block. A null or empty string
			// resolves to the loopback address and passes.
			InetAddress.getByName(address);
			result = true;
		}
		catch (UnknownHostException e)
		{
		}
		return result;
	}
}
