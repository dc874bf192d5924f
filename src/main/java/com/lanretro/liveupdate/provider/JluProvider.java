package com.lanretro.liveupdate.provider;

import com.lanretro.management.providers.SESAException;
import com.lanretro.management.providers.SESAProvider;
import com.lanretro.management.providers.SymcObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.snia.wbem.cim.CIMException;
import org.snia.wbem.cim.CIMNameSpace;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.cim.CIMValue;
import org.snia.wbem.client.CIMClient;
import org.snia.wbem.client.CIMOMHandle;

import unnamed.ConfigProvider;
import unnamed.EncryptedProperties;

/***************************************************************************************
 *
 * Java provider for JavaLiveUpdate config info.
 *
 *	ABSTRACT
 *
 *	This class implements a SESA provider that stores the JavaLiveUpdate config
 *	pushed to it and returns config values on request.
 *
 *	Methods.
 *
 *	GetConfigData():Returns all config entries
 *	GetConfigProperty():Returns the get-prop value
 *	GetProviderVersionNumber():Returns the provider version
 *
 ***************************************************************************************/
public class JluProvider extends SESAProvider implements ConfigProvider
{
	// Product ID of JLU.
	public final int JLU_PRODUCT_ID = 3014;
	
	// JLU provider.
	public final int JLU_FEATURE_ID = 30140102;
	
	// Name of this SESA provider; CIMOM identifies provider using this name.
	public final String PROVIDER_NAME = "Symc_JluProvider";
	
	// Java Config file
	private final String configFileName = "jluprovider.cfg";
	
	// In-memory config data, content same as jluprovider.cfg
	private EncryptedProperties config = null;
	
	// CIMObjectPath of JLU SESA provider, for CIMOM commands
	private CIMObjectPath objectPath = null;
	
	// CIMClient for making CIMOM requests
	private CIMClient client = null;
	
	/**
	 * Keys in the pushed config. Host entries join hostKey, an index from 1 to 10 and a suffix,
	 * e.g. "Host2URL", "Host2Username", "Host2Password".
	 */
	private final String proxyServerKey = "ProxyServer";
	private final String proxyServerPortKey = "ProxyServerPort";
	private final String proxyUsernameKey = "ProxyUsername";
	private final String proxyPasswordKey = "ProxyPassword";
	private final String hostKey = "Host";
	private final String urlKey = "URL";
	private final String usernameKey = "Username";
	private final String passwordKey = "Password";
	
	/**
	 * Added to a credential key to form the key the value is moved to, e.g. "ProxyPassword"
	 * becomes "ProxyPassword:ENC".
	 */
	private final String encSuffix = ":ENC";
	
	//
	// encryptCredentials()
	//
	public void encryptCredentials()
	{
		// Check if proxy credentials exist.
		String proxyUsername = (String) config.get(proxyUsernameKey);
		// Only non-empty values are moved, so an empty username stays under its plain key. The new
		// key is set before the old one is removed, so the value is never missing from config.
		if((proxyUsername != null) && (proxyUsername.length() > 0))
		{
			// Found proxy username, so encrypt it.
			config.setProperty(new StringBuffer(proxyUsernameKey).append(encSuffix).toString(),proxyUsername);
			// remove the unencrypted copy.
			config.remove(proxyUsernameKey);
		}
		
		String proxyPassword = (String) config.get(proxyPasswordKey);
		if((proxyPassword != null) && (proxyPassword.length() > 0))
		{
			// Found proxy password, so encrypt it.
			config.setProperty(new StringBuffer(proxyPasswordKey).append(encSuffix).toString(),proxyPassword);
			// remove the unencrypted copy.
			config.remove(proxyPasswordKey);
		}
		
		// Up to 10 liveupdate hosts.
		int hostIndex = 1;
		// Covers indexes 1 through 10, the same range as sanitizeConfig.
		while(hostIndex < 11)
		{
			// For hostIndex 3 this gives "Host3Username".
			String hostUsernameKey = new StringBuffer(hostKey).append(hostIndex).append(usernameKey).toString();
			String hostUsername = (String) config.get(hostUsernameKey);
			if((hostUsername != null) && (hostUsername.length() > 0))
			{
				// Found host username, so encrypt it.
				config.setProperty(new StringBuffer(hostUsernameKey).append(encSuffix).toString(),hostUsername);
				// remove the unencrypted copy.
				config.remove(hostUsernameKey);
			}
			
			String hostPasswordKey = new StringBuffer(hostKey).append(hostIndex).append(passwordKey).toString();
			String hostPassword = (String) config.get(hostPasswordKey);
			if((hostPassword != null) && (hostPassword.length() > 0))
			{
				// Found host password, so encrypt it.
				config.setProperty(new StringBuffer(hostPasswordKey).append(encSuffix).toString(),hostPassword);
				// remove the unencrypted copy.
				config.remove(hostPasswordKey);
			}
			
			hostIndex++;
		}
	}
	
