/*
 * Holds one protocol message, an id plus values meant as unsigned bytes, and turns it into framed
 * byte arrays for sending. buildCommand sizes the payload against a caller-given packet size. The
 * five ids listed in isLongPacket may span several frames, each carrying a sequence number and
 * total count, while every other id goes into one frame whatever its length. Each frame holds a
 * fixed start byte, a two-byte big-endian length, the id, and the payload. Helpers parse hex
 * strings and build a reply that carries a preset count.
 */
package com.lf.api.controller.usb;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ProtocolCommand {
	public byte mProtocolId;
	// each entry holds one unsigned byte value (0-255)
	public int[] mProtocolMessage;
	
	public static final byte GET_NUMBER_OF_PRESETS = 1;
	public static final byte RETURN_NUMBER_OF_PRESETS = 2;
	public static final byte GET_PRESET_LIST = 3;
	public static final byte RETURN_PRESET_LIST = 4;
	public static final byte GET_PRESET_DATA = 5;
	public static final byte RETURN_PRESET_DATA = 6;
	public static final byte GET_PLAYLIST_DATA = 7;
	public static final byte RETURN_PLAYLIST_DATA = 8;
	public static final byte SEND_RESULTS_FILE_NAME = 9;
	public static final byte SEND_RESULTS_FILE_NAME_ACK = 10;
	public static final byte SEND_RESULTS_FILE_DATA = 11;
	public static final byte SEND_RESULTS_FILE_DATA_ACK = 12;
	public static final byte GET_VERSION = 13;
	public static final byte RETURN_VERSION = 14;
	public static final byte GET_CONSOLE_VERSION = 15;
	public static final byte RETURN_CONSOLE_VERSION = 16;
	public static final byte GET_MAX_PACKET_SIZE = 17;
	public static final byte RETURN_MAX_PACKET_SIZE = 18;
	public static final byte SEND_STREAM_DATA = 19;
	public static final byte GET_CONSOLE_UNITS = 20;
	public static final byte RET_CONSOLE_UNITS = 21;
	public static final byte GET_CONSOLE_MAX_TIME = 22;
	public static final byte RET_CONSOLE_MAX_TIME = 23; 
	public static final byte GET_CONSOLE_MAX_INCLINE = 24;
	public static final byte RET_CONSOLE_MAX_INCLINE = 25;
	public static final byte SET_WORKOUT_INCLINE = 26;
	public static final byte SET_WORKOUT_INCLINE_ACK = 27;
	public static final byte SET_WORKOUT_WATTS = 28;
	public static final byte SET_WORKOUT_WATTS_ACK = 29;
	public static final byte SET_WORKOUT_LEVEL = 30;
	public static final byte SET_WORKOUT_LEVEL_ACK = 31;
	public static final byte SET_WORKOUT_THR = 32;
	public static final byte SET_WORKOUT_THR_ACK = 33;
	public static final byte SHOW_CONSOLE_MESSAGE = 34;
	public static final byte SHOW_CONSOLE_MESSAGE_ACK = 35;
	public static final byte GET_USER_INFO = 36;
	public static final byte RET_USER_INFO = 37;
	public static final byte GET_USER_SETTINGS = 38;
	public static final byte RET_USER_SETTINGS = 39;

	/**
	 * One more than the highest id defined above, which is 39.
	 */
	public static final byte NUMBER_OF_COMMANDS = 40;	// number of different commands

	/**
	 * Written as the first byte of every frame that buildCommand builds.
	 */
	private static byte firstByte = (byte)241;
	
	public ProtocolCommand(byte protocolId, int[] inMessage){
		this.mProtocolId = protocolId;
		if (inMessage == null)
			throw new RuntimeException("the 'data' argument can not be null!");
		this.mProtocolMessage = inMessage;
	}
	
	public static boolean isLongPacket(byte id){
		// Only these ids get the sequence and total bytes and may be split over several frames.
		if(id == ProtocolCommand.RETURN_PRESET_DATA ||
				id == ProtocolCommand.SEND_RESULTS_FILE_DATA ||
				id == ProtocolCommand.SHOW_CONSOLE_MESSAGE ||
				id == ProtocolCommand.RET_USER_INFO ||
				id == ProtocolCommand.RET_USER_SETTINGS){
			return true;
		}
		else
			return false;
	}

	/**
	 * Returns the frames in send order, each as its own array.
	 */
	public static ArrayList<byte[]> buildCommand(ProtocolCommand raw, int packetSize){

		packetSize-=3; // 2 bytes for content length and 1 byte for protocol id
		if(isLongPacket(raw.mProtocolId)){
			packetSize-=2; // 1 for seq. number and 1 for total packets
		}
		
		ArrayList<byte[]> rtn = new ArrayList<byte[]>();
		
		int packagedBytes = 0;
		int sequenceNumber = 0;
		
		// Example: packetSize 64 leaves 61, and 59 for long ids. A 150-byte long payload is 2 full
		// packets plus a remainder, so 3 packets. A payload shorter than the capacity, or any
		// payload of another id, gets 1 packet.
		int totalPackets = raw.mProtocolMessage.length / packetSize;
		// A short-id payload, however long, gives one frame, and so does an empty payload. An
		// empty short-id message yields the single frame start byte, 0, 1, id.
		if(totalPackets > 0 && isLongPacket(raw.mProtocolId)){
			if(totalPackets * packetSize != raw.mProtocolMessage.length){
				totalPackets++;
			}
		}
		else
			totalPackets = 1;
		
		// getInstance(null) reuses any logger that already exists; if none exists, it creates one
		// with no text field and the line is lost.
		LogWriter.getInstance(null).addToLog("Message length: " + raw.mProtocolMessage.length + ". Putting into " + totalPackets + " packets." );
		System.out.println("Message length: " + raw.mProtocolMessage.length + ". Putting into " + totalPackets + " packets." );

		
		// The sequence condition makes an empty payload still produce one header-only frame.
		while(packagedBytes < raw.mProtocolMessage.length || (sequenceNumber < totalPackets) ){
			int bytesToRead = 0;
			int bytesWritten = 0;
			int offset = 0;
			
			if(isLongPacket(raw.mProtocolId)) {
				// Takes a full chunk or the remainder. For 150 bytes at capacity 59, the chunks
				// are 59, 59 and 32, with sequence numbers 0, 1 and 2.
				bytesToRead = (packetSize < (raw.mProtocolMessage.length - packagedBytes)) ? packetSize : (raw.mProtocolMessage.length - packagedBytes);
				offset = 6;
			}
			else{
				bytesToRead = raw.mProtocolMessage.length;
				offset = 4;
			}

			LogWriter.getInstance(null).addToLog("Creating packet. Size: " + bytesToRead + " Sequence Number: " +sequenceNumber);
			System.out.println("Creating packet. Size: " + bytesToRead + " Sequence Number: " +sequenceNumber);
			
			byte[] command = new byte[bytesToRead+offset];
			command[bytesWritten++] = firstByte;

			//use a 2-byte for the msg length field
			short msgLen;
			// The length counts the bytes after the length field, meaning the id, any sequence and
			// total bytes, and the payload. A short-id frame with 10 payload bytes gets 11.
			if ((bytesToRead + offset - 3) < 32767)
				msgLen = (short)(bytesToRead + offset - 3);
			else
				msgLen = (short)(bytesToRead + offset -3 - 65536);
			// ByteBuffer writes big-endian by default, so the high byte comes first. A length of
			// 300 is sent as 0x01, 0x2C.
			ByteBuffer cracker = ByteBuffer.allocate(2);
			cracker.putShort(msgLen);
			command[bytesWritten++] = cracker.get(0);
			command[bytesWritten++] = cracker.get(1);
			
			command[bytesWritten++] = raw.mProtocolId;
			
			if(isLongPacket(raw.mProtocolId)){
				command[bytesWritten++] = (byte)sequenceNumber;
				command[bytesWritten++] = (byte)totalPackets;
			}
			
			int[] msg = raw.mProtocolMessage;
			for(int count = 0; count < bytesToRead; count++){
				int value = msg[count+packagedBytes];
				// Values 128 to 255 keep their bit pattern as negative bytes, so 200 becomes -56,
				// which is 0xC8. Values above 255 abort the whole build.
				if(value > 255)
					throw new RuntimeException("Byte value invalid!");
				if(value < 128)
					command[count+offset] = (byte)value;
				else
					command[count+offset] = (byte)(value-256);
			}
			
			// Advancing by the chunk size lets the next frame start where this one ended.
			packagedBytes+=bytesToRead;
			rtn.add(command);
			sequenceNumber++;
		}
		return rtn;
	}
	
	/**
	 * Reads two hex digits per byte, high digit first, so "0AFF" gives 0x0A, 0xFF. An odd-length
	 * string throws StringIndexOutOfBoundsException at its last character.
	 */
	public static byte[] hexStringToByteArray(String s) {
	    int len = s.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
	                                             + Character.digit(s.charAt(i+1), 16));
	    }
	    return data;
	}


	public static ProtocolCommand returnNumberOfPreset(int count){

		// Counts above 32767 go through the signed range so the short keeps the unsigned bit
		// pattern; 40000 becomes -25536, or 0x9C40.
		short shortCount;
		if (count > 32767)
			shortCount = (short)(count - 65536);
		else
			shortCount = (short)count;

		ByteBuffer cracker = ByteBuffer.allocate(2);
		cracker.putShort(shortCount);
		// The count becomes a two-byte big-endian payload, so 300 gives 1, 44.
		int[] msg = new int[2];
		msg[0] = cracker.get(0);
		msg[1] = cracker.get(1);
		return new ProtocolCommand(RETURN_NUMBER_OF_PRESETS, msg);
	}
	


}
