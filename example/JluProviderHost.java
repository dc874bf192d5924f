/*
 * JluProviderHost - stands in for the host: the CIMOM that loads the provider and calls its
 * methods, and the management server that pushes configuration to it. Run it in the folder that
 * holds (or is to hold) jluprovider.cfg:
 *
 *	JluProviderHost apply SET=FILE...			push each properties FILE as the property set SET
 *	JluProviderHost invoke METHOD [name=value...]	call METHOD and print what it returns
 */
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;

import com.lanretro.liveupdate.provider.JluProvider;

import unnamed.ConfigProvider;

public class JluProviderHost
{
	public static void main(String[] args) throws Exception
	{
		JluProvider provider = new JluProvider();
		provider.initialize(new CIMOMHandle());
		System.out.println("Loaded " + provider.getName() + ": product " + provider.getProductId()
			+ ", feature " + provider.getSoftwareFeatureId() + ", service " + provider.getService());
		
		if (args.length > 0 && args[0].equals("apply"))
		{
			// Property sets by name, under the provider's feature id.
			HashMap sets = new HashMap();
			for (int i = 1; i < args.length; i++)
			{
				int eq = args[i].indexOf('=');
				Properties set = new Properties();
				FileInputStream in = new FileInputStream(args[i].substring(eq + 1));
				set.load(in);
				in.close();
				sets.put(args[i].substring(0, eq), set);
			}
			HashMap hMap = new HashMap();
			hMap.put(Integer.valueOf(provider.getSoftwareFeatureId()), sets);
			((ConfigProvider) provider).applyConfig(hMap);
			System.out.println("Applied " + sets.keySet());
		}
		else if (args.length > 1 && args[0].equals("invoke"))
		{
			Vector inParams = new Vector();
			for (int i = 2; i < args.length; i++)
			{
				inParams.add(args[i]);
			}
			System.out.println(provider.invokeMethod(new CIMObjectPath(provider.getName()), args[1], inParams, new Vector()).getValue());
		}
		else
		{
			System.out.println("usage: JluProviderHost apply SET=FILE... | invoke METHOD [name=value...]");
		}
		provider.cleanup();
	}
}
