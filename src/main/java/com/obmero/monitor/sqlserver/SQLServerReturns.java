/*
 * Loads the SQLServerReturns message bundle into the static String fields through Eclipse NLS, one
 * string per field name, when the class is first initialized.
 */
package com.obmero.monitor.sqlserver;

import org.eclipse.osgi.util.NLS;

public class SQLServerReturns  extends NLS{

	  private static final String MESSAGE_BUNDLE = "SQLServerReturns";
	  
	   public static String Total_Server_Memory;
	   public static String Connection_Memory;
	   public static String Memory_Grants_Outstanding;
	   public static String Optimizer_Memory;
	   public static String SQL_Cache_Memory;
	    
	   static {
	     NLS.initializeMessages(MESSAGE_BUNDLE, SQLServerReturns.class);
	   }
	   
}
