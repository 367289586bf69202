/*
 * Holds localized CPU labels and their keys. get() returns an instance whose public fields are
 * filled from the ISO-8859-1 encoded bundle at MESSAGE_BUNDLE through RWT NLS, while the static
 * getters return each field's name as a fixed string that the monitor uses as a return-item key,
 * the same in every locale.
 */
package com.obmero.monitor.vmware.hostcpu.nls;

import org.eclipse.rap.rwt.RWT;

public class VMwareHostCpuMessage {

	private static final String MESSAGE_BUNDLE = "OSGI-INF/I18N/VMwareHostCpuMessage";

	public String STATUS;
	public String CPU_TOTAL_NUMBER;
	public String CPU_TOTAL_CAPACITY;
	public String CPU_USED_CAPACITY;
	public String CPU_UTILIZATION;
	public String LOGIC_PROCESSOR;
	public String PROCESSOR_SOCKET;
	public String CORE_NUMBER_PER_SLOT;
	/**
	 * Private, so other code obtains instances through get().
	 */
	private VMwareHostCpuMessage(){
		
	}
	public static VMwareHostCpuMessage get() {

		return RWT.NLS.getISO8859_1Encoded(
				MESSAGE_BUNDLE, VMwareHostCpuMessage.class);
	}
	public static String getSTATUS(){
		return "STATUS";
	}
	
	
	public static String getCPU_TOTAL_NUMBER(){
		return "CPU_TOTAL_NUMBER";
	}
	
	public static String getCPU_TOTAL_CAPACITY(){
		return "CPU_TOTAL_CAPACITY";
	}
	
	public static String getCPU_USED_CAPACITY(){
		return "CPU_USED_CAPACITY";
	}
	
	public static String getCPU_UTILIZATION(){
		return "CPU_UTILIZATION";
	}
	
	public static String getLOGIC_PROCESSOR(){
		return "LOGIC_PROCESSOR";
	}
	
	public static String getPROCESSOR_SOCKET(){
		return "PROCESSOR_SOCKET";
	}
	
	public static String getCORE_NUMBER_PER_SLOT(){
		return "CORE_NUMBER_PER_SLOT";
	}

}
