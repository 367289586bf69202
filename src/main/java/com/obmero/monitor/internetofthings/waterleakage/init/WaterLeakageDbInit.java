/*
 * Registers the water-leakage monitor type in the database through native SQL. It adds three rows:
 * a panel definition whose XML names WaterLeakageMonitorUI as its custom UI class, an
 * EccMonitorList entry naming WaterLeakageMonitor and the Equipment.IOTDevice range, and an Item
 * row making ISNOTLEAK the main return value. initParamter must supply the API before execute
 * runs, and execute runs the statements only when the panel definition row is missing.
 */
package com.obmero.monitor.internetofthings.waterleakage.init;

import Siteview.Api.ISiteviewApi;
import Siteview.DataTable;
import Siteview.SiteviewException;

import com.obmero.ecc.kernel.init.IEccDataInit;

public class WaterLeakageDbInit implements IEccDataInit {
	
	private ISiteviewApi siteviewApi;

	/**
	 * Each insert comes right after a delete of the same fixed RecId, so a leftover row with that
	 * id cannot block the insert. The statements run in array order, so the panel definition,
	 * whose presence execute checks, is written first.
	 */
	private String[] sqlArrays = {
			
			
			"delete from SiteviewDefs where FDRecID in ('86B2DF73A8A140408964F32FDAEFB1BE')",
			
			"insert into SiteviewDefs (FDRecID, FDObType, FDCategory, FDName, FDAlias, FDDesc, FDFolder, FDVersion, LastModDateTime, CultureName, DefRecID, Scope, ScopeOwner, Perspective, LinkedTo, Flags, AssociatedImage, FDDetails) values('86B2DF73A8A140408964F32FDAEFB1BE','PanelDef','STANDARD','CUSTOM_EccMonitor.WaterLeakage','CUSTOM_EccMonitor.WaterLeakage','',NULL,'1','2017-03-20 16:05:40','en','E658DBB73B9943BFBC7F6EB9D11E1FDF','GLOBAL','GLOBAL','(Base)','Monitor','','','<PanelDef Name=\"CUSTOM_EccMonitor.WaterLeakage\" ID=\"E658DBB73B9943BFBC7F6EB9D11E1FDF\" Category=\"STANDARD\" Perspective=\"(Base)\" LinkedTo=\"Monitor\" BaseObject=\"Monitor\"><Alias>CUSTOM_EccMonitor.WaterLeakage</Alias><Description>监测器</Description><GroupDefList/><PanelDetails><ExtendedStartPoint Vertical=\"0\"/><LoadFormInExpandedViewMode Value=\"FALSE\"/><Brief Value=\"FALSE\"/><Size Horizontal=\"600\" Vertical=\"400\" Units=\"PIXEL\"/><DefaultFont><Font Category=\"DEFAULT\"/></DefaultFont></PanelDetails><Background Category=\"STANDARD\" Perspective=\"(Base)\"><Gradient Direction=\"Top:Bottom\"><StartColor Value=\"LITERAL\">[System]Window</StartColor><EndColor Value=\"BLANK\"/></Gradient><ImageDef Category=\"STANDARD\" Perspective=\"(Base)\" Position=\"CENTER\"><Image Value=\"BLANK\"/><RuleList/></ImageDef><RuleList/></Background><ControlDefList><ControlDef ID=\"9242285B37D34AE98D7C0B559832320B\" Category=\"CUSTOM\" Perspective=\"(Base)\"><GroupRef IDRef=\"\"/><FieldRef Field=\"\" IDRef=\"\"/><TabStop Value=\"FALSE\"/><WebPostBack Value=\"FALSE\"/><LabelRef IDRef=\"\"/><StyleList/><Position Horizontal=\"0\" Vertical=\"0\" Z-Order=\"0\" Units=\"PIXEL\"/><Size Horizontal=\"0\" Vertical=\"0\" Units=\"PIXEL\"/><Alignment Value=\"MIDDLELEFT\"/><Visible Value=\"TRUE\"/><Foreground Value=\"LITERAL\"/><Border Style=\"FIXEDSINGLE\" Width=\"1\"><BorderColor Value=\"LITERAL\"/></Border><Anchor>LEFT,TOP</Anchor><Font Category=\"DEFAULT\"/><RuleList/><ControlDetails><BundleName>com.obmero.monitor</BundleName><ExtensionName>WaterLeakage</ExtensionName><CustomUIClass>com.obmero.monitor.internetofthings.waterleakage.WaterLeakageMonitorUI</CustomUIClass></ControlDetails></ControlDef></ControlDefList></PanelDef>')",
			
			
			
			
			"delete from EccMonitorList where RecId in ('942B653D982947F495EA293B3335BA36')",			

			"insert into EccMonitorList (RecId, LastModDateTime, LastModBy, CreatedDateTime, CreatedBy, MonitorName, MonitorTableName, MonitorType, IsAvailable, MonitorRange, Range_Valid, automatic, description, IsKeepalive) values('942B653D982947F495EA293B3335BA36','2017-03-20 16:05:39','admin','2017-03-20 16:05:39','admin','WaterLeakage','EccMonitor.WaterLeakage','','1','Equipment.IOTDevice',NULL,'0','com.obmero.monitor.internetofthings.waterleakage.WaterLeakageMonitor','0')",
			
			
			
			
			
			
			"delete from Item where  RecId in ('D428C347FE5B4DBEA0B6D19EB6EA683F')",			
			
			"insert into Item (RecId, LastModDateTime, LastModBy, CreatedDateTime, CreatedBy, SaveItem, MonitorType, IsMainReturn) values('D428C347FE5B4DBEA0B6D19EB6EA683F','2017-03-20 16:05:39','admin','2017-03-20 16:05:39','admin','ISNOTLEAK','WaterLeakage','1')",
	};
	/**
	 * Stores the API that execute uses; execute cannot run until this has been called.
	 */
	public void initParamter(ISiteviewApi siteviewApi) {
		this.siteviewApi = siteviewApi;
	}

	public void execute() throws SiteviewException {
		// Looks up the panel definition by its fixed id to find out whether this data is already
		// installed.
		DataTable dt = siteviewApi.get_NativeSQLSupportService().ExecuteNativeSQLQuery("select FDRecID from SiteviewDefs where FDRecID in ('86B2DF73A8A140408964F32FDAEFB1BE')", null);
    	
    	// Runs the whole script only on a database without the panel row; if any statement throws,
    	// the exception ends the loop and the remaining statements do not run.
    	if(dt.get_Rows().size() == 0){
    		for(String sql : sqlArrays){
    			siteviewApi.get_NativeSQLSupportService().ExecuteNativeSQL(sql, null);
    		}
    		
    	}

	}

	/**
	 * Always true, so whether anything is written is decided only by the row check in execute.
	 */
	public boolean checkIFRun() throws SiteviewException {
		return true;
	}

}
