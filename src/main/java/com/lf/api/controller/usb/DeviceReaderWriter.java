package com.lf.api.controller.usb;

import com.lf.api.exceptions.InvalidStartByteException;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * The DeviceReaderWriter is a low level class responsible for the actual
 * reading and writing from the physical device. We write data to the device in
 * the form of calling the writeCommand function. We extract data from the
 * physical device by calling readNextCommand.
 * 
 * 
 */
public class DeviceReaderWriter {
	private FileInputStream mSource;

	private FileOutputStream mSink;

	//the data source read line by line by readLine
	private BufferedReader mLines;

	private static final char COMMENT_CHAR = '#';
	
	//this is our working data buffer, we hold information we need here while it is being processed
	//usually until a whole packet has been identified
	private byte[] readBuffer;
	/**
	 * Unconsumed bytes of readBuffer run from bufferNdx to bufferLen. A bufferLen of 0 means the
	 * next call reads the stream again.
	 */
	private int bufferNdx;
	private int bufferLen;
	/**
	 * One packet is assembled here and may span several reads. fullPktLen is 0 until its length
	 * bytes have arrived.
	 */
	private byte[] fullPktBuf;
	private int fullPktNdx;
	private int fullPktLen;
	
	//this is the maximum packet size we expect to be able to receive
	//this is an assumed value until it is set from a value requested from the device
	private int mMaxPacketSize = 256;
	
	/**
	 * DeviceReaderWriter constructor
	 * 
	 * 
	 * @param dataSource
	 *            - This is the file object that we retrieve data from the
	 *            device with
	 * @param dataSink
	 *            - this is the file object that we write data to the device
	 *            with
	 */
	public DeviceReaderWriter(FileInputStream dataSource,
			FileOutputStream dataSink) {
		mSource = dataSource;
		mSink = dataSink;
		
		//init our data stuff
		readBuffer = new byte[32 * 1024];
		// Sized to the current max. readNextCommand resizes it only when readBuffer is empty,
		// never in the middle of a packet.
		fullPktBuf = new byte[mMaxPacketSize];
		
		bufferNdx = 0;
		bufferLen = 0;
	       
		fullPktNdx = 0;
		fullPktLen = 0;
	}

	/**
	 * Sets the max packet size this driver can handle
	 * from the device
	 * 
	 * @param size the value to set the max packet size to.
	 */
	public void setMaxPacketSize(int size)
	{
		//a packet must at least hold the header: start byte(1), length (2), command id(1)
		if(size < 4)
		{
			LogWriter.getInstance(null).addToLog("Ignoring invalid max packet size: " + size);
			return;
		}
		// Applies to the next write at once, and to reads from the next buffer refill.
		mMaxPacketSize = size;
	}
	
	/**
	 * Read the next command from the input stream.
	 * 
	 * @return - the command, or null if a command is not available.
	 * @throws EOFException 
	 * @throws InvalidStartByteException 
	 * @throws IOException 
	 */
	@SuppressWarnings("unused")
	public ProtocolCommand readNextCommand() throws EOFException, InvalidStartByteException, IOException {
	    // Packet layout: start byte 0xF1, 2-byte big-endian payload length, command id, then the
	    // payload. Returns null when the buffered bytes end before a packet completes. The partial
	    // packet stays in fullPktBuf for the next call.
	    try {
	       
			
			// Reset the buffer if we finished reading the previous data
			// otherwise
			// just reuse our current buffer
			if (bufferLen == 0) {
				//only re-alloc if we need to, and never in the middle of a packet
				if(fullPktNdx == 0 && fullPktBuf.length != mMaxPacketSize)
					fullPktBuf = new byte[mMaxPacketSize];

				// Blocks until the device sends data; -1 means the stream has ended.
				bufferLen = mSource.read(readBuffer);

				
				bufferNdx = 0;

				if (bufferLen == -1) {
					throw new EOFException();
				}
			}

			if (bufferLen > 0) {
				while (bufferNdx < bufferLen) {
					// generate a packet
					// Turn the packet into the data object and return it;
					fullPktBuf[fullPktNdx++] = readBuffer[bufferNdx++];

					// Reset as soon as readBuffer is used up, even in the middle of a packet, so
					// the next call refills it.
					if (bufferNdx == bufferLen) {
						bufferNdx = 0;
						bufferLen = 0;
					}

					// The length is known after three bytes. F1 00 02 gives fullPktLen = 2 + 4 =
					// 6.
					if (fullPktNdx == 3) {
						ByteBuffer composer = ByteBuffer.allocate(2);
						composer.put(fullPktBuf[1]);
						composer.put(fullPktBuf[2]);

						// add the header: start byte(1), length (2), command id(1)
						fullPktLen = composer.getShort(0) + 4;
						
						//current size should never be greater than max packet size
						if(fullPktLen > mMaxPacketSize || fullPktLen > fullPktBuf.length)
						{
							// Counters are reset before throwing so the next byte starts a new
							// packet. The exception is caught below and the call returns null.
							fullPktNdx = 0;
							fullPktLen = 0;
							throw new RuntimeException("Packet too long, I can't handle this!");
						}
						
						//the length can never be shorter than the header
						if(fullPktLen < 4)
						{
							fullPktNdx = 0;
							fullPktLen = 0;
							throw new RuntimeException("Invalid packet length.");
						}
						
					} else if (fullPktNdx == fullPktLen) {
						// start byte 0xF1
						if(fullPktBuf[0] != -15)
						{
							// as above, the next byte starts a new packet
							fullPktNdx = 0;
							fullPktLen = 0;
							throw new InvalidStartByteException();
						}
						
						// turn the packet into a list;
						byte commandId = fullPktBuf[3];

						byte[] tempPacketPayload = new byte[fullPktLen - 4];
						System.arraycopy(fullPktBuf, 4, tempPacketPayload, 0,
								tempPacketPayload.length);

						// Payload bytes become 0..255: -1 becomes 255 and -15 becomes 241.
						int[] packetPayload = new int[tempPacketPayload.length];
						for (int count = 0; count < tempPacketPayload.length; count++) {
							if(tempPacketPayload[count] < 0){
								packetPayload[count] = 256 + tempPacketPayload[count];
							}else
							{
								packetPayload[count] = tempPacketPayload[count];
							}
						}
						
						ProtocolCommand command = new ProtocolCommand(commandId, packetPayload);
						
							//clean up the auxilary information: counter and tracker for the end of data
							// it means we have a packet to return

							fullPktNdx = 0;
							fullPktLen = 0;

							return command;

					}
				}
			}
		} catch (EOFException e) {
			// EOF is rethrown so the driver stops reading, and a bad start byte so that it costs the
			// driver no retry. Other IO and runtime errors are logged and the call returns null.
			LogWriter.getInstance(null).addToLog("Error reading input stream.");
			throw(e);
		} catch (InvalidStartByteException e) {
			throw(e);
		} catch (IOException e) {
			LogWriter.getInstance(null).addToLog("Error reading input stream.");
			e.printStackTrace();
		} catch (Exception e ) {
			e.printStackTrace();
		}
		
		return null;

	}

