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
	public static ResultSet getSelect(Connection equipmentconn,String sql,Statement stmt){
		
		ResultSet rs = null;
		
		try {
			stmt=equipmentconn.createStatement();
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
		List<String> lists = new ArrayList<String>();
		List<String> list = new ArrayList<String>();
		try {
			equipmentRecid=bo.GetField("EquipmentId").get_Value().toString();
			equipmentconn=EquipmentConnectionManager.getEquipmentConnction(equipmentRecid);
			rs=GetMysqlCounterBundle.getSelect(((MysqlConnection) equipmentconn).getSQLConnection(), sql, stmt);
			if(rs!=null){
				stmt=rs.getStatement();
			}
			while(rs.next()){
				String countname=rs.getString("Variable_name");
				list.add(countname);
			}
			// lists holds the trimmed saved names, so the dialog can show them already checked.
			for(BusinessObject res : countlist){
				lists.add(res.GetField("savename").get_NativeValue().toString().trim());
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
		if(list != null && list.size()!=0){
			try {
				// The dialog keeps lists as its countname and refills it with the checked names on
				// OK, so after open() lists holds the selection.
				MysqlDialog sqldialog=new MysqlDialog(null,list,lists);
				int incode=sqldialog.open();
				if(incode==Dialog.OK){
					// Delete counters that are no longer selected; keep only new names in the list
					for(int i=countlist.size()-1;i >=0;i--){
						BusinessObject res=countlist.get(i);
						String savaname=res.GetField("savename").get_NativeValue().toString();
						if(lists.contains(savaname.trim())){
							lists.remove(savaname.trim());
						}else{
							res.DeleteObject(api);
							countlist.remove(i);
						}
					}
					// sqldialog.countname is the same list as lists, and the loop above removed
					// the names already saved, so only new names are created here. Example: saved
					// {A,B}, checked {B,C}: A is deleted, B is kept, C is created.
					for(String s:sqldialog.countname){
						BusinessObject counts=api.get_BusObService().Create("EccMonitorCount");
						counts.GetField("savename").SetValue(new SiteviewValue(s.trim()));
						counts.GetField("showname").SetValue(new SiteviewValue(s.trim()));
						counts.GetField("monitortype").SetValue(new SiteviewValue(bo.get_Definition().get_Name()));
						counts.GetField("monitorid").SetValue(new SiteviewValue(bo.get_RecId()));
						counts.SaveObject(api, true, true);
						countlist.add(counts);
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
