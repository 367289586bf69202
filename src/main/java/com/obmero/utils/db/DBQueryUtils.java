package com.obmero.utils.db;

import java.util.Collection;

import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.SiteviewQuery;
import Siteview.User;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

/** Shared queries over the store. */
public class DBQueryUtils {

	/**
	 * Static helpers only; not instantiated.
	 */
	private DBQueryUtils() {
	}

	/** The rows of the query; an empty table (after printing the error) if it fails. */
	public static DataTable Select(String sql, ISiteviewApi api) {
		return DBUtils.select(sql, api);
	}

	/** The one record whose field has that value, or null. */
	public static BusinessObject queryOnlyBo(String fieldName, String value, String boName, ISiteviewApi api) throws SiteviewException {
		return api.get_BusObService().GetBusinessObject(boName, fieldName, value);
	}

	/** All records whose field has that value. */
	public static Collection<BusinessObject> getBussCollection(String fieldName, String value, String boName, ISiteviewApi api)
			throws SiteviewException {
		return api.get_BusObService().GetBusinessObjects(new SiteviewQuery(boName).AddCondition(fieldName, value));
	}

	/** All records of the business object. */
	public static Collection<BusinessObject> getBussCollection(String boName, ISiteviewApi api) throws SiteviewException {
		return api.get_BusObService().GetBusinessObjects(new SiteviewQuery(boName));
	}

	/** The logged-in user (login id only, after printing the error, if the account cannot be read). */
	public static User getUser(ISiteviewApi api) {
		try {
			return api.get_AuthenticationService().getCurrentUser();
		} catch (SiteviewException e) {
			e.printStackTrace();
			// Falls back to a User built from the login id alone; if reading the login id also
			// fails, the login is "".
			String login;
			try {
				login = api.get_AuthenticationService().get_CurrentLoginId();
			} catch (SiteviewException e1) {
				login = "";
			}
			// The SiteviewException never reaches the caller.
			return new User(null, login, login, "");
		}
	}
}