	public void writeCommand(ProtocolCommand command) throws IOException
	{
		// A checksum byte is appended to each packet. A failed write is only printed, so later
		// packets are still sent and no IOException reaches the caller.
		ArrayList<byte[]> commandPackets = ProtocolCommand.buildCommand(command, mMaxPacketSize);

		for(byte[] byteStream : commandPackets){
			
			//log the command being sent
			byteStream = CalculateChecksum(byteStream);
			StringBuilder sb = new StringBuilder();
			for(byte rawByte : byteStream){
				sb.append(String.valueOf(rawByte) + " ");
			}
			LogWriter.getInstance(null).addToLog("Sending command sequence: " + sb.toString());
			
			
			try{
			mSink.write(byteStream);
			} catch(IOException e){
				System.out.println("Error writing to FileOutputStream");
			}
			
			LogWriter.getInstance(null).addToLog("Command written.");
		}
	}
	
	/**
	 * Two hex digits per byte, high digit first: "0aFF" gives {10, -1}. A string of odd length
	 * throws.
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

	/**
	 * Returns the stream we write to the device with
	 * 
	 * @return - mSink, the stream to write to.
	 */
	public OutputStream getOutput() {
		return mSink;
	}

	/**
	 * Called when the session with the physical device ends; nothing is closed here.
	 */
	public void closeStreams() {

	}
	
	/**
	 * Returns the available fitness data
	 * 
	 * @param limit
	 *            - defines the number of entries that will be read
	 * @return - the list of FitnessData
	 */
	public List<FitnessData> getAvailableFitnessData(int limit) {
		ArrayList<FitnessData> returnData;
		// A limit of 0 or less still attempts one read, because the loop below is a do-while.
		if (limit > 0)
			returnData = new ArrayList<FitnessData>(limit);
		else
			returnData = new ArrayList<FitnessData>();

		try {
			FitnessData nextData = null;
			do {
				nextData = this.readLine();

				if (nextData != null) {
					returnData.add(nextData);
				}
				limit--;
			} while (nextData != null && limit > 0);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return returnData;
	}

	/**
	 * We expect data as five space separated values:
	 * durationMin durationSec rpm resistance heartRate
	 * 
	 * We return the data as a FitnessData
	 * 
	 * @return
	 * @throws IOException
	 */
	private FitnessData readLine() throws IOException {
		FitnessData data = null;
		try {

			if (mLines == null)
				mLines = new BufferedReader(new InputStreamReader(mSource));

			while (data == null) {
				String line = mLines.readLine();
				
				if (line == null)
					return null;

				// skip comment lines
				if (line.length() > 0 && COMMENT_CHAR != line.charAt(0)) {
					String[] dataElements = line.split(" ");
					if (dataElements.length != 5)
						throw new IOException("Unexpected file format!");

					data = new FitnessData(Integer.parseInt(dataElements[4]),
							Integer.parseInt(dataElements[2]),
							Integer.parseInt(dataElements[3]),
							Integer.parseInt(dataElements[0]),
							Integer.parseInt(dataElements[1]));
				}
			}

			return data;
		} catch (IOException e) {
			e.printStackTrace();
			throw (e);
		}
	}

	/**
	 * Sums every byte after the start byte, negates the sum and keeps the low 8 bits. For F1 00 01
	 * 05 02 the sum is 8, giving a checksum of 0xF8. The bytes after the start byte, including the
	 * checksum, then sum to 0 mod 256. On failure, for example null input, the input is returned
	 * unchanged.
	 */
	public byte[] CalculateChecksum(byte[] pData)
	{
		try{
			byte[] returnData = new byte[pData.length + 1];
			
			int sum = 0;
			// Start Checksum at Length, not at Start Code
			for (int i = 1; i < pData.length; i++)
			{
			sum += pData[i];
			}
			
			// Make Value Negative
			sum = -sum;
			byte checksum = (byte) (sum & 0xFF);

			// copy over data to return array
			for(int j = 0; j < pData.length; j++){
				returnData[j] = pData[j];
			}
			
			//add checksum to return array
			returnData[pData.length] = checksum;

			return returnData;
			}catch(Exception e)
				{
				e.printStackTrace();
				return pData;
				}
			}
}
