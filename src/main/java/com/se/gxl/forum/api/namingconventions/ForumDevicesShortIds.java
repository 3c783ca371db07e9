package com.se.gxl.forum.api.namingconventions;

/**
 * Short facet ids for device parts. A full ForumId joins facets with FORUM_ID_ELEMENT_SEPARATOR,
 * for example "Id1_Id2". The values are matched as exact strings, so they must not be reformatted,
 * padded or changed in letter case.
 */
@Deprecated
public class ForumDevicesShortIds {

	/**
	 * Holds only constants and is never instantiated.
	 */
	private ForumDevicesShortIds() {
		
	}
	
	/**
	 * ForumId are composed of facet (part of the id with >=1 letter)
	 * - Id1_Id2_...  Id1 Id2 being Facet
	 * Here are the real FacetIds separator
	 */
	public static final String FORUM_ID_ELEMENT_SEPARATOR = "_";
	
	/**
	 * "200" : Electrical label, for electrical device that are providing a label (eg : "mail")
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_LABEL_SHORT_ID = "200";
	
	/**
	 * "3a6" : Protection Function
	 */
	public static final String FORUM_DEVICE_PROTECTION_FUNCTION_SHORT_ID = "3a6";
	
	/**
	 * "4a6" :  Protection curve
	 */
	public static final String FORUM_DEVICE_PTOC_PROTECTION_CURVE_SHORT_ID = "4a6";
	
	/**
	 * "250": Fw Module
	 */
	public static final String FORUM_DEVICE_FW_MODULE_SHORT_ID = "250";
	
	/**
	 * "397": Phys Identification Vendor Url
	 */
	public static final String FORUM_DEVICE_PHYS_IDENT_VENDOR_URL_SHORT_ID = "397";
	
	/**
	 * "396": Phys Identification Vendor Name
	 */
	public static final String FORUM_DEVICE_PHYS_IDENT_VENDOR_NAME_SHORT_ID = "396";
	
	/**
	 * "393": Phys Identification Product Range
	 */
	public static final String FORUM_DEVICE_PHYS_IDENT_PRODUCT_RANGE_SHORT_ID = "393";
	
	/**
	 * "392": Phys Identification Product Model
	 */
	public static final String FORUM_DEVICE_PHYS_IDENT_PRODUCT_MODEL_SHORT_ID = "392";
	
	/**
	 * "390": Phys Identification Product Family
	 */
	public static final String FORUM_DEVICE_PHYS_IDENT_PRODUCT_FAMILY_SHORT_ID = "390";
	
	/**
	 * 395: Phys Identification User Application Name
	 */
	public static final String FORUM_DEVICE_PHYS_IDENT_USER_APPLICATION_NAME_SHORT_ID = "395";
	
	/**
	 * "38d": Phys Identification Hardware revision
	 */
	public static final String FORUM_DEVICE_PHYS_IDENT_HARDWARE_REVISION_SHORT_ID = "38d";
	
	/**
	 * 394: Phys Identification Serial Number
	 */
	public static final String FORUM_DEVICE_PHYS_IDENT_SERIAL_NUMBER_SHORT_ID = "394";
	
	/**
	 * "391": Phys Identification product ID
	 */
	public static final String FORUM_DEVICE_PHYS_IDENT_PRODUCT_ID_SHORT_ID = "391";
	
	/**
	 * "38f": Phys Identification product CODE
	 */
	public static final String FORUM_DEVICE_PHYS_IDENT_PRODUCT_CODE_SHORT_ID = "38f";
	
	/**
	 * "86": Diagnostic HealtState
	 */
	public static final String FORUM_DEVICE_DIAGNOSTIC_HEALTHSTATE_SHORT_ID = "86";
	
	/**
	 * "307": device measurement
	 */
	public static final String FORUM_DEVICE_MEASUREMENT_SHORT_ID = "307";
	
	/**
	 * "85": DEVICE DIAGNOSTIC
	 */
	public static final String FORUM_DEVICE_DIAGNOSTIC_SHORT_ID = "85";
	
	/**
	 * "2e7": DEVICE LOCATE
	 */
	public static final String FORUM_DEVICE_LOCATE_SHORT_ID = "2e7";
	
	/**
	 * "2e8": DEVICE LOCATE SERVICE START
	 */
	public static final String FORUM_DEVICE_LOCATE_SERVICE_START_SHORT_ID = "2e8";
	
	/**
	 * "477": DEVICE LOCATE SERVICE STOP
	 */
	public static final String FORUM_DEVICE_LOCATE_SERVICE_STOP_SHORT_ID = "477";
	
	/**
	 * "45c": DEVICE MOUNTING POSITION
	 */
	public static final String FORUM_DEVICE_MOUNTING_POSITION_SHORT_ID = "45c";
	
	/**
	 * "46c": ModBus Virtual Server Virtual DEVICE
	 */
	public static final String FORUM_DEVICE_MODBUS_VIRTUAL_SERVER_VIRTUAL_DEVICE_SHORT_ID = "46c";
	
