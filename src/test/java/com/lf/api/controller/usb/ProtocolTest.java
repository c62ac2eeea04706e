package com.lf.api.controller.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void shortIdsTakeOnePacketAndLongIdsAreSequenced() {
		ArrayList<byte[]> incline = ProtocolCommand.buildCommand(new ProtocolCommand((byte) 26, new int[] {0, 25}), 64);
		assertEquals(1, incline.size());
		assertArrayEquals(new byte[] {(byte) 0xF1, 0, 3, 26, 0, 25}, incline.get(0));

		ArrayList<byte[]> message = ProtocolCommand.buildCommand(new ProtocolCommand((byte) 34, new int[120]), 64);
		assertEquals(3, message.size());
		int payload = 0;
		for (int i = 0; i < 3; i++) {
			byte[] packet = message.get(i);
			assertEquals(packet.length - 3, ((packet[1] & 0xFF) << 8) | (packet[2] & 0xFF));
			assertEquals(34, packet[3]);
			assertEquals(i, packet[4]);
			assertEquals(3, packet[5]);
			assertTrue(packet.length - 1 <= 64);
			payload += packet.length - 6;
		}
		assertEquals(120, payload);
	}

	@Test
	public void theChecksumMakesTheBytesAfterTheStartSumToZero() {
		byte[] packet = new DeviceReaderWriter(null, null).CalculateChecksum(new byte[] {(byte) 0xF1, 0, 1, 5, 2});
		assertEquals((byte) 0xF8, packet[5]);
	}

	@Test
	public void packetsAreReadOneAtATimeAndABadStartGivesNoCommand() throws Exception {
		File stream = folder.newFile();
		Files.write(stream.toPath(), new byte[] {(byte) 0xF1, 0, 2, 16, 7, -25, (byte) 0xF1, 0, 1, 10, -11, 0, 0, 1, 9, -10});
		DeviceReaderWriter reader = new DeviceReaderWriter(new FileInputStream(stream), null);

		ProtocolCommand version = reader.readNextCommand();
		assertEquals(16, version.mProtocolId);
		assertArrayEquals(new int[] {7, 231}, version.mProtocolMessage);
		assertEquals(10, reader.readNextCommand().mProtocolId);
		assertNull(reader.readNextCommand());
		try {
			reader.readNextCommand();
			fail("read past the end");
		} catch (EOFException expected) {
		}
	}
}
