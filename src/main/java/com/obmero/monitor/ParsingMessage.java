/*
 * Decodes a serialized Sam protobuf message and returns the name of each GetInfo entry in its
 * operation monitor, in message order.
 */
package com.obmero.monitor;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obmero.sam.message.SamProto;

import java.util.ArrayList;
import java.util.List;

public class ParsingMessage {

	public static List<String> getDiskNames(byte[] message){
		List<String> diskNames=new ArrayList<String>();
		try {
			SamProto.Sam sam = SamProto.Sam.parseFrom(message);
			SamProto.OperationMonitor operMonitor = sam.getOperationMonitor();
			List<SamProto.GetInfo> getInfo=operMonitor.getGetInfoList();
			for (SamProto.GetInfo info:getInfo) {
				diskNames.add(info.getName());
			}
			
		} catch (InvalidProtocolBufferException e) {
			// On malformed input the trace is printed and the list is returned empty, the same
			// result as a message with no entries.
			e.printStackTrace();
		}
		return diskNames;
	}

}