	/**
	 * "32a": MODBUS SERIAL SLAVE
	 */
	public static final String FORUM_DEVICE_MODBUS_SERIAL_SLAVE_SHORT_ID = "32a";
	
	/**
	 * "32c": MODBUS SERIAL SLAVE SETTINGS
	 */
	public static final String FORUM_DEVICE_MODBUS_SERIAL_SLAVE_SETTINGS_SHORT_ID = "32c";
	
	/**
	 * "31f": MODBUS SERIAL MASTER
	 */
	public static final String FORUM_DEVICE_MODBUS_SERIAL_MASTER_SHORT_ID = "31f";
	
	/**
	 * "310": MODBUS SERIAL CONNECTION
	 */
	public static final String FORUM_DEVICE_MODBUS_SERIAL_CONNECTION_SHORT_ID = "310";
	
	/**
	 * "33e": MODBUS TCP CLIENT FUNCTION
	 */
	public static final String FORUM_DEVICE_MODBUS_TCP_CLIENT_FUNCTION_SHORT_ID = "33e";
	
	/**
	 * "346": MODBUS TCP SERVER
	 */
	public static final String FORUM_DEVICE_MODBUS_TCP_SERVER_FUNCTION_SHORT_ID = "346";
	
	/**
	 * "587": MODBUS TCP SERVER SETTINGS
	 */
	public static final String FORUM_DEVICE_MODBUS_TCP_SERVER_DEVICE_SETTINGS_SHORT_ID = "587";

	/**
	 * "311": MODBUS TCP CONNECTION
	 */
	public static final String FORUM_DEVICE_MODBUS_TCP_CONNECTION_SHORT_ID = "311";
	
	/**
	 * "416": ZIGBEE ADVANCED GREEN POWER DEVICE
	 */
	public static final String FORUM_DEVICE_ZIGBEE_ADVANCED_GREEN_POWER_DEVICE_SHORT_ID = "416";
	
	/**
	 * "42a": ZIGBEE ADVANCED GREEN POWER DEVICE NETWORK INFORMATION
	 */
	public static final String FORUM_DEVICE_ZIGBEE_ADVANCED_GREEN_POWER_DEVICE_NETWORK_INFORMATION_SHORT_ID = "42a";
	
	/**
	 * "41c": ZIGBEE GREEN POWER DEVICE
	 */
	public static final String FORUM_DEVICE_ZIGBEE_GREEN_POWER_DEVICE_SHORT_ID = "41c";
	
	/**
	 * "42e": ZIGBEE GREEN POWER DEVICE INFORMATION
	 */
	public static final String FORUM_DEVICE_ZIGBEE_GREEN_POWER_DEVICE_INFORMATION_SHORT_ID = "42e";
	
	/**
	 * "424": ZIGBEE PRO DEVICE
	 */
	public static final String FORUM_DEVICE_ZIGBEE_PRO_DEVICE_SHORT_ID = "424";
	
	/**
	 * "44a": ZIGBEE PRO DEVICE INFORMATION
	 */
	public static final String FORUM_DEVICE_ZIGBEE_PRO_DEVICE_INFORMATION_SHORT_ID = "44a";
	
	/**
	 * "419": ZIGBEE COORDINATOR DEVICE
	 */
	public static final String FORUM_DEVICE_ZIGBEE_COORDINATOR_DEVICE_SHORT_ID = "419";
	
	/**
	 * "41a": ZIGBEE DEVICE NETWORK INFORMATION
	 */
	public static final String FORUM_DEVICE_ZIGBEE_DEVICE_NETWORK_INFORMATION_SHORT_ID = "41a";
	
	/**
	 * "418": ZIGBEE CONNECTION
	 */
	public static final String FORUM_DEVICE_ZIGBEE_CONNECTION_SHORT_ID = "418";
	
