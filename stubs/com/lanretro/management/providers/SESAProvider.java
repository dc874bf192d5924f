// Stand-in for the host's provider framework (not served by any registry): only what the provider calls.
package com.lanretro.management.providers;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public abstract class SESAProvider
{
	protected SymcObject m_Service = null;

	// hMap maps a feature id (Integer) to a HashMap from property-set name to the set (a Hashtable).
	// Returns the named set, or null where the feature or the set is absent.
	public static Hashtable getCfgPropertySet(HashMap hMap, int featureId, String setName)
	{
		HashMap sets = (HashMap) hMap.get(Integer.valueOf(featureId));
		if (sets == null)
		{
			return null;
		}
		return (Hashtable) sets.get(setName);
	}

	// The in-parameters are "name=value" Strings; returns the value of the named one.
	public String getParameterString(Vector params, String name) throws SESAException
	{
		for (int i = 0; i < params.size(); i++)
		{
			String param = (String) params.get(i);
			int eq = param.indexOf('=');
			if (eq >= 0 && param.substring(0, eq).equals(name))
			{
				return param.substring(eq + 1);
			}
		}
		throw new SESAException("no parameter '" + name + "'");
	}
}
