package com.obmero.ecc.kernel.init;

import Siteview.Api.ISiteviewApi;
import Siteview.SiteviewException;

/**
 * Data a monitor type puts into the database when the program starts (its panel definition, its
 * EccMonitorList and Item rows). Implementations are listed in
 * META-INF/services/com.obmero.ecc.kernel.init.IEccDataInit; EccSchedulerManager runs them before
 * the scheduler starts.
 */
public interface IEccDataInit {

	/**
	 * ServiceLoader creates implementations with their public no-argument constructor, so the API
	 * reaches them through this method.
	 */
	void initParamter(ISiteviewApi siteviewApi);

	/** Whether execute() is to run at this start. */
	boolean checkIFRun() throws SiteviewException;

	void execute() throws SiteviewException;
}
