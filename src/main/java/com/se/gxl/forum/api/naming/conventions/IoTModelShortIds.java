package com.se.gxl.forum.api.naming.conventions;

/**
 * Pairs each model element with its short id (first argument) and its iotName (second). Unlike
 * IoTModelIds, the short id carries no "prefix:" scope and no device part: callers append it to a
 * device prefix ("modbus:3_mb_" + "392"), compare it with ForumId.getShortId(), or match it as the
 * start or end of an id suffix. Short ids are hex counters given out in iotName order within a
 * model release, so neighbours in iotName order are usually neighbours in value. Constants are
 * grouped and ordered by iotName, as in IoTModelIds.
 */
public enum IoTModelShortIds {

    /**
     * Used only as the start of a custom alarm suffix, which ForumServiceUtility strips as a
     * three-character prefix. The value is not known from the tree and was chosen unused.
     */
    ALARM_CUSTOM_ALARM("a6a", "Alarm.CustomAlarm"),
    ALARM_FUNCTION("1c", "Alarm.Function"),
    BACKUP_RESTORE_SNAPSHOT_ARCHIVE("613", "BackupRestore.SnapshotArchive"),
    /**
     * Not known from the tree. Ids follow iotName order, and CircuitBreaker.ElectricalTripIndicator
     * is "40" while CircuitBreaker.PositionInformation is "59", so the function lies in between.
     */
    CIRCUIT_BREAKER_FUNCTION("41", "CircuitBreaker.Function"),
    /**
     * "854" lies far above its iotName neighbours "41" and "7c", so iotName order gives no bound
     * on a value across the whole enum; only neighbours within one group can hint at a free value.
     */
    COMMODITY_COMMODITY("854", "Commodity.Commodity"),
    /**
     * Appended directly to a group id such as "12_ea_", like the group short id "7b". Not known from
     * the tree: DataSampling.Group is "7b" and DataSampling.RemoveGroup.Service is "7f", and
     * GroupInformation is next after Group in iotName order.
     */
    DATA_SAMPLING_GROUP_INFORMATION("7c", "DataSampling.GroupInformation"),
    DEVICE_COMPONENT("81", "Device.Component"),
    DIAGNOSTIC_FUNCTION("85", "Diagnostic.Function"),
    ELECTRICAL_CHARACTERISTICS_CURRENT_FLOW("529", "ElectricalCharacteristics.CurrentFlow"),
    ELECTRICAL_CHARACTERISTICS_EXTERNAL_NEUTRAL_VOLTAGE_SENSOR("45b", "ElectricalCharacteristics.ExternalNeutralVoltageSensor"),
    /**
     * The group's values do not follow iotName order: Function "b1" and RatedCurrent "b3" sit
     * below CurrentFlow "529", which comes first by name.
     */
    ELECTRICAL_CHARACTERISTICS_FUNCTION("b1", "ElectricalCharacteristics.Function"),
    ELECTRICAL_CHARACTERISTICS_MOUNTING_POSITION("45c", "ElectricalCharacteristics.MountingPosition"),
    ELECTRICAL_CHARACTERISTICS_NEUTRAL_CURRENT_SLOT("531", "ElectricalCharacteristics.NeutralCurrentSlot"),
    ELECTRICAL_CHARACTERISTICS_RATED_CURRENT("b3", "ElectricalCharacteristics.RatedCurrent"),
    ELECTRICAL_CHARACTERISTICS_RATED_VOLTAGE("532", "ElectricalCharacteristics.RatedVoltage"),
    ELECTRICAL_CHARACTERISTICS_SINGLE_POLE_PHASE_SEQUENCE("304", "ElectricalCharacteristics.SinglePolePhaseSequence"),
    ELECTRICAL_CHARACTERISTICS_THREE_POLES_PHASE_SEQUENCE("305", "ElectricalCharacteristics.ThreePolesPhaseSequence"),
    ELECTRICAL_CHARACTERISTICS_TWO_POLES_PHASE_SEQUENCE("48e", "ElectricalCharacteristics.TwoPolesPhaseSequence"),
    ELECTRICAL_DEVICE_LOAD("520", "ElectricalDevice.Load"),
    ELECTRICAL_DEVICE_PANEL_INCOMER("523", "ElectricalDevice.PanelIncomer"),
    /**
     * The bridge's own instance has the bare id "electrical_device" in IoTModelIds; devices carry it
     * under this short id.
     */
    ELECTRICAL_TOPOLOGY_DEVICE_FUNCTION("51f", "ElectricalTopology.Device.Function"),
    ELECTRICAL_TOPOLOGY_LABEL("200", "ElectricalTopology.Label"),
    FIRMWARE_MODULE("250", "Firmware.Module"),
    IO_BLOCK_FUNCTION("29c", "IoBlock.Function"),
    IO_BLOCK_PIN_INPUT_STATUS("2a4", "IoBlock.PinInputStatus"),
    /**
     * Used only as the start of a custom measurement suffix, like ALARM_CUSTOM_ALARM. The value is
     * not known from the tree and was chosen unused.
     */
    MEASUREMENT_CUSTOM_MEASUREMENT("a6b", "Measurement.CustomMeasurement"),
    MEASUREMENT_IO_COUNT_MEASUREMENT("550", "Measurement.IoCountMeasurement"),
    MEASUREMENT_IO_FLOW_MEASUREMENT("551", "Measurement.IoFlowMeasurement"),
    MEASUREMENT_IO_STATUS_MEASUREMENT("827", "Measurement.IoStatusMeasurement"),
    MEASUREMENT_MANAGEMENT_POWER_FACTOR_SIGN_CONVENTION("2ff", "MeasurementManagement.PowerFactorSignConvention"),
    MEASUREMENT_POINT_FUNCTION("307", "MeasurementPoint.Function"),
    MODBUS_SERIAL_SLAVE_FUNCTION("32a", "ModbusSerialSlave.Function"),
    MODBUS_SERIAL_SLAVE_SETTINGS("32c", "ModbusSerialSlave.Settings"),
    MODBUS_TCP_SERVER_DEVICE_SETTINGS("587", "ModbusTcpServer.DeviceSettings"),
    MODBUS_TCP_SERVER_FUNCTION("346", "ModbusTcpServer.Function"),
    MODBUS_VIRTUAL_SERVER_SYNTHESIS_TABLE_VIRTUAL_DEVICE("aab", "ModbusVirtualServer.SynthesisTableVirtualDevice"),
    /**
     * The bridge's own instance has the bare id "iot_system_iot_modeling_root_package" in
     * IoTModelIds. The device short id is not known from the tree; it was chosen unused between
     * ModbusVirtualServer.Function "354" and PanelTopology.AddDevice.Service "37c".
     */
    MODELING_ROOT_PACKAGE("35f", "Modeling.RootPackage"),
    /**
     * ActivationMode "5d0" comes first by name yet lies above Function "5c3", so a free value
     * cannot be read off a single neighbour.
     */
    NOTIFICATION_ACTIVATION_MODE("5d0", "Notification.ActivationMode"),
    NOTIFICATION_ADD_RECIPIENT_SERVICE("5c2", "Notification.AddRecipient.Service"),
    NOTIFICATION_FUNCTION("5c3", "Notification.Function"),
    /**
     * Recipients are "edge_application:<n>_ea_" plus this short id. Not known from the tree; chosen
     * between Notification.Function "5c3" and Notification.RemoveRecipient.Service "5c7".
     */
    NOTIFICATION_NOTIFICATION_RECIPIENT("5c5", "Notification.NotificationRecipient"),
    NOTIFICATION_REMOVE_RECIPIENT_SERVICE("5c7", "Notification.RemoveRecipient.Service"),
    NOTIFICATION_TEST_NOTIFICATION_SERVICE("5d2", "Notification.TestNotification.Service"),
    /**
     * Not known from the tree: "38c" is the only free id between PanelTopology.RemovePanel.Service
     * "38b" and PhysicalIdentification.HardwareRevision "38d".
     */
    PHYSICAL_IDENTIFICATION_FUNCTION("38c", "PhysicalIdentification.Function"),
    PHYSICAL_IDENTIFICATION_HARDWARE_REVISION("38d", "PhysicalIdentification.HardwareRevision"),
    PHYSICAL_IDENTIFICATION_PRODUCT_CODE("38f", "PhysicalIdentification.ProductCode"),
    PHYSICAL_IDENTIFICATION_PRODUCT_FAMILY("390", "PhysicalIdentification.ProductFamily"),
    PHYSICAL_IDENTIFICATION_PRODUCT_ID("391", "PhysicalIdentification.ProductId"),
    PHYSICAL_IDENTIFICATION_PRODUCT_MODEL("392", "PhysicalIdentification.ProductModel"),
    PHYSICAL_IDENTIFICATION_PRODUCT_RANGE("393", "PhysicalIdentification.ProductRange"),
    PHYSICAL_IDENTIFICATION_SERIAL_NUMBER("394", "PhysicalIdentification.SerialNumber"),
    PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME("395", "PhysicalIdentification.UserApplicationName"),
    PHYSICAL_IDENTIFICATION_VENDOR_NAME("396", "PhysicalIdentification.VendorName"),
    PROTECTION_FUNCTION("3a6", "Protection.Function"),
    /**
     * Not known from the tree; chosen unused after SecurityManagement.Function "3e7" and before the
     * ZigBee ids starting at "416".
     */
    SWITCHGEAR_FUNCTION("3f8", "Switchgear.Function"),
    /**
     * Usage.Usage "51a" lies above the ZigBee ids that follow it by name, another place where
     * value order breaks across groups.
     */
    USAGE_USAGE("51a", "Usage.Usage"),
    /**
     * The device-function iotNames put "ZigBee." first ("ZigBee.ProDevice.Function"), while the
     * identification iotNames join the words ("ZigBeeProDevice.Identification"). Node types read
     * from the forum are compared with the former.
     */
    ZIG_BEE_ADVANCED_GREEN_POWER_DEVICE_FUNCTION("416", "ZigBee.AdvancedGreenPowerDevice.Function"),
    ZIG_BEE_CONNECTION("418", "ZigBee.Connection"),
    ZIG_BEE_GREEN_POWER_DEVICE_FUNCTION("41c", "ZigBee.GreenPowerDevice.Function"),
    ZIG_BEE_PRO_DEVICE_FUNCTION("424", "ZigBee.ProDevice.Function"),
    /**
     * The identification ids follow the function ids in value ("42a" after "424") because "."
     * sorts before letters, which puts every "ZigBee." name ahead of
     * "ZigBeeAdvancedGreenPowerDevice".
     */
    ZIG_BEE_ADVANCED_GREEN_POWER_DEVICE_IDENTIFICATION("42a", "ZigBeeAdvancedGreenPowerDevice.Identification"),
    ZIG_BEE_GREEN_POWER_DEVICE_IDENTIFICATION("42e", "ZigBeeGreenPowerDevice.Identification"),
    ZIG_BEE_PRO_DEVICE_IDENTIFICATION("44a", "ZigBeeProDevice.Identification");

    /**
     * Every short id here is distinct, and so is every iotName; a new constant must keep both
     * unique, or a lookup by either becomes ambiguous.
     */
    private final String shortId, iotName;

    /**
     * All short ids here are lower-case hex and nothing converts case, so a match against
     * upper-case text fails.
     */
    private IoTModelShortIds(String shortId, String iotName) {
        this.shortId = shortId;
        this.iotName = iotName;
    }

    /**
     * Returns the bare hex short id. Short ids differ in length ("1c", "392"), so a plain
     * startsWith or endsWith match can also hit a longer id that merely begins or ends with it.
     */
    public String getShortId() {
        return shortId;
    }

    /**
     * Returns the model name that forum objects carry in their "name" attribute.
     */
    public String getIotName() { return iotName; }
}
