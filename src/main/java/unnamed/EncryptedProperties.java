package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Properties whose ":ENC" keys hold ciphertext on disk; such values are encrypted once on store and
 * decrypted only through getDecryptedProperty, which gives null for a value that does not decrypt.
 */
public class EncryptedProperties extends Properties {
	
	public String charsetName = "UTF-8";
	private String primaryKey;
	private String secondaryKey;
	private String ivSeed;
	// Values as last loaded or stored: an ":ENC" value still equal to its entry here is ciphertext.
	private Properties storedValues = new Properties();

	public EncryptedProperties(){
		this.primaryKey = "JJEEMU2EHBJSUOJSJQVEISR`JM";
		this.secondaryKey = "E3ZDEKRIOZ^CQNCEKNOHYZDTNM";
		this.ivSeed = "IFCVGL2DIJBS_UCLINJTKUDBMRSGS\\TH";
	}
	
	public String getDecryptedProperty(String key) {
		String value = null;
		try {
			value = getProperty(key);
			if (value == null || value.length() < 4) { // too short to be an encrypted value.
				return value;
			}
			// only keys ending in ":ENC" hold encrypted values
			if (key.endsWith(":ENC")) {
				byte[] k1 = StringCodec.decode(primaryKey).getBytes();
				byte[] k2 = StringCodec.decode(secondaryKey).getBytes();
				String ivSeedPlain = StringCodec.decode(ivSeed);
				// Secondary key goes first, then primary; store passes them in the same order, and
				// the two must stay matched.
				value = PropertyCipher.decrypt(value, k2, k1, ivSeedPlain);
			}
		} catch (Exception e) {
			value = null;
		}
		return value;
	}
	
	/*
	 * Load the properties as they are; encrypted values are decrypted on access.
	 * @param is
	 * @throws IOException
	 */
	public synchronized void load(InputStream is) throws IOException {
		super.load(is);
		storedValues.putAll(this);
	}
	
	/*
	 * Encrypt the values of ":ENC" keys in place, unless they hold ciphertext already, and store the
	 * properties to the stream.
	 */
	public synchronized void store(OutputStream os, String comments) throws IOException {
		Enumeration<?> iter = this.propertyNames();
		int maxTimes = size();
		int iterations = 0;
		// The counter caps the walk at size() plus one entries.
		while (iter.hasMoreElements() && iterations <= maxTimes) {
			iterations++;
			String key = (String) iter.nextElement();
			String value = this.getProperty(key);
			byte[] k1 = StringCodec.decode(primaryKey).getBytes();
			byte[] k2 = StringCodec.decode(secondaryKey).getBytes();
			String ivSeedPlain = StringCodec.decode(ivSeed);

			if (key.endsWith(":ENC") && !value.equals(storedValues.get(key))) {
				value = PropertyCipher.encrypt(value, k2, k1, ivSeedPlain);
				storedValues.put(key, value);
			}
			// This overwrites the value in memory, so after store an ":ENC" key holds ciphertext.
			setProperty(key, value);
		}
		super.store(os, comments);
	}
}
