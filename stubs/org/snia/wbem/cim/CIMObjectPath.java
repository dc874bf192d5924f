// Stand-in for the host's CIM client API (not served by any registry): only what the provider calls.
package org.snia.wbem.cim;

public class CIMObjectPath
{
	private StringBuffer path;
	private boolean hasKeys = false;

	public CIMObjectPath(String objectName)
	{
		path = new StringBuffer(objectName);
	}

	public void addKey(String name, CIMValue value)
	{
		path.append(hasKeys ? "," : ".").append(name).append("=\"").append(value.getValue()).append("\"");
		hasKeys = true;
	}

	public String toString()
	{
		return path.toString();
	}
}
