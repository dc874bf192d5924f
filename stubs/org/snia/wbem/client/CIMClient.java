// Stand-in for the host's CIM client API (not served by any registry). It does not connect to a
// CIMOM: setProperty prints the value that the CIMOM would take, one line to standard output, and
// close has no connection to release.
package org.snia.wbem.client;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;

public class CIMClient
{
	public CIMClient(CIMNameSpace nameSpace, Object principal, Object credential, int protocol)
	{
	}

	public void setProperty(CIMObjectPath path, String propertyName, CIMValue value) throws CIMException
	{
		System.out.println("CIMOM: " + path + " " + propertyName + "=" + value.getValue());
	}

	public void close() throws CIMException
	{
	}
}
