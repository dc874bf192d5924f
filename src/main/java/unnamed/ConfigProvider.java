package unnamed;

import java.util.HashMap;

/**
 * A provider that takes configuration pushed by the management server.
 */
public interface ConfigProvider {
	
	public void applyConfig(HashMap hMap);
}