	//
	// sanitizeConfig()
	//
	public void sanitizeConfig()
	{
		// Check if proxy settings exist that we need to delete.
		
		String proxyServer = (String) config.get(proxyServerKey);
		// A proxy with no server name is dropped along with its port and credentials.
		if((proxyServer == null) || (proxyServer.length() == 0))
		{
			// no proxy, so remove these entries from the config.
			config.remove(proxyServerKey);
			config.remove(proxyServerPortKey);
			config.remove(proxyUsernameKey);
			config.remove(proxyPasswordKey);
		}
		else
		{
			// Proxy exists, so make sure we have a port
			String proxyPort = (String) config.get(proxyServerPortKey);
			// Only a missing or empty port gets "80". Any other value is kept as is.
			if((proxyPort == null) || (proxyPort.length() == 0))
			{
				// no port so set a default
				config.setProperty(proxyServerPortKey,"80");
			}
		}
		
		// Once set, every later host index is removed, so the host list always ends at the first
		// empty or https URL.
		boolean foundNullHost = false;
		
		// Up to 10 liveupdate hosts.
		int hostIndex = 1;
		while(hostIndex < 11)
		{
			String hostEntry = new StringBuffer(hostKey).append(hostIndex).append(urlKey).toString();
			if(foundNullHost == false)
			{
				String hostUrl = (String) config.get(hostEntry);
				// check if there is no host.
				if((hostUrl == null) || (hostUrl.length() == 0))
				{
					// no host, so remove the host entiry from the config.
					config.remove(hostEntry);
					foundNullHost = true;
				}
				else if (hostUrl.indexOf("https://") == 0)
				{
					// if its an HTTPS server, we don't support that.
					config.remove(hostEntry);
					// An https URL ends the list the same way an empty one does.
					foundNullHost = true;
				}
			}
			else
			{
				// Delete any host entries after the first NULL one.
				config.remove(hostEntry);
			}
			
			// Credentials are also removed from the host that ended the list, because the flag is
			// already set for that index.
			if(foundNullHost == true)
			{
				hostEntry = new StringBuffer(hostKey).append(hostIndex).append(usernameKey).toString();
				config.remove(hostEntry);
				
				hostEntry = new StringBuffer(hostKey).append(hostIndex).append(passwordKey).toString();
				config.remove(hostEntry);
			}
			
			hostIndex++;
		}
	}
	
