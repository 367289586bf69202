/*
 * Collects MySQL server status values for the counters chosen for one monitor. On each update it
 * reloads the names saved in the monitor's EccMonitorCount records, runs show status, and writes
 * the value of each matching Variable_name into returnValuemap. setErrorReturnvalue then gives
 * every saved name the server did not return an empty value. update returns true only when the
 * query and its loop complete.
 */
package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.SiteviewException;

import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.MysqlConnection;
import com.obmero.utils.db.DBQueryUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MysqlMonitor extends Monitor {
	String sql = "show status";
	List<String> counterNames =new ArrayList<String>();
	/**
	 * Taken from the business object in the constructor and refreshed from monitorbo at each
	 * update.
	 */
	String recId=null;
	public MysqlMonitor(){
		
	}
	public MysqlMonitor(BusinessObject bo){
		try {
			recId=bo.get_RecId();
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}
	public boolean update(EquipmentConnection equiconn){
		try {
			recId=monitorbo.get_RecId();
		} catch (SiteviewException e) {
			e.printStackTrace();
		}		
		if (equiconn != null && equiconn instanceof MysqlConnection) {
			Connection conn=((MysqlConnection) equiconn).getSQLConnection();
			Statement statement = null;
			ResultSet rs = null;
			try {
				Collection<?> col = DBQueryUtils.getBussCollection("monitorid", recId, "EccMonitorCount", api);
				Iterator<?> ite = col.iterator();
				// counterNames is refilled on each run with the saved names. Names matched below are
				// removed, so whatever stays has no value from the server.
				counterNames.clear();
				while(ite.hasNext())
				{
					BusinessObject count=(BusinessObject) ite.next();
					counterNames.add(count.GetField("savename").get_NativeValue().toString().trim());
				}
			
				statement=conn.createStatement();
				rs=statement.executeQuery(sql);
				while (rs.next()) {
					String name=rs.getString("Variable_name");
					String value=rs.getString("Value");
					// Only names saved for this monitor are reported; for example, saved {Uptime}
					// and a row Uptime=120 yield the item Uptime with value 120.
					if(counterNames.contains(name.trim())){
						returnValuemap.setReturnItems(name, value);
						counterNames.remove(name);
					}
				}
				// Runs after a successful query too, so saved names the server did not return
				// still get an entry, with an empty value.
				setErrorReturnvalue();
				return true;
			} catch (Exception e) {
				// On failure the error is recorded, and the names still in counterNames get empty
				// values before false is returned.
				returnValuemap.setError(e);
				setErrorReturnvalue();
				return false;
			}finally{
				if(rs != null){
					try {
						rs.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				if (statement != null) {
					try {
						statement.close();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Without a MySQL connection, every name left in counterNames from the previous run is reported
		// with an empty value.
		setErrorReturnvalue();
		return false;
	}

	public void setErrorReturnvalue() {
		for (int i=0;i < counterNames.size();i++)
			returnValuemap.setReturnItems(counterNames.get(i),"");
	}
}
