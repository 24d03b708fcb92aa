// Stand-in for the PDA maker's serial-port library: a plain file serves as the port, and the
// power line is not driven.
package cn.pda.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort {

	private FileInputStream in;
	private FileOutputStream out;

	/**
	 * Baudrate and flags are ignored here, while a real port is opened with them.
	 */
	public SerialPort(int port, int baudrate, int flags) throws IOException {
		File file = new File(System.getProperty("serialport.dir", "/dev"), "ttyS" + port);
		in = new FileInputStream(file);
		out = new FileOutputStream(file, true);
	}

	public InputStream getInputStream() {
		return in;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void power3v3on() {
	}

	public void power3v3off() {
	}

	public void close(int port) throws IOException {
		in.close();
		out.close();
	}
}
