// Stand-in for the host's provider framework (not served by any registry): only what the provider calls.
package com.lanretro.management.providers;

public class SymcObject
{
	private String className;
	private String name;

	public SymcObject(String className, String name) throws SESAException
	{
		this.className = className;
		this.name = name;
	}

	public String toString()
	{
		return className + " " + name;
	}
}
