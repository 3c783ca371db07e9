/*
 * Maps each named model element to a pair of strings: an identifier and a dotted model name. Each
 * constant passes two string literals to the constructor, which stores them in final fields, and
 * the two getters hand them back unchanged. The enum is therefore a fixed lookup table with no
 * behaviour beyond reading. Identifiers come in several unrelated shapes, while model names follow
 * a Group.Member pattern, with a trailing Service segment on service entries. Many constants share
 * one model name and differ only in identifier, so the model name alone does not single out a
 * constant.
 */
package com.se.gxl.forum.api.naming.conventions;

/**
 * Constants are listed roughly in order of constant name, but not strictly: the EVENT_ALARM_ rows
 * sit among the A entries, and EVENT_FUNCTION sits inside the EVENT_EVENT_ run. values() and
 * ordinal() follow this written order. Inserting, removing or moving a row therefore shifts the
 * ordinal of every later constant, and any stored ordinal or any logic that relies on the position
 * in values() would then point at a different entry.
 */
public enum IoTModelIds {

    /**
     * The access-point rows use dotted identifiers under iot.networking.wifi.access_point. The
     * model name swaps that whole path for the group word AccessPoint. For example,
     * ACCESS_POINT_SETTINGS pairs an identifier ending in .Settings with AccessPoint.Settings. The
     * last segments match here, but not throughout the enum (compare ScanService with Scan.Service
     * under Infrastructure), so a model name cannot be built by rewriting the identifier prefix.
     */
    ACCESS_POINT_ACTIVATION_MODE("iot.networking.wifi.access_point.ActivationMode", "AccessPoint.ActivationMode"),
    ACCESS_POINT_ACTIVATION_MODE_STATUS("iot.networking.wifi.access_point.ActivationModeStatus", "AccessPoint.ActivationModeStatus"),
    ACCESS_POINT_FUNCTION("iot.networking.wifi.access_point.Function", "AccessPoint.Function"),
    ACCESS_POINT_INFORMATION("iot.networking.wifi.access_point.Information", "AccessPoint.Information"),
    ACCESS_POINT_PUSH_BUTTON_ACTIVATION_MODE("iot.networking.wifi.access_point.PushButtonActivationMode", "AccessPoint.PushButtonActivationMode"),
    ACCESS_POINT_SETTINGS("iot.networking.wifi.access_point.Settings", "AccessPoint.Settings"),
    ACCESS_POINT_WIRELESS_CLIENT_LIST("iot.networking.wifi.access_point.WirelessClientList", "AccessPoint.WirelessClientList"),
    /**
     * From here on, many identifiers take the form prefix, colon, short code. The code after the
     * colon is used exactly as written and does not follow from the constant name or the model
     * name. A new row needs its literal identifier copied in, not one composed from its
     * neighbours.
     */
    AGGREGATED_MEASUREMENT_BY_USAGE_QUERY_SERVICE("topo:5cc", "AggregatedMeasurement.ByUsageQuery.Service"),
    AGGREGATED_MEASUREMENT_BY_ZONE_QUERY_SERVICE("topo:aa9", "AggregatedMeasurement.ByZoneQuery.Service"),
    AGGREGATED_MEASUREMENT_FUNCTION("topo:5cb", "AggregatedMeasurement.Function"),
    AGGREGATED_MEASUREMENT_MAIN_INCOMER_QUERY_SERVICE("topo:aaa", "AggregatedMeasurement.MainIncomerQuery.Service"),
    /**
     * These constant names carry an EVENT_ prefix, yet their model names start with Alarm and
     * their identifiers with event:. The constant name is therefore not a mechanical transform of
     * the model name. Code that needs the model name has to call getIotName() rather than reformat
     * name(); for EVENT_ALARM_FUNCTION, name() gives EVENT_ALARM_FUNCTION but getIotName() gives
     * Alarm.Function.
     */
    EVENT_ALARM_ASSOCIATE_GROUP_SERVICE("event:621", "Alarm.AssociateGroup.Service"),
    EVENT_ALARM_DETECTION_ALARM_GROUP("event:622", "Alarm.DetectionAlarmGroup"),
    EVENT_ALARM_DISSOCIATE_GROUP_SERVICE("event:623", "Alarm.DissociateGroup.Service"),
    EVENT_ALARM_FUNCTION("event:1c", "Alarm.Function"),
    /**
     * The security: prefix is not limited to Authentication. UserManagement, SecureWireless,
     * SecurityManagement and the RemoteAccess start/stop service use it too. Grouping constants by
     * the text before the colon therefore mixes several model groups, and grouping by the model
     * name gives different sets.
     */
    AUTHENTICATION_CHANGE_PASSWORD_SERVICE("security:26", "Authentication.ChangePassword.Service"),
    AUTHENTICATION_FUNCTION("security:27", "Authentication.Function"),
    AUTHENTICATION_PASSWORD_POLICY("security:49c", "Authentication.PasswordPolicy"),
    AUTHENTICATION_SECURITY_BANNER_SETTINGS("security:a86", "Authentication.SecurityBannerSettings"),
    AUTHENTICATION_USER_LOGIN_SERVICE("security:28", "Authentication.UserLogin.Service"),
    AUTHENTICATION_USER_SESSION_SETTINGS("security:a89", "Authentication.UserSessionSettings"),
    /**
     * Backup and restore rows share the fw_up: prefix with the Firmware and FirmwareUpdate rows
     * further down. Only the model-name group, BackupRestore, separates them from those entries.
     */
    BACKUP_RESTORE_BACKUP_INFORMATION("fw_up:7ff", "BackupRestore.BackupInformation"),
    /**
     * Service entries put .Service after a member segment. Here the constant ends in _SERVICE and
     * the model name ends in CreateBackup.Service, while neighbouring information rows such as
     * BACKUP_RESTORE_BACKUP_INFORMATION have no such segment. A test on endsWith(".Service") picks
     * out only the service rows of a group.
     */
    BACKUP_RESTORE_CREATE_BACKUP_SERVICE("fw_up:58e", "BackupRestore.CreateBackup.Service"),
    BACKUP_RESTORE_DELETE_SNAPSHOT_ARCHIVE_SERVICE("fw_up:610", "BackupRestore.DeleteSnapshotArchive.Service"),
    BACKUP_RESTORE_FUNCTION("fw_up:591", "BackupRestore.Function"),
    BACKUP_RESTORE_RESTORE_INFORMATION("fw_up:803", "BackupRestore.RestoreInformation"),
    BACKUP_RESTORE_START_RESTORE_SERVICE("fw_up:5a1", "BackupRestore.StartRestore.Service"),
    /**
     * CloudConnectivity mixes three identifier shapes in one group. There are dotted paths under
     * iot.cloud_connectivity, codes after edm_system:, and the bare word
     * cloud_connectivity_function. Identifier shape therefore says nothing about which model group
     * a constant belongs to; only the model name does.
     */
    CLOUD_CONNECTIVITY_ACTIVATION_MODE("iot.cloud_connectivity.ActivationMode", "CloudConnectivity.ActivationMode"),
    CLOUD_CONNECTIVITY_CONFIGURATION_REQUEST_INFORMATION("edm_system:9f7", "CloudConnectivity.ConfigurationRequestInformation"),
    /**
     * Bare identifiers like this one contain no colon and no dot. Code that splits an identifier
     * at ':' gets a single piece back for these rows, so any such split has to handle a missing
     * separator.
     */
    CLOUD_CONNECTIVITY_FUNCTION("cloud_connectivity_function", "CloudConnectivity.Function"),
    CLOUD_CONNECTIVITY_INFORMATION("iot.cloud_connectivity.Information", "CloudConnectivity.Information"),
    CLOUD_CONNECTIVITY_IO_CONTROL_ACTIVATION_MODE("edm_system:9d7", "CloudConnectivity.IoControlActivationMode"),
    CLOUD_CONNECTIVITY_SCHEDULE_ACTIVATION_STATUS("edm_system:9f2", "CloudConnectivity.ScheduleActivationStatus"),
    /**
     * CloudTopology reuses the edm_system: prefix already seen in CloudConnectivity. The two
     * groups are told apart only by their model names.
     */
    CLOUD_TOPOLOGY_FUNCTION("edm_system:61f", "CloudTopology.Function"),
    CLOUD_TOPOLOGY_GENERATE_TOPOLOGY_SERVICE("edm_system:61d", "CloudTopology.GenerateTopology.Service"),
    CLOUD_TOPOLOGY_MANUAL_PUBLICATION_SERVICE("edm_system:61e", "CloudTopology.ManualPublication.Service"),
    /**
     * The bind and unbind services and the function row each have their own identifier. The eight
     * COMMODITY_COMMODITY_ rows that follow all share a single model name.
     */
    COMMODITY_BIND_SERVICE("topo:853", "Commodity.Bind.Service"),
    /**
     * Eight constants, AIR through WATER, share the model name Commodity.Commodity, and their
     * identifiers differ only in the word after topo:854_. For example,
     * COMMODITY_COMMODITY_AIR.getId() gives topo:854_Air and COMMODITY_COMMODITY_WATER.getId()
     * gives topo:854_Water, while getIotName() gives the same text for both. A map keyed by model
     * name would keep only one of the eight.
     */
    COMMODITY_COMMODITY_AIR("topo:854_Air", "Commodity.Commodity"),
    COMMODITY_COMMODITY_ELECTRICITY("topo:854_Electricity", "Commodity.Commodity"),
    COMMODITY_COMMODITY_ENVIRONMENT("topo:854_Environment", "Commodity.Commodity"),
    COMMODITY_COMMODITY_FUEL_OIL("topo:854_FuelOil", "Commodity.Commodity"),
    COMMODITY_COMMODITY_GAS("topo:854_Gas", "Commodity.Commodity"),
    COMMODITY_COMMODITY_OTHER("topo:854_Other", "Commodity.Commodity"),
    COMMODITY_COMMODITY_STEAM("topo:854_Steam", "Commodity.Commodity"),
    COMMODITY_COMMODITY_WATER("topo:854_Water", "Commodity.Commodity"),
    COMMODITY_FUNCTION("topo:857", "Commodity.Function"),
    COMMODITY_UNBIND_SERVICE("topo:858", "Commodity.Unbind.Service"),
    /**
     * CommunicationTopology has only this function row, with a topo: identifier like the other
     * topology-related groups. The prefix alone does not separate it from Commodity, Usage, Zone
     * or PanelTopology.
     */
    COMMUNICATION_TOPOLOGY_FUNCTION("topo:6f", "CommunicationTopology.Function"),
    /**
     * This identifier is a bare lowercase word with no prefix, whereas the model name follows the
     * usual Group.Function form. The two strings follow independent conventions.
     */
    COMPONENT_BREAKDOWN_FUNCTION("component_breakdown", "ComponentBreakdown.Function"),
    /**
     * The four contextualization services come in add/remove and bind/unbind pairs, and each has
     * its own topo: code. Nothing in the enum links a pair; the link is only in the names.
     */
    CONTEXTUALIZATION_ADD_SETTINGS_SERVICE("topo:533", "Contextualization.AddSettings.Service"),
    CONTEXTUALIZATION_BIND_SETTINGS_SERVICE("topo:535", "Contextualization.BindSettings.Service"),
    CONTEXTUALIZATION_FUNCTION("topo:53a", "Contextualization.Function"),
    CONTEXTUALIZATION_REMOVE_SETTINGS_SERVICE("topo:53d", "Contextualization.RemoveSettings.Service"),
    CONTEXTUALIZATION_UNBIND_SETTINGS_SERVICE("topo:53f", "Contextualization.UnbindSettings.Service"),
    /**
     * The edge_application: prefix spans several model groups: DataPublication, DataSampling,
     * Event.Function, HttpsDataPublication, Notification, SftpClient and some Historization rows.
     * It cannot be used to infer a group.
     */
    DATA_PUBLICATION_ACTIVATION_MODE("edge_application:5c1", "DataPublication.ActivationMode"),
    DATA_PUBLICATION_COUNTER_RESET_SERVICE("edge_application:583", "DataPublication.CounterReset.Service"),
    DATA_PUBLICATION_DIAGNOSTIC_INFORMATION("edge_application:57d", "DataPublication.DiagnosticInformation"),
    DATA_PUBLICATION_FUNCTION("edge_application:71", "DataPublication.Function"),
    DATA_PUBLICATION_MANUAL_PUBLICATION_SERVICE("edge_application:57e", "DataPublication.ManualPublication.Service"),
    DATA_PUBLICATION_PUBLICATION_STATUS("edge_application:581", "DataPublication.PublicationStatus"),
    DATA_PUBLICATION_SETTINGS("edge_application:75", "DataPublication.Settings"),
    /**
     * DataSampling rows also use edge_application:, so they share a prefix with DataPublication.
     * The model-name group, DataSampling, is what separates them.
     */
    DATA_SAMPLING_ACTIVATION_MODE("edge_application:5c0", "DataSampling.ActivationMode"),
    DATA_SAMPLING_ASSOCIATE_GROUP_SERVICE("edge_application:77", "DataSampling.AssociateGroup.Service"),
    DATA_SAMPLING_BUFFER_INFORMATION("edge_application:576", "DataSampling.BufferInformation"),
    DATA_SAMPLING_CREATE_GROUP_SERVICE("edge_application:78", "DataSampling.CreateGroup.Service"),
    DATA_SAMPLING_DISSOCIATE_GROUP_SERVICE("edge_application:79", "DataSampling.DissociateGroup.Service"),
    DATA_SAMPLING_FLUSH_SERVICE("edge_application:5bf", "DataSampling.Flush.Service"),
    DATA_SAMPLING_FUNCTION("edge_application:7a", "DataSampling.Function"),
    DATA_SAMPLING_OVER_SAMPLING_DIAGNOSTIC_SERVICE("edge_application:57b", "DataSampling.OverSamplingDiagnostic.Service"),
    DATA_SAMPLING_REMOVE_GROUP_SERVICE("edge_application:7f", "DataSampling.RemoveGroup.Service"),
    DATA_SAMPLING_SAMPLING_CONFIGURATION_SERVICE("edge_application:a63", "DataSampling.SamplingConfiguration.Service"),
    /**
     * The identifier bridge_component is a bare word, and the model name ends in Component rather
     * than Function. IOT_SYSTEM_COMPONENT further down follows the same shape with iot_system.
     */
    DEVICE_COMPONENT("bridge_component", "Device.Component"),
    /**
     * DeviceModelManagement rows use the modbus: prefix, the same as the Modbus transport groups
     * below. APPLY_DEVICE_MODEL_INFORMATION is the one row here without .Service; its member word
     * ApplyDeviceModelInformation is written as a single segment.
     */
    DEVICE_MODEL_MANAGEMENT_ADD_DEVICE_MODEL_SERVICE("modbus:75f", "DeviceModelManagement.AddDeviceModel.Service"),
    DEVICE_MODEL_MANAGEMENT_APPLY_DEVICE_MODEL_SERVICE("modbus:9d2", "DeviceModelManagement.ApplyDeviceModel.Service"),
    DEVICE_MODEL_MANAGEMENT_APPLY_DEVICE_MODEL_INFORMATION("modbus:9d3", "DeviceModelManagement.ApplyDeviceModelInformation"),
    DEVICE_MODEL_MANAGEMENT_DELETE_DEVICE_MODEL_SERVICE("modbus:760", "DeviceModelManagement.DeleteDeviceModel.Service"),
    DEVICE_MODEL_MANAGEMENT_FUNCTION("modbus:761", "DeviceModelManagement.Function"),
    DEVICE_MODEL_MANAGEMENT_LIST_DEVICE_MODEL_SERVICE("modbus:762", "DeviceModelManagement.ListDeviceModel.Service"),
    DEVICE_MODEL_MANAGEMENT_RETRIEVE_DEVICE_MODEL_SERVICE("modbus:763", "DeviceModelManagement.RetrieveDeviceModel.Service"),
    /**
     * Eighteen constants, from AGENT_CLOUD to EXTENSION_ZIGBEE, share the model name
     * Diagnostic.Application. Each identifier is diag:82_ followed by a dotted variant. The
     * variant itself can contain underscores, so the first underscore is the only reliable split
     * point. In diag:82_agent.https_reverse_proxy the first underscore is at index 7, and
     * substring(8) yields agent.https_reverse_proxy; splitting at the last underscore would cut
     * reverse from proxy.
     */
    DIAGNOSTIC_APPLICATION_AGENT_CLOUD("diag:82_agent.cloud", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_AGENT_DPWS_SERVER("diag:82_agent.dpws_server", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_AGENT_HTTPS_REVERSE_PROXY("diag:82_agent.https_reverse_proxy", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_COMMISSIONING_EDGE("diag:82_extension.commissioning_edge", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_DIAGNOSTIC("diag:82_extension.diagnostic", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_EDM_SYSTEM("diag:82_extension.edm_system", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_EVENTLOG("diag:82_extension.eventlog", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_FW_UPDATE("diag:82_extension.fw_update", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_HEAD("diag:82_extension.head", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_HISTORIZATION("diag:82_extension.historization", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_HMI("diag:82_extension.hmi", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_IO("diag:82_extension.io", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_LOCAL_DEVICE("diag:82_extension.local_device", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_MODBUS("diag:82_extension.modbus", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_MODBUS_GATEWAY("diag:82_extension.modbus_gateway", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_SECURITY("diag:82_extension.security", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_TOPO("diag:82_extension.topo", "Diagnostic.Application"),
    DIAGNOSTIC_APPLICATION_EXTENSION_ZIGBEE("diag:82_extension.zigbee", "Diagnostic.Application"),
    /**
     * These single-instance Diagnostic rows each pair a diag: code with a model name of the form
     * Diagnostic.Member. Unlike the Application rows above, none of them shares its model name
     * with another constant.
     */
    DIAGNOSTIC_CPU_USAGE("diag:83", "Diagnostic.CpuUsage"),
    DIAGNOSTIC_EXPORT_AUTO_DIAGNOSTIC_SERVICE("diag:84", "Diagnostic.ExportAutoDiagnostic.Service"),
    DIAGNOSTIC_FUNCTION("diag:85", "Diagnostic.Function"),
    /**
     * Within the Diagnostic group, the health-state rows use a health: prefix with readable words
     * after the colon, while the other Diagnostic rows use diag: codes. One model group thus
     * carries two identifier prefixes.
     */
    DIAGNOSTIC_HEALTH_STATE("health:health_state", "Diagnostic.HealthState"),
    DIAGNOSTIC_LIST_HEALTH_STATE_EVENT_SERVICE("health:health_state_event_service", "Diagnostic.ListHealthStateEvent.Service"),
    DIAGNOSTIC_MEMORY_USAGE("diag:87", "Diagnostic.MemoryUsage"),
    DIAGNOSTIC_UPTIME("diag:89", "Diagnostic.Uptime"),
    /**
     * DiagnosticLogs is its own model group, separate from Diagnostic, even though its identifiers
     * use the same diag: prefix. Grouping by the model-name text before the first dot keeps the
     * two apart; grouping by identifier prefix merges them.
     */
    DIAGNOSTIC_LOGS_EXPORT_LOGS_SERVICE("diag:8a", "DiagnosticLogs.ExportLogs.Service"),
    DIAGNOSTIC_LOGS_FUNCTION("diag:8b", "DiagnosticLogs.Function"),
    DIAGNOSTIC_LOGS_GLOBAL_LOG_LEVEL_SETTING("diag:8c", "DiagnosticLogs.GlobalLogLevelSetting"),
    /**
     * The DPWS rows use dotted identifiers under iot.networking.ip.services.dpws, inside the same
     * iot.networking.ip.services path as the IpServices rows. A prefix match on
     * iot.networking.ip.services therefore returns both groups.
     */
    DPWS_SERVICE_ACTIVATION_MODE("iot.networking.ip.services.dpws.ActivationMode", "DpwsService.ActivationMode"),
    DPWS_SERVICE_FUNCTION("iot.networking.ip.services.dpws.Function", "DpwsService.Function"),
    DPWS_SERVICE_INFORMATION("iot.networking.ip.services.dpws.Information", "DpwsService.Information"),
    DPWS_SERVICE_SETTINGS("iot.networking.ip.services.dpws.Settings", "DpwsService.Settings"),
    /**
     * The ElectricalDevice add, bind, remove and unbind services each carry a separate topo: code.
     * Their model names repeat the word ElectricalDevice inside the member segment, as in
     * ElectricalDevice.AddElectricalDevice.Service.
     */
    ELECTRICAL_DEVICE_ADD_ELECTRICAL_DEVICE_SERVICE("topo:512", "ElectricalDevice.AddElectricalDevice.Service"),
    ELECTRICAL_DEVICE_BIND_ELECTRICAL_DEVICE_SERVICE("topo:511", "ElectricalDevice.BindElectricalDevice.Service"),
    /**
     * The model name here ends in ManagementFunction with no dot before Function.
     * "ElectricalDevice.ManagementFunction".endsWith(".Function") is false, so a suffix test meant
     * to find each group's function row misses this one.
     */
    ELECTRICAL_DEVICE_MANAGEMENT_FUNCTION("topo:51d", "ElectricalDevice.ManagementFunction"),
    ELECTRICAL_DEVICE_REMOVE_ELECTRICAL_DEVICE_SERVICE("topo:513", "ElectricalDevice.RemoveElectricalDevice.Service"),
    ELECTRICAL_DEVICE_UNBIND_ELECTRICAL_DEVICE_SERVICE("topo:514", "ElectricalDevice.UnbindElectricalDevice.Service"),
    /**
     * This row has a bare identifier and a three-segment model name,
     * ElectricalTopology.Device.Function. PANEL_TOPOLOGY_DEVICE_FUNCTION repeats the pattern with
     * panel_device. Code that assumes a function row's model name has exactly two segments does
     * not hold for these.
     */
    ELECTRICAL_TOPOLOGY_DEVICE_FUNCTION("electrical_device", "ElectricalTopology.Device.Function"),
    ELECTRICAL_TOPOLOGY_FUNCTION("topo:1ff", "ElectricalTopology.Function"),
    ELECTRICAL_TOPOLOGY_LABEL("iot.electrical.topology.Label", "ElectricalTopology.Label"),
    /**
     * EmergencyLighting rows use the zigbee: prefix, shared with MeasurementManagement and all
     * ZigBee groups. Only the model name marks these as a group of their own.
     */
    EMERGENCY_LIGHTING_FUNCTION("zigbee:a5d", "EmergencyLighting.Function"),
    EMERGENCY_LIGHTING_SYNCHRONIZATION_GLOBAL_SERVICE("zigbee:a62", "EmergencyLighting.SynchronizationGlobal.Service"),
    /**
     * Ethernet mode rows use dotted identifiers under iot.networking.ethernet, with no per-port
     * variant.
     */
    ETHERNET_ETHERNET_MODE("iot.networking.ethernet.EthernetMode", "Ethernet.EthernetMode"),
    ETHERNET_ETHERNET_MODE_STATUS("iot.networking.ethernet.EthernetModeStatus", "Ethernet.EthernetModeStatus"),
    ETHERNET_FUNCTION("iot.networking.ethernet.Function", "Ethernet.Function"),
    /**
     * Per-port Ethernet rows tell ports apart by a digit on the last identifier segment. PORT0 has
     * no digit, PORT1 ends in 2, and SWITCHED_PORT ends in 3; for example, LinkStatus goes with
     * PORT0 and LinkStatus2 with PORT1. Only PortDiagReset, PortDiag and PortName have a
     * SWITCHED_PORT row. The IpInterface rows below use a different digit scheme, so the digit
     * cannot be read across groups.
     */
    ETHERNET_LINK_STATUS_PORT0("iot.networking.ethernet.LinkStatus", "Ethernet.LinkStatus"),
    ETHERNET_LINK_STATUS_PORT1("iot.networking.ethernet.LinkStatus2", "Ethernet.LinkStatus"),
    ETHERNET_PORT_ACTIVATION_MODE_PORT0("iot.networking.ethernet.PortActivationMode", "Ethernet.PortActivationMode"),
    ETHERNET_PORT_ACTIVATION_MODE_PORT1("iot.networking.ethernet.PortActivationMode2", "Ethernet.PortActivationMode"),
    /**
     * The identifier writes PortDiagResetService as one segment, while the model name splits it
     * into PortDiagReset.Service. All three port variants share that one model name.
     */
    ETHERNET_PORT_DIAG_RESET_SERVICE_PORT0("iot.networking.ethernet.PortDiagResetService", "Ethernet.PortDiagReset.Service"),
    ETHERNET_PORT_DIAG_RESET_SERVICE_PORT1("iot.networking.ethernet.PortDiagResetService2", "Ethernet.PortDiagReset.Service"),
    ETHERNET_PORT_DIAG_RESET_SERVICE_SWITCHED_PORT("iot.networking.ethernet.PortDiagResetService3", "Ethernet.PortDiagReset.Service"),
    ETHERNET_PORT_DIAG_PORT0("iot.networking.ethernet.PortDiag", "Ethernet.PortDiag"),
    ETHERNET_PORT_DIAG_PORT1("iot.networking.ethernet.PortDiag2", "Ethernet.PortDiag"),
    ETHERNET_PORT_DIAG_SWITCHED_PORT("iot.networking.ethernet.PortDiag3", "Ethernet.PortDiag"),
    ETHERNET_PORT_INFORMATION_PORT0("iot.networking.ethernet.PortInformation", "Ethernet.PortInformation"),
    ETHERNET_PORT_INFORMATION_PORT1("iot.networking.ethernet.PortInformation2", "Ethernet.PortInformation"),
    ETHERNET_PORT_NAME_PORT0("iot.networking.ethernet.PortName", "Ethernet.PortName"),
    ETHERNET_PORT_NAME_PORT1("iot.networking.ethernet.PortName2", "Ethernet.PortName"),
    ETHERNET_PORT_NAME_SWITCHED_PORT("iot.networking.ethernet.PortName3", "Ethernet.PortName"),
    /**
     * Port instance rows use short bare identifiers: port0, port1 and switched_port. Both numbered
     * ports share the model name Ethernet.Port, while the switched port has its own,
     * Ethernet.SwitchedPort.
     */
    ETHERNET_PORT_PORT0("port0", "Ethernet.Port"),
    ETHERNET_PORT_PORT1("port1", "Ethernet.Port"),
    ETHERNET_SWITCHED_PORT_SWITCHED_PORT("switched_port", "Ethernet.SwitchedPort"),
    /**
     * Event query and flush services use the event: prefix. Their constant names double the word
     * as EVENT_EVENT_, although the model names start with a single Event.
     */
    EVENT_EVENT_EVENTS_QUERY_SERVICE("event:9cb", "Event.EventsQuery.Service"),
    EVENT_EVENT_FLUSH_EVENTS_SERVICE("event:628", "Event.FlushEvents.Service"),
    /**
     * EVENT_FUNCTION breaks both patterns of its neighbours. Its identifier uses edge_application:
     * instead of event:, and its constant name has a single EVENT_. It still belongs to the Event
     * model group by its model name.
     */
    EVENT_FUNCTION("edge_application:242", "Event.Function"),
    EVENT_EVENT_LAST_EVENTS_QUERY_SERVICE("event:9fb", "Event.LastEventsQuery.Service"),
    /**
     * Firmware and FirmwareUpdate are separate model groups that share the fw_up: prefix with
     * BackupRestore. DataPackage and DataPackageVersion are distinct members with separate codes.
     */
    FIRMWARE_FUNCTION("fw_up:24e", "Firmware.Function"),
    FIRMWARE_MODULE("fw_up:250", "Firmware.Module"),
    FIRMWARE_UPDATE_DATA_PACKAGE("fw_up:256", "FirmwareUpdate.DataPackage"),
    FIRMWARE_UPDATE_DATA_PACKAGE_VERSION("fw_up:258", "FirmwareUpdate.DataPackageVersion"),
    FIRMWARE_UPDATE_FUNCTION("fw_up:25c", "FirmwareUpdate.Function"),
    FIRMWARE_UPDATE_GLOBAL_INFORMATION("fw_up:25e", "FirmwareUpdate.GlobalInformation"),
    FIRMWARE_UPDATE_INSTALLATION_DURATION_INFORMATION("fw_up:a9a", "FirmwareUpdate.InstallationDurationInformation"),
    FIRMWARE_UPDATE_UPDATE_SERVICE("fw_up:265", "FirmwareUpdate.Update.Service"),
    FIRMWARE_UPDATE_UPLOAD_SERVICE("fw_up:a9b", "FirmwareUpdate.Upload.Service"),
    /**
     * This single row has a model group of its own, GlobalModbusSerialMaster, distinct from
     * ModbusSerialMaster below, while using the same modbus: prefix.
     */
    GLOBAL_MODBUS_SERIAL_MASTER_FUNCTION("modbus:a9d", "GlobalModbusSerialMaster.Function"),
    /**
     * Most Historization constants are named HISTORIZATION_HISTORIZATION_ and use the
     * historization: prefix. The ExportMeasurements and MigrationStatus rows are named with a
     * single HISTORIZATION_ and use edge_application:, yet carry the same Historization model
     * group. Neither the constant-name prefix nor the identifier prefix fully tracks the model
     * group.
     */
    HISTORIZATION_HISTORIZATION_AUTO_CONFIGURATION_SETTING("historization:a5b", "Historization.AutoConfigurationSetting"),
    HISTORIZATION_HISTORIZATION_CONTINUOUS_DATA_QUERY_SERVICE("historization:458", "Historization.ContinuousDataQuery.Service"),
    HISTORIZATION_HISTORIZATION_DATA_MAINTENANCE_STATUS_INFORMATION("historization:a48", "Historization.DataMaintenanceStatusInformation"),
    HISTORIZATION_EXPORT_MEASUREMENTS_CONFIGURATION_SERVICE("edge_application:807", "Historization.ExportMeasurementsConfiguration.Service"),
    HISTORIZATION_EXPORT_MEASUREMENTS_INFORMATION("edge_application:808", "Historization.ExportMeasurementsInformation"),
    HISTORIZATION_HISTORIZATION_FLUSH_SERVICE("historization:a4b", "Historization.Flush.Service"),
    HISTORIZATION_HISTORIZATION_FUNCTION("historization:452", "Historization.Function"),
    HISTORIZATION_HISTORIZATION_INTEGRATED_DATA_QUERY_SERVICE("historization:9b7", "Historization.IntegratedDataQuery.Service"),
    HISTORIZATION_HISTORIZATION_LIST_HISTORIZED_DEVICES_SERVICE("historization:a3d", "Historization.ListHistorizedDevices.Service"),
    HISTORIZATION_HISTORIZATION_LIST_HISTORIZED_MEASUREMENTS_SERVICE("historization:a74", "Historization.ListHistorizedMeasurements.Service"),
    HISTORIZATION_HISTORIZATION_LIST_HISTORIZED_NUMERICAL_MEASUREMENTS_SERVICE("historization:5d4", "Historization.ListHistorizedNumericalMeasurements.Service"),
    HISTORIZATION_MIGRATION_STATUS_INFORMATION("edge_application:9da", "Historization.MigrationStatusInformation"),
    HISTORIZATION_HISTORIZATION_SAMPLING_ACTIVATION_MODE("historization:a52", "Historization.SamplingActivationMode"),
    HISTORIZATION_HISTORIZATION_SAMPLING_CONFIGURATION_SERVICE("historization:a53", "Historization.SamplingConfiguration.Service"),
    HISTORIZATION_HISTORIZATION_SAMPLING_CONFIGURATION_INFORMATION("historization:a54", "Historization.SamplingConfigurationInformation"),
    /**
     * Eleven sampling-group constants share the model name Historization.SamplingGroup, and each
     * identifier is historization:a55_ plus an interval spelled out in words. The rows are ordered
     * alphabetically by that word, not by duration: FIFTEEN_MINUTES comes before FIVE_MINUTES,
     * which comes before ONE_MINUTE. Code that needs the groups in time order has to supply its
     * own ordering rather than rely on values().
     */
    HISTORIZATION_HISTORIZATION_SAMPLING_GROUP_FIFTEEN_MINUTES("historization:a55_FifteenMinutes", "Historization.SamplingGroup"),
    HISTORIZATION_HISTORIZATION_SAMPLING_GROUP_FIVE_MINUTES("historization:a55_FiveMinutes", "Historization.SamplingGroup"),
    HISTORIZATION_HISTORIZATION_SAMPLING_GROUP_ONE_MINUTE("historization:a55_OneMinute", "Historization.SamplingGroup"),
    HISTORIZATION_HISTORIZATION_SAMPLING_GROUP_SIX_MINUTES("historization:a55_SixMinutes", "Historization.SamplingGroup"),
    HISTORIZATION_HISTORIZATION_SAMPLING_GROUP_SIXTY_MINUTES("historization:a55_SixtyMinutes", "Historization.SamplingGroup"),
    HISTORIZATION_HISTORIZATION_SAMPLING_GROUP_TEN_MINUTES("historization:a55_TenMinutes", "Historization.SamplingGroup"),
    HISTORIZATION_HISTORIZATION_SAMPLING_GROUP_THIRTY_MINUTES("historization:a55_ThirtyMinutes", "Historization.SamplingGroup"),
    HISTORIZATION_HISTORIZATION_SAMPLING_GROUP_THREE_MINUTES("historization:a55_ThreeMinutes", "Historization.SamplingGroup"),
    HISTORIZATION_HISTORIZATION_SAMPLING_GROUP_TWELVE_MINUTES("historization:a55_TwelveMinutes", "Historization.SamplingGroup"),
    HISTORIZATION_HISTORIZATION_SAMPLING_GROUP_TWENTY_MINUTES("historization:a55_TwentyMinutes", "Historization.SamplingGroup"),
    HISTORIZATION_HISTORIZATION_SAMPLING_GROUP_TWO_MINUTES("historization:a55_TwoMinutes", "Historization.SamplingGroup"),
    /**
     * This model name has four segments, Historization.Single.Flush.Service, while the plain flush
     * service above has three. Splitting on dots does not give a fixed-size result across service
     * rows.
     */
    HISTORIZATION_HISTORIZATION_SINGLE_FLUSH_SERVICE("historization:a98", "Historization.Single.Flush.Service"),
    /**
     * HttpsDataPublication rows use edge_application: codes, like DataPublication, but form a
     * model group of their own.
     */
    HTTPS_DATA_PUBLICATION_FUNCTION("edge_application:9e7", "HttpsDataPublication.Function"),
    HTTPS_DATA_PUBLICATION_SETTINGS("edge_application:9ed", "HttpsDataPublication.Settings"),
    HTTPS_DATA_PUBLICATION_START_HTTPS_PUBLICATION_SERVICE("edge_application:9ee", "HttpsDataPublication.StartHttpsPublication.Service"),
    /**
     * The model name here is HttpsDataPublicationConnection.Service, with the word Connection
     * fused onto the group and no member segment. Grouping by the text before the first dot puts
     * this row in a group separate from the three rows above it. SFTP_CLIENT_CONNECTION_SERVICE
     * follows the same shape.
     */
    HTTPS_DATA_PUBLICATION_CONNECTION_SERVICE("edge_application:9ef", "HttpsDataPublicationConnection.Service"),
    /**
     * Infrastructure rows are dotted paths under iot.networking.wifi.infrastructure. They sit
     * beside the access_point rows in the wifi path but form their own model group.
     */
    INFRASTRUCTURE_ACTIVATION_MODE("iot.networking.wifi.infrastructure.ActivationMode", "Infrastructure.ActivationMode"),
    INFRASTRUCTURE_ACTIVATION_MODE_STATUS("iot.networking.wifi.infrastructure.ActivationModeStatus", "Infrastructure.ActivationModeStatus"),
    INFRASTRUCTURE_CONNECTION_STATUS("iot.networking.wifi.infrastructure.ConnectionStatus", "Infrastructure.ConnectionStatus"),
    INFRASTRUCTURE_DISCOVERED_NETWORK_LIST("iot.networking.wifi.infrastructure.DiscoveredNetworkList", "Infrastructure.DiscoveredNetworkList"),
    INFRASTRUCTURE_FUNCTION("iot.networking.wifi.infrastructure.Function", "Infrastructure.Function"),
    INFRASTRUCTURE_INFORMATION("iot.networking.wifi.infrastructure.Information", "Infrastructure.Information"),
    /**
     * The identifier ends in ScanService as one segment, while the model name is
     * Infrastructure.Scan.Service. The same split appears in Locate, Reboot and IpServices.
     */
    INFRASTRUCTURE_SCAN_SERVICE("iot.networking.wifi.infrastructure.ScanService", "Infrastructure.Scan.Service"),
    INFRASTRUCTURE_SETTINGS("iot.networking.wifi.infrastructure.Settings", "Infrastructure.Settings"),
    /**
     * IoBlock per-input rows come in DI1/DI2 pairs. The identifier is io_block: code, underscore,
     * input name, and both inputs share one model name; for example, io_block:295_DI1 and
     * io_block:295_DI2 both map to IoBlock.CounterReset.Service. Rows follow constant-name order,
     * not code order, so the 298 pin-settings pair comes before the 297 pin pair.
     */
    IO_BLOCK_COUNTER_RESET_SERVICE_DI1("io_block:295_DI1", "IoBlock.CounterReset.Service"),
    IO_BLOCK_COUNTER_RESET_SERVICE_DI2("io_block:295_DI2", "IoBlock.CounterReset.Service"),
    IO_BLOCK_COUNTER_RESET_INFORMATION_DI1("io_block:296_DI1", "IoBlock.CounterResetInformation"),
    IO_BLOCK_COUNTER_RESET_INFORMATION_DI2("io_block:296_DI2", "IoBlock.CounterResetInformation"),
    IO_BLOCK_DIGITAL_INPUT_PIN_SETTINGS_DI1("io_block:298_DI1", "IoBlock.DigitalInputPinSettings"),
    IO_BLOCK_DIGITAL_INPUT_PIN_SETTINGS_DI2("io_block:298_DI2", "IoBlock.DigitalInputPinSettings"),
    IO_BLOCK_DIGITAL_INPUT_PIN_DI1("io_block:297_DI1", "IoBlock.DigitalInputPin"),
    IO_BLOCK_DIGITAL_INPUT_PIN_DI2("io_block:297_DI2", "IoBlock.DigitalInputPin"),
    /**
     * IO_BLOCK_FUNCTION has no DI suffix. It is the only IoBlock row whose model name maps to a
     * single constant.
     */
    IO_BLOCK_FUNCTION("io_block:29c", "IoBlock.Function"),
    IO_BLOCK_OPERATING_TIME_RESET_SERVICE_DI1("io_block:548_DI1", "IoBlock.OperatingTimeReset.Service"),
    IO_BLOCK_OPERATING_TIME_RESET_SERVICE_DI2("io_block:548_DI2", "IoBlock.OperatingTimeReset.Service"),
    IO_BLOCK_OPERATING_TIME_RESET_INFORMATION_DI1("io_block:549_DI1", "IoBlock.OperatingTimeResetInformation"),
    IO_BLOCK_OPERATING_TIME_RESET_INFORMATION_DI2("io_block:549_DI2", "IoBlock.OperatingTimeResetInformation"),
    IO_BLOCK_OPERATION_COUNTER_RESET_SERVICE_DI1("io_block:544_DI1", "IoBlock.OperationCounterReset.Service"),
    IO_BLOCK_OPERATION_COUNTER_RESET_SERVICE_DI2("io_block:544_DI2", "IoBlock.OperationCounterReset.Service"),
    IO_BLOCK_OPERATION_COUNTER_RESET_INFORMATION_DI1("io_block:545_DI1", "IoBlock.OperationCounterResetInformation"),
    IO_BLOCK_OPERATION_COUNTER_RESET_INFORMATION_DI2("io_block:545_DI2", "IoBlock.OperationCounterResetInformation"),
    IO_BLOCK_OPERATION_INFORMATION_DI1("io_block:546_DI1", "IoBlock.OperationInformation"),
    IO_BLOCK_OPERATION_INFORMATION_DI2("io_block:546_DI2", "IoBlock.OperationInformation"),
    IO_BLOCK_PIN_COUNTER_DI1("io_block:2a1_DI1", "IoBlock.PinCounter"),
    IO_BLOCK_PIN_COUNTER_DI2("io_block:2a1_DI2", "IoBlock.PinCounter"),
    IO_BLOCK_PIN_INPUT_SIGNAL_DI1("io_block:2a3_DI1", "IoBlock.PinInputSignal"),
    IO_BLOCK_PIN_INPUT_SIGNAL_DI2("io_block:2a3_DI2", "IoBlock.PinInputSignal"),
    IO_BLOCK_PIN_INPUT_STATUS_DI1("io_block:2a4_DI1", "IoBlock.PinInputStatus"),
    IO_BLOCK_PIN_INPUT_STATUS_DI2("io_block:2a4_DI2", "IoBlock.PinInputStatus"),
    /**
     * IoConnection and IoEquipment share the io_block: prefix with IoBlock but are separate model
     * groups. Their rows have no DI1/DI2 variants.
     */
    IO_CONNECTION_CONNECT_IO_DEVICE_PIN_SERVICE("io_block:2ae", "IoConnection.ConnectIoDevicePin.Service"),
    IO_CONNECTION_DISCONNECT_IO_DEVICE_PIN_SERVICE("io_block:2af", "IoConnection.DisconnectIoDevicePin.Service"),
    IO_CONNECTION_FUNCTION("io_block:2b0", "IoConnection.Function"),
    IO_EQUIPMENT_ADD_BUILT_IN_IO_DEVICE_SERVICE("io_block:2b1", "IoEquipment.AddBuiltInIoDevice.Service"),
    IO_EQUIPMENT_ADD_CUSTOM_IO_DEVICE_SERVICE("io_block:2b2", "IoEquipment.AddCustomIoDevice.Service"),
    IO_EQUIPMENT_ADD_GENERIC_IO_DEVICE_SERVICE("io_block:552", "IoEquipment.AddGenericIoDevice.Service"),
    IO_EQUIPMENT_FUNCTION("io_block:2b3", "IoEquipment.Function"),
    IO_EQUIPMENT_REMOVE_DEVICE_SERVICE("io_block:2b4", "IoEquipment.RemoveDevice.Service"),
    /**
     * This identifier, iot_system, is also the start of the four Modeling identifiers below.
     * startsWith("iot_system") is true for all five rows, so a prefix match on it does not isolate
     * this constant.
     */
    IOT_SYSTEM_COMPONENT("iot_system", "IotSystem.Component"),
    /**
     * The default-gateway and DNS rows have no per-interface variant. The rows that follow come in
     * four interface flavours.
     */
    IP_INTERFACE_DEFAULT_GATEWAY_INF("iot.networking.ip.interface.DefaultGatewayInf", "IpInterface.DefaultGatewayInf"),
    IP_INTERFACE_DNS_INF("iot.networking.ip.interface.DnsInf", "IpInterface.DnsInf"),
    IP_INTERFACE_DNS_SET("iot.networking.ip.interface.DnsSet", "IpInterface.DnsSet"),
    IP_INTERFACE_FUNCTION("iot.networking.ip.interface.Function", "IpInterface.Function"),
    /**
     * The digit on these identifiers follows a different scheme from Ethernet. ETH0 ends in 3,
     * ETH1 ends in 4, WLAN0 ends in 2, and SWITCHED_ETH0 has no digit. For example,
     * IP_INTERFACE_GATEWAY_SET_ETH0.getId() ends in GatewaySet3, not GatewaySet. The same mapping
     * holds for the GatewaySet, InterfaceInf, IpV4Set, IpV6ActivationMode and IpV6Set rows.
     */
    IP_INTERFACE_GATEWAY_SET_ETH0("iot.networking.ip.interface.GatewaySet3", "IpInterface.GatewaySet"),
    IP_INTERFACE_GATEWAY_SET_ETH1("iot.networking.ip.interface.GatewaySet4", "IpInterface.GatewaySet"),
    IP_INTERFACE_GATEWAY_SET_SWITCHED_ETH0("iot.networking.ip.interface.GatewaySet", "IpInterface.GatewaySet"),
    IP_INTERFACE_GATEWAY_SET_WLAN0("iot.networking.ip.interface.GatewaySet2", "IpInterface.GatewaySet"),
    IP_INTERFACE_INTERFACE_INF_ETH0("iot.networking.ip.interface.InterfaceInf3", "IpInterface.InterfaceInf"),
    IP_INTERFACE_INTERFACE_INF_ETH1("iot.networking.ip.interface.InterfaceInf4", "IpInterface.InterfaceInf"),
    IP_INTERFACE_INTERFACE_INF_SWITCHED_ETH0("iot.networking.ip.interface.InterfaceInf", "IpInterface.InterfaceInf"),
    IP_INTERFACE_INTERFACE_INF_WLAN0("iot.networking.ip.interface.InterfaceInf2", "IpInterface.InterfaceInf"),
    /**
     * Interface instance rows carry bare identifiers, and SWITCHED_ETH0 maps to br0 rather than to
     * a name containing eth. All four share the model name IpInterface.Interface.
     */
    IP_INTERFACE_INTERFACE_ETH0("geth0", "IpInterface.Interface"),
    IP_INTERFACE_INTERFACE_ETH1("geth1", "IpInterface.Interface"),
    IP_INTERFACE_INTERFACE_SWITCHED_ETH0("br0", "IpInterface.Interface"),
    IP_INTERFACE_INTERFACE_WLAN0("wlan0", "IpInterface.Interface"),
    /**
     * In the constant names V4 and V6 are joined to the following word (IP_V4SET,
     * IP_V6ACTIVATION_MODE), whereas the model names read IpV4Set and IpV6ActivationMode. The
     * constant names do not split these words at the same places the model names do.
     */
    IP_INTERFACE_IP_V4SET_ETH0("iot.networking.ip.interface.IpV4Set3", "IpInterface.IpV4Set"),
    IP_INTERFACE_IP_V4SET_ETH1("iot.networking.ip.interface.IpV4Set4", "IpInterface.IpV4Set"),
    IP_INTERFACE_IP_V4SET_SWITCHED_ETH0("iot.networking.ip.interface.IpV4Set", "IpInterface.IpV4Set"),
    IP_INTERFACE_IP_V4SET_WLAN0("iot.networking.ip.interface.IpV4Set2", "IpInterface.IpV4Set"),
    IP_INTERFACE_IP_V6ACTIVATION_MODE_ETH0("iot.networking.ip.interface.IpV6ActivationMode3", "IpInterface.IpV6ActivationMode"),
    IP_INTERFACE_IP_V6ACTIVATION_MODE_ETH1("iot.networking.ip.interface.IpV6ActivationMode4", "IpInterface.IpV6ActivationMode"),
    IP_INTERFACE_IP_V6ACTIVATION_MODE_SWITCHED_ETH0("iot.networking.ip.interface.IpV6ActivationMode", "IpInterface.IpV6ActivationMode"),
    IP_INTERFACE_IP_V6ACTIVATION_MODE_WLAN0("iot.networking.ip.interface.IpV6ActivationMode2", "IpInterface.IpV6ActivationMode"),
    IP_INTERFACE_IP_V6SET_ETH0("iot.networking.ip.interface.IpV6Set3", "IpInterface.IpV6Set"),
    IP_INTERFACE_IP_V6SET_ETH1("iot.networking.ip.interface.IpV6Set4", "IpInterface.IpV6Set"),
    IP_INTERFACE_IP_V6SET_SWITCHED_ETH0("iot.networking.ip.interface.IpV6Set", "IpInterface.IpV6Set"),
    IP_INTERFACE_IP_V6SET_WLAN0("iot.networking.ip.interface.IpV6Set2", "IpInterface.IpV6Set"),
    /**
     * BindIpServiceService in the identifier becomes BindIpService.Service in the model name, so
     * the constant name ends in SERVICE_SERVICE.
     */
    IP_SERVICES_BIND_IP_SERVICE_SERVICE("iot.networking.ip.services.BindIpServiceService", "IpServices.BindIpService.Service"),
    IP_SERVICES_FUNCTION("iot.networking.ip.services.Function", "IpServices.Function"),
    /**
     * IP service instances use bare identifiers ending in _ip_service and share the model name
     * IpServices.IpService. Only getId() tells the DPWS, HTTPS and Modbus entries apart.
     */
    IP_SERVICES_IP_SERVICE_DPWS("dpws_ip_service", "IpServices.IpService"),
    IP_SERVICES_IP_SERVICE_HTTPS("https_ip_service", "IpServices.IpService"),
    IP_SERVICES_IP_SERVICE_MODBUS("modbus_ip_service", "IpServices.IpService"),
    IP_SERVICES_UNBIND_IP_SERVICE_SERVICE("iot.networking.ip.services.UnbindIpServiceService", "IpServices.UnbindIpService.Service"),
    /**
     * Locate rows are dotted paths under iot.locate. StartService and StopService become
     * Start.Service and Stop.Service in the model names.
     */
    LOCATE_FUNCTION("iot.locate.Function", "Locate.Function"),
    LOCATE_REMAINING_DURATION("iot.locate.RemainingDuration", "Locate.RemainingDuration"),
    LOCATE_START_SERVICE("iot.locate.StartService", "Locate.Start.Service"),
    LOCATE_STOP_SERVICE("iot.locate.StopService", "Locate.Stop.Service"),
    /**
     * MeasurementManagement rows use the zigbee: prefix, although their model group is unrelated
     * to the ZigBee groups by name.
     */
    MEASUREMENT_MANAGEMENT_DEMAND_CALCULATION_INTERVAL("zigbee:9f3", "MeasurementManagement.DemandCalculationInterval"),
    MEASUREMENT_MANAGEMENT_FUNCTION("zigbee:2fd", "MeasurementManagement.Function"),
    /**
     * The model name contains a hyphen, and the constant name spells it out as HYPHEN_MINUS, since
     * a Java identifier cannot hold '-'. This Information row and the Service row below share the
     * long member segment and differ only in their last segment, Reset.Information versus
     * Reset.Service.
     */
    MEASUREMENT_MANAGEMENT_GLOBAL_DEMAND_MAX_DELIVERED_HYPHEN_MINUS_RECEIVED_ACTIVE_POWER_RESET_INFORMATION("zigbee:50d", "MeasurementManagement.GlobalDemandMaxDelivered-ReceivedActivePower.Reset.Information"),
    MEASUREMENT_MANAGEMENT_GLOBAL_DEMAND_MAX_DELIVERED_HYPHEN_MINUS_RECEIVED_ACTIVE_POWER_RESET_SERVICE("zigbee:2f8", "MeasurementManagement.GlobalDemandMaxDelivered-ReceivedActivePower.Reset.Service"),
    MEASUREMENT_MANAGEMENT_STATUS_RETENTION_TIME_SETTINGS("zigbee:a72", "MeasurementManagement.StatusRetentionTimeSettings"),
    /**
     * Modbus counter-reset rows come in six variants. The identifier suffix after the underscore
     * names the variant: SerialMaster, SerialMasterLine2, SerialSlave, TcpClient, TcpServer or
     * TcpServerConnection. The service rows use code 308 and the information rows use 309. All six
     * services share one model name, and all six information rows share another.
     */
    MODBUS_COUNTER_RESET_SERVICE_SERIAL_MASTER("modbus:308_SerialMaster", "Modbus.CounterReset.Service"),
    MODBUS_COUNTER_RESET_SERVICE_SERIAL_MASTER_LINE2("modbus:308_SerialMasterLine2", "Modbus.CounterReset.Service"),
    MODBUS_COUNTER_RESET_SERVICE_SERIAL_SLAVE("modbus:308_SerialSlave", "Modbus.CounterReset.Service"),
    MODBUS_COUNTER_RESET_SERVICE_TCP_CLIENT("modbus:308_TcpClient", "Modbus.CounterReset.Service"),
    MODBUS_COUNTER_RESET_SERVICE_TCP_SERVER("modbus:308_TcpServer", "Modbus.CounterReset.Service"),
    MODBUS_COUNTER_RESET_SERVICE_TCP_SERVER_CONNECTION("modbus:308_TcpServerConnection", "Modbus.CounterReset.Service"),
    MODBUS_COUNTER_RESET_INFORMATION_SERIAL_MASTER("modbus:309_SerialMaster", "Modbus.CounterResetInformation"),
    MODBUS_COUNTER_RESET_INFORMATION_SERIAL_MASTER_LINE2("modbus:309_SerialMasterLine2", "Modbus.CounterResetInformation"),
    MODBUS_COUNTER_RESET_INFORMATION_SERIAL_SLAVE("modbus:309_SerialSlave", "Modbus.CounterResetInformation"),
    MODBUS_COUNTER_RESET_INFORMATION_TCP_CLIENT("modbus:309_TcpClient", "Modbus.CounterResetInformation"),
    MODBUS_COUNTER_RESET_INFORMATION_TCP_SERVER("modbus:309_TcpServer", "Modbus.CounterResetInformation"),
    MODBUS_COUNTER_RESET_INFORMATION_TCP_SERVER_CONNECTION("modbus:309_TcpServerConnection", "Modbus.CounterResetInformation"),
    /**
     * This removal service belongs to the generic Modbus group. ModbusTcpClient has its own
     * removal service with a different code and model name, so the two are not interchangeable.
     */
    MODBUS_REMOVE_DEVICE_SERVICE("modbus:30d", "Modbus.RemoveDevice.Service"),
    MODBUS_SERIAL_FUNCTION("modbus:83c", "ModbusSerial.Function"),
    MODBUS_SERIAL_SERIAL_MODE("modbus:83d", "ModbusSerial.SerialMode"),
    /**
     * ModbusSerialMaster rows that exist per serial line are written as a bare-code row plus a
     * _SerialLine2 row. For example, modbus:318 and modbus:318_SerialLine2 both map to
     * ModbusSerialMaster.ActivationMode. The first line carries no suffix at all. Only
     * ActivationMode, Function, Information and Settings have a second-line row.
     */
    MODBUS_SERIAL_MASTER_ACTIVATION_MODE("modbus:318", "ModbusSerialMaster.ActivationMode"),
    MODBUS_SERIAL_MASTER_ACTIVATION_MODE_SERIAL_LINE2("modbus:318_SerialLine2", "ModbusSerialMaster.ActivationMode"),
    MODBUS_SERIAL_MASTER_ADD_DEVICE_SERVICE("modbus:319", "ModbusSerialMaster.AddDevice.Service"),
    MODBUS_SERIAL_MASTER_DISCOVERY_INFORMATION("modbus:31b", "ModbusSerialMaster.Discovery.Information"),
    MODBUS_SERIAL_MASTER_DISCOVERY_SERIAL_REJECTED_DEVICE_LIST("modbus:783", "ModbusSerialMaster.Discovery.SerialRejectedDeviceList"),
    MODBUS_SERIAL_MASTER_FUNCTION("modbus:31f", "ModbusSerialMaster.Function"),
    MODBUS_SERIAL_MASTER_FUNCTION_SERIAL_LINE2("modbus:31f_SerialLine2", "ModbusSerialMaster.Function"),
    MODBUS_SERIAL_MASTER_INFORMATION("modbus:320", "ModbusSerialMaster.Information"),
    MODBUS_SERIAL_MASTER_INFORMATION_SERIAL_LINE2("modbus:320_SerialLine2", "ModbusSerialMaster.Information"),
    /**
     * The member segment here is ReadRegistersService, followed by .Service, so the constant name
     * ends in SERVICE_SERVICE. MODBUS_TCP_CLIENT_READ_REGISTERS_SERVICE_SERVICE has the same
     * shape.
     */
    MODBUS_SERIAL_MASTER_READ_REGISTERS_SERVICE_SERVICE("modbus:9c9", "ModbusSerialMaster.ReadRegistersService.Service"),
    MODBUS_SERIAL_MASTER_SETTINGS("modbus:323", "ModbusSerialMaster.Settings"),
    MODBUS_SERIAL_MASTER_SETTINGS_SERIAL_LINE2("modbus:323_SerialLine2", "ModbusSerialMaster.Settings"),
    MODBUS_SERIAL_MASTER_SLAVE_ID_RANGE_SETTINGS("modbus:aad", "ModbusSerialMaster.SlaveIdRangeSettings"),
    MODBUS_SERIAL_MASTER_START_DISCOVERY_SERVICE("modbus:325", "ModbusSerialMaster.StartDiscovery.Service"),
    MODBUS_SERIAL_MASTER_STOP_DISCOVERY_SERVICE("modbus:326", "ModbusSerialMaster.StopDiscovery.Service"),
    MODBUS_SERIAL_SLAVE_FUNCTION("modbus:32a", "ModbusSerialSlave.Function"),
    MODBUS_SERIAL_SLAVE_GATEWAY_SETTINGS("modbus:83e", "ModbusSerialSlave.GatewaySettings"),
    MODBUS_SERIAL_SLAVE_INFORMATION("modbus:32b", "ModbusSerialSlave.Information"),
    /**
     * ModbusTcpClient has no second-line variants. Its discovery rows are called ManualDiscovery,
     * unlike the serial master's Discovery rows.
     */
    MODBUS_TCP_CLIENT_ACTIVATION_MODE("modbus:463", "ModbusTcpClient.ActivationMode"),
    MODBUS_TCP_CLIENT_ADD_DEVICE_SERVICE("modbus:338", "ModbusTcpClient.AddDevice.Service"),
    MODBUS_TCP_CLIENT_DISCOVERY_TCP_REJECTED_DEVICE_LIST("modbus:788", "ModbusTcpClient.Discovery.TcpRejectedDeviceList"),
    MODBUS_TCP_CLIENT_FUNCTION("modbus:33e", "ModbusTcpClient.Function"),
    MODBUS_TCP_CLIENT_INFORMATION("modbus:33f", "ModbusTcpClient.Information"),
    MODBUS_TCP_CLIENT_MANUAL_DISCOVERY_INFORMATION("modbus:5b3", "ModbusTcpClient.ManualDiscovery.Information"),
    MODBUS_TCP_CLIENT_READ_REGISTERS_SERVICE_SERVICE("modbus:9d6", "ModbusTcpClient.ReadRegistersService.Service"),
    MODBUS_TCP_CLIENT_REMOVE_DEVICE_SERVICE("modbus:588", "ModbusTcpClient.RemoveDevice.Service"),
    MODBUS_TCP_CLIENT_SETTINGS("modbus:341", "ModbusTcpClient.Settings"),
    MODBUS_TCP_CLIENT_START_MANUAL_DISCOVERY_SERVICE("modbus:5b1", "ModbusTcpClient.StartManualDiscovery.Service"),
    MODBUS_TCP_CLIENT_STOP_MANUAL_DISCOVERY_SERVICE("modbus:5b5", "ModbusTcpClient.StopManualDiscovery.Service"),
    /**
     * The TCP server has two activation-mode rows: one for the server itself and
     * IpFilterActivationMode for its IP filter.
     */
    MODBUS_TCP_SERVER_ACTIVATION_MODE("modbus:469", "ModbusTcpServer.ActivationMode"),
    MODBUS_TCP_SERVER_CONNECTION_INFORMATION("modbus:345", "ModbusTcpServer.ConnectionInformation"),
    MODBUS_TCP_SERVER_FUNCTION("modbus:346", "ModbusTcpServer.Function"),
    MODBUS_TCP_SERVER_INFORMATION("modbus:349", "ModbusTcpServer.Information"),
    MODBUS_TCP_SERVER_IP_FILTER("modbus:46e", "ModbusTcpServer.IpFilter"),
    MODBUS_TCP_SERVER_IP_FILTER_ACTIVATION_MODE("modbus:470", "ModbusTcpServer.IpFilterActivationMode"),
    MODBUS_TCP_SERVER_SETTINGS("modbus:34e", "ModbusTcpServer.Settings"),
    /**
     * The virtual-server rows use local_modbus:, a separate prefix from modbus:. A
     * startsWith("modbus:") test excludes them, while a contains("modbus") test includes them.
     */
    MODBUS_VIRTUAL_SERVER_DISCOVERY_SERVICE("local_modbus:84a", "ModbusVirtualServer.Discovery.Service"),
    MODBUS_VIRTUAL_SERVER_FUNCTION("local_modbus:354", "ModbusVirtualServer.Function"),
    MODBUS_VIRTUAL_SERVER_SYNTHESIS_TABLE_VIRTUAL_DEVICE("local_modbus:aab", "ModbusVirtualServer.SynthesisTableVirtualDevice"),
    MODBUS_VIRTUAL_SERVER_VIRTUAL_DEVICE("local_modbus:46c", "ModbusVirtualServer.VirtualDevice"),
    /**
     * The Modeling identifiers are bare lowercase strings that begin with iot_system. None
     * contains a colon or a dot.
     */
    MODELING_FUNCTION("iot_system_iot_modeling_function", "Modeling.Function"),
    MODELING_MODEL_INFORMATION("iot_system_iot_modeling_model_information", "Modeling.ModelInformation"),
    MODELING_RELEASE("iot_system_iot_modeling_release", "Modeling.Release"),
    MODELING_ROOT_PACKAGE("iot_system_iot_modeling_root_package", "Modeling.RootPackage"),
    /**
     * The NTP rows sit under iot.time_management.ntp, inside the iot.time_management path used by
     * the TimeManagement rows. A prefix match on iot.time_management returns both model groups.
     */
    NETWORK_TIME_PROTOCOL_FUNCTION("iot.time_management.ntp.Function", "NetworkTimeProtocol.Function"),
    NETWORK_TIME_PROTOCOL_NTP_INF("iot.time_management.ntp.NtpInf", "NetworkTimeProtocol.NtpInf"),
    NETWORK_TIME_PROTOCOL_NTP_SERVER_INF("iot.time_management.ntp.NtpServerInf", "NetworkTimeProtocol.NtpServerInf"),
    NETWORK_TIME_PROTOCOL_NTP_SET("iot.time_management.ntp.NtpSet", "NetworkTimeProtocol.NtpSet"),
    /**
     * The identifier writes ConfigurationManagementService as one segment, while the model name
     * splits it into ConfigurationManagement.Service. NETWORKING_FUNCTION below uses the bare
     * networking_function instead of a dotted path.
     */
    NETWORKING_CONFIGURATION_MANAGEMENT_SERVICE("iot.networking.ConfigurationManagementService", "Networking.ConfigurationManagement.Service"),
    NETWORKING_FUNCTION("networking_function", "Networking.Function"),
    /**
     * Notification rows use edge_application: codes, so their identifiers cannot be told apart by
     * prefix from those of the other edge_application groups.
     */
    NOTIFICATION_ACTIVATION_MODE("edge_application:5d0", "Notification.ActivationMode"),
    NOTIFICATION_ADD_RECIPIENT_SERVICE("edge_application:5c2", "Notification.AddRecipient.Service"),
    NOTIFICATION_FUNCTION("edge_application:5c3", "Notification.Function"),
    NOTIFICATION_REMOVE_RECIPIENT_SERVICE("edge_application:5c7", "Notification.RemoveRecipient.Service"),
    NOTIFICATION_TEST_NOTIFICATION_SERVICE("edge_application:5d2", "Notification.TestNotification.Service"),
    /**
     * PanelTopology mixes topo: codes with the bare panel_device identifier for its device
     * function row.
     */
    PANEL_TOPOLOGY_ADD_DEVICE_SERVICE("topo:37c", "PanelTopology.AddDevice.Service"),
    PANEL_TOPOLOGY_ADD_PANEL_SERVICE("topo:37d", "PanelTopology.AddPanel.Service"),
    PANEL_TOPOLOGY_DEVICE_FUNCTION("panel_device", "PanelTopology.Device.Function"),
    PANEL_TOPOLOGY_FUNCTION("topo:380", "PanelTopology.Function"),
    PANEL_TOPOLOGY_PANEL("topo:381", "PanelTopology.Panel"),
    PANEL_TOPOLOGY_REMOVE_DEVICE_SERVICE("topo:38a", "PanelTopology.RemoveDevice.Service"),
    PANEL_TOPOLOGY_REMOVE_PANEL_SERVICE("topo:38b", "PanelTopology.RemovePanel.Service"),
    /**
     * PhysicalIdentification rows are dotted paths under iot.phys_ident, apart from the function
     * row, which has the bare identifier physical_identification_function.
     */
    PHYSICAL_IDENTIFICATION_DEVICE_CODE("iot.phys_ident.DeviceCode", "PhysicalIdentification.DeviceCode"),
    PHYSICAL_IDENTIFICATION_FUNCTION("physical_identification_function", "PhysicalIdentification.Function"),
    PHYSICAL_IDENTIFICATION_HARDWARE_REVISION("iot.phys_ident.HardwareRevision", "PhysicalIdentification.HardwareRevision"),
    PHYSICAL_IDENTIFICATION_PRODUCT_CAPABILITY("iot.phys_ident.ProductCapability", "PhysicalIdentification.ProductCapability"),
    PHYSICAL_IDENTIFICATION_PRODUCT_CODE("iot.phys_ident.ProductCode", "PhysicalIdentification.ProductCode"),
    PHYSICAL_IDENTIFICATION_PRODUCT_FAMILY("iot.phys_ident.ProductFamily", "PhysicalIdentification.ProductFamily"),
    PHYSICAL_IDENTIFICATION_PRODUCT_ID("iot.phys_ident.ProductId", "PhysicalIdentification.ProductId"),
    PHYSICAL_IDENTIFICATION_PRODUCT_MODEL("iot.phys_ident.ProductModel", "PhysicalIdentification.ProductModel"),
    PHYSICAL_IDENTIFICATION_PRODUCT_RANGE("iot.phys_ident.ProductRange", "PhysicalIdentification.ProductRange"),
    PHYSICAL_IDENTIFICATION_SERIAL_NUMBER("iot.phys_ident.SerialNumber", "PhysicalIdentification.SerialNumber"),
    PHYSICAL_IDENTIFICATION_THUMBPRINT("iot.phys_ident.Thumbprint", "PhysicalIdentification.Thumbprint"),
    PHYSICAL_IDENTIFICATION_USER_APPLICATION_NAME("iot.phys_ident.UserApplicationName", "PhysicalIdentification.UserApplicationName"),
    PHYSICAL_IDENTIFICATION_VENDOR_NAME("iot.phys_ident.VendorName", "PhysicalIdentification.VendorName"),
    PHYSICAL_IDENTIFICATION_VENDOR_URL("iot.phys_ident.VendorUrl", "PhysicalIdentification.VendorUrl"),
    /**
     * Proxy rows keep HTTP and HTTPS as separate activation-mode and setting members, each with
     * its own identifier.
     */
    PROXY_FUNCTION("iot.networking.proxy.Function", "Proxy.Function"),
    PROXY_HTTP_ACTIVATION_MODE("iot.networking.proxy.HttpActivationMode", "Proxy.HttpActivationMode"),
    PROXY_HTTP_SET("iot.networking.proxy.HttpSet", "Proxy.HttpSet"),
    PROXY_HTTPS_ACTIVATION_MODE("iot.networking.proxy.HttpsActivationMode", "Proxy.HttpsActivationMode"),
    PROXY_HTTPS_SET("iot.networking.proxy.HttpsSet", "Proxy.HttpsSet"),
    REBOOT_DURATION_INFORMATION("iot.reboot.DurationInformation", "Reboot.DurationInformation"),
    REBOOT_FUNCTION("iot.reboot.Function", "Reboot.Function"),
    /**
     * This model name has only two segments, Reboot.Service, with no member word between the group
     * and Service. Splitting on dots yields two parts here, against three for most service rows.
     */
    REBOOT_SERVICE("iot.reboot.RebootService", "Reboot.Service"),
    /**
     * RemoteAccess mixes three identifier shapes in one group: a bare function identifier, dotted
     * iot.remote_access paths, and security:556 for its start/stop service.
     */
    REMOTE_ACCESS_FUNCTION("remote_access_function", "RemoteAccess.Function"),
    REMOTE_ACCESS_INFORMATION("iot.remote_access.Information", "RemoteAccess.Information"),
    REMOTE_ACCESS_REMOTE_CONFIGURATION_SETTINGS("iot.remote_access.RemoteConfigurationSettings", "RemoteAccess.RemoteConfigurationSettings"),
    REMOTE_ACCESS_START_STOP_SERVICE("security:556", "RemoteAccess.StartStop.Service"),
    RSTP_BRIDGE_INFORMATION("iot.networking.ethernet.rstp.BridgeInformation", "Rstp.BridgeInformation"),
    RSTP_BRIDGE_SETTINGS("iot.networking.ethernet.rstp.BridgeSettings", "Rstp.BridgeSettings"),
    RSTP_COUNTER_RESET_SERVICE("iot.networking.ethernet.rstp.CounterResetService", "Rstp.CounterReset.Service"),
    RSTP_FUNCTION("rstp_function", "Rstp.Function"),
    /**
     * RSTP port rows number their identifiers 0 and 1 to match the PORT0 and PORT1 constants,
     * unlike the Ethernet rows, where PORT0 has no digit. The digit in an identifier therefore
     * means different things in different groups.
     */
    RSTP_PORT_SETTINGS_PORT0("rstp_port_settings_0", "Rstp.PortSettings"),
    RSTP_PORT_SETTINGS_PORT1("rstp_port_settings_1", "Rstp.PortSettings"),
    RSTP_RSTP_BRIDGE("iot.networking.ethernet.rstp.RstpBridge", "Rstp.RstpBridge"),
    RSTP_RSTP_PORT_INFORMATION_PORT0("rstp_port_info_0", "Rstp.RstpPortInformation"),
    RSTP_RSTP_PORT_INFORMATION_PORT1("rstp_port_info_1", "Rstp.RstpPortInformation"),
    RSTP_RSTP_PORT_PORT0("rstp_port_0", "Rstp.RstpPort"),
    RSTP_RSTP_PORT_PORT1("rstp_port_1", "Rstp.RstpPort"),
    /**
     * SecureWireless rows use the security: prefix.
     */
    SECURE_WIRELESS_DISABLE_WIRELESS_PROTOCOL_SERVICE("security:828", "SecureWireless.DisableWirelessProtocol.Service"),
    SECURE_WIRELESS_FUNCTION("security:829", "SecureWireless.Function"),
    SECURE_WIRELESS_INFORMATION("security:82a", "SecureWireless.Information"),
    SECURITY_MANAGEMENT_FUNCTION("security:3e7", "SecurityManagement.Function"),
    /**
     * SftpClient rows use edge_application: codes. The connection service's model name fuses
     * Connection onto the group, as HttpsDataPublicationConnection does.
     */
    SFTP_CLIENT_FUNCTION("edge_application:82e", "SftpClient.Function"),
    SFTP_CLIENT_SETTINGS("edge_application:82f", "SftpClient.Settings"),
    SFTP_CLIENT_START_SFTP_PUBLICATION_SERVICE("edge_application:9b6", "SftpClient.StartSftpPublication.Service"),
    SFTP_CLIENT_CONNECTION_SERVICE("edge_application:83b", "SftpClientConnection.Service"),
    /**
     * TimeManagement rows are dotted paths under iot.time_management, apart from the bare
     * time_management_function.
     */
    TIME_MANAGEMENT_DATE_TIME_INF("iot.time_management.DateTimeInf", "TimeManagement.DateTimeInf"),
    TIME_MANAGEMENT_DATE_TIME_SET("iot.time_management.DateTimeSet", "TimeManagement.DateTimeSet"),
    TIME_MANAGEMENT_DATE_TIME_SYNCHRO_MODE("iot.time_management.DateTimeSynchroMode", "TimeManagement.DateTimeSynchroMode"),
    TIME_MANAGEMENT_FUNCTION("time_management_function", "TimeManagement.Function"),
    TIME_MANAGEMENT_TIME_ZONE_SETTING("iot.time_management.TimeZoneSetting", "TimeManagement.TimeZoneSetting"),
    /**
     * The Usage services come in add/remove and bind/unbind pairs. The USAGE_USAGE_ rows that
     * follow all share one model name.
     */
    USAGE_ADD_CUSTOM_USAGE_SERVICE("topo:516", "Usage.AddCustomUsage.Service"),
    USAGE_BIND_SERVICE("topo:515", "Usage.Bind.Service"),
    USAGE_FUNCTION("topo:517", "Usage.Function"),
    USAGE_REMOVE_CUSTOM_USAGE_SERVICE("topo:518", "Usage.RemoveCustomUsage.Service"),
    USAGE_UNBIND_SERVICE("topo:519", "Usage.Unbind.Service"),
    /**
     * Thirty-eight constants share the model name Usage.Usage, and their identifiers differ only
     * in the word after topo:51a_. Some words overlap, such as Lighting, LightingInterior and
     * LightingParkExterior, or Elevators and ElevatorEscalator. Matching on a prefix of the
     * variant word can therefore return more than one constant; exact comparison with getId() is
     * needed.
     */
    USAGE_USAGE_AIR_CONDITIONING("topo:51a_AirConditioning", "Usage.Usage"),
    USAGE_USAGE_COMPRESSED_AIR("topo:51a_CompressedAir", "Usage.Usage"),
    USAGE_USAGE_COMPUTERS("topo:51a_Computers", "Usage.Usage"),
    USAGE_USAGE_COOKING("topo:51a_Cooking", "Usage.Usage"),
    USAGE_USAGE_COOLING("topo:51a_Cooling", "Usage.Usage"),
    USAGE_USAGE_DOMESTIC_HOT_WATER("topo:51a_DomesticHotWater", "Usage.Usage"),
    USAGE_USAGE_ELECTRICAL_VEHICLE("topo:51a_ElectricalVehicle", "Usage.Usage"),
    USAGE_USAGE_ELEVATOR_ESCALATOR("topo:51a_ElevatorEscalator", "Usage.Usage"),
    USAGE_USAGE_ELEVATORS("topo:51a_Elevators", "Usage.Usage"),
    USAGE_USAGE_EMERGENCY_LIGHTING("topo:51a_EmergencyLighting", "Usage.Usage"),
    USAGE_USAGE_FOOD_REFRIGERATION("topo:51a_FoodRefrigeration", "Usage.Usage"),
    USAGE_USAGE_GENSET("topo:51a_Genset", "Usage.Usage"),
    USAGE_USAGE_HEATING("topo:51a_Heating", "Usage.Usage"),
    USAGE_USAGE_HEATING_AIR_CONDITIONING("topo:51a_HeatingAirConditioning", "Usage.Usage"),
    USAGE_USAGE_HOT_SANITARY_WATER("topo:51a_HotSanitaryWater", "Usage.Usage"),
    USAGE_USAGE_HVAC("topo:51a_Hvac", "Usage.Usage"),
    USAGE_USAGE_IT("topo:51a_It", "Usage.Usage"),
    USAGE_USAGE_LIGHTING("topo:51a_Lighting", "Usage.Usage"),
    USAGE_USAGE_LIGHTING_INTERIOR("topo:51a_LightingInterior", "Usage.Usage"),
    USAGE_USAGE_LIGHTING_PARK_EXTERIOR("topo:51a_LightingParkExterior", "Usage.Usage"),
    USAGE_USAGE_MACHINE("topo:51a_Machine", "Usage.Usage"),
    USAGE_USAGE_MAIN_INCOMER("topo:51a_MainIncomer", "Usage.Usage"),
    USAGE_USAGE_MIXED_USAGES("topo:51a_MixedUsages", "Usage.Usage"),
    USAGE_USAGE_OFFICE_EQUIPMENT("topo:51a_OfficeEquipment", "Usage.Usage"),
    USAGE_USAGE_OTHER("topo:51a_Other", "Usage.Usage"),
    USAGE_USAGE_PLUG_LOADS("topo:51a_PlugLoads", "Usage.Usage"),
    USAGE_USAGE_PROCESS("topo:51a_Process", "Usage.Usage"),
    USAGE_USAGE_REFRIGERATION("topo:51a_Refrigeration", "Usage.Usage"),
    USAGE_USAGE_RENEWABLE_ENERGY_LOAD("topo:51a_RenewableEnergyLoad", "Usage.Usage"),
    USAGE_USAGE_RENEWABLE_ENERGY_PRODUCTION("topo:51a_RenewableEnergyProduction", "Usage.Usage"),
    USAGE_USAGE_SOCKETS("topo:51a_Sockets", "Usage.Usage"),
    USAGE_USAGE_SPECIAL_LOADS("topo:51a_SpecialLoads", "Usage.Usage"),
    USAGE_USAGE_SUB_HEAD_OF_GROUP("topo:51a_SubHeadOfGroup", "Usage.Usage"),
    USAGE_USAGE_TOTAL("topo:51a_Total", "Usage.Usage"),
    USAGE_USAGE_VAPOR("topo:51a_Vapor", "Usage.Usage"),
    USAGE_USAGE_VENTILATION("topo:51a_Ventilation", "Usage.Usage"),
    USAGE_USAGE_WATER("topo:51a_Water", "Usage.Usage"),
    USAGE_USAGE_WATER_SYSTEM_PUMPS("topo:51a_WaterSystemPumps", "Usage.Usage"),
    /**
     * UserManagement rows use security: codes. The default-user configuration and its information
     * row are separate members with separate codes.
     */
    USER_MANAGEMENT_DEFAULT_USER_CONFIGURATION("security:478", "UserManagement.DefaultUserConfiguration"),
    USER_MANAGEMENT_DEFAULT_USER_CONFIGURATION_INFORMATION("security:a8b", "UserManagement.DefaultUserConfigurationInformation"),
    USER_MANAGEMENT_FUNCTION("security:479", "UserManagement.Function"),
    USER_MANAGEMENT_USER_LOGIN_INFORMATION_SERVICE("security:47a", "UserManagement.UserLoginInformation.Service"),
    /**
     * Wifi rows are dotted paths directly under iot.networking.wifi, the parent of the
     * access_point and infrastructure paths above. A prefix match on iot.networking.wifi returns
     * all three model groups.
     */
    WIFI_ACTIVATION_MODE("iot.networking.wifi.ActivationMode", "Wifi.ActivationMode"),
    WIFI_ACTIVATION_MODE_STATUS("iot.networking.wifi.ActivationModeStatus", "Wifi.ActivationModeStatus"),
    WIFI_ANTENNA_INFORMATION("iot.networking.wifi.AntennaInformation", "Wifi.AntennaInformation"),
    WIFI_ANTENNA_SETTING("iot.networking.wifi.AntennaSetting", "Wifi.AntennaSetting"),
    WIFI_COUNTRY_CODE_INFORMATION("iot.networking.wifi.CountryCodeInformation", "Wifi.CountryCodeInformation"),
    WIFI_COUNTRY_CODE_SETTING("iot.networking.wifi.CountryCodeSetting", "Wifi.CountryCodeSetting"),
    WIFI_FUNCTION("iot.networking.wifi.Function", "Wifi.Function"),
    /**
     * Constant names split ZigBee into ZIG_BEE_, while the model names keep ZigBee as one word.
     * CoordinatorDevice and DeviceNtwkInf sit in the plain ZigBee group, apart from
     * ZigBeeCoordinator.
     */
    ZIG_BEE_COORDINATOR_DEVICE_FUNCTION("zigbee:419", "ZigBee.CoordinatorDevice.Function"),
    ZIG_BEE_DEVICE_NTWK_INF("zigbee:41a", "ZigBee.DeviceNtwkInf"),
    ZIG_BEE_COORDINATOR_ACTIVATION_MODE("zigbee:42b", "ZigBeeCoordinator.ActivationMode"),
    ZIG_BEE_COORDINATOR_ANTENNA_SELECTION("zigbee:5db", "ZigBeeCoordinator.AntennaSelection"),
    ZIG_BEE_COORDINATOR_IDENTIFICATION("zigbee:42c", "ZigBeeCoordinator.Identification"),
    /**
     * ZigBeeNetwork rows all use the zigbee: prefix. The duty-cycle, dynamic-antenna and
     * network-search rows are separate members rather than variants of a shared model name.
     */
    ZIG_BEE_NETWORK_AMBIENT_DUTY_CYCLE("zigbee:61a", "ZigBeeNetwork.AmbientDutyCycle"),
    ZIG_BEE_NETWORK_APPLY_NETWORK_SEARCH_SERVICE("zigbee:a79", "ZigBeeNetwork.ApplyNetworkSearch.Service"),
    ZIG_BEE_NETWORK_BANDWIDTH_RATIO("zigbee:9db", "ZigBeeNetwork.BandwidthRatio"),
    ZIG_BEE_NETWORK_CHANNEL_SET_SERVICE("zigbee:432", "ZigBeeNetwork.ChannelSet.Service"),
    ZIG_BEE_NETWORK_CLOSE_SERVICE("zigbee:433", "ZigBeeNetwork.Close.Service"),
    ZIG_BEE_NETWORK_COND_MONITORING_DUTY_CYCLE("zigbee:861", "ZigBeeNetwork.CondMonitoringDutyCycle"),
    ZIG_BEE_NETWORK_CONTROL_DUTY_CYCLE("zigbee:61b", "ZigBeeNetwork.ControlDutyCycle"),
    ZIG_BEE_NETWORK_DYNAMIC_ANTENNA_ACTIVATION_MODE("zigbee:aa2", "ZigBeeNetwork.DynamicAntennaActivationMode"),
    ZIG_BEE_NETWORK_DYNAMIC_ANTENNA_ANALYSIS_STATUS("zigbee:aa7", "ZigBeeNetwork.DynamicAntennaAnalysisStatus"),
    ZIG_BEE_NETWORK_DYNAMIC_ANTENNA_AUTOMATIC_ANALYSIS_SETTING("zigbee:aa8", "ZigBeeNetwork.DynamicAntennaAutomaticAnalysisSetting"),
    ZIG_BEE_NETWORK_DYNAMIC_ANTENNA_INFORMATION("zigbee:aa3", "ZigBeeNetwork.DynamicAntennaInformation"),
    ZIG_BEE_NETWORK_DYNAMIC_ANTENNA_MANUAL_ANALYSIS_SERVICE("zigbee:aa6", "ZigBeeNetwork.DynamicAntennaManualAnalysis.Service"),
    ZIG_BEE_NETWORK_ENERGY_DUTY_CYCLE("zigbee:61c", "ZigBeeNetwork.EnergyDutyCycle"),
    ZIG_BEE_NETWORK_FUNCTION("zigbee:436", "ZigBeeNetwork.Function"),
    ZIG_BEE_NETWORK_GLOBAL_NETWORK_SEARCH_SETTING("zigbee:a7a", "ZigBeeNetwork.GlobalNetworkSearchSetting"),
    ZIG_BEE_NETWORK_GLOBAL_NETWORK_SEARCH_STATUS("zigbee:a7b", "ZigBeeNetwork.GlobalNetworkSearchStatus"),
    ZIG_BEE_NETWORK_HARD_RESET_SERVICE("zigbee:437", "ZigBeeNetwork.HardReset.Service"),
    ZIG_BEE_NETWORK_INFORMATION("zigbee:438", "ZigBeeNetwork.Information"),
    ZIG_BEE_NETWORK_OPEN_SERVICE("zigbee:43c", "ZigBeeNetwork.Open.Service"),
    ZIG_BEE_NETWORK_REMOVE_DEVICE_SERVICE("zigbee:43f", "ZigBeeNetwork.RemoveDevice.Service"),
    ZIG_BEE_NETWORK_TRANS_POWER_SET_SERVICE("zigbee:442", "ZigBeeNetwork.TransPowerSet.Service"),
    /**
     * ZigBeePermitJoin has two timeout members, Timeout and TimeoutExtension, each with its own
     * code.
     */
    ZIG_BEE_PERMIT_JOIN_DISCOVERY_SERVICE("zigbee:445", "ZigBeePermitJoin.Discovery.Service"),
    ZIG_BEE_PERMIT_JOIN_FUNCTION("zigbee:446", "ZigBeePermitJoin.Function"),
    ZIG_BEE_PERMIT_JOIN_INFORMATION("zigbee:447", "ZigBeePermitJoin.Information"),
    ZIG_BEE_PERMIT_JOIN_REJECTED_DEVICES_LIST_SERVICE("zigbee:a73", "ZigBeePermitJoin.RejectedDevicesList.Service"),
    ZIG_BEE_PERMIT_JOIN_TIMEOUT("zigbee:449", "ZigBeePermitJoin.Timeout"),
    ZIG_BEE_PERMIT_JOIN_TIMEOUT_EXTENSION("zigbee:4a7", "ZigBeePermitJoin.TimeoutExtension"),
    ZONE_ADD_CUSTOM_ZONE_SERVICE("topo:a7d", "Zone.AddCustomZone.Service"),
    ZONE_BIND_SERVICE("topo:a7e", "Zone.Bind.Service"),
    ZONE_FUNCTION("topo:a7f", "Zone.Function"),
    ZONE_REMOVE_CUSTOM_ZONE_SERVICE("topo:a80", "Zone.RemoveCustomZone.Service"),
    /**
     * The semicolon after the last constant ends the constant list. Java requires it because
     * fields and methods follow. Zone rows use topo: codes like the other topology-related groups.
     */
    ZONE_UNBIND_SERVICE("topo:a81", "Zone.Unbind.Service");

    /**
     * Both fields are final and are set only by the constructor, so each constant's strings stay
     * fixed for the life of the class. Every constant passes two string literals, none empty, so
     * neither getter returns null or an empty string.
     */
    private final String id, iotName;

    /**
     * Enum constructors can only be private, and this one runs once per constant during class
     * initialisation. It stores both arguments as given, with no checks.
     */
    private IoTModelIds(String id, String iotName) {
        this.id = id;
        this.iotName = iotName;
    }

    /**
     * Returns the identifier, which is neither the constant name nor the model name.
     * Enum.valueOf() takes only the constant name: valueOf("ZONE_FUNCTION") returns the constant,
     * while valueOf("topo:a7f") throws IllegalArgumentException. The enum defines no method for
     * finding a constant from its identifier, so that needs a scan of values() comparing getId().
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the model name. It is not unique across constants; for example, every USAGE_USAGE_
     * row returns Usage.Usage. A lookup from model name back to a constant can therefore match
     * many entries and has to take the identifier into account to pick one.
     */
    public String getIotName() { return iotName; }
}
