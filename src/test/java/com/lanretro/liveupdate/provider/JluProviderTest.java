/*
 * Each test starts with no jluprovider.cfg and builds providers through start. It feeds host-style
 * property sets through push and set, and reads answers through invoke, which passes "name=value"
 * strings as in-parameters. The first test also checks persistence: a second provider reads back
 * what the first one wrote to the file.
 */
package com.lanretro.liveupdate.provider;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.snia.wbem.cim.CIMObjectPath;
import org.snia.wbem.client.CIMOMHandle;

import unnamed.EncryptedProperties;
import unnamed.HexFormatException;
import unnamed.HexUtil;

/**
 * Drives JluProvider as its host does: initialize, applyConfig with the host's map of property
 * sets, invokeMethod. Runs in a working folder under target/, where jluprovider.cfg is written.
 */
public class JluProviderTest
{
	/**
	 * This is a relative path, so it resolves in the working folder where the provider writes its
	 * file.
	 */
	private final File cfg = new File("jluprovider.cfg");

	@Before
	public void removeConfigFile()
	{
		// Without this, one test's saved config would be read by the next test's provider. delete
		// only returns false when there is no file.
		cfg.delete();
	}

	private JluProvider start() throws Exception
	{
		JluProvider provider = new JluProvider();
		provider.initialize(new CIMOMHandle());
		return provider;
	}

	// Pushes "key=value" pairs: the JavaLiveUpdateHosts set, then the JavaLiveUpdate set.
	private void push(JluProvider provider, String[] hosts, String[] jlu)
	{
		HashMap sets = new HashMap();
		sets.put("JavaLiveUpdateHosts", set(hosts));
		sets.put("JavaLiveUpdate", set(jlu));
		HashMap hMap = new HashMap();
		// The key is an Integer, matching the Integer.valueOf lookup in getCfgPropertySet.
		hMap.put(Integer.valueOf(provider.JLU_FEATURE_ID), sets);
		provider.applyConfig(hMap);
	}

