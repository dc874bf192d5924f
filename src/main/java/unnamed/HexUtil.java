package unnamed;

///////////////////////////////////////////////////////////////////////////////////////////////
//
//	HexUtil - Class for converting between binary data and a Hex String
//
///////////////////////////////////////////////////////////////////////////////////////////////
public class HexUtil
{
    ////////////////////////////////////////////////////////////////////////////////////////////
    //
    //	toHexString
    //
    //	Converts the passed in byte array into a hex string
    //  
    ////////////////////////////////////////////////////////////////////////////////////////////
    public static String toHexString(byte[] value)
    {
        // Gives two lowercase hex digits per byte, high nibble first. An empty array gives "".
        StringBuffer retVal = new StringBuffer(value.length * 2);
        
        for (int i = 0; i < value.length; i++)
        {
            // This expands the original byte into an integer so we can perform the
            // bitwise operations on it.
            int bi = value[i];
            
            // Extract the most significant nibble and convert to hex.
            int ms = (bi & 0xf0) >> 4;
            
            // Extract the least significant nibble and convert to hex.
            int ls = bi & 0x0f;
            
            // Append the result to a string buffer
            retVal.append(Integer.toString(ms, 16));
            // Each nibble is written on its own, so leading zeros stay: 0x0a gives "0a". The 0xf0
            // mask also handles negative bytes: -1 gives ms 15 and ls 15, so "ff".
            retVal.append(Integer.toString(ls, 16));
        }
        
        return retVal.toString();
    }

     
    //////////////////////////////////////////////////////////////////////////////
    //
    //	fromHexString - Converts Hex string to a binary array.
    //
    //  Parameters.
    //
    //  strHex - The hex data to convert to a binary array
    //  bin[]  - The binary array used to store the converted hex data
    //
    //  Returns the size of the binary array, or throws an exception on failure.
    //////////////////////////////////////////////////////////////////////////////
    public static int fromHexString(String strHex, byte bin[]) throws HexFormatException
    {
		final String methodName = "GfsUtil::ConvertHexStringToBin(String,byte[])";
    	int iBinSize = 0;
    	int iHex = 0;
    	
    	// bin must hold at least strHex.length() / 2 bytes. Bytes past that in a larger array are
    	// left unchanged.
    	if (bin.length < (strHex.length() / 2))
     	 	throw new HexFormatException(methodName + ": iBinSize must be <= strHex.length() / 2");
    	
    	if ((strHex.length() % 2) != 0)
      		throw new HexFormatException(methodName + ": strHex.length() must be even.");
     	
    	while (iHex < strHex.length())
    	{
      		String strByte = strHex.substring(iHex, iHex + 2);
      		iHex += 2;
      
      		// Each pair is parsed in base 16, and byteValue wraps values above 127, so "ff" stores
      		// -1. A pair that is not hex throws NumberFormatException, not HexFormatException.
      		Integer i = Integer.valueOf(strByte, 16);
      		bin[iBinSize] = i.byteValue();
      		iBinSize++;
    	}
    	
    	// Always strHex.length() / 2. For example, "0aff" fills {10, -1} and returns 2.
    	return(iBinSize);
  }
}
