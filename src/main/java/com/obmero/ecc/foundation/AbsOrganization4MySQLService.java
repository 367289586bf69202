package com.obmero.ecc.foundation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Api.ISiteviewApi;

/**
 * The organizations (table Organization: o_name, o_code, parentId = the parent's o_code, o_desc,
 * maplv, in_host) with the security group each is linked to (OrganizeAndSafeGroupRel:
 * organize_id, safegroup_id). Rows hold every Organization column and safegroup_id.
 */
public abstract class AbsOrganization4MySQLService {

	/**
	 * Inner join: an organization without a group link never appears, and one with several links
	 * appears once per link.
	 */
	private static final String ORGANIZATIONS_SQL = "SELECT Organization.*, OrganizeAndSafeGroupRel.safegroup_id"
			+ " FROM Organization, OrganizeAndSafeGroupRel WHERE OrganizeAndSafeGroupRel.organize_id = Organization.RecId";

	protected final ISiteviewApi api;

	protected AbsOrganization4MySQLService(ISiteviewApi api) {
		this.api = api;
	}

	/** The organizations linked to that security group; to any, for null. */
	public DataTable getOrganizationsBySafegroupId(String safegroupId) throws SiteviewException {
		return getOrganizationsBySafegroupIdFromMapList(safegroupId, null, "AND");
	}

	/**
	 * The organizations linked to that security group (any, for null) that also meet the
	 * conditions: each maps a column (of Organization or, named with its table,
	 * OrganizeAndSafeGroupRel) to the values it may have; the conditions are joined by the joiner
	 * ("AND" or "OR").
	 */
	public DataTable getOrganizationsBySafegroupIdFromMapList(String safegroupId, Map<String, List<String>> conditions, String joiner)
			throws SiteviewException {
		StringBuilder sql = new StringBuilder(ORGANIZATIONS_SQL);
		List<Object> params = new ArrayList<Object>();
		if (safegroupId != null) {
			sql.append(" AND OrganizeAndSafeGroupRel.safegroup_id = ?");
			params.add(safegroupId);
		}
		if (conditions != null && !conditions.isEmpty()) {
			// Anything but "OR", in any case and including null, joins with AND.
			String join = "OR".equalsIgnoreCase(joiner) ? " OR " : " AND ";
			StringBuilder where = new StringBuilder();
			for (Map.Entry<String, List<String>> condition : conditions.entrySet()) {
				// A column name cannot be a bound parameter, so it must be a plain identifier,
				// optionally qualified, such as "o_code" or "Organization.maplv". Values are
				// always bound.
				if (!condition.getKey().matches("[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?")) {
					throw new SiteviewException("Not a column: " + condition.getKey());
				}
				if (where.length() > 0) {
					where.append(join);
				}
				List<String> values = condition.getValue();
				// A condition with no values matches nothing; "1 = 0" keeps the clause valid,
				// since "IN ()" is not SQL.
				if (values == null || values.isEmpty()) {
					where.append("1 = 0");
					continue;
				}
				where.append(condition.getKey()).append(" IN (");
				for (int i = 0; i < values.size(); i++) {
					where.append(i == 0 ? "?" : ", ?");
					params.add(values.get(i));
				}
				where.append(")");
			}
			// The parentheses keep an OR between conditions from escaping the join condition.
			sql.append(" AND (").append(where).append(")");
		}
		// Ordered by o_code, the key that parentId refers to.
		sql.append(" ORDER BY Organization.o_code");
		return api.get_NativeSQLSupportService().ExecuteNativeSQLQuery(sql.toString(), params.toArray());
	}
}
