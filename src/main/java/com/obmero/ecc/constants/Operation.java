package com.obmero.ecc.constants;

/**
 * The operations on a {@link Resource} whose rights are checked.
 */
public enum Operation {
	/**
	 * The string is the permission's middle part; several constants share "add", "edit" and
	 * "delete".
	 */
	PROCESS_ADD("add"),
	PROCESS_EDIT("edit"),
	PROCESS_DELETE("delete"),
	INSPECTION_WORKORDER("view"),
	INSPECTION_WORKORDER_ADD("add"),
	INSPECTION_WORKORDER_EDIT("edit"),
	INSPECTION_WORKORDER_DELETE("delete"),
	WORKORDER_SELECT_ALL("select_all");

	private final String operation;

	private Operation(String operation) {
		this.operation = operation;
	}

	public String getOperationString() {
		return operation;
	}
}
