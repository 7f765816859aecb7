/*
 * Formats bytes as uppercase two-digit hex, each followed by a space.
 */
package uart.util;

public class HexUtil {


    public static String bytesToHex(byte[] bytes,int length) {
        // Returns "" for null, empty or too-long length; a negative length also gives "". Example:
        // {0x0A, (byte)0xFF} with length 2 gives "0A FF ".
        if (bytes == null || bytes.length == 0 || length > bytes.length) return "";
        int minLen = Math.min(bytes.length, length);
        StringBuffer sb = new StringBuffer(minLen);
        for (int i = 0; i < minLen; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() < 2){
                sb.append(0);
            }
            sb.append(hex.toUpperCase() + " ");
        }
        return sb.toString();
    }

}
