/*
 * Reads SQL Server lock counters for the _Total instance and stores each in the inherited
 * returnValuemap under a key string from SQLServerLockMessage. update runs the query only when
 * handed a SQLServerConnection. On any exception it records the error and sets all three keys to
 * empty strings.
 */
package com.obmero.monitor;

import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.SQLServerConnection;
import com.obmero.monitor.nls.SQLServerLockMessage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class SQLServerLockMonitor extends Monitor {
	
	/**
	 * Only three counters are selected, so each row returned is one of the three names compared
	 * below.
	 */
	String sql="select * from sys.dm_os_performance_counters where instance_name='_Total' and (counter_name='Number of Deadlocks/sec' or counter_name='Average Wait Time (ms)' or counter_name='Lock Requests/sec' )";

	public boolean update(EquipmentConnection equiconn) throws Exception {
		Statement  statement=null;
		ResultSet rs=null;
		try {
			if(equiconn != null&&equiconn instanceof SQLServerConnection){
				Connection  conn=((SQLServerConnection)equiconn).getSQLConnection();
				statement=conn.createStatement();
				rs=statement.executeQuery(sql);
			    	 String counterName ;
			    	 String counterValue;
			    	while (rs.next()){
			    		// SQL Server pads counter_name with trailing spaces, so it is trimmed
			    		// before the exact comparisons.
			    		counterName = rs.getString("counter_name").trim();
			    		counterValue = rs.getString("cntr_value");
			    		if(counterName.equals("Number of Deadlocks/sec")){
			    			returnValuemap.setReturnItems(SQLServerLockMessage.getNUMBER_OF_DEADLOCKS(), counterValue);
			    		}else if(counterName.equals("Average Wait Time (ms)")){
			    			returnValuemap.setReturnItems(SQLServerLockMessage.getAVERAGE_WAIT_TIME(), counterValue);
			    		}else{
			    			// Any row not matched above must be Lock Requests/sec, because the
			    			// query filter allows no other name.
			    			returnValuemap.setReturnItems(SQLServerLockMessage.getLOCK_REQUESTS(), counterValue);
			    		}
			    	}
			   
			   
			   return true;
			}else{
				// A null or non-SQL Server connection returns false without writing any value.
				return false;
			}
		} catch (Exception e) {
			returnValuemap.setError(e);
			setErrorReturnvalue();
			return false;
		}finally{
			// Only the result set and statement opened here are closed; a failure while closing is
			// printed and does not change the return value.
			if( rs!=null) try{ rs.close();}catch(Exception e){e.printStackTrace();}
			if( statement!=null) try{ statement.close();}catch(Exception e){e.printStackTrace();}
		}
	}
	
	public void setErrorReturnvalue(){
		returnValuemap.setReturnItems(SQLServerLockMessage.getNUMBER_OF_DEADLOCKS(), "");
		returnValuemap.setReturnItems(SQLServerLockMessage.getAVERAGE_WAIT_TIME(), "");
		returnValuemap.setReturnItems(SQLServerLockMessage.getLOCK_REQUESTS(), "");
	}
}
