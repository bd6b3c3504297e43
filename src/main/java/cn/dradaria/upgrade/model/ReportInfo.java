package cn.dradaria.upgrade.model;

/**
 * Holds no accessors, so these fields can be filled or read only by reflection or serialization.
 */
public class ReportInfo {
	
	// Declare report info's member variables.
	private String package_name;
	private int version_code;
	private String imei;
	private String unique_key;
	private int from_version_code;
	
}