	////////////////////////////////////////////////////////////////////////////
	//
	// applyConfig() - used to push config changes generated by SEPM to
	//			the JLU provider config.
	//	- called by SEPM
	//
	////////////////////////////////////////////////////////////////////////////
	public void applyConfig(HashMap hMap)
	{
		Hashtable newJluHostsConfig = null;
		Hashtable newJluConfig = null;
		
		// get the JLU hosts config
		newJluHostsConfig = SESAProvider.getCfgPropertySet(hMap, JLU_FEATURE_ID, "JavaLiveUpdateHosts");
		
		// get the JLU config, necessary fro proxy and config version
		newJluConfig = SESAProvider.getCfgPropertySet(hMap, JLU_FEATURE_ID, "JavaLiveUpdate");
		// Each push replaces the whole in-memory config. Values loaded from the file or from an
		// earlier push are not merged in. Only when both sets are absent are the current config
		// and file left untouched.
		if(newJluConfig == null)
		{
			if(newJluHostsConfig == null)
			{
				// nothing to apply
				return;
			}
			
			// Create new config, and copy in the hosts
			config = new EncryptedProperties();
			Enumeration props = newJluHostsConfig.keys();
			while(props.hasMoreElements())
			{
				String theKey = (String) props.nextElement();
				String theValue = (String) newJluHostsConfig.get(theKey);
				
				config.setProperty(theKey,theValue);
			}
		}
		else if(newJluHostsConfig == null)
		{
			// Create new config, and copy in new updates
			config = new EncryptedProperties();
			Enumeration props = newJluConfig.keys();
			while(props.hasMoreElements())
			{
				String theKey = (String) props.nextElement();
				String theValue = (String) newJluConfig.get(theKey);
				
				config.setProperty(theKey,theValue);
			}
		}
		else
		{
			// Create new config, copy in the hosts and then the new updates
			config = new EncryptedProperties();
			Enumeration props = newJluHostsConfig.keys();
			while(props.hasMoreElements())
			{
				String theKey = (String) props.nextElement();
				String theValue = (String) newJluHostsConfig.get(theKey);
				
				config.setProperty(theKey,theValue);
			}
			
			// The JavaLiveUpdate set is copied after the hosts, so for any key both sets contain
			// it is applied last.
			Enumeration jluProps = newJluConfig.keys();
			while(jluProps.hasMoreElements())
			{
				String theKey = (String) jluProps.nextElement();
				String theValue = (String) newJluConfig.get(theKey);
				
				config.setProperty(theKey,theValue);
			}
		}
		
		// Update the config version in CIMOM
		String cfgVersion = (String) config.get("CurrentConfigVersion");
		// The version goes to CIMOM before sanitizing. A CIM failure is ignored and the file is
		// still rewritten. Sanitizing must run before encryptCredentials, because it only removes
		// plain credential keys, and encryption would already have moved those under ":ENC" names.
		if (cfgVersion != null)
		{
			try
			{
				initCimClient();
				client.setProperty(objectPath,"CurrentConfigVersion",new CIMValue(cfgVersion));
			}
			catch (CIMException e) {/* ignore this error */}
		}
		
		// if we knocked out any hosts, we don't want creds for that host hanging around in the file.
		sanitizeConfig();
		
		// encrypt any credentials.
		encryptCredentials();
		
		// re-create the config file
		File f = new File(configFileName);
		FileOutputStream out = null;
		try
		{
			// The file is truncated and rewritten from config. Open and write errors are printed,
			// and the in-memory config stays as applied.
			out = new FileOutputStream(f);
			config.store(out,null);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		// The stream is closed only if it was opened.
		if (out != null)
		{
			try
			{
				out.close();
			}
			catch (IOException e) {}
		}
		
		return;
	}


	///////////////////////////////////////////////////////////////////////////////////////
	//
	// cleanup
	// Called just before CIMOM calls the destructor.  Release any resources you hold,
	// just in case the destructor is never called.
	//
	///////////////////////////////////////////////////////////////////////////////////////
	public void cleanup() throws CIMException
	{
		if (client != null)
		{
			client.close();
			client = null;
		}
	}
	
	private void initCimClient() throws CIMException
	{
		// Built once on first use and then reused.
		if (objectPath == null)
		{
			objectPath = new CIMObjectPath(PROVIDER_NAME);
			objectPath.addKey("CreationClassName",new CIMValue("Symc_Service"));
			objectPath.addKey("Name",new CIMValue(JLU_FEATURE_ID + ".jluprovider"));
			objectPath.addKey("SystemCreationClassName",new CIMValue("Symc_ComputerSystem"));
			objectPath.addKey("SystemName",new CIMValue("localhost"));
		}
		if (client == null)
		{
			CIMNameSpace cns = new CIMNameSpace("localhost", "root");
			// Connects to the CIMOM on localhost in the "root" namespace.
			client = new CIMClient(cns, null, null, 3);
		}
	}

	
	///////////////////////////////////////////////////////////////////////////////////////
	//
	// getConfigData()
	//
	///////////////////////////////////////////////////////////////////////////////////////
	public CIMValue getConfigData(Vector vNames, Vector vValues)
	{
		// Until a config is loaded or pushed, callers get an empty string.
		if (config == null)
		{
			return new CIMValue("");
		}
		
		String configData = "";
		
		Enumeration props = config.keys();
		while (props.hasMoreElements())
		{
			String key = (String) props.nextElement();
			// Entries whose decrypted value is null are left out. The rest become "key=value"
			// lines in config.keys() order.
			String value = config.getDecryptedProperty(key);
			if (value != null)
			{
				configData += key + "=" + value + "\n";
			}
		}
		
		// A config with no usable entries gives the placeholder "key=value\n", so a loaded config
		// never returns an empty string.
		if (configData.length() == 0)
		{
			configData = "key=value\n";
		}
		
		return new CIMValue(configData);
	}


	//////////////////////////////////////////////////////////////////////////////////////
	//
	// getConfigProperty: gets a named property
	//
	// Parameters
	//		vNames, vValues - Two vectors that super contains the parameter names and values
	//
	// Returns 
	//		property value
	// 
	//////////////////////////////////////////////////////////////////////////////////////
	public CIMValue getConfigProperty(Vector vNames, Vector vValues)
	{
		if (config == null)
		{
			return new CIMValue("");
		}
		
		String propertyValue = null;
		
		String propertyName;
		// Get the name of the value we want to get
		try
		{
			// A missing or unreadable propName parameter and a name not in the config all give an
			// empty string, not an error.
			propertyName = getParameterString(vNames, "propName");
		}
		catch (SESAException e)
		{
			return new CIMValue("");
		}
		
		if (propertyName == null)
		{
			return new CIMValue("");
		}
		
		propertyValue = config.getDecryptedProperty(propertyName);
		
		if (propertyValue == null)
		{
			propertyValue = "";
		}
		
		if (propertyValue.length() == 0)
		{
			propertyValue = "";
		}
		
		return new CIMValue(propertyValue);

	}
		


	//
	//	Get Name of the provider.
	//
	public String getName()
	{
		return(PROVIDER_NAME) ;
	}


	//
	// Return the id of the product
	// for which this provider is implemented 
	//
	public int getProductId()
	{
		return(JLU_PRODUCT_ID);
	}
	

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//
	// getProviderVersionNumber(): returns provider version
	//
	// 
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	public CIMValue getProviderVersionNumber (Vector Parameters, Vector ParameterValues)
	{
		// Return the version number of this JLU provider.
		return new CIMValue("2.0.29");
	}

	
	// Returns the SymcObject for this provider's service.
	public SymcObject getService() 
	{
		 // Created on the first call. If construction fails, the trace is printed, null is
		 // returned and the next call tries again.
		 if (super.m_Service == null)
		 {
			 try
			 {
			 	super.m_Service = new SymcObject("Symc_Service","JluProvider.svc");
			 }
			 catch(SESAException e)
			 {
				e.printStackTrace();
			 }
		}
		return super.m_Service ;
	}


	//
	//  Get the id of the feature under JLU
	//
	public int getSoftwareFeatureId()
	{
		return(JLU_FEATURE_ID);
	}


	////////////////////////////////////////////////////////////////////////////	
	//
	// Called by CIMOM when provider is started.  If you 
	// need to do any resource allocation, do it here.
	//
	////////////////////////////////////////////////////////////////////////////
	public void initialize(CIMOMHandle ch) throws CIMException
	{
		try
		{
			// A missing or unreadable file does not stop startup. config then stays null until
			// applyConfig runs.
			loadConfigFile();
		}
		catch (CIMException e) {/* start without a config; applyConfig creates one */}
	}
	

	////////////////////////////////////////////////////////////////////////////
	//
	// first point of call from CIMOM
	//
	////////////////////////////////////////////////////////////////////////////
	public CIMValue invokeMethod(CIMObjectPath objPath, String methodName, Vector vNames, Vector vValues) throws CIMException
   	{

    	// run the requested provider method
	  CIMValue rc = new CIMValue("unrecognized method '" + methodName + "'");
    
		// Method names match without regard to case. An unknown name returns an explanatory string
		// instead of throwing.
		if (methodName.equalsIgnoreCase("getproviderversionnumber"))
    	{
      		rc = getProviderVersionNumber(vNames, vValues);
   		}
		else if (methodName.equalsIgnoreCase("getconfigdata"))
   		{
      		rc = getConfigData(vNames, vValues);
    	}
		else if (methodName.equalsIgnoreCase("getconfigproperty"))
    	{
			rc = getConfigProperty(vNames, vValues);
    	}
    
		return(rc) ;

  	}
	
	
	//////////////////////////////////////////////////////////////////////////////
	//
	// loadConfigFile
	//		- loads provider config file.
	//		- called during initialize()
	//
	//////////////////////////////////////////////////////////////////////////////
	private void loadConfigFile() throws CIMException
	{
		// A relative name, resolved against the process working directory.
		final File f = new File(configFileName);

		if (!f.exists())
		{
			throw new CIMException(PROVIDER_NAME + ": cannot find config file '" + configFileName + "'");
		}
		
		config = new EncryptedProperties();

		try (FileInputStream in = new FileInputStream(f))
		{
			// Open and load the config file
			config.load(in);
		}
		catch (FileNotFoundException e)
		{
			throw new CIMException(PROVIDER_NAME + ": cannot load config file '" + configFileName + "'");
		}
		catch (IOException e)
		{
			throw new CIMException(PROVIDER_NAME + ": error reading configuration file");
		}
		
		
	}
	
	public void sendMessage(String text)
	{
		return;
	}
}
