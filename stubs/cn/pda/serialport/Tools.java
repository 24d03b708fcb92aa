// Stand-in for the PDA maker's serial-port library: its hex helper.
package cn.pda.serialport;

public class Tools {

	public static byte[] HexString2Bytes(String src) {
		byte[] bytes = new byte[src.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(src.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
