/*
 * Holds localised UI strings and fixed result keys for the agent memory monitor. get() returns an
 * instance whose public String fields RWT's NLS support fills from the
 * OSGI-INF/I18N/AgentMemoryMessage bundle for the current locale, read as ISO-8859-1. The static
 * getters return constant key names, which the monitor uses as returnValuemap item keys; they do
 * not change with the locale.
 */
package com.obmero.monitor.nls;

import org.eclipse.rap.rwt.RWT;

public class AgentMemoryMessage
{

	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/AgentMemoryMessage";

	public static AgentMemoryMessage get()
	{
		return RWT.NLS
				.getISO8859_1Encoded(MESSAGE_BUNDLE,
						AgentMemoryMessage.class);
	}
	public String Agent_Memory_Monitor;
	public String MEMORYNAME;
	public String MAC;
	public String HOSTNAME;
    public String HOSTNAME_TOOLTIP;
    public String MAC_TOOLTIP;
    
    public static String getBUFFERS(){
    	return "MEMORY_BUFFERS";
    }
    public static String getVIRTUALFREESPACE(){
    	return "MEMORY_VIRTUAL_FREE_SPACE";
    }
    public static String getTOTAL(){
    	return "MEMORY_TOTAL";
    }
    public static String getFREESPACE(){
    	return "MEMORY_FREE_SPACE";
    }
    public static String getCACHED(){
    	return "MEMORY_CACHED";
    }
    public static String getPERCENTFULL()
    {
    	return "MEMORY_PERCENTFULL";
    }
    public static String getVIRTUALTOTAL(){
    	return "MEMORY_VIRTUAL_TOTAL";
    }
    public static String getVIRTUALPERCENTFULL(){
    	return "MEMORY_VIRTUAL_PERCENTFULL";
    }
    
    public static  String getSTATUS(){
    	return "STATUS";
    }
    public static  String getSTATEINFO(){
    	return "STATE_INFO";
    }

}
