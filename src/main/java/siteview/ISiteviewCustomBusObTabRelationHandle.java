package siteview;

import Siteview.SiteviewException;
import Siteview.Api.BusinessObject;
import Siteview.Api.ISiteviewApi;

/**
 * Finds (or, when creating, makes) the related business object that a tab of the custom editor
 * shows.
 */
public interface ISiteviewCustomBusObTabRelationHandle
{
	/**
	 * mainBo is the editor's main object, from which the related object is found.
	 */
	BusinessObject getRelationBo(ISiteviewApi api, boolean ifCreate, BusinessObject mainBo) throws SiteviewException;
}
