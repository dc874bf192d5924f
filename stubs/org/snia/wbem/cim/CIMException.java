// Stand-in for the host's CIM client API (not served by any registry): only what the provider calls.
package org.snia.wbem.cim;

public class CIMException extends Exception
{
	public CIMException(String message)
	{
		super(message);
	}
}
