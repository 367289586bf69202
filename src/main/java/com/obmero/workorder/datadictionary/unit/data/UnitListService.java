/*
 * Loads one page of units for a pageable list. loadPage builds a count query and a select whose
 * table source, paging and ORDER BY depend on the database engine, the sort property and the
 * optional name filter. It then runs both with the same LIKE parameter and maps each row to a
 * UnitObject. Each unit is joined to its area and that area's parent, and to its principal among
 * the main staff. A further query per unit gathers its type names.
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
import com.obmero.workorder.datadictionary.unit.UnitObject;

import java.util.ArrayList;
import java.util.List;

public class UnitListService implements IPageLoader<PageResult<UnitObject>> {
	private ISiteviewApi api;
	private UnitFilter filter;

	public UnitListService(ISiteviewApi api,UnitFilter filter){
		this.api = api;
		this.filter = filter;
	}

	public void setFilter(UnitFilter filter) {
		this.filter = filter;
	}

	@Override
	public PageResult<UnitObject> loadPage(PageableController controller) {
		List<UnitObject> list = new ArrayList<UnitObject>();
		StringBuilder sqlSb = new StringBuilder();
		StringBuilder sqlCountSb = new StringBuilder();
		// start is the offset of the page's first row; num is the number of rows on the page.
		int start=controller.getPageOffset();
		int num=controller.getPageSize();
		//开始排序
		String propertyName = controller.getQuerySortPropertyName();
		int sortDire = controller.getSortDirection();
		
		// A null filter gives an empty condition, so both queries drop the WHERE clause and params
		// stays null.
		StringBuffer conditionSb = new StringBuffer().append(filter!=null ? filter.getName() : "");
		// the name filter goes to the query as the value of its ?
		Object params = conditionSb.toString().length()>0 ? "%"+conditionSb.toString()+"%" : null;
		sqlSb.append("SELECT area.arecid childareid,area.subname,area.precid,area.name aname,us.principalName,us.principalPhone,u.* FROM  ");
		sqlCountSb.append("SELECT COUNT(*) c FROM Unit u ");
		// The count covers the whole filtered Unit table, so the total is independent of paging.
		sqlCountSb.append(conditionSb.toString().length()>0 ? " WHERE Name LIKE ?" : "");
		
		// The flags choose where ORDER BY goes: unitFlag orders inside the paged subquery and
		// again on the outer query, while the other three order only the outer query after the
		// joins.
		boolean areaFlag = false;
		boolean subAreaFlag = false;
		boolean userFlag = false;
		boolean unitFlag = false;
		String sortStr = "UnitNumber";
		String sortDirection="";
		// With no sort property all flags stay false, so no ORDER BY is written except the fixed
		// UnitNumber order in the SQL Server subquery.
		if(propertyName!=null){
			sortStr = propertyName;
			if(propertyName.equalsIgnoreCase("area")){
				areaFlag = true;
				sortStr = "aname";
			}else if(propertyName.equalsIgnoreCase("subArea")){
				subAreaFlag = true;
				sortStr = "subname";
			}else if(propertyName.equalsIgnoreCase("principalPhone")){
				userFlag = true;
				sortStr = "principalPhone";
			}else if(propertyName.equalsIgnoreCase("unitType")){
				unitFlag = false;
			}else{
				unitFlag = true;
				sortStr = "UnitNumber";
			}
		}
		// Only SWT.DOWN sorts descending; every other direction value sorts ascending.
		sortDirection = (sortDire==SWT.DOWN ? " DESC ":" ASC ");
		String orderStr = " ORDER BY "+ sortStr +" " + sortDirection;
		try {
			DatabaseEngine engine = api.get_NativeSQLSupportService().get_CurrentDatabaseEngine();
			// Without an engine the whole filtered Unit table is the source and no paging is
			// applied.
			if (engine == null) {
				sqlSb.append("Unit u ");
				sqlSb.append(conditionSb.toString().length()>0 ? " WHERE Name LIKE ?" : "");
				sqlSb.append(unitFlag ? orderStr : "");
			} else if (engine.name().toLowerCase().equals("mysql")) {
				sqlSb.append(" (SELECT * FROM Unit ");
				sqlSb.append(conditionSb.toString().length()>0 ? " WHERE Name LIKE ?" : "");
				sqlSb.append(unitFlag ? orderStr : "");
				// E.g. offset 20 and page size 10 give LIMIT 20,10, rows 21 to 30.
				sqlSb.append(" LIMIT "+start+","+num+" ) u ");
			} else if (engine.name().toLowerCase().equals("oracle")) {
				// no table source is added for Oracle
			} else if (engine.name().toLowerCase().equals("h2")) {
				sqlSb.append(" (SELECT * FROM Unit ");
				sqlSb.append(conditionSb.toString().length()>0 ? " WHERE Name LIKE ?" : "");
				sqlSb.append(unitFlag ? orderStr : "");
				sqlSb.append(" LIMIT "+start+","+num+" ) u ");
			} else if(engine.name().toLowerCase().equals("sqlserver")){
				// start is the offset of the page's first row; OFFSET needs an order
				sqlSb.append(" (SELECT * FROM Unit ");
				sqlSb.append(conditionSb.toString().length()>0 ? " WHERE Name LIKE ?" : "");
				sqlSb.append(unitFlag ? orderStr : " ORDER BY UnitNumber ");
				sqlSb.append(" OFFSET "+start+" ROWS FETCH NEXT "+num+" ROWS ONLY ) u ");
			}
		} catch (SiteviewException e) {
			// If the engine lookup throws, the source is the unpaged filtered Unit table.
			sqlSb.append("Unit u ");
			sqlSb.append(conditionSb.toString().length()>0 ? " WHERE Name LIKE ?" : "");
		}
		int totalnum = 0;
		DataRow countRow = DBUtils.getDataRow(api, sqlCountSb.toString(), params);
		if(countRow!=null){
			// The count is read through its alias c.
			totalnum = Integer.parseInt(countRow.get("c").toString());
		}

		// The joins follow the table source so they attach to alias u.
		sqlSb.append("LEFT JOIN ( ");
		// The self join pairs each area with its parent, so subname is the area's own name and
		// name is the parent's; an area without a parent gets a null parent name.
		sqlSb.append("SELECT a.name subname,s.Name name,a.RecId arecid,s.RecId precid FROM Area a LEFT JOIN (SELECT Name,RecId from Area)s on a.ParentGroupId=s.RecId ");
		sqlSb.append(") area ");
		sqlSb.append("ON u.AreaID = area.arecid ");
		// Only staff rows with isMain=1 are joined as the unit's principal.
		sqlSb.append("LEFT JOIN (SELECT RecId principalId,Name principalName,Phone principalPhone FROM UnitStaff WHERE isMain=1 ) us ON us.principalId = u.Principal "+(userFlag || areaFlag || subAreaFlag ? orderStr : ""));
		sqlSb.append(unitFlag ? " ORDER BY u."+sortStr+sortDirection :"");
		
		DataTable dt = DBUtils.select(sqlSb.toString(), params, api);
		for(DataRow dr : dt.get_Rows()){
			// A null RecId becomes an empty string for the type lookup.
			String recId = dr.get("RecId")==null?"":dr.get("RecId").toString();
			UnitObject obj = new UnitObject();
			obj.setId(StringUtils.getNotNullStr(dr.get("RecId")));
			obj.setUnitNumber(StringUtils.getNotNullStr(dr.get("UnitNumber")));
			obj.setName(StringUtils.getNotNullStr(dr.get("Name")));
			obj.setPrincipalName(StringUtils.getNotNullStr(dr.get("principalName")));
			obj.setPrincipal(StringUtils.getNotNullStr(dr.get("Principal")));
			obj.setPhone(StringUtils.getNotNullStr(dr.get("principalPhone")));
			obj.setArea(StringUtils.getNotNullStr(dr.get("aname")));
			obj.setSubArea(StringUtils.getNotNullStr(dr.get("subname")));
			obj.setAreaId(StringUtils.getNotNullStr(dr.get("precid")));
			obj.setSubAreaId(StringUtils.getNotNullStr(dr.get("childareid")));
			StringBuilder unitTypeNames = new StringBuilder();
			String unitTypeSql = "SELECT ut.Name FROM UnitTypeUnit utu,UnitType ut WHERE utu.UnitId = '"+ recId +"' AND utu.UnitTypeId = ut.RecId";
			try{
				DataTable typesTable = DBUtils.select(unitTypeSql, api);
				for(DataRow typeRow : typesTable.get_Rows()){
					if(typeRow.get("Name")!=null){
						// Type names are comma-joined, e.g. "A,B"; null names are skipped.
						if(unitTypeNames.length()>0){
							unitTypeNames.append(",");
						}
						unitTypeNames.append(typeRow.get("Name").toString());
					}
				}
			}catch(Exception e){
				
			}
			// If the type query throws, the names gathered so far are kept and the unit is still
			// added.
			obj.setUnitType(unitTypeNames.toString());
			obj.setAddress(StringUtils.getNotNullStr(dr.get("UnitAddress")));
			
			list.add(obj);
		}
		return PageListHelper.createPage(list, totalnum, controller, false);
	}

}
