/*
 * Reads four instance-wide ('_Total') counters from SQL Server's performance counter view and
 * stores each one under a fixed key in the inherited returnValuemap. update runs the query over
 * the JDBC connection held by a SQLServerConnection and copies the values as text, except data
 * file size, which is converted from KB to MB. On any exception, setErrorReturnvalue fills all
 * four keys with "n/a". The result set and statement are closed in finally whether or not the
 * query succeeds.
 */
package com.obmero.monitor;

import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.SQLServerConnection;
import com.obmero.monitor.nls.SQLServerTransactionsMessage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;

//SQLServer事务监测器
public class SQLServerTransactionsMonitor extends Monitor {

	/**
	 * The '_Total' instance filter gives one row per counter rather than one per database.
	 */
	String sql="select * from sys.dm_os_performance_counters where instance_name='_Total' and (counter_name='Active Transactions' or counter_name='Transactions/sec' or counter_name='Percent Log Used' or counter_name='Data File(s) Size (KB)')";
	/**
	 * Always prints at least one integer digit and exactly two decimals, e.g. 0.5 becomes "0.50".
	 */
	DecimalFormat   df   =new  DecimalFormat("#0.00");
	@Override
	public boolean update(EquipmentConnection equiconn) throws Exception {
		Statement statement=null;
		ResultSet rs=null;
		try{
			// A null or non-SQL Server connection returns false without writing anything, so
			// earlier values stay in returnValuemap.
			if(equiconn!=null&&equiconn instanceof SQLServerConnection){
			  Connection conn = ((SQLServerConnection)equiconn).getSQLConnection();
			  statement = conn.createStatement();
			  rs=statement.executeQuery(sql);
			  while(rs.next()){
				  // trim strips the padding that counter_name carries, without which none of the
				  // equals checks below would match.
				  String counterName=rs.getString("counter_name").trim();
				  String counterValue=rs.getString("cntr_value");
				  if(counterName.equals("Active Transactions")){
					  returnValuemap.setReturnItems(SQLServerTransactionsMessage.getACTIVE_TRANSACTIONS(), counterValue);
				  }else if(counterName.equals("Transactions/sec")){
					  returnValuemap.setReturnItems(SQLServerTransactionsMessage.getTRANSACTIONS_SEC(), counterValue);
				  }else if(counterName.equals("Percent Log Used")){
					  returnValuemap.setReturnItems(SQLServerTransactionsMessage.getPERCENT_LOG_USED(), counterValue);
				  }else if(counterName.equals("Data File(s) Size (KB)")){
					  // Example: 2048000 KB / 1024 = 2000.0, stored as "2000.00"; a non-numeric
					  // value throws and ends in the catch below.
					  double sizeMb=Double.parseDouble(counterValue)/1024;
					  returnValuemap.setReturnItems(SQLServerTransactionsMessage.getDATA_FILE_SIZE(), df.format(sizeMb));
				  }
			  }
				// True even when no row matched, since it only signals that the query ran.
				return true;
			}
			return false;
		}catch(Exception e){
			 // The error is stored before the "n/a" values, so callers get both the cause and
			 // placeholder readings.
			 returnValuemap.setError(e);
			 this.setErrorReturnvalue();
			 return false;
		}finally{
			if(rs!=null){
				try{
					rs.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			if(statement!=null){
				try{
					statement.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	public void setErrorReturnvalue() {
		returnValuemap.setReturnItems(SQLServerTransactionsMessage.getDATA_FILE_SIZE(), "n/a");
		returnValuemap.setReturnItems(SQLServerTransactionsMessage.getACTIVE_TRANSACTIONS(), "n/a");
		returnValuemap.setReturnItems(SQLServerTransactionsMessage.getTRANSACTIONS_SEC(), "n/a");
		returnValuemap.setReturnItems(SQLServerTransactionsMessage.getPERCENT_LOG_USED(), "n/a");
	}

}
