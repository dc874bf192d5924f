// Stand-in for the host's CIM client API (not served by any registry): the handle the CIMOM hands
// to a provider's initialize; the provider calls nothing of it.
package org.snia.wbem.client;

public class CIMOMHandle
{
}
