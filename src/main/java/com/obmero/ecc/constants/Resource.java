package com.obmero.ecc.constants;

/**
 * The resources whose rights are checked; a permission is "type:operation:instance" (see
 * {@link Operation}).
 */
public enum Resource {
	/**
	 * The constant names match Operation's, so one name gives both the type and the operation of a
	 * permission.
	 */
	PROCESS_ADD("process"),
	PROCESS_EDIT("process"),
	PROCESS_DELETE("process"),
	INSPECTION_WORKORDER("inspection_workorder"),
	INSPECTION_WORKORDER_ADD("inspection_workorder"),
	INSPECTION_WORKORDER_EDIT("inspection_workorder"),
	INSPECTION_WORKORDER_DELETE("inspection_workorder"),
	WORKORDER_SELECT_ALL("workorder");

	private final String type;

	private Resource(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
