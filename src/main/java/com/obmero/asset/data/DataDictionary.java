package com.obmero.asset.data;

/**
 * Names of the asset business objects.
 */
public class DataDictionary {

	/** The hardware assets, linked to their equipment by GBCode = the equipment's RecId. */
	public static String hardwareAssets_bo_Name = "HardwareAssets";
}
