package unnamed;

/**
 * Stand-in for the codec that hides the key strings in EncryptedProperties. The codec is not
 * reproduced: decode hands its argument back as it stands.
 */
public class StringCodec {
	
	public static String decode(String encoded) {
		return encoded;
	}
}
