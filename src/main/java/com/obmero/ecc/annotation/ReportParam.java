package com.obmero.ecc.annotation;

/**
 * Keys of a report's parameters, all given as text: BEGIN and END in epoch milliseconds, MOID one
 * monitor id, MUTI_MOID a comma list of ids, RETURNNAME a return-value entry, TAKE and ORDER
 * ("DESC") for TOPN, OPERATOR and LIMITVALUE for INSPECTION, ISERROR, ISWARN and ISDETAIL "true"
 * or "false" for STATISTICS.
 */
public enum ReportParam {
	/**
	 * Every value is text, even numbers and flags, so the report code parses each one itself.
	 */
	MOID, MUTI_MOID, BEGIN, END, RETURNNAME, TAKE, ORDER, OPERATOR, LIMITVALUE, ISERROR, ISWARN, ISDETAIL
}
