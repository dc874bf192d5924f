package unnamed;

/**
 * Thrown by HexUtil.fromHexString where the hex string can't be converted.
 */
public class HexFormatException extends Exception {
	
	public HexFormatException(String message) {
		super(message);
	}
}
