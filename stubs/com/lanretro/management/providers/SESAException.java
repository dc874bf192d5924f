// Stand-in for the host's provider framework (not served by any registry): only what the provider calls.
package com.lanretro.management.providers;

public class SESAException extends Exception
{
	public SESAException(String message)
	{
		super(message);
	}
}
