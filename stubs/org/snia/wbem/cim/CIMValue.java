// Stand-in for the host's CIM client API (not served by any registry): only what the provider calls.
package org.snia.wbem.cim;

public class CIMValue
{
	private Object value;

	public CIMValue(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}
}
