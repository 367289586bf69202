/*
 * Loads one page of unit staff records for a pageable list. loadPage builds a select over
 * UnitStaff with an optional name filter and, per database engine, a sort and page clause. A count
 * query uses the same filter, and both run with the same LIKE parameter. Each row becomes a
 * UnitStaffObject. The unitMap given at construction turns each row's comma-separated unit ids
 * into "number-name" labels. setFilter swaps the filter between loads.
 */
package com.obmero.workorder.datadictionary.unit.data;

import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.DatabaseEngine;
import Siteview.SiteviewException;

import org.eclipse.swt.SWT;

import com.obmero.utils.db.DBUtils;
import com.obmero.utils.html.StringUtils;
import com.obmero.utils.pagination.IPageLoader;
import com.obmero.utils.pagination.PageableController;
import com.obmero.utils.pagination.collections.PageListHelper;
import com.obmero.utils.pagination.collections.PageResult;
import com.obmero.workorder.datadictionary.unit.UnitStaffObject;
import com.obmero.workorder.nls.WorkOrderMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UnitStaffListService implements IPageLoader<PageResult<UnitStaffObject>> {
	private ISiteviewApi api;
	/**
	 * Maps a unit id to its name, and the id followed by "num" to its number.
	 */
	private Map<String, String> unitMap;
	private UnitStaffFilter filter;

	public UnitStaffListService(ISiteviewApi api,Map<String,String> unitMap,UnitStaffFilter filter){
		this.api = api;
		this.unitMap = unitMap;
		this.filter = filter;
	}

	public void setFilter(UnitStaffFilter filter) {
		this.filter = filter;
	}

	// sort property names are column identifiers and are written into ORDER BY as they are
	private static boolean isColumnName(String value) {
		return value != null && value.matches("[A-Za-z_][A-Za-z0-9_]*");
	}
	
	@Override
	public PageResult<UnitStaffObject> loadPage(PageableController controller) {
		List<UnitStaffObject> list = new ArrayList<UnitStaffObject>();
		StringBuilder sqlSb = new StringBuilder();
		StringBuilder sqlCountSb = new StringBuilder();
		int start=controller.getPageOffset();
		int num=controller.getPageSize();
		
		//开始排序
		String propertyName = controller.getQuerySortPropertyName();
		int sortDire = controller.getSortDirection();
		
		String sortStr = "Name";
		String sortDirection="";
		// A sort property that is not a plain identifier, e.g. "Name DESC" with its space, leaves
		// the default Name.
		if(isColumnName(propertyName)){
			sortStr = propertyName;
		}
		// Only SWT.DOWN sorts descending; any other direction sorts ascending.
		sortDirection = (sortDire==SWT.DOWN ? " DESC ":" ASC ");
		
		StringBuffer conditionSb = new StringBuffer().append(filter!=null ? filter.getName() : "");
		// the name filter goes to the query as the value of its ?
		Object params = conditionSb.toString().length()>0 ? "%"+conditionSb.toString()+"%" : null;
		sqlSb.append("SELECT * FROM UnitStaff ");
		sqlSb.append(conditionSb.toString().length()>0 ? " WHERE Name LIKE ?" : "");
		
		sqlCountSb.append("SELECT COUNT(*) c FROM UnitStaff ");
		sqlCountSb.append(conditionSb.toString().length()>0 ? " WHERE Name LIKE ?" : "");
		try {
			DatabaseEngine engine = api.get_NativeSQLSupportService().get_CurrentDatabaseEngine();
			// With no engine, or Oracle, neither ORDER BY nor paging is added, so every matching
			// row is returned.
			if (engine == null) {
				
			} else if (engine.name().toLowerCase().equals("mysql")) {
				// E.g. offset 0, size 25, sort Phone ascending gives " ORDER BY Phone ASC  LIMIT
				// 0,25".
				sqlSb.append(" ORDER BY "+sortStr+sortDirection+" LIMIT "+start+","+num);
			} else if (engine.name().toLowerCase().equals("oracle")) {
				
			} else if (engine.name().toLowerCase().equals("h2")) {
				sqlSb.append(" ORDER BY "+sortStr+sortDirection+" LIMIT "+start+","+num);
			} else if(engine.name().toLowerCase().equals("sqlserver")){
				// start is the offset of the page's first row
				sqlSb.append(" ORDER BY "+sortStr+sortDirection+" OFFSET "+start+" ROWS FETCH NEXT "+num+" ROWS ONLY");
			}
		} catch (SiteviewException e) {
			
		}
		int totalnum = 0;
		// The count runs with the same pattern so the total matches the filtered rows.
		DataRow countRow = DBUtils.getDataRow(api, sqlCountSb.toString(), params);
		if(countRow!=null){
			totalnum = Integer.parseInt(countRow.get("c").toString());
		}
		DataTable dt = DBUtils.select(sqlSb.toString(), params, api);
		for(DataRow dr : dt.get_Rows()){
			UnitStaffObject obj = new UnitStaffObject();
			obj.setId(StringUtils.getNotNullStr(dr.get("RecId")));
			obj.setName(StringUtils.getNotNullStr(dr.get("Name")));
			obj.setAcronym(StringUtils.getNotNullStr(dr.get("Acronym")));
			obj.setPhone(StringUtils.getNotNullStr(dr.get("Phone")));
			StringBuilder sb = new StringBuilder();
			String ids = StringUtils.getNotNullStr(dr.get("UnitIds"));
			obj.setUnitsIds(ids);
			if(ids!=null && !ids.isEmpty()){
				// The limit -1 keeps trailing empty entries, so "a,b," yields three ids, the last
				// empty.
				String[] idArr = ids.split(",",-1);
				for(String id : idArr){
					if(sb.length()>0){
						sb.append(",");
					}
					// E.g. id u1 with map entries u1num to 003 and u1 to Pump room gives "003-Pump
					// room"; an id missing from the map adds the text null.
					sb.append(unitMap.get(id+"num")).append("-").append(unitMap.get(id));
				}
			}
			obj.setUnits(sb.toString());
			obj.setHomeAddress(StringUtils.getNotNullStr(dr.get("HomeAddress")));
			String isMain = StringUtils.getNotNullStr(dr.get("isMain"));
			// "true" or "1" becomes the localized yes, "false" or "0" the localized no; any other
			// value, such as an empty string, is kept as it is.
			if(isMain!=null && (isMain.equalsIgnoreCase("true") || isMain.equalsIgnoreCase("1"))){
				isMain = WorkOrderMessage.get().YES;
			}else if(isMain!=null && (isMain.equalsIgnoreCase("false") || isMain.equalsIgnoreCase("0"))){
				isMain = WorkOrderMessage.get().NO;
			}
			obj.setIsMain(isMain);
			
			list.add(obj);
		}
		return PageListHelper.createPage(list, totalnum, controller);
	}

}
