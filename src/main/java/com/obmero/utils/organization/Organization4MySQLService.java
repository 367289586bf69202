/*
 * Passes the api to AbsOrganization4MySQLService and adds nothing of its own, so it behaves
 * exactly like that base class.
 */
package com.obmero.utils.organization;

import com.obmero.ecc.foundation.AbsOrganization4MySQLService;

import Siteview.Api.ISiteviewApi;

/**
 * The organizations in the program's database.
 */
public class Organization4MySQLService extends AbsOrganization4MySQLService {

	public Organization4MySQLService(ISiteviewApi api) {
		super(api);
	}
}
