package Siteview.Windows.Forms;

import Siteview.Api.ISiteviewApi;

/** Hands the whole program the api of its business-object store. */
public class ConnectionBroker {

	/**
	 * volatile, so an api bound on one thread is seen by every other thread.
	 */
	private static volatile ISiteviewApi siteviewApi;

	private ConnectionBroker() {
	}

	/** The store's api, as bound by the program's start; null before. */
	public static ISiteviewApi get_SiteviewApi() {
		return siteviewApi;
	}

	public static void set_SiteviewApi(ISiteviewApi api) {
		siteviewApi = api;
	}
}
