/*
 * Joins the three parts with colons into a Shiro wildcard permission. For example, ("process",
 * "add", "*") becomes "process:add:*", and commas inside a part list alternatives.
 */
package com.obmero.ecc.authorization;

import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.permission.WildcardPermission;

/**
 * Builds the permission "type:operation:instance" that {@link ItossAuthorizeServiceImpl} checks.
 */
public class PermissionFactory {

	private PermissionFactory() {
	}

	public static Permission createPermission(String resourceType, String operation, String instance) {
		return new WildcardPermission(resourceType + ":" + operation + ":" + instance);
	}
}
