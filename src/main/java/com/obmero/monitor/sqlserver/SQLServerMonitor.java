/*
 * Polls a SQL Server instance's '_Total' performance counters and reports the ones saved for this
 * monitor. update() first reloads the saved counter names from the EccMonitorCount records whose
 * monitorid is this monitor's RecId. It then runs the query and sets each matching counter's
 * value. Names that found no row are reported with an empty value by setErrorReturnvalue.
 */
package com.obmero.monitor.sqlserver;

import Siteview.Api.BusinessObject;
import Siteview.SiteviewException;

import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.SQLServerConnection;
import com.obmero.monitor.Monitor;
import com.obmero.utils.db.DBQueryUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class SQLServerMonitor extends Monitor{

	String sql="select counter_name,cntr_value,cntr_type from sys.dm_os_performance_counters where instance_name='_Total'";
	
	/**
	 * Names still waiting for a value: update() removes each one as it is reported, so what
	 * remains is what setErrorReturnvalue blanks.
	 */
	List<String> counts=new ArrayList<String>();
	
	private String recId;
	
	public SQLServerMonitor(){
	}
	
	public SQLServerMonitor(BusinessObject bo){
		try {
			recId=bo.get_RecId();
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean update(EquipmentConnection equiconn) throws Exception {
		try {
			recId=monitorbo.get_RecId();
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
		if(equiconn!=null&&(equiconn instanceof SQLServerConnection)){
			Collection<?> col = DBQueryUtils.getBussCollection("monitorid", recId, "EccMonitorCount", api);
			Iterator<?> ite = col.iterator();
			counts.clear();
			while(ite.hasNext()){
				 BusinessObject count=(BusinessObject)ite.next();
				 counts.add(count.GetField("savename").get_NativeValue().toString().trim());
			}
			Connection conn=((SQLServerConnection)equiconn).getSQLConnection();
			Statement statement=null;
		    ResultSet rs=null;
		    try{
			        statement=conn.createStatement();
			        rs=statement.executeQuery(sql);
			        while(rs.next()){
				          String counterName=rs.getString("counter_name").trim();
				          String counterValue=rs.getString("cntr_value");
				          // Only the first row with a given counter name is used. The name is
				          // removed once its value is set, so a later row with the same name no
				          // longer matches.
				          if(counts.contains(counterName)){
				        	 returnValuemap.setReturnItems(counterName, counterValue);
				        	 counts.remove(counterName);
				          }
			        }
			        setErrorReturnvalue();
			        return true;
		      }catch(Exception e){
			       // On a query or read failure the error is recorded, and the counters not yet
			       // reported get empty values.
			       returnValuemap.setError(e);
			       setErrorReturnvalue();
			       return false;
		      }finally{
			       if(rs!=null)
				     try {
					        rs.close();
				      } catch (Exception e) {
					        e.printStackTrace();
				      }
			       if(statement!=null)
				      try {
					        statement.close();
				      } catch (Exception e) {
					    e.printStackTrace();
				      }
		       }
		}
		setErrorReturnvalue();
		return false;
	}
	
	public void setErrorReturnvalue(){
		for(int i=0;i<counts.size();i++){
			returnValuemap.setReturnItems(counts.get(i), "");
		}
	}

}
