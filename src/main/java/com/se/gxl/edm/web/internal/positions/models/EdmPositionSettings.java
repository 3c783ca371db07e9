/*
 * Holds the names of the eight recognised position setting keys and the prefix that EDM-side keys
 * carry. PositionSettingsConverter relies on these constants in both conversion directions.
 */
package com.se.gxl.edm.web.internal.positions.models;

import java.util.HashMap;

// Class extending HashMap to contain positions settings.
public class EdmPositionSettings extends HashMap<String, String> {
	private static final long serialVersionUID = -8780970586391355124L;

	/**
	 * The converter strips this prefix from incoming keys and adds it to outgoing keys, so callers
	 * may send a key with or without it.
	 */
	public static final String HARD_CODED_PREFIX = "urn:edm-se:em:core:pr:";

	/**
	 * Each key below must have a matching case in both switch statements of
	 * PositionSettingsConverter, or conversion throws IllegalArgumentException.
	 */
	public static final String POSITION_EQUIPMENT_KEY = "position_equipment";
	public static final String POSITION_SENSOR_KEY = "position_sensor";
	public static final String POSITION_MEASURED_POINT_KEY = "position_measured_point";
	public static final String POSITION_CUBICLE_ID_KEY = "position_cubicle_id";
	public static final String POSITION_FEEDER_ID_KEY = "position_feeder_id";
	public static final String POSITION_DRAWER_ID_KEY = "position_drawer_id";
	public static final String POSITION_CUBICLE_TYPE_KEY = "position_cubicle_type";
	public static final String POSITION_CIRCUIT_BREAKER_ID_KEY = "position_circuit_breaker_id";
}