	private Hashtable set(String[] pairs)
	{
		Hashtable set = new Hashtable();
		for (String pair : pairs)
		{
			// The pair is split at the first '=', so "ProxyServerPort=" gives an empty value. A
			// pair with no '=' throws StringIndexOutOfBoundsException.
			set.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return set;
	}

	private String invoke(JluProvider provider, String method, String... params) throws Exception
	{
		Vector in = new Vector();
		for (String p : params)
		{
			in.add(p);
		}
		// The out-parameter Vector stays empty; the answer is the returned CIMValue's value.
		return (String) provider.invokeMethod(new CIMObjectPath(provider.getName()), method, in, new Vector()).getValue();
	}

	@Test
	public void pushStoresCredentialsEncryptedAndANewProviderReadsThemBack() throws Exception
	{
		push(start(),
			new String[] {"Host1URL=http://lu.test/jlu", "Host1Username=hostuser", "Host1Password=hostsecret"},
			new String[] {"ProxyServer=proxy.test", "ProxyServerPort=8080", "ProxyUsername=proxyuser",
				"ProxyPassword=proxysecret", "CurrentConfigVersion=5"});

		// ISO-8859-1 maps every byte to one char, so a plain-text secret anywhere in the file
		// would be found.
		String text = new String(Files.readAllBytes(cfg.toPath()), "ISO-8859-1");
		assertFalse(text.contains("hostuser") || text.contains("hostsecret") || text.contains("proxysecret"));
		Properties stored = new Properties();
		stored.load(new FileInputStream(cfg));
		// Sensitive values are stored only under the name with the ":ENC" suffix.
		assertNull(stored.getProperty("ProxyPassword"));
		assertNull(stored.getProperty("Host1Password"));
		assertNotNull(stored.getProperty("ProxyPassword:ENC"));

		JluProvider next = start();
		String data = invoke(next, "GetConfigData");
		// GetConfigData gives decrypted "key=value\n" lines and keeps the ":ENC" suffix on names.
		assertTrue(data.contains("Host1Username:ENC=hostuser\n"));
		assertTrue(data.contains("Host1Password:ENC=hostsecret\n"));
		assertTrue(data.contains("ProxyUsername:ENC=proxyuser\n"));
		assertTrue(data.contains("Host1URL=http://lu.test/jlu\n"));
		assertTrue(data.contains("CurrentConfigVersion=5\n"));
		// The lowercase name shows that method names match regardless of case.
		assertEquals("proxysecret", invoke(next, "getconfigproperty", "propName=ProxyPassword:ENC"));
		assertEquals("8080", invoke(next, "GetConfigProperty", "propName=ProxyServerPort"));

		// Storing a loaded file again keeps its ciphertext as it is.
		EncryptedProperties again = new EncryptedProperties();
		// If a load and store encrypted the hex a second time, the next provider would decrypt it
		// to ciphertext instead of proxysecret.
		again.load(new FileInputStream(cfg));
		again.store(new FileOutputStream(cfg), null);
		assertEquals("proxysecret", invoke(start(), "GetConfigProperty", "propName=ProxyPassword:ENC"));

		// A value that does not decrypt is not handed out as if it were plain.
		Files.write(cfg.toPath(), "ProxyPassword\\:ENC=00112233445566778899aabbccddeeff\n".getBytes("ISO-8859-1"));
		// A stored value that does not decrypt gives an empty answer, not the raw hex.
		assertEquals("", invoke(start(), "GetConfigProperty", "propName=ProxyPassword:ENC"));
	}

	@Test
	public void providerVersionNumber() throws Exception
	{
		assertEquals("2.0.29", invoke(start(), "GetProviderVersionNumber"));
	}

	@Test
	public void unknownMethodIsNamedInTheAnswer() throws Exception
	{
		// An unknown method gives a message naming it, not an exception.
		assertEquals("unrecognized method 'Reboot'", invoke(start(), "Reboot"));
	}

	@Test
	public void noConfigAndMissingPropNameGiveEmptyString() throws Exception
	{
		JluProvider provider = start();
		// With no file and nothing pushed, both methods answer an empty string.
		assertEquals("", invoke(provider, "GetConfigData"));
		assertEquals("", invoke(provider, "GetConfigProperty", "propName=ProxyServer"));

		push(provider, new String[] {"Host1URL=http://lu.test"}, new String[] {"ProxyServer=proxy.test"});
		// No propName parameter is given, so getParameterString throws SESAException, yet the
		// answer is still empty.
		assertEquals("", invoke(provider, "GetConfigProperty"));
		assertEquals("", invoke(provider, "GetConfigProperty", "propName=NoSuchKey"));
	}

	@Test
	public void hostListEndsAtFirstHttpsOrEmptyUrlAndDropsThatHostsCredentials() throws Exception
	{
		JluProvider provider = start();
		push(provider,
			new String[] {"Host1URL=http://one.test", "Host1Password=p1", "Host2URL=https://two.test",
				"Host2Username=u2", "Host2Password=p2", "Host3URL=http://three.test", "Host3Password=p3"},
			new String[] {});
		assertEquals("http://one.test", invoke(provider, "GetConfigProperty", "propName=Host1URL"));
		assertEquals("p1", invoke(provider, "GetConfigProperty", "propName=Host1Password:ENC"));
		String data = invoke(provider, "GetConfigData");
		// Host2's https URL ends the list, so Host3 is dropped too, even though it uses http.
		assertFalse(data.contains("Host2"));
		assertFalse(data.contains("Host3"));

		push(provider,
			new String[] {"Host1URL=", "Host1Username=u1", "Host2URL=http://two.test"},
			new String[] {});
		// An empty Host1URL keeps no hosts at all, and Host1Username goes with it. An applied but
		// empty config lists as "key=value\n", not "".
		assertEquals("key=value\n", invoke(provider, "GetConfigData"));
	}

	@Test
	public void proxyWithoutServerIsDroppedAndOneWithoutPortGetsPort80() throws Exception
	{
		JluProvider provider = start();
		push(provider, new String[] {}, new String[] {"ProxyServerPort=3128", "ProxyUsername=u", "ProxyPassword=p"});
		// With no ProxyServer, the port, username and password are all dropped.
		assertEquals("key=value\n", invoke(provider, "GetConfigData"));

		push(provider, new String[] {}, new String[] {"ProxyServer=proxy.test", "ProxyServerPort="});
		// An empty ProxyServerPort becomes 80.
		assertEquals("80", invoke(provider, "GetConfigProperty", "propName=ProxyServerPort"));
	}

	@Test
	public void hexUtilKeepsNegativeBytesAndRefusesOddLength() throws Exception
	{
		byte[] bytes = {-1, 10, -128};
		// Bytes are read unsigned as two lowercase digits: -1 gives ff, 10 gives 0a, -128 gives
		// 80.
		assertEquals("ff0a80", HexUtil.toHexString(bytes));
		byte[] back = new byte[3];
		// The return value is the number of bytes written.
		assertEquals(3, HexUtil.fromHexString("ff0a80", back));
		assertArrayEquals(bytes, back);
		try
		{
			// Three characters is an odd length, so HexFormatException is expected.
			HexUtil.fromHexString("abc", new byte[2]);
			fail("odd-length hex accepted");
		}
		catch (HexFormatException e) {}
	}
}
