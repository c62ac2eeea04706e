/*
 * Stand-in for the fitness console, a device these machines lack. It speaks the console protocol
 * over a loopback socket whose other end ShadowAccessoryUsbManager hands the library as the USB
 * accessory: each packet is 0xF1, a 2-byte big-endian length (the bytes after it, checksum not
 * counted), the command id, for long ids a sequence number and a packet count, the payload and a
 * checksum that makes the bytes after 0xF1 sum to 0. It answers the library's requests and set
 * commands, runs its own requests (presets, results, user info, settings) and records every
 * message it received, with the packets it came in and any framing fault.
 */
package com.lf.api.stubs;

import android.hardware.usb.UsbAccessory;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsoleStandIn {

	/** A message as the console received it: its payload and how many packets carried it. */
	public static class Message {
		public final byte[] payload;
		public final int packets;

		Message(byte[] ppayload, int ppackets) {
			payload = ppayload;
			packets = ppackets;
		}

		public String text() {
			return new String(payload, StandardCharsets.UTF_8);
		}
	}

	/** What the console answers about itself. */
	public static final int[] VERSION = {2, 1, 7};
	public static final int UNITS = 1;
	public static final int MAX_TIME = 99;
	public static final int MAX_INCLINE_TENTHS = 150;

	private static final List<Integer> LONG_IDS = Arrays.asList(6, 11, 34, 37, 39);
	private static ConsoleStandIn attached;

	private final SocketChannel consoleEnd;
	private final SocketChannel libraryEnd;
	private final UsbAccessory accessory;
	private final int packetSize;
	private final Map<Integer, List<Message>> received = new HashMap<Integer, List<Message>>();
	private final List<String> faults = new ArrayList<String>();
	private final List<String> presetNames = new ArrayList<String>();
	private final List<String> presetFiles = new ArrayList<String>();

	/** Plugs a new console in: its accessory is what the USB manager now opens. */
	public static synchronized ConsoleStandIn attach(int packetSize) throws IOException {
		attached = new ConsoleStandIn(packetSize);
		return attached;
	}

	static synchronized ConsoleStandIn attached() {
		return attached;
	}

	private ConsoleStandIn(int ppacketSize) throws IOException {
		packetSize = ppacketSize;
		accessory = new UsbAccessory("ExampleFitness", "Console", "Fitness console",
				VERSION[0] + "." + VERSION[1], null, "CONSOLE-0001");
		try (ServerSocketChannel server = ServerSocketChannel.open()) {
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
			libraryEnd = SocketChannel.open(server.getLocalAddress());
			consoleEnd = server.accept();
		}
		Thread reader = new Thread(this::read, "console");
		reader.setDaemon(true);
		reader.start();
	}

	public UsbAccessory accessory() {
		return accessory;
	}

	/** The descriptor of the library's end of the cable. */
	FileDescriptor libraryDescriptor() throws ReflectiveOperationException {
		java.lang.reflect.Method getFD = libraryEnd.getClass().getDeclaredMethod("getFD");
		getFD.setAccessible(true);
		return (FileDescriptor) getFD.invoke(libraryEnd);
	}

	/** Unplugs the cable. */
	public void close() throws IOException {
		consoleEnd.close();
	}

	public synchronized List<Message> received(int id) {
		List<Message> messages = received.get(id);
		return messages == null ? new ArrayList<Message>() : new ArrayList<Message>(messages);
	}

	public synchronized List<String> faults() {
		return new ArrayList<String>(faults);
	}

	public synchronized List<String> presetNames() {
		return new ArrayList<String>(presetNames);
	}

	public synchronized List<String> presetFiles() {
		return new ArrayList<String>(presetFiles);
	}

	/** Sends one packet with this id and payload. */
	public synchronized void send(int id, int... payload) throws IOException {
		ByteBuffer packet = ByteBuffer.allocate(payload.length + 5);
		packet.put((byte) 0xF1).putShort((short) (payload.length + 1)).put((byte) id);
		for (int value : payload) {
			packet.put((byte) value);
		}
		int sum = 0;
		for (int i = 1; i < packet.position(); i++) {
			sum += packet.get(i);
		}
		packet.put((byte) -sum).flip();
		while (packet.hasRemaining()) {
			consoleEnd.write(packet);
		}
	}

	/** A stream packet (19) as the console sends one a second during a workout. */
	public void sendStream(int elapsed, int targetSeconds, int calories, int distance, int speed,
			int heartRate, int level, int state) throws IOException {
		int[] payload = new int[31];
		int[] shorts = {elapsed, targetSeconds, calories, 0, distance, 0, 0, 0, 0, speed, 0};
		for (int i = 0; i < shorts.length; i++) {
			payload[1 + 2 * i] = (shorts[i] >> 8) & 0xFF;
			payload[2 + 2 * i] = shorts[i] & 0xFF;
		}
		payload[25] = heartRate;
		payload[29] = level;
		payload[30] = state;
		send(19, payload);
	}

	/** Asks for the presets for this device type, then for each one's file, in the background. */
	public void requestPresets(final int deviceType) {
		background(() -> {
			byte[] count = request(1, 2, deviceType >> 8, deviceType & 0xFF).payload;
			int presets = ((count[0] & 0xFF) << 8) | (count[1] & 0xFF);
			byte[] list = request(3, 4, 0, 0, presets >> 8, presets & 0xFF).payload;
			for (int i = 0; i + 2 < list.length; ) {
				int end = i + 2;
				while (list[end] != 0) {
					end++;
				}
				synchronized (this) {
					presetNames.add(new String(list, i + 2, end - i - 2, StandardCharsets.UTF_8));
				}
				i = end + 1;
			}
			for (int i = 0; i < presets; i++) {
				String file = request(5, 6, i >> 8, i & 0xFF).text();
				synchronized (this) {
					presetFiles.add(file);
				}
			}
		});
	}

	/** Sends a result file (9, then 11 in chunks of chunkSize bytes), waiting for its acks. */
	public void sendResult(final String fileName, final String xml, final int chunkSize) {
		background(() -> {
			request(9, 10, unsigned(fileName.getBytes(StandardCharsets.UTF_8)));
			byte[] file = xml.getBytes(StandardCharsets.UTF_8);
			int chunks = (file.length + chunkSize - 1) / chunkSize;
			for (int i = 0; i < chunks; i++) {
				byte[] chunk = Arrays.copyOfRange(file, i * chunkSize, Math.min(file.length, (i + 1) * chunkSize));
				int[] payload = new int[chunk.length + 2];
				payload[0] = i;
				payload[1] = chunks;
				System.arraycopy(unsigned(chunk), 0, payload, 2, chunk.length);
				if (i < chunks - 1) {
					send(11, payload);
				} else {
					request(11, 12, payload);
				}
			}
		});
	}

	private interface Step {
		void run() throws IOException, InterruptedException;
	}

	private void background(final Step step) {
		Thread thread = new Thread(() -> {
			try {
				step.run();
			} catch (IOException | InterruptedException e) {
				fault("request failed: " + e);
			}
		}, "console request");
		thread.setDaemon(true);
		thread.start();
	}

	/** Sends a packet and waits for the next message with the answer's id. */
	private synchronized Message request(int id, int answer, int... payload) throws InterruptedException, IOException {
		int seen = received(answer).size();
		send(id, payload);
		long end = System.currentTimeMillis() + 10000;
		while (received(answer).size() <= seen) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				throw new IOException("no answer " + answer + " to " + id);
			}
			wait(left);
		}
		return received(answer).get(seen);
	}

	private synchronized void fault(String fault) {
		faults.add(fault);
	}

	private void read() {
		Map<Integer, byte[]> partial = new HashMap<Integer, byte[]>();
		try {
			DataInputStream in = new DataInputStream(Channels.newInputStream(consoleEnd));
			while (true) {
				int start = in.readUnsignedByte();
				if (start != 0xF1) {
					fault("start byte " + start);
					continue;
				}
				int length = in.readUnsignedShort();
				byte[] body = new byte[length + 1];
				in.readFully(body);
				int sum = (length >> 8) + (length & 0xFF);
				for (byte b : body) {
					sum += b & 0xFF;
				}
				int id = body[0];
				if ((sum & 0xFF) != 0) {
					fault("checksum of command " + id);
				}
				if (!LONG_IDS.contains(id)) {
					complete(id, Arrays.copyOfRange(body, 1, length), 1);
					continue;
				}
				int sequence = body[1] & 0xFF;
				int total = body[2] & 0xFF;
				byte[] sofar = sequence == 0 ? new byte[0] : partial.get(id);
				if (sofar == null) {
					fault("packet " + sequence + " of command " + id + " out of order");
					continue;
				}
				byte[] joined = Arrays.copyOf(sofar, sofar.length + length - 3);
				System.arraycopy(body, 3, joined, sofar.length, length - 3);
				partial.put(id, joined);
				if (sequence + 1 >= total) {
					complete(id, joined, sequence + 1);
				}
			}
		} catch (IOException e) {
			// the cable was unplugged
		}
	}

	private void complete(int id, byte[] payload, int packets) throws IOException {
		synchronized (this) {
			if (!received.containsKey(id)) {
				received.put(id, new ArrayList<Message>());
			}
			received.get(id).add(new Message(payload, packets));
			notifyAll();
		}
		if (id == 17) {
			send(18, packetSize >> 8, packetSize & 0xFF);
		} else if (id == 15) {
			send(16, VERSION);
		} else if (id == 20) {
			send(21, UNITS);
		} else if (id == 22) {
			send(23, MAX_TIME);
		} else if (id == 24) {
			send(25, MAX_INCLINE_TENTHS % 10, MAX_INCLINE_TENTHS / 10);
		} else if (id >= 26 && id <= 34 && id % 2 == 0) {
			send(id + 1, 1);
		}
	}

	private static int[] unsigned(byte[] bytes) {
		int[] values = new int[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			values[i] = bytes[i] & 0xFF;
		}
		return values;
	}
}
