package com.obmero.monitor;

import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;
import Siteview.SiteviewValue;
import Siteview.Windows.Forms.MsgBox;

import com.obmero.ecc.kernel.core.EquipmentConnectionManager;
import com.obmero.ecc.kernel.equipmentconnect.EquipmentConnection;
import com.obmero.ecc.kernel.equipmentconnect.MysqlConnection;
import com.obmero.ecc.monitor.nls.UIMessage;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;

public class GetMysqlCounterBundle {
	
	public GetMysqlCounterBundle(){}
	/**
	 * Runs the query on a new statement and returns its result set, or null if the query throws;
	 * the caller closes the result set and its statement (rs.getStatement()).
	 */
	public static ResultSet getSelect(Connection connection,String sql,Statement stmt){
		
		ResultSet rs = null;
		
		try {
			stmt=connection.createStatement();
			rs=stmt.executeQuery(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return rs;
	}
	
	/**
	 * Reads the counter names the MySQL server reports and lets the user pick from them. It then
	 * brings countlist in line with the picks: unpicked records are deleted and new ones are
	 * created and saved.
	 */
	public static void getcount(BusinessObject bo,String sql,ISiteviewApi api,List<BusinessObject> countlist){
		EquipmentConnection equipmentconn = null;
		Statement stmt=null;
		ResultSet rs = null;
		String equipmentRecid="";
		List<String> savedNames = new ArrayList<String>();
		List<String> variableNames = new ArrayList<String>();
		try {
			equipmentRecid=bo.GetField("EquipmentId").get_Value().toString();
			equipmentconn=EquipmentConnectionManager.getEquipmentConnction(equipmentRecid);
			rs=GetMysqlCounterBundle.getSelect(((MysqlConnection) equipmentconn).getSQLConnection(), sql, stmt);
			if(rs!=null){
				stmt=rs.getStatement();
			}
			while(rs.next()){
				String variableName=rs.getString("Variable_name");
				variableNames.add(variableName);
			}
			// savedNames holds the trimmed saved names, so the dialog can show them already checked.
			for(BusinessObject counter : countlist){
				savedNames.add(counter.GetField("savename").get_NativeValue().toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(equipmentRecid!=null&&equipmentconn!=null){
					EquipmentConnectionManager.releaseEquipmentConnction(equipmentRecid, equipmentconn);
				}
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
			if(stmt != null){
				try {
					stmt.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}

		// An empty list means the query returned nothing or failed, so the user gets an error
		// instead of an empty dialog.
		if(variableNames != null && variableNames.size()!=0){
			try {
				// The dialog keeps savedNames as its counterNames and refills it with the checked names on
				// OK, so after open() savedNames holds the selection.
				MysqlDialog dialog=new MysqlDialog(null,variableNames,savedNames);
				if(dialog.open()==Dialog.OK){
					// Delete counters that are no longer selected; keep only new names in the list
					for(int i=countlist.size()-1;i >=0;i--){
						BusinessObject counter=countlist.get(i);
						String savedName=counter.GetField("savename").get_NativeValue().toString();
						if(savedNames.contains(savedName.trim())){
							savedNames.remove(savedName.trim());
						}else{
							counter.DeleteObject(api);
							countlist.remove(i);
						}
					}
					// dialog.counterNames is the same list as savedNames, and the loop above removed
					// the names already saved, so only new names are created here. Example: saved
					// {A,B}, checked {B,C}: A is deleted, B is kept, C is created.
					for(String name:dialog.counterNames){
						BusinessObject counter=api.get_BusObService().Create("EccMonitorCount");
						counter.GetField("savename").SetValue(new SiteviewValue(name.trim()));
						counter.GetField("showname").SetValue(new SiteviewValue(name.trim()));
						counter.GetField("monitortype").SetValue(new SiteviewValue(bo.get_Definition().get_Name()));
						counter.GetField("monitorid").SetValue(new SiteviewValue(bo.get_RecId()));
						counter.SaveObject(api, true, true);
						countlist.add(counter);
					}
				}else{
					// Cancel leaves countlist and the stored records unchanged.
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				MsgBox.ShowError(UIMessage.get().ERROR, e.getMessage());
			}
		}else{
			MsgBox.ShowError(UIMessage.get().ERROR,UIMessage.get().GET_FAILD);
		}
	}
}
