package com.obmero.ecc.kernel.util;

import Siteview.Api.BusinessObject;
import Siteview.Api.Field;

/** Conversions between the store's records and the kernel's data. */
public class CommUtils {

	/** Every field of the record (an equipment) with its value; null values are left out. */
	public static DataMap convertDataRow2Map(BusinessObject bo) {
		DataMap map = new DataMap();
		// The target map is case-insensitive, so of two fields whose names differ only in case,
		// the later one stays.
		for (Field field : bo.getFields()) {
			if (field.get_NativeValue() != null)
				map.put(field.get_Name(), field.get_NativeValue());
		}
		return map;
	}
}