	/**
	 * "51f": DEVICE ELECTRICAL FUNCTION
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_DEVICE_FUNCTION_SHORT_ID = "51f";
	
	/**
	 * "51e": DEVICE ELECTRICAL TYPE
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_DEVICE_TYPE_SHORT_ID = "51e";
	
	/**
	 * "523": DEVICE ELECTRICAL PANEL INCOMER
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_DEVICE_PANEL_INCOMER_SHORT_ID = "523";
	
	/**
	 * "520": DEVICE ELECTRICAL LOAD
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_DEVICE_LOAD_SHORT_ID = "520";
	
	/**
	 * "45b": DEVICE ELECTRICAL CHARASTERIStICS EXTERNAL NEUTRAL VOLTAGE
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_CHARACTERISTICS_EXTERNAL_NEUTRAL_VOLTAGE_SHORT_ID = "45b";
	
	/**
	 * "529": DEVICE ELECTRICAL CHARASTERIStICS CURRENT FLOW
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_CHARACTERISTICS_CURRENT_FLOW_SHORT_ID = "529";
	
	/**
	 * "531": DEVICE ELECTRICAL MEASURED NEUTRAL CURRENT
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_CHARACTERISTICS_NEUTRAL_CURRENT_SLOT_SHORT_ID = "531";
	
	/**
	 * "b3": DEVICE ELECTRICAL CHARASTERIStICS RATED CURRENT
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_CHARACTERISTICS_RATED_CURRENT_SHORT_ID = "b3";
	
	/**
	 * "532": DEVICE ELECTRICAL MEASURED RATED VOLTAGE
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_CHARACTERISTICS_RATED_VOLTAGE_SHORT_ID = "532";
	
	/**
	 * "b2": DEVICE ELECTRICAL CHARASTERIStICS NOMINAL CURRENT
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_CHARACTERISTICS_NOMINAL_CURRENT_SHORT_ID = "b2";
	
	/**
	 * "b1": DEVICE ELECTRICAL CHARASTERIStICS FUNCTION
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_CHARACTERISTICS_FUNCTION_SHORT_ID = "b1";
	
	/**
	 * "2ff": DEVICE ELECTRICAL CHARASTERIStICS POWER FACTOR SIGN
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_CHARACTERISTICS_POWER_FACTOR_SIGN_SHORT_ID = "2ff";
	
	/**
	 * "304": DEVICE ELECTRICAL CHARASTERIStICS SINGLE POLE PHASE SEQUENCE
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_CHARACTERISTICS_SINGLE_POLE_PHASE_SEQUENCE_SHORT_ID = "304";
	
	/**
	 * "48e": DEVICE ELECTRICAL CHARASTERIStICS TOW POLES PHASE SEQUENCE
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_CHARACTERISTICS_TWO_POLES_PHASE_SEQUENCE_SHORT_ID = "48e";
	
	/**
	 * "305": DEVICE ELECTRICAL CHARASTERIStICS THREEE POLES PHASE SEQUENCE
	 */
	public static final String FORUM_DEVICE_ELECTRICAL_CHARACTERISTICS_THREE_POLES_PHASE_SEQUENCE_SHORT_ID = "305";
	
	/**
	 * "297": DEVICE DIGITAL INPUT PIN 
	 */
	public static final String IO_BLOCK_DIGITAL_INPUT_PIN_SHORT_ID = "297";
	
	/**
	 * "298": DEVICE DIGITAL INPUT PIN SETTINGS
	 */
	public static final String IO_BLOCK_DIGITAL_INPUT_PIN_SETTINGS_SHORT_ID = "298";
	
	/**
	 * "299": DEVICE DIGITAL OUTPUT PIN
	 */
	public static final String IO_BLOCK_DIGITAL_OUTPUT_PIN_SHORT_ID = "299";
	
	/**
	 * "29a": DEVICE DIGITAL OUTPUT PIN SETTINGS
	 */
	public static final String IO_BLOCK_DIGITAL_OUTPUT_PIN_SETTINGS_SHORT_ID = "29a";
	
	/**
	 * "292": DEVICE ANALOG INPUT PIN
	 */
	public static final String IO_BLOCK_ANALOG_INPUT_PIN_SHORT_ID = "292";
	
	/**
	 * "293": DEVICE ANALOG OUTPUT PIN
	 */
	public static final String IO_BLOCK_ANALOG_OUTPUT_PIN_SHORT_ID = "293";
	
	/**
	 * "294": INPUT OUTPUT BLOCK CONNECTION
	 */
	public static final String IO_BLOCK_CONNECTION_SHORT_ID = "294";
	
	/**
	 * "29c": IO BLOCK FUNCTION
	 */
	public static final String IO_BLOCK_FUNCTION_SHORT_ID = "29c";
	
	/**
	 * "2a8": IO BLOCK PIN OUTPUT STATUS
	 */
	public static final String IO_BLOCK_PIN_OUTPUT_STATUS_SHORT_ID = "2a8";
	
	/**
	 * "2bd": IO STATUS SETTINGS
	 */
	public static final String IO_STATUS_SETTINGS_SHORT_ID = "2bd";
	
	/**
	 * "2bb": IO PULSE SETTINGS
	 */
	public static final String IO_PULSE_SETTINGS_SHORT_ID = "2bb";
	
	/**
	 * "550": iO Count MEASUREMENT
	 */
	public static final String MEASUREMENT_IO_COUNT_MEASUREMENT_SHORT_ID = "550";
	
	/**
	 * "551": iO FLOW MEASUREMENT
	 */
	public static final String MEASUREMENT_IO_FLOW_MEASUREMENT_SHORT_ID = "551";
	
	/**
	 * "51a": DEVICE USAGE
	 */
	public static final String USAGE_SHORT_ID = "51a";
	
	/**
	 * "81": DEVICE_COMPONENT
	 */
	public static final String DEVICE_COMPONENT_SHORT_ID = "81";
	
	/**
	 * "1c": Alarm function
	 */
	public static final String ALARM_FUNCTION_SHORT_ID = "1c";
	
	/**
	 * "613": BACKUP RESTORE SNAPSHOT ARCHIVE
	 */
	public static final String BACKUPRESTORE_SNAPSHOTARCHIVE_SHORT_ID = "613";
	

	
}
