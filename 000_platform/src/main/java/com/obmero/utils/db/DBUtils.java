package com.obmero.utils.db;

import java.util.Collection;
import java.util.List;

import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.SiteviewQuery;
import Siteview.Api.BusinessObject;
import Siteview.Api.Field;
import Siteview.Api.ISiteviewApi;

/** Data access of the parts: native SQL and business objects of the store. */
public class DBUtils {

	private DBUtils() {
	}

	/** The rows of the query; an empty table (after printing the error) if it fails. */
	public static DataTable select(String sql, ISiteviewApi api) {
		try {
			return api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(sql, null);
		} catch (SiteviewException e) {
			e.printStackTrace();
			return new DataTable();
		}
	}

	/** The first row of the query, or null if it gives none. */
	public static DataRow getDataRow(ISiteviewApi api, String sql) {
		DataTable t = select(sql, api);
		return t.get_Rows().isEmpty() ? null : t.get_Rows().get(0);
	}

	/** Runs a DELETE; an error is printed. */
	public static void delete(String sql, ISiteviewApi api) {
		updateOrDelete(sql, api);
	}

	/** Runs an UPDATE or DELETE; an error is printed. */
	public static void updateOrDelete(String sql, ISiteviewApi api) {
		try {
			api.get_NativeSQLSupportService().ExecuteNativeSQL(sql, null);
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
	}

	/** Reads the one record whose field has that value, or null. */
	public static BusinessObject createBo(String fieldName, String value, String boName, ISiteviewApi api) throws SiteviewException {
		return api.get_BusObService().GetBusinessObject(boName, fieldName, value);
	}

	/** A new, unsaved record. */
	public static BusinessObject createBusinessObject(String boName, ISiteviewApi api) throws SiteviewException {
		return api.get_BusObService().Create(boName);
	}

	/** All records whose field has that value. */
	public static List<BusinessObject> getBusinessBos(String fieldName, String value, String boName, ISiteviewApi api)
			throws SiteviewException {
		return api.get_BusObService().GetBusinessObjects(new SiteviewQuery(boName).AddCondition(fieldName, value));
	}

	/** All records whose field is empty (null or ""). */
	public static Collection<BusinessObject> getBussCollectionNull(String fieldName, String boName, ISiteviewApi api)
			throws SiteviewException {
		return api.get_BusObService().GetBusinessObjects(new SiteviewQuery(boName).AddCondition(fieldName, null));
	}

	/** The field's value as text; "" for no value or no such field. */
	public static String getFieldValueStr(BusinessObject bo, String fieldName) {
		Field f = bo == null ? null : bo.GetAnnotatedField(fieldName);
		return f == null ? "" : f.get_Value().toString();
	}

	/** The Profile record of a user (User.get_BusObId()), or null. */
	public static BusinessObject getUserBusinessObject(ISiteviewApi api, String busObId) throws SiteviewException {
		return api.get_BusObService().GetBusinessObject("Profile", busObId);
	}
}
