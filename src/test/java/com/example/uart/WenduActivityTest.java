/*
 * Tests WenduActivity under Robolectric, with a fresh temporary file standing in for serial port
 * ttyS12 in each test. They check startup with and without the port, and that the start button
 * toggles a background loop that writes commands to the port and shows the reply's reading. They
 * also check that destroying the activity leaves no thread or open descriptor behind.
 */
package com.example.uart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WenduActivityTest {

	private File port;

	@Before
	public void setUp() throws Exception {
		File dir = Files.createTempDirectory("dev").toFile();
		// The stub SerialPort reads this property, so the activity opens ttyS files here instead
		// of /dev.
		System.setProperty("serialport.dir", dir.getPath());
		port = new File(dir, "ttyS12");
		port.createNewFile();
	}

	@Test
	public void startShowsTheScreen() {
		WenduActivity activity = Robolectric.setupActivity(WenduActivity.class);
		assertNull(ShadowToast.getLatestToast());
		assertTrue(activity.findViewById(R.id.editText_wendu).isShown());
	}

	@Test
	public void startWithoutPortShowsToastAndStaysUp() {
		// With the file gone, the stub's FileInputStream constructor throws, which the activity
		// must report by toast.
		port.delete();
		WenduActivity activity = Robolectric.setupActivity(WenduActivity.class);
		assertEquals("串口初始化失败", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void startButtonPollsAndShowsTheReadingUntilPressedAgain() throws Exception {
		WenduActivity activity = Robolectric.setupActivity(WenduActivity.class);
		// The reply is read from the file's start; FF 38 is -200 as a signed 16-bit value, which
		// the assertion expects as -20.0.
		Files.write(port.toPath(), new byte[] {1, 3, 2, (byte) 0xFF, 0x38, 0, 0});
		activity.findViewById(R.id.button_start).performClick();
		// a third command means the second reply, the echoed 01 03 04 command, was read
		for (int i = 0; i < 500 && port.length() < 7 + 3 * 8; i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("-20.0", ((TextView) activity.findViewById(R.id.editText_wendu)).getText().toString());
		byte[] command = {1, 3, 4, 0, 0, 1, (byte) 0x85, 0x3A};
		// The stub opens the file for appending, so the first command sent sits right after the 7
		// reply bytes.
		assertArrayEquals(command, Arrays.copyOfRange(Files.readAllBytes(port.toPath()), 7, 15));
		activity.findViewById(R.id.button_start).performClick();
		Thread.sleep(300);
		long length = port.length();
		Thread.sleep(300);
		assertEquals(length, port.length());
	}

	@Test
	public void leavingTheScreenReleasesThePortAndStopsReading() throws Exception {
		var controller = Robolectric.buildActivity(WenduActivity.class).setup();
		// This count is taken before the click starts polling; destroy must end that work so the
		// count returns to it.
		int threads = Thread.activeCount();
		controller.get().findViewById(R.id.button_start).performClick();
		controller.destroy();
		Thread.sleep(300);
		assertEquals(threads, Thread.activeCount());
		// Linux lists open descriptors here as links; none may still resolve to the port file.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(port.getCanonicalPath(), fd.getCanonicalPath());
		}
	}
}
