/*
 * Tests of the console wire protocol. They cover how ProtocolCommand.buildCommand frames and
 * splits commands, the checksum and packet reading of DeviceReaderWriter over a byte stream, and
 * how DeviceDriver runs its read loop and hands results to a Handler on the main looper.
 */
package com.lf.api.controller.usb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.lf.api.exceptions.InvalidStartByteException;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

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
		// Id 26 fits in one packet: 0xF1, a big-endian length of 3 (the id plus two payload
		// bytes), the id and the payload, with no checksum in the built array. Id 15 also stays a
		// single packet even with 100 values, giving 104 bytes, which is more than the packet size
		// of 64.
		ArrayList<byte[]> incline = ProtocolCommand.buildCommand(new ProtocolCommand((byte) 26, new int[] {0, 25}), 64);
		assertEquals(1, incline.size());
		assertArrayEquals(new byte[] {(byte) 0xF1, 0, 3, 26, 0, 25}, incline.get(0));
		assertEquals(104, ProtocolCommand.buildCommand(new ProtocolCommand((byte) 15, new int[100]), 64).get(0).length);

		// Id 34 is sequenced: its 120 values are split into three packets. Each packet carries
		// 0xF1, the length, the id, a sequence number (0, 1, 2) and the count 3, which is 6 header
		// bytes. The length counts everything after the first three bytes, each packet minus its
		// start byte fits in 64, and the payload pieces add back up to 120.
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
		// Appends a sixth byte. The bytes after 0xF1 sum to 0+1+5+2 = 8, and 0xF8 is -8 as a byte,
		// so the total wraps to zero. The method works on an instance built with null streams.
		byte[] packet = new DeviceReaderWriter(null, null).CalculateChecksum(new byte[] {(byte) 0xF1, 0, 1, 5, 2});
		assertEquals((byte) 0xF8, packet[5]);
	}

	@Test
	public void packetsAreReadOneAtATimeAndABadStartIsReportedAndSkipped() throws Exception {
		File stream = folder.newFile();
		// The first packet is id 16 with payload 7 and checksum -25. The reader is expected to
		// return the checksum as part of the message, read unsigned as 231. Next come id 10, then
		// a frame starting with 0 that must raise InvalidStartByteException without hiding the
		// id-9 packet after it, and then the end of the stream, which gives EOFException.
		Files.write(stream.toPath(), new byte[] {(byte) 0xF1, 0, 2, 16, 7, -25, (byte) 0xF1, 0, 1, 10, -11, 0, 0, 1, 9, -10,
				(byte) 0xF1, 0, 1, 9, -10});
		DeviceReaderWriter reader = new DeviceReaderWriter(new FileInputStream(stream), null);

		ProtocolCommand version = reader.readNextCommand();
		assertEquals(16, version.mProtocolId);
		assertArrayEquals(new int[] {7, 231}, version.mProtocolMessage);
		assertEquals(10, reader.readNextCommand().mProtocolId);
		try {
			reader.readNextCommand();
			fail("a bad start byte was taken");
		} catch (InvalidStartByteException expected) {
		}
		assertEquals(9, reader.readNextCommand().mProtocolId);
		try {
			reader.readNextCommand();
			fail("read past the end");
		} catch (EOFException expected) {
		}
	}

	@Test
	public void theDriverReadsOnAfterAPacketOnItsLastTry() throws Exception {
		// Scripted reads: id 18 with payload 1,0, then three nulls, then ids 16 and 19; after that
		// the stream gives EOFException. The expected list 16, 19, -1 means that 18 and the nulls
		// reach the handler as no data message, the later packets are still delivered, and the end
		// of input produces exactly one message that is not data.
		final LinkedList<ProtocolCommand> reads = new LinkedList<ProtocolCommand>(Arrays.asList(
				new ProtocolCommand((byte) 18, new int[] {1, 0}), null, null, null,
				new ProtocolCommand((byte) 16, new int[0]), new ProtocolCommand((byte) 19, new int[0])));
		// Overriding both methods means reads come from the list and writes are dropped. The null
		// streams given to the constructor are therefore not used by these two methods.
		DeviceReaderWriter device = new DeviceReaderWriter(null, null) {
			public ProtocolCommand readNextCommand() throws EOFException {
				if (reads.isEmpty())
					throw new EOFException();
				return reads.poll();
			}
			public void writeCommand(ProtocolCommand command) {
			}
		};
		final List<Integer> heard = new ArrayList<Integer>();
		DeviceDriver driver = new DeviceDriver(device, new Handler(Looper.getMainLooper(),
				msg -> heard.add(msg.what == DeviceDriver.MESSAGE_DATA ? (int) ((ProtocolCommand) msg.obj).mProtocolId : -1)));
		// The driver runs as its own thread. Joining it with a 10 s timeout and then idling the
		// main looper makes the posted handler messages run before the check.
		driver.start();
		driver.join(10000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(16, 19, -1), heard);
	}
}
