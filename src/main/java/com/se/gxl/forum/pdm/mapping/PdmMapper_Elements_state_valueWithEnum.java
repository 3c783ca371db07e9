/*
 * Builds, once when the class is initialised, a fixed table of IotName records and exposes it
 * grouped by each record's reduced id. The static block creates one IotName per entry and appends
 * it to a local list. Each record is tagged with the string "elements.state.value" and given its
 * own small map that translates the keys "Active" and "Inactive" into per-record value strings.
 * The block then groups the list with a stream collector and stores the read-only result in
 * PDM_TO_IOT. getPdmToIot hands out that single shared map, and the private constructor means the
 * class is used only through static access.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * IoT names of enum-valued "elements.state.value" attributes, grouped by reduced id.
 **/
class PdmMapper_Elements_state_valueWithEnum {

	/**
	 * Maps each key returned by IotName.getReducedId to every record that returned it, in the
	 * order the static block added them. It is assigned exactly once, at the end of the static
	 * block. If anything in the block throws, class initialisation fails with
	 * ExceptionInInitializerError, and every later use of the class fails with
	 * NoClassDefFoundError.
	 */
	private static final Map<String, List<IotName>> PDM_TO_IOT;

	static {
		// Holds the records only until the grouping step. Its order matters: a sequential stream
		// collected with Collectors.toList keeps encounter order, so the order here becomes the
		// order inside each grouped list. Entries are written in ascending, case-sensitive order
		// of their second constructor argument, which keeps records sharing that argument next to
		// each other.
		List<IotName> iotNames = new ArrayList<>();

		// Every entry has the same shape. It builds a new HashMap with exactly the two keys
		// "Active" and "Inactive", then one IotName from seven arguments: a dotted name, a second
		// identifier, the fixed "elements.state.value", a short code, null, a readable label, and
		// that map. Each entry gets a separate map instance, so a change to one record's map
		// cannot reach another even when the contents match. Here, as in most entries, "Active"
		// becomes "ONID" and "Inactive" becomes "OFFID".
		Map<String, String> enumMap0 = new HashMap<>();
		enumMap0.put("Active", "ONID");
		enumMap0.put("Inactive", "OFFID");
		// The fifth constructor argument is null in every entry of this table, so no record here
		// supplies a value for it.
		iotNames.add(
				new IotName("Alarm.EarthLeakagePreAlarm", "CALH1_AEFAlm", "elements.state.value", "55b"
						, null, "Earth leakage pre-alarm", enumMap0));

		Map<String, String> enumMap1 = new HashMap<>();
		enumMap1.put("Active", "ONID");
		enumMap1.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.BatteryAlarm", "CALH1_BatAlm", "elements.state.value", "56b"
						, null, "Battery alarm", enumMap1));

		Map<String, String> enumMap2 = new HashMap<>();
		enumMap2.put("Active", "ONID");
		enumMap2.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.BatteryAutonomyReachedAlarm", "CALH1_BatAutonomyAlm", "elements.state.value", "871"
						, null, "Battery autonomy reached alarm", enumMap2));

		Map<String, String> enumMap3 = new HashMap<>();
		enumMap3.put("Active", "ONID");
		enumMap3.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.BatteryLowAlarm", "CALH1_BatLowAlm", "elements.state.value", "561"
						, null, "Battery low alarm", enumMap3));

		Map<String, String> enumMap4 = new HashMap<>();
		enumMap4.put("Active", "ONID");
		enumMap4.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CommunicationsLostAlarm", "CALH1_CommLoss", "elements.state.value", "849"
						, null, "Communication loss alarm", enumMap4));

		Map<String, String> enumMap5 = new HashMap<>();
		enumMap5.put("Active", "ONID");
		enumMap5.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.FallingEdgeOnInputAlarm", "CALH1_DiInFallingEdgeAlm", "elements.state.value", "56d"
						, null, "Falling edge on input alarm", enumMap5));

		Map<String, String> enumMap6 = new HashMap<>();
		enumMap6.put("Active", "ONID");
		enumMap6.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.RisingEdgeOnInputAlarm", "CALH1_DiInRisingEdgeAlm", "elements.state.value", "56f"
						, null, "Rising edge on input alarm", enumMap6));

		Map<String, String> enumMap7 = new HashMap<>();
		enumMap7.put("Active", "ONID");
		enumMap7.put("Inactive", "OFFID");
		// This entry and the next carry the same readable label but have different names, second
		// arguments and codes. Labels are therefore not unique in this table and cannot serve as a
		// lookup key.
		iotNames.add(
				new IotName("Alarm.DrawerNotConnectedPositionAlarm", "CALH1_DrwCntAlm", "elements.state.value", "876"
						, null, "Drawer disconnected position alarm", enumMap7));

		Map<String, String> enumMap8 = new HashMap<>();
		enumMap8.put("Active", "ONID");
		enumMap8.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.DrawerDisconnectedPositionAlarm", "CALH1_DrwDiscntAlm", "elements.state.value", "877"
						, null, "Drawer disconnected position alarm", enumMap8));

		Map<String, String> enumMap9 = new HashMap<>();
		enumMap9.put("Active", "ONID");
		enumMap9.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.DrawerTestPositionAlarm", "CALH1_DrwTestAlm", "elements.state.value", "878"
						, null, "Drawer test position alarm", enumMap9));

		Map<String, String> enumMap10 = new HashMap<>();
		enumMap10.put("Active", "ONID");
		enumMap10.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.FanErrorAlarm", "CALH1_FanAlm", "elements.state.value", "566"
						, null, "Fan error alarm", enumMap10));

		Map<String, String> enumMap11 = new HashMap<>();
		enumMap11.put("Active", "ONID");
		enumMap11.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.FloodDetectedAlarm", "CALH1_FloodDetectionAlm", "elements.state.value", "87c"
						, null, "Flood detected alarm", enumMap11));

		// This is the first entry whose state strings are not the ONID/OFFID pair: "Active"
		// becomes "BlownID" and "Inactive" becomes "OkID". Code that reads the translated value
		// has to use the map each record carries rather than assume ONID/OFFID.
		Map<String, String> enumMap12 = new HashMap<>();
		enumMap12.put("Active", "BlownID");
		enumMap12.put("Inactive", "OkID");
		iotNames.add(
				new IotName("Alarm.FuseBlownAlarm", "CALH1_FuseAlm", "elements.state.value", "87d"
						, null, "FuseBlown alarm", enumMap12));

		// The four HeatTag entries that start here differ only in name, second argument, code and
		// label. Their maps have identical contents but are still four separate instances.
		Map<String, String> enumMap13 = new HashMap<>();
		enumMap13.put("Active", "ONID");
		enumMap13.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.HeatTagAlarm", "CALH1_HeatAlm", "elements.state.value", "1e"
						, null, "HeatTag alarm", enumMap13));

		Map<String, String> enumMap14 = new HashMap<>();
		enumMap14.put("Active", "ONID");
		enumMap14.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.HighHeatTagAlarm", "CALH1_HeatAlmHigh", "elements.state.value", "21"
						, null, "High HeatTag alarm", enumMap14));

		Map<String, String> enumMap15 = new HashMap<>();
		enumMap15.put("Active", "ONID");
		enumMap15.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.LowHeatTagAlarm", "CALH1_HeatAlmLow", "elements.state.value", "22"
						, null, "Low HeatTag alarm", enumMap15));

		Map<String, String> enumMap16 = new HashMap<>();
		enumMap16.put("Active", "ONID");
		enumMap16.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.MediumHeatTagAlarm", "CALH1_HeatAlmMedium", "elements.state.value", "23"
						, null, "Medium HeatTag alarm", enumMap16));

		Map<String, String> enumMap17 = new HashMap<>();
		enumMap17.put("Active", "ONID");
		enumMap17.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.ZeroCurrentAlarm", "CALH1_ILossAlm", "elements.state.value", "560"
						, null, "Zero current alarm", enumMap17));

		Map<String, String> enumMap18 = new HashMap<>();
		enumMap18.put("Active", "ONID");
		enumMap18.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverCurrentPreAlarm", "CALH1_IOverloadAlm", "elements.state.value", "55c"
						, null, "Overcurrent pre-alarm", enumMap18));

		Map<String, String> enumMap19 = new HashMap<>();
		enumMap19.put("Active", "ONID");
		enumMap19.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverCurrentVoltageLossAlarm", "CALH1_IOverloadVLoss3PhsAlm", "elements.state.value", "24"
						, null, "Overcurrent voltage loss alarm", enumMap19));

		Map<String, String> enumMap20 = new HashMap<>();
		enumMap20.put("Active", "ONID");
		enumMap20.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.InstallationErrorAlarm", "CALH1_InstallErr", "elements.state.value", "a13"
						, null, "Installation error alarm", enumMap20));

		Map<String, String> enumMap21 = new HashMap<>();
		enumMap21.put("Active", "ONID");
		enumMap21.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.InternalCommunicationErrorAlarm", "CALH1_IntCommLoss", "elements.state.value", "a14"
						, null, "Internal communication error alarm", enumMap21));

		Map<String, String> enumMap22 = new HashMap<>();
		enumMap22.put("Active", "ONID");
		enumMap22.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.DeviceReplacementAlarm", "CALH1_MaintReplAlm", "elements.state.value", "565"
						, null, "Device replacement alarm", enumMap22));

		Map<String, String> enumMap23 = new HashMap<>();
		enumMap23.put("Active", "ONID");
		enumMap23.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.TripTestNotPerformedAlarm", "CALH1_NoTripTest", "elements.state.value", "48c"
						, null, "Trip test not performed alarm", enumMap23));

		Map<String, String> enumMap24 = new HashMap<>();
		enumMap24.put("Active", "ONID");
		enumMap24.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverCurrent45PercentAlarm", "CALH1_OCCoef045Alm", "elements.state.value", "55e"
						, null, "45% rated current alarm", enumMap24));

		Map<String, String> enumMap25 = new HashMap<>();
		enumMap25.put("Active", "ONID");
		enumMap25.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverCurrent50PercentAlarm", "CALH1_OCCoef050Alm", "elements.state.value", "5a7"
						, null, "50% rated current alarm", enumMap25));

		Map<String, String> enumMap26 = new HashMap<>();
		enumMap26.put("Active", "ONID");
		enumMap26.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverCurrent80PercentAlarm", "CALH1_OCCoef080Alm", "elements.state.value", "5a8"
						, null, "80% rated current alarm", enumMap26));

		Map<String, String> enumMap27 = new HashMap<>();
		enumMap27.put("Active", "ONID");
		enumMap27.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverCurrent90PercentAlarm", "CALH1_OCCoef090Alm", "elements.state.value", "a03"
						, null, "Over Current 90 Percent Alarm", enumMap27));

		Map<String, String> enumMap28 = new HashMap<>();
		enumMap28.put("Active", "ONID");
		enumMap28.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverCurrent105PercentAlarm", "CALH1_OCCoef105Alm", "elements.state.value", "a02"
						, null, "Over Current 105 Percent Alarm", enumMap28));

		Map<String, String> enumMap29 = new HashMap<>();
		enumMap29.put("Active", "ONID");
		enumMap29.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverVoltageAlarm", "CALH1_OVCoef120Alm", "elements.state.value", "558"
						, null, "Over voltage alarm", enumMap29));

		Map<String, String> enumMap30 = new HashMap<>();
		enumMap30.put("Active", "ONID");
		enumMap30.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverVoltagePreAlarm", "CALH1_OverVAlm", "elements.state.value", "55d"
						, null, "Over voltage pre-alarm", enumMap30));

		Map<String, String> enumMap31 = new HashMap<>();
		enumMap31.put("Active", "ONID");
		enumMap31.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.QuickTemperatureIncreaseFaultAlarm", "CALH1_QuickTemperatureIncreaseFault", "elements.state.value", "836"
						, null, "Quick temperature increase fault", enumMap31));

		Map<String, String> enumMap32 = new HashMap<>();
		enumMap32.put("Active", "ONID");
		enumMap32.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.RelayAlarm", "CALH1_RelayAlm", "elements.state.value", "837"
						, null, "Relay alarm", enumMap32));

		Map<String, String> enumMap33 = new HashMap<>();
		enumMap33.put("Active", "ONID");
		enumMap33.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.RelayFaultAlarm", "CALH1_RelayFault", "elements.state.value", "838"
						, null, "Relay fault", enumMap33));

		Map<String, String> enumMap34 = new HashMap<>();
		enumMap34.put("Active", "ONID");
		enumMap34.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.RelayTripAlarm", "CALH1_RelayTrip", "elements.state.value", "839"
						, null, "Relay trip", enumMap34));

		Map<String, String> enumMap35 = new HashMap<>();
		enumMap35.put("Active", "ONID");
		enumMap35.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CradleNotConnectedPositionAlarm", "CALH1_RkdCntAlm", "elements.state.value", "872"
						, null, "Cradle not connected position alarm", enumMap35));

		Map<String, String> enumMap36 = new HashMap<>();
		enumMap36.put("Active", "ONID");
		enumMap36.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CradleDisconnectedPositionAlarm", "CALH1_RkdDiscntAlm", "elements.state.value", "873"
						, null, "Cradle disconnected position alarm", enumMap36));

		Map<String, String> enumMap37 = new HashMap<>();
		enumMap37.put("Active", "ONID");
		enumMap37.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CradleTestPositionAlarm", "CALH1_RkdTestAlm", "elements.state.value", "874"
						, null, "Cradle test position alarm", enumMap37));

		Map<String, String> enumMap38 = new HashMap<>();
		enumMap38.put("Active", "ONID");
		enumMap38.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.SF6Alarm", "CALH1_SF6Alm", "elements.state.value", "5e2"
						, null, "SF6 alarm", enumMap38));

		Map<String, String> enumMap39 = new HashMap<>();
		enumMap39.put("Active", "ONID");
		enumMap39.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.SensorCircuitDefectAlarm", "CALH1_SensorCircuitDefect", "elements.state.value", "83a"
						, null, "Sensor circuit defect", enumMap39));

		Map<String, String> enumMap40 = new HashMap<>();
		enumMap40.put("Active", "ONID");
		enumMap40.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.AutomaticTransferSwitchAlternateAlarm", "CALH1_SrcAAlm", "elements.state.value", "86d"
						, null, "Automatic transfer switch alternate alarm", enumMap40));

		Map<String, String> enumMap41 = new HashMap<>();
		enumMap41.put("Active", "ONID");
		enumMap41.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.AutomaticTransferSwitchNotNormalAlarm", "CALH1_SrcNAlm", "elements.state.value", "86e"
						, null, "Automatic transfer switch abnormal alarm", enumMap41));

		Map<String, String> enumMap42 = new HashMap<>();
		enumMap42.put("Active", "ONID");
		enumMap42.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.AutomaticTransferSwitchOffAlarm", "CALH1_SrcOffAlm", "elements.state.value", "86f"
						, null, "Automatic transfer switch off alarm", enumMap42));

		Map<String, String> enumMap43 = new HashMap<>();
		enumMap43.put("Active", "ONID");
		enumMap43.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.UninterruptiblePowerSupplyInFaultAlarm", "CALH1_UPSAlm", "elements.state.value", "891"
						, null, "Uninterruptible power supply in fault alarm", enumMap43));

		Map<String, String> enumMap44 = new HashMap<>();
		enumMap44.put("Active", "ONID");
		enumMap44.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.UnderVoltageAlarm", "CALH1_UVCoef080Alm", "elements.state.value", "559"
						, null, "Under voltage alarm", enumMap44));

		Map<String, String> enumMap45 = new HashMap<>();
		enumMap45.put("Active", "ONID");
		enumMap45.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.VoltageLossAlarm", "CALH1_VLoss3PhsAlm", "elements.state.value", "25"
						, null, "Voltage loss alarm", enumMap45));

		Map<String, String> enumMap46 = new HashMap<>();
		enumMap46.put("Active", "ONID");
		enumMap46.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.GenericVoltageLossAlarm", "CALH1_VLossAlm", "elements.state.value", "87e"
						, null, "Generic voltage loss alarm", enumMap46));

		Map<String, String> enumMap47 = new HashMap<>();
		enumMap47.put("Active", "ONID");
		enumMap47.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.WatchdogErrorAlarm", "CALH1_WatchdogAlm", "elements.state.value", "893"
						, null, "Watchdog error alarm", enumMap47));

		// The second arguments move from the CALH1_ run to the CMOT1_ run here. Under the
		// case-sensitive ordering, this keeps all CALH1_ entries together above.
		Map<String, String> enumMap48 = new HashMap<>();
		enumMap48.put("Active", "ONID");
		enumMap48.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.MotorForcedFreewheelStopAlarm", "CMOT1_MotForcedFreewheelStop", "elements.state.value", "880"
						, null, "Motor forced freewheel stop alarm", enumMap48));

		Map<String, String> enumMap49 = new HashMap<>();
		enumMap49.put("Active", "ONID");
		enumMap49.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.MotorPreheatingAlarm", "CMOT1_MotPreheating", "elements.state.value", "881"
						, null, "Motor preheating alarm", enumMap49));

		Map<String, String> enumMap50 = new HashMap<>();
		enumMap50.put("Active", "ONID");
		enumMap50.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.MotorNotRunningAlarm", "CMOT1_MotRun", "elements.state.value", "882"
						, null, "Motor not running alarm", enumMap50));

		Map<String, String> enumMap51 = new HashMap<>();
		enumMap51.put("Active", "ONID");
		enumMap51.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.MotorStartedAlarm", "CMOT1_MotStr", "elements.state.value", "883"
						, null, "Motor started alarm", enumMap51));

		Map<String, String> enumMap52 = new HashMap<>();
		enumMap52.put("Active", "ONID");
		enumMap52.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.DinInstantaneousOverCurrentProtectionTripAlarm", "DIN_PIOC1_Op", "elements.state.value", "a01"
						, null, "Ultimate self-protection (DIN/DINF) trip", enumMap52));

		// This and the next three entries all pass the same second argument, "DiIn_GGIO1_Ind",
		// while their names, codes and labels differ. Any lookup keyed on that argument alone will
		// therefore find four records, not one.
		Map<String, String> enumMap53 = new HashMap<>();
		enumMap53.put("Active", "ONID");
		enumMap53.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.StandardInputAlarm", "DiIn_GGIO1_Ind", "elements.state.value", "9bc"
						, null, "Standard Input Alarm", enumMap53));

		Map<String, String> enumMap54 = new HashMap<>();
		enumMap54.put("Active", "ONID");
		enumMap54.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.StandardInputDisconnectedAlarm", "DiIn_GGIO1_Ind", "elements.state.value", "9bd"
						, null, "Standard input disconnected alarm", enumMap54));

		Map<String, String> enumMap55 = new HashMap<>();
		enumMap55.put("Active", "ONID");
		enumMap55.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.StandardInputHighAlarm", "DiIn_GGIO1_Ind", "elements.state.value", "9ba"
						, null, "Standard input high alarm", enumMap55));

		Map<String, String> enumMap56 = new HashMap<>();
		enumMap56.put("Active", "ONID");
		enumMap56.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.StandardInputZeroVoltageAlarm", "DiIn_GGIO1_Ind", "elements.state.value", "9be"
						, null, "Standard input zero voltage alarm", enumMap56));

		// "DiIn_GGIO1_Ind1" differs from the four entries above only by its trailing digit.
		// Strings are compared exactly, so it is a distinct identifier and is not grouped with
		// them by that argument.
		Map<String, String> enumMap57 = new HashMap<>();
		enumMap57.put("Active", "ONID");
		enumMap57.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.IoStatusAlarm", "DiIn_GGIO1_Ind1", "elements.state.value", "852"
						, null, "IO status alarm", enumMap57));

		// Here the state strings are "EnableID" for "Active" and "DisableID" for "Inactive".
		Map<String, String> enumMap58 = new HashMap<>();
		enumMap58.put("Active", "EnableID");
		enumMap58.put("Inactive", "DisableID");
		iotNames.add(
				new IotName("Alarm.OutputFeedbackLoopAlarm", "DiOut_GGIO1_FeedbackLoop", "elements.state.value", "884"
						, null, "Output feedback loop alarm", enumMap58));

		Map<String, String> enumMap59 = new HashMap<>();
		enumMap59.put("Active", "ONID");
		enumMap59.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.EarthLeakageProtectionTripAlarm", "EF_PTOC1_Op", "elements.state.value", "481"
						, null, "Earth leakage protection trip alarm", enumMap59));

		Map<String, String> enumMap60 = new HashMap<>();
		enumMap60.put("Active", "ONID");
		enumMap60.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.EarthLeakageProtectionPreAlarm", "EF_PTOC2_OpReq", "elements.state.value", "5dd"
						, null, "Earth leakage pre-alarm", enumMap60));

		// This entry maps "Active" to "ActiveID" and "Inactive" to "InactiveID", which is another
		// pair besides ONID/OFFID.
		Map<String, String> enumMap61 = new HashMap<>();
		enumMap61.put("Active", "ActiveID");
		enumMap61.put("Inactive", "InactiveID");
		iotNames.add(
				new IotName("Alarm.EmergencyModeAlarm", "ELC_ISAF1_Emergency_Mod", "elements.state.value", "a0f"
						, null, "Emergency mode alarm", enumMap61));

		Map<String, String> enumMap62 = new HashMap<>();
		enumMap62.put("Active", "ONID");
		enumMap62.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.DurationTestFailedAlarm", "ELC_ISAF1_TestDuration_Fail", "elements.state.value", "a0c"
						, null, "Duration test failed alarm", enumMap62));

		Map<String, String> enumMap63 = new HashMap<>();
		enumMap63.put("Active", "ONID");
		enumMap63.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.DurationTestPostponedAlarm", "ELC_ISAF1_TestDuration_Post", "elements.state.value", "a0e"
						, null, "Duration test postponed alarm", enumMap63));

		Map<String, String> enumMap64 = new HashMap<>();
		enumMap64.put("Active", "ONID");
		enumMap64.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.DurationTestOngoingAlarm", "ELC_ISAF1_TestDuration_Run", "elements.state.value", "a0d"
						, null, "Duration test ongoing alarm", enumMap64));

		Map<String, String> enumMap65 = new HashMap<>();
		enumMap65.put("Active", "ONID");
		enumMap65.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.FunctionalTestFailedAlarm", "ELC_ISAF1_TestFunction_Fail", "elements.state.value", "a10"
						, null, "Functional test failed alarm", enumMap65));

		Map<String, String> enumMap66 = new HashMap<>();
		enumMap66.put("Active", "ONID");
		enumMap66.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.FunctionalTestPostponedAlarm", "ELC_ISAF1_TestFunction_Post", "elements.state.value", "a12"
						, null, "Functional test postponed alarm", enumMap66));

		Map<String, String> enumMap67 = new HashMap<>();
		enumMap67.put("Active", "ONID");
		enumMap67.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.FunctionalTestOngoingAlarm", "ELC_ISAF1_TestFunction_Run", "elements.state.value", "a11"
						, null, "Functional test ongoing alarm", enumMap67));

		Map<String, String> enumMap68 = new HashMap<>();
		enumMap68.put("Active", "ONID");
		enumMap68.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.DisabledTestsAlarm", "ELC_ISAF1_Test_InhSt", "elements.state.value", "a0b"
						, null, "Test disabled alarm", enumMap68));

		// The state strings here are "EngID" for "Active" and "DisID" for "Inactive".
		Map<String, String> enumMap69 = new HashMap<>();
		enumMap69.put("Active", "EngID");
		enumMap69.put("Inactive", "DisID");
		iotNames.add(
				new IotName("Alarm.ErmsAlarm", "ERMS1_Ind", "elements.state.value", "84b"
						, null, "Energy reduction maintenance setting alarm", enumMap69));

		Map<String, String> enumMap70 = new HashMap<>();
		enumMap70.put("Active", "ONID");
		enumMap70.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.AdvanceProtectionFaultAlarm", "GGIO1_AdvProt", "elements.state.value", "86c"
						, null, "Advance protection fault alarm", enumMap70));

		// "Active" maps to "OpenID" and "Inactive" to "ClosedID". The switch entry further down
		// and the breaker entry near the end use "CloseID" for "Inactive", so the inactive strings
		// of these three records are not equal as strings.
		Map<String, String> enumMap71 = new HashMap<>();
		enumMap71.put("Active", "OpenID");
		enumMap71.put("Inactive", "ClosedID");
		iotNames.add(
				new IotName("Alarm.SwitchboardDoorOpenedAlarm", "GGIO1_DoorSt", "elements.state.value", "875"
						, null, "Switchboard door opened alarm", enumMap71));

		// The sense is inverted relative to the value names: the "Active" key yields "StoppedID"
		// and the "Inactive" key yields "RunningID". The map, not the value text, decides which
		// state counts as active.
		Map<String, String> enumMap72 = new HashMap<>();
		enumMap72.put("Active", "StoppedID");
		enumMap72.put("Inactive", "RunningID");
		iotNames.add(
				new IotName("Alarm.EquipmentStoppedAlarm", "GGIO1_ESt", "elements.state.value", "87a"
						, null, "Equipment stopped alarm", enumMap72));

		Map<String, String> enumMap73 = new HashMap<>();
		enumMap73.put("Active", "ONID");
		enumMap73.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.EmergencyStopEngagedAlarm", "GGIO1_EmergencyStopSt", "elements.state.value", "879"
						, null, "Emergency stop engaged alarm", enumMap73));

		Map<String, String> enumMap74 = new HashMap<>();
		enumMap74.put("Active", "ONID");
		enumMap74.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.FanAlarm", "GGIO1_FanSt", "elements.state.value", "87b"
						, null, "Fan alarm", enumMap74));

		Map<String, String> enumMap75 = new HashMap<>();
		enumMap75.put("Active", "ONID");
		enumMap75.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.ProcessModeManualAlarm", "GGIO1_ProcessMod", "elements.state.value", "886"
						, null, "Process mode manual alarm", enumMap75));

		// "Active" becomes "OpenID" and "Inactive" becomes "CloseID", the same pair the
		// circuit-breaker entry near the end uses.
		Map<String, String> enumMap76 = new HashMap<>();
		enumMap76.put("Active", "OpenID");
		enumMap76.put("Inactive", "CloseID");
		iotNames.add(
				new IotName("Alarm.SwitchOpenedAlarm", "GGIO1_SwitchSt", "elements.state.value", "888"
						, null, "Switch opened alarm", enumMap76));

		Map<String, String> enumMap77 = new HashMap<>();
		enumMap77.put("Active", "ONID");
		enumMap77.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.TripThermalFaultAlarm", "GGIO1_ThmFault", "elements.state.value", "88f"
						, null, "Trip thermal fault alarm", enumMap77));

		// "Active" yields "StandbyID" and "Inactive" yields "SupplingID". Both strings are
		// compared exactly as written.
		Map<String, String> enumMap78 = new HashMap<>();
		enumMap78.put("Active", "StandbyID");
		enumMap78.put("Inactive", "SupplingID");
		iotNames.add(
				new IotName("Alarm.UninterruptiblePowerSupplyStandByAlarm", "GGIO1_UPSMode", "elements.state.value", "892"
						, null, "Uninterruptible power supply stand by alarm", enumMap78));

		Map<String, String> enumMap79 = new HashMap<>();
		enumMap79.put("Active", "ONID");
		enumMap79.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.GroundFaultAlarm", "G_PTOC1_Op", "elements.state.value", "1d"
						, null, "Ground fault trip alarm", enumMap79));

		Map<String, String> enumMap80 = new HashMap<>();
		enumMap80.put("Active", "ONID");
		enumMap80.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.GroundFaultProtectionPreAlarm", "G_PTOC2_OpReq", "elements.state.value", "5de"
						, null, "Ground fault pre-alarm", enumMap80));

		Map<String, String> enumMap81 = new HashMap<>();
		enumMap81.put("Active", "ONID");
		enumMap81.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.InsulationFaultAlarm", "Insulation_Fault", "elements.state.value", "87f"
						, null, "Insulation fault alarm", enumMap81));

		Map<String, String> enumMap82 = new HashMap<>();
		enumMap82.put("Active", "ONID");
		enumMap82.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.BatteryDisconnectedAlarm", "LPDH1_BatDisconnected", "elements.state.value", "a0a"
						, null, "Battery disconnected alarm", enumMap82));

		Map<String, String> enumMap83 = new HashMap<>();
		enumMap83.put("Active", "ONID");
		enumMap83.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.SubstationGlobalAlarm", "LPHD1_Alm", "elements.state.value", "850"
						, null, "Substation global alarm", enumMap83));

		Map<String, String> enumMap84 = new HashMap<>();
		enumMap84.put("Active", "ONID");
		enumMap84.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.MaximumOperatingTimeAlarm", "LPHD1_AlmMaxOpTime", "elements.state.value", "819"
						, null, "Maximum Operating Time Alarm", enumMap84));

		Map<String, String> enumMap85 = new HashMap<>();
		enumMap85.put("Active", "ONID");
		enumMap85.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.InternalCauseTripAlarm", "LPHD1_IntErr", "elements.state.value", "483"
						, null, "Internal cause trip alarm", enumMap85));

		// "Active" maps to "MajorFaultID" and "Inactive" to "NoFaultID". This record shares its
		// name, code and label with the record added a few entries later; only the second argument
		// and the map contents differ.
		Map<String, String> enumMap86 = new HashMap<>();
		enumMap86.put("Active", "MajorFaultID");
		enumMap86.put("Inactive", "NoFaultID");
		iotNames.add(
				new IotName("Alarm.TripUnitFailureAlarm", "LPHD1_PhyHealth", "elements.state.value", "5e4"
						, null, "Internal trip unit failure alarm", enumMap86));

		Map<String, String> enumMap87 = new HashMap<>();
		enumMap87.put("Active", "ONID");
		enumMap87.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.AuxiliaryPowerSupplyOffAlarm", "LPHD1_PowSupAux_Ind", "elements.state.value", "870"
						, null, "Auxiliary power supply off alarm", enumMap87));

		Map<String, String> enumMap88 = new HashMap<>();
		enumMap88.put("Active", "ONID");
		enumMap88.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.SubstationGlobalPreAlarm", "LPHD1_PreAlm", "elements.state.value", "851"
						, null, "Substation global pre alarm", enumMap88));

		// This is the second record named "Alarm.TripUnitFailureAlarm" with code "5e4". Grouping
		// keeps every record for a key rather than replacing earlier ones, so if getReducedId
		// yields the same key for both records, that key's list holds both: first the
		// "LPHD1_PhyHealth" record, then this one.
		Map<String, String> enumMap89 = new HashMap<>();
		enumMap89.put("Active", "ONID");
		enumMap89.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.TripUnitFailureAlarm", "LPHD1_TripUnitFail", "elements.state.value", "5e4"
						, null, "Internal trip unit failure alarm", enumMap89));

		Map<String, String> enumMap90 = new HashMap<>();
		enumMap90.put("Active", "ONID");
		enumMap90.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.LongTimeProtectionTripAlarm", "LT_PTOC1_Op", "elements.state.value", "484"
						, null, "Long time protection trip alarm", enumMap90));

		Map<String, String> enumMap91 = new HashMap<>();
		enumMap91.put("Active", "ONID");
		enumMap91.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.LongTimeOverCurrentProtectionPreAlarm", "LT_PTOC2_OpReq", "elements.state.value", "5e1"
						, null, "Long time overcurrent pre-alarm", enumMap91));

		Map<String, String> enumMap92 = new HashMap<>();
		enumMap92.put("Active", "ONID");
		enumMap92.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverTemperatureAlarm", "OverTAlr", "elements.state.value", "885"
						, null, "Over temperature alarm", enumMap92));

		Map<String, String> enumMap93 = new HashMap<>();
		enumMap93.put("Active", "ONID");
		enumMap93.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.InstantaneousOverCurrentProtectionTripAlarm", "PIOC1_Op", "elements.state.value", "5df"
						, null, "Instantaneous (Ii) trip", enumMap93));

		Map<String, String> enumMap94 = new HashMap<>();
		enumMap94.put("Active", "ONID");
		enumMap94.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.IntegratedInstantaneousOverCurrentProtectionTripAlarm", "PIOC2_Op", "elements.state.value", "5e0"
						, null, "Integrated instantaneous overcurrent trip alarm", enumMap94));

		Map<String, String> enumMap95 = new HashMap<>();
		enumMap95.put("Active", "ONID");
		enumMap95.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverVoltageTripAlarm", "PTOV1_Op", "elements.state.value", "485"
						, null, "Over voltage trip alarm", enumMap95));

		Map<String, String> enumMap96 = new HashMap<>();
		enumMap96.put("Active", "ONID");
		enumMap96.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.TestPushButtonTripAlarm", "Pro_Test1_Op", "elements.state.value", "489"
						, null, "Test push button trip alarm", enumMap96));

		Map<String, String> enumMap97 = new HashMap<>();
		enumMap97.put("Active", "ONID");
		enumMap97.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.TariffRate1ActiveAlarm", "Rate1St", "elements.state.value", "889"
						, null, "Tariff rate 1 active alarm", enumMap97));

		Map<String, String> enumMap98 = new HashMap<>();
		enumMap98.put("Active", "ONID");
		enumMap98.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.TariffRate2ActiveAlarm", "Rate2St", "elements.state.value", "88a"
						, null, "Tariff rate 2 active alarm", enumMap98));

		Map<String, String> enumMap99 = new HashMap<>();
		enumMap99.put("Active", "ONID");
		enumMap99.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.TariffRate3ActiveAlarm", "Rate3St", "elements.state.value", "88b"
						, null, "Tariff rate 3 active alarm", enumMap99));

		Map<String, String> enumMap100 = new HashMap<>();
		enumMap100.put("Active", "ONID");
		enumMap100.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.TariffRate4ActiveAlarm", "Rate4St", "elements.state.value", "88c"
						, null, "Tariff rate 4 active alarm", enumMap100));

		Map<String, String> enumMap101 = new HashMap<>();
		enumMap101.put("Active", "ONID");
		enumMap101.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.TariffRate5ActiveAlarm", "Rate5St", "elements.state.value", "88d"
						, null, "Tariff rate 5 active alarm", enumMap101));

		Map<String, String> enumMap102 = new HashMap<>();
		enumMap102.put("Active", "ONID");
		enumMap102.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.ParallelAAFProtectionTripAlarm", "SARC1_ParOp", "elements.state.value", "486"
						, null, "Parallel arc fault detection protection trip alarm", enumMap102));

		Map<String, String> enumMap103 = new HashMap<>();
		enumMap103.put("Active", "ONID");
		enumMap103.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.SerialAAFProtectionTripAlarm", "SARC1_SerOp", "elements.state.value", "487"
						, null, "Serial arc fault detection protection trip alarm", enumMap103));

		Map<String, String> enumMap104 = new HashMap<>();
		enumMap104.put("Active", "ONID");
		enumMap104.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.SellimInstantaneousOverCurrentProtectionTripAlarm", "SELLIM_PIOC1_Op", "elements.state.value", "a04"
						, null, "Ultimate self-protection (SELLIM) trip", enumMap104));

		Map<String, String> enumMap105 = new HashMap<>();
		enumMap105.put("Active", "ONID");
		enumMap105.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.ShortTimeProtectionTripAlarm", "ST_PTOC1_Op", "elements.state.value", "488"
						, null, "Short time protection trip alarm", enumMap105));

		Map<String, String> enumMap106 = new HashMap<>();
		enumMap106.put("Active", "ONID");
		enumMap106.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CurrentTransformerSupervisionAlarm", "TCTR1_Superv", "elements.state.value", "5e3"
						, null, "Current transformer supervision alarm", enumMap106));

		Map<String, String> enumMap107 = new HashMap<>();
		enumMap107.put("Active", "ONID");
		enumMap107.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.VoltageTransformerSupervisionAlarm", "TVTR1_Superv", "elements.state.value", "5e5"
						, null, "Voltage transformer supervision alarm", enumMap107));

		Map<String, String> enumMap108 = new HashMap<>();
		enumMap108.put("Active", "ONID");
		enumMap108.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.UnderTemperatureAlarm", "UnderTAlr", "elements.state.value", "890"
						, null, "Under temperature alarm", enumMap108));

		Map<String, String> enumMap109 = new HashMap<>();
		enumMap109.put("Active", "ONID");
		enumMap109.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverVoltageProtection1PhaseAlarm", "VMax_PTOV1_Op", "elements.state.value", "a9e"
						, null, "Overvoltage protection 1 phase alarm", enumMap109));

		Map<String, String> enumMap110 = new HashMap<>();
		enumMap110.put("Active", "ONID");
		enumMap110.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.UnderVoltageProtectionAllPhasesAlarm", "VMax_PTUV1_Op", "elements.state.value", "aa1"
						, null, "Undervoltage protection all phases alarm", enumMap110));

		Map<String, String> enumMap111 = new HashMap<>();
		enumMap111.put("Active", "ONID");
		enumMap111.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.OverVoltageProtectionAllPhasesAlarm", "VMin_PTOV1_Op", "elements.state.value", "a9f"
						, null, "Overvoltage protection all phases alarm", enumMap111));

		Map<String, String> enumMap112 = new HashMap<>();
		enumMap112.put("Active", "ONID");
		enumMap112.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.UnderVoltageProtection1PhaseAlarm", "VMin_PTUV1_Op", "elements.state.value", "aa0"
						, null, "Undervoltage protection 1 phase alarm", enumMap112));

		Map<String, String> enumMap113 = new HashMap<>();
		enumMap113.put("Active", "ONID");
		enumMap113.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CircuitBreakerElectricalTripAlarm", "XCBR1_CBElecTripInd", "elements.state.value", "5dc"
						, null, "Circuit breaker fault trip alarm", enumMap113));

		Map<String, String> enumMap114 = new HashMap<>();
		enumMap114.put("Active", "ONID");
		enumMap114.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CircuitBreakerTripAlarm", "XCBR1_CBTripInd", "elements.state.value", "7b7"
						, null, "Circuit breaker trip alarm", enumMap114));

		// "Active" maps to "OpenID" and "Inactive" to "CloseID", matching the switch entry above
		// rather than the "ClosedID" spelling of the door entry.
		Map<String, String> enumMap115 = new HashMap<>();
		enumMap115.put("Active", "OpenID");
		enumMap115.put("Inactive", "CloseID");
		iotNames.add(
				new IotName("Alarm.CircuitBreakerOpenedAlarm", "XCBR1_Pos", "elements.state.value", "15"
						, null, "Circuit breaker opened alarm", enumMap115));

		Map<String, String> enumMap116 = new HashMap<>();
		enumMap116.put("Active", "ONID");
		enumMap116.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.TrippingChainFailureTripAlarm", "XCBR1_TripChainOp", "elements.state.value", "48a"
						, null, "Tripping chain failure trip alarm", enumMap116));

		Map<String, String> enumMap117 = new HashMap<>();
		enumMap117.put("Active", "ONID");
		enumMap117.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.TripCircuitSupervisionTrippedAlarm", "XCBR1_TripSuperv", "elements.state.value", "88e"
						, null, "Trip circuit supervision tripped alarm", enumMap117));

		Map<String, String> enumMap118 = new HashMap<>();
		enumMap118.put("Active", "ONID");
		enumMap118.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CapacitorAbnormalCosPhiAlarm", "ZCAP1_Alm_AbnormalCosPhi", "elements.state.value", "80c"
						, null, "Capacitor Abnormal CosPhi Alarm", enumMap118));

		Map<String, String> enumMap119 = new HashMap<>();
		enumMap119.put("Active", "ONID");
		enumMap119.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CapacitorBrokenStepAlarm", "ZCAP1_Alm_BrokenStStep", "elements.state.value", "80d"
						, null, "Capacitor Broken Step Alarm", enumMap119));

		Map<String, String> enumMap120 = new HashMap<>();
		enumMap120.put("Active", "ONID");
		enumMap120.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CapacitorStepPowerLossAlarm", "ZCAP1_Alm_CapOutputLow", "elements.state.value", "816"
						, null, "Capacitor Step Power Loss Alarm", enumMap120));

		Map<String, String> enumMap121 = new HashMap<>();
		enumMap121.put("Active", "ONID");
		enumMap121.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CapacitorOverloadAlarm", "ZCAP1_Alm_CapOverload", "elements.state.value", "815"
						, null, "Capacitor Overload Alarm", enumMap121));

		Map<String, String> enumMap122 = new HashMap<>();
		enumMap122.put("Active", "ONID");
		enumMap122.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CapacitorHuntingAlarm", "ZCAP1_Alm_Hunting", "elements.state.value", "80e"
						, null, "Capacitor Hunting Alarm", enumMap122));

		Map<String, String> enumMap123 = new HashMap<>();
		enumMap123.put("Active", "ONID");
		enumMap123.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CapacitorLowCurrentAlarm", "ZCAP1_Alm_LowCurrent", "elements.state.value", "810"
						, null, "Capacitor Low Current Alarm", enumMap123));

		Map<String, String> enumMap124 = new HashMap<>();
		enumMap124.put("Active", "ONID");
		enumMap124.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CapacitorMaxCyclesCountStepAlarm", "ZCAP1_Alm_MaxClsCntStep", "elements.state.value", "811"
						, null, "Capacitor Max Cycles Count Step Alarm", enumMap124));

		Map<String, String> enumMap125 = new HashMap<>();
		enumMap125.put("Active", "ONID");
		enumMap125.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CapacitorOverCurrentAlarm", "ZCAP1_Alm_OverCurrent", "elements.state.value", "813"
						, null, "Capacitor Over Current Alarm", enumMap125));

		Map<String, String> enumMap126 = new HashMap<>();
		enumMap126.put("Active", "ONID");
		enumMap126.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CapacitorOverTemperatureAlarm", "ZCAP1_Alm_OverTemp", "elements.state.value", "814"
						, null, "Capacitor Over Temperature Alarm", enumMap126));

		Map<String, String> enumMap127 = new HashMap<>();
		enumMap127.put("Active", "ONID");
		enumMap127.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CapacitorTooHighTHDVAlarm", "ZCAP1_Alm_TooHighTHDV", "elements.state.value", "817"
						, null, "Capacitor Too High THDV Alarm", enumMap127));

		Map<String, String> enumMap128 = new HashMap<>();
		enumMap128.put("Active", "ONID");
		enumMap128.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.CapacitorVoltageToleranceAlarm", "ZCAP1_Alm_VoltageTolerance", "elements.state.value", "818"
						, null, "Capacitor Voltage Tolerance Alarm", enumMap128));

		// This is the last entry. A new record must be added inside this block before the grouping
		// step below, because PDM_TO_IOT is final and is built only from what the list holds at
		// that point. Place it by its second argument to keep the ordering.
		Map<String, String> enumMap129 = new HashMap<>();
		enumMap129.put("Active", "ONID");
		enumMap129.put("Inactive", "OFFID");
		iotNames.add(
				new IotName("Alarm.SurgeFailureAlarm", "ZSAR1_SurgeFailure", "elements.state.value", "887"
						, null, "Surge failure alarm", enumMap129));

		// Groups the list into a HashMap keyed by IotName.getReducedId. Collectors.mapping with
		// Function.identity() leaves the elements unchanged, so each list holds the same IotName
		// objects that were added, in insertion order. For example, two records returning key k
		// give k -> [first, second], and a key no record returned gives null from get rather than
		// an empty list. groupingBy throws NullPointerException if any record returns a null key,
		// which would abort class initialisation. The unmodifiable wrapper rejects put and remove
		// on the outer map only; the lists inside are the ones Collectors.toList built and are not
		// wrapped.
		PDM_TO_IOT = Collections.unmodifiableMap(
			iotNames.stream().collect(
				Collectors.groupingBy(
					IotName::getReducedId, 
					Collectors.mapping(
						Function.identity(),
						Collectors.toList()
					)
				)
			)
		);
	}

	/**
	 * Returns the same map instance on every call, without copying it. Callers cannot add or
	 * remove keys, but they share the inner lists and the records with every other caller, so they
	 * should treat both as read-only.
	 */
	public static Map<String, List<IotName>> getPdmToIot() {
		return PDM_TO_IOT;
	}

	/**
	 * Private constructor.
	 */
	private PdmMapper_Elements_state_valueWithEnum() {
    }

}
