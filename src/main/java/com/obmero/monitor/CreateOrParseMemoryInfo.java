/*
 * Builds memory requests for an agent and turns its replies into a fixed list of strings, with the
 * format chosen by agent type: XML for XMPP and a protobuf message for MQTT. getAgentSendInfo
 * returns the request bytes, or null for any other type. ParsingAgentReceiveInfo returns a list
 * whose slot 0 is the agent's error text or null; on success it is followed by percent used, free,
 * total, swap total, swap free, swap used and swap percent, with sizes in MB to two decimals. For
 * other agent types the list is empty. parseXml reads XMPP replies with external entities and
 * external DTD loading turned off.
 */
package com.obmero.monitor;

import Siteview.GuidUtils;

import com.google.protobuf.InvalidProtocolBufferException;
import com.obmero.ecc.agent.message.MessageProto;
import com.obmero.ecc.agent.message.MessageType;
import com.obmero.ecc.agent.message.MessageUtils;
import com.obmero.ecc.agentservice.AgentType;
import com.obmero.monitor.agent.XMLFormat;
import com.obmero.monitor.tools.TextUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class CreateOrParseMemoryInfo 
{
	public static byte[] getAgentSendInfo(AgentType agentType) throws IOException
	{
		if(agentType==AgentType.XMPP)
		{
			Document doc=XMLFormat.getXMLFormat();
			Element root=doc.getRootElement();
			Element sigar=root.addElement("sigar");
			sigar.addElement("memory");
			// The request is the root element with a sigar/memory child, encoded in the platform
			// default charset.
			return doc.getRootElement().asXML().getBytes();
		}
		else if(agentType==AgentType.MQTT)
		{
			MessageProto.AcquireType.Builder builder=MessageProto.AcquireType.newBuilder();
			builder.setType(MessageProto.AcquireType.Metrictype.memory);
			MessageProto.AcquireType type=builder.build();
			// Each MQTT request is wrapped with a freshly created GUID as its message id.
			String ID=GuidUtils.CreateGuid();
			return MessageUtils.transForm(type.toByteArray(), MessageType.AcquireType, ID);
		}
		return null;
	}
	
	public static List<String> ParsingAgentReceiveInfo(byte[] message, AgentType agentType) throws DocumentException, InvalidProtocolBufferException
	{
		List<String> listData=new ArrayList<String>();
		if(agentType==AgentType.XMPP)
		{
			// The reply bytes are decoded with the platform default charset.
			Document doc=parseXml(new String(message));
			Element rootElt=doc.getRootElement();
			Element sigarElement=rootElt.element("sigar");
			Element memoryElement=sigarElement.element("memory");
			// With an error child, slot 0 takes its text and no other slots are added.
			if(memoryElement.element("error")==null)
			{
				listData.add(0,null);
				listData.add(1, TextUtils.format(Double.parseDouble(memoryElement.elementText("used_percent")),2));
				// Byte counts are divided by 1024 twice; for example, 2147483648 bytes gives
				// 2048.00.
				listData.add(2, TextUtils.format(Double.parseDouble(memoryElement.elementText("free"))/1024/1024, 2));
				listData.add(3, TextUtils.format(Double.parseDouble(memoryElement.elementText("total"))/1024/1024, 2));
				
				listData.add(4, TextUtils.format(Double.parseDouble(memoryElement.elementText("swp_total"))/1024/1024, 2));
				listData.add(5, TextUtils.format(Double.parseDouble(memoryElement.elementText("swp_free"))/1024/1024, 2));
				listData.add(6, TextUtils.format(Double.parseDouble(memoryElement.elementText("swp_used"))/1024/1024, 2));
				
				// Swap percent is taken from the rounded MB values, for example 512.00 used of
				// 2048.00 total gives 25.00; zero swap total gives 0.00.
				double swp_used=Double.parseDouble(TextUtils.format(Double.parseDouble(memoryElement.elementText("swp_used"))/1024/1024, 2));
				double swp_total=Double.parseDouble(TextUtils.format(Double.parseDouble(memoryElement.elementText("swp_total"))/1024/1024, 2));
				
				listData.add(7, TextUtils.format(swp_total==0 ? 0 : (swp_used/swp_total)*100, 2));
			}
			else
			{
				listData.add(0, memoryElement.element("error").getText());
			}
		}
		else if(agentType==AgentType.MQTT)
		{
			byte[] memoryMessage=MessageUtils.getMessage(message);
			MessageProto.MemoryMessage memoryInfo=MessageProto.MemoryMessage.parseFrom(memoryMessage);
			if(!memoryInfo.getIsError())
			{
				listData.add(0,null);
				long free=memoryInfo.getFree();
				// A value of -1 marks buffers or cached as unavailable; only when both are present
				// are they counted as free, so free 1000, buffers 200 and cached 300 give 1500.
				if(memoryInfo.getBuffers()!=-1&&memoryInfo.getCached()!=-1)
				{
					
					free=memoryInfo.getFree()+memoryInfo.getBuffers()+memoryInfo.getCached();
				}
				// Percent used is (total - free) / total * 100; for example, total 4000 and free
				// 1000 give 75.00. With a zero total, the double division yields NaN rather than
				// an exception.
				listData.add(1, TextUtils.format((double)(memoryInfo.getTotal()-free)/memoryInfo.getTotal()/1.0*100, 2));
				// free / 1024 is long division, so bytes are truncated to whole KB before the
				// division by 1024.0; 1572864 bytes gives 1536, then 1.50.
				listData.add(2, TextUtils.format(free/1024/1024.0, 2));
				listData.add(3, TextUtils.format(memoryInfo.getTotal()/1024/1024.0, 2));
				
				listData.add(4, TextUtils.format(memoryInfo.getSwpTotal()/1024/1024.0, 2));
				listData.add(5, TextUtils.format(memoryInfo.getSwpFree()/1024/1024.0, 2));
				listData.add(6, TextUtils.format(memoryInfo.getSwpUsed()/1024/1024.0, 2));
				
				double swp_used=Double.parseDouble(TextUtils.format(memoryInfo.getSwpUsed()/1024/1024.0, 2));
				double swp_total=Double.parseDouble(TextUtils.format(memoryInfo.getSwpTotal()/1024/1024.0, 2));
				
				listData.add(7, TextUtils.format(swp_total==0 ? 0 : (swp_used/swp_total)*100, 2));	
			}
			else
			{
				// An error reply leaves only slot 0, holding the agent's message.
				listData.add(0, memoryInfo.getErrorMessage());
			}
		}
		return listData;
	}
	
	private static Document parseXml(String text) throws DocumentException
	{
		SAXReader reader=new SAXReader();
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch(SAXException e)
		{
			// A SAXException from an unsupported feature is rethrown as a DocumentException, so
			// callers handle a single exception type.
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(text));
	}
}
