package com.obmero.monitor.sqlserver;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.SQLServerConnection;
import com.obmero.ecc.monitor.nls.UIMessage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Composite;

import siteview.IAutoTaskExtension;

public class GetSQLServerCounterBundle implements IAutoTaskExtension{

    /**
     * Only the '_Total' instance rows are read, so per-database counters never show up in the
     * picker.
     */
    private static final  String sql="select object_name,counter_name from sys.dm_os_performance_counters where instance_name='_Total'";
    
	public String run(Map<String, Object> params) throws Exception {
		return null;
	}
	
	 /**
	  * The stmt parameter is only reassigned locally, so the caller cannot see it; callers recover
	  * the statement through rs.getStatement() to close it. Returns null when the query fails.
	  */
	 public static ResultSet getSelect(Connection connection,String query,Statement stmt) { 
	        ResultSet rs = null;    
	        try {
	            stmt = connection.createStatement();    
	            rs = stmt.executeQuery(query);  
	        } catch (SQLException e) {
	            e.printStackTrace();
	        } 
	        return rs;    
	    }
	

	@Override
	public boolean hasCustomUI() {
		return false;
	}


	@Override
	public void creatConfigUI(Composite parent, Map<String, String> params) {
	}


	@Override
	public Map<String, String> getConfig() {
		return null;
	}
	
	
	public static void getcount(BusinessObject bo,ISiteviewApi api,List<BusinessObject> countlist){
		 EquipmentConnection equipmentconn  = null;
	     Statement stmt = null;
	     String equipmentRecid=null;
	     ResultSet rs = null;
	     List<String> savedNames=new ArrayList<String>();
	     Map<String, List<String>> countersByObject=new HashMap<String, List<String>>();
	     List<String> counters=null;
		 try{
			  // Throws if the monitor has no EquipmentId, which skips straight to the catch and
			  // ends in the GET_FAILD error.
			  equipmentRecid=bo.GetField("EquipmentId").get_Value().toString();
			  equipmentconn=EquipmentConnectionManager.getEquipmentConnction(equipmentRecid);
			  if(equipmentconn instanceof SQLServerConnection){
			    rs=getSelect(((SQLServerConnection)equipmentconn).getSQLConnection(), sql, stmt);
			    if(rs!=null){
			    	stmt=rs.getStatement();
			    }
			    // If getSelect returned null this throws a NullPointerException, and the catch
			    // swallows it; counters stays null and the error box is shown.
			    while(rs.next()){
			    	String counterName=rs.getString("counter_name");
			    	String objectName=rs.getString("Object_name").trim();
			    	// The key is trimmed only after the lookup, so a name with surrounding spaces
			    	// is looked up and stored under different keys.
			    	counters=countersByObject.get(objectName);
			    	if(counters==null){
			    		counters=new ArrayList<String>();
			    	}
			    	counters.add(counterName.trim());
			    	countersByObject.put(objectName.trim(),counters);
			    }
			    for(BusinessObject counter:countlist){
			    	savedNames.add(counter.GetField("savename").get_NativeValue().toString().trim());
			    }
			  }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The connection goes back to the manager before rs and stmt are closed.
			if(equipmentRecid!=null&&equipmentconn!=null)
		    	try {
					EquipmentConnectionManager.releaseEquipmentConnction(equipmentRecid, equipmentconn);
				} catch (SiteviewException e) {
				    e.printStackTrace();
				}
		    if(rs!=null){
		    	try {
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				} 
		    }
		    if(stmt!=null){
		    	try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		    }
		}
		// "counters" only holds the counters of the last object read, so this check means "the query
		// returned at least one row", not that every group is non-empty.
		if(counters==null||counters.size()==0){
			MsgBox.ShowError(UIMessage.get().ERROR, UIMessage.get().GET_FAILD);
			return;
		}else{
			try{
			// the dialog writes the chosen counter names back into "savedNames"
			SQLServerDialog dialog=new SQLServerDialog(null, countersByObject,savedNames);
			 if(dialog.open()==Window.OK){
				 // Walking backwards lets countlist.remove(i) run without skipping the next
				 // element. A saved counter that was kept is removed from "savedNames", so the names
				 // left over are new picks; one that was unchecked is deleted from the store and
				 // from countlist.
				 for(int i=countlist.size()-1;i>=0;i--){
					 BusinessObject counter=countlist.get(i);
					 String savedName=counter.GetField("savename").get_NativeValue().toString();
					 if(savedNames.contains(savedName.trim())){
						 savedNames.remove(savedName.trim());
					 }else{
						 counter.DeleteObject(api);
						 countlist.remove(i);
					 }
				 }
				 // counterNames is the same list object as "savedNames", so only the remaining, newly
				 // chosen names are created here, one EccMonitorCount each, linked to the monitor
				 // through its RecId.
				 for(String name:dialog.counterNames){
					 BusinessObject counter=api.get_BusObService().Create("EccMonitorCount");
					 counter.GetField("savename").SetValue(new SiteviewValue(name.trim()));
					 counter.GetField("showname").SetValue(new SiteviewValue(name.trim()));
					 counter.GetField("monitortype").SetValue(new SiteviewValue(bo.get_Definition().get_Name()));
					 counter.GetField("monitorid").SetValue(new SiteviewValue(bo.get_RecId()));
					 counter.SaveObject(api, true, true);
					 countlist.add(counter);
				 }
			 }
		}catch(Exception e){
			e.printStackTrace();
			MsgBox.ShowError(UIMessage.get().ERROR, e.getMessage());
		}
	  }
	}
}
