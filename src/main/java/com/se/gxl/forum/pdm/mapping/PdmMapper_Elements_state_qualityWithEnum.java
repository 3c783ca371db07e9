/*
 * Builds a read-only table of IotName entries that all share the same third argument, each
 * carrying its own two-key map that turns the quality text "Good" or "Bad" into "ValidID" or
 * "InvalidID". The static block adds the entries to a list in source order, then groups that list
 * by getReducedId into an unmodifiable map, which getPdmToIot returns unchanged. The block runs
 * once, on first use of the class, and after it the list can no longer be reached, so the map is
 * the only state left. Any quality text other than the two keys has no entry in these maps.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

class PdmMapper_Elements_state_qualityWithEnum {

	private PdmMapper_Elements_state_qualityWithEnum() {
		//Utility class. Should NOT be instantiated.
	}
	
	/**
	 * Each value list holds every entry whose getReducedId gave that key, in the order the entries
	 * were added below; it is assigned once, at the end of the static block.
	 */
	private static final Map<String, List<IotName>> PDM_TO_IOT;
	static
	{
		// Working list used only for the grouping at the end of the block; nothing reads it
		// afterwards.
		final List<IotName> iotNames = new ArrayList<>();
		
		//
		//Enum mapping
		//
		Map<String,String> qualityMap;
		
		//
		//IotNames with Enum mapping
		//
		
		qualityMap = new HashMap<>();
		// Keys are compared with String.equals, so "good" or "GOOD" would not match "Good", and a
		// get on a missing key returns null.
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.EarthLeakageProtectionPreAlarm", "EF_PTOC2_OpReq_Qual", "elements.state.quality", "5dd", null, "Earth leakage pre-alarm", qualityMap));
		
		// The variable is pointed at a new HashMap before each entry, so no two IotName objects
		// are handed the same map instance, and a put here cannot change the map given to the
		// entry above.
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		// Every entry in this block repeats the same third argument, a null fifth argument and the
		// same two quality keys; only the first, second, fourth and sixth arguments change from
		// entry to entry.
		iotNames.add(new IotName("Alarm.ErmsAlarm", "ERMS1_Ind_Qual", "elements.state.quality", "84b", null, "Energy reduction maintenance setting alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.GroundFaultProtectionPreAlarm", "G_PTOC2_OpReq_Qual", "elements.state.quality", "5de", null, "Ground fault pre-alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.MaximumOperatingTimeAlarm", "LPHD1_AlmMaxOpTime_Qual", "elements.state.quality", "819", null, "Maximum Operating Time Alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		// This entry and the next share their first, fourth and sixth arguments and differ only in
		// the second; if getReducedId yields the same key for both, they end up in one list with
		// this one first.
		iotNames.add(new IotName("Alarm.TripUnitFailureAlarm", "LPHD1_PhyHealth_Qual", "elements.state.quality", "5e4", null, "Internal trip unit failure alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.TripUnitFailureAlarm", "LPHD1_TripUnitFail_Qual", "elements.state.quality", "5e4", null, "Internal trip unit failure alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.LongTimeOverCurrentProtectionPreAlarm", "LT_PTOC2_OpReq_Qual", "elements.state.quality", "5e1", null, "Long time overcurrent pre-alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		// A new entry needs its own map built the same way and an add before the grouping line; an
		// entry added after the grouping never reaches PDM_TO_IOT.
		iotNames.add(new IotName("Alarm.InstantaneousOverCurrentProtectionTripAlarm", "PIOC1_Op_Qual", "elements.state.quality", "5df", null, "Instantaneous (Ii) trip", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.IntegratedInstantaneousOverCurrentProtectionTripAlarm", "PIOC2_Op_Qual", "elements.state.quality", "5e0", null, "Integrated instantaneous overcurrent trip alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.OverVoltageProtection1PhaseAlarm", "VMax_PTOV1_Op_Qual", "elements.state.quality", "a9e", null, "Overvoltage protection 1 phase alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.UnderVoltageProtectionAllPhasesAlarm", "VMax_PTUV1_Op_Qual", "elements.state.quality", "aa1", null, "Undervoltage protection all phases alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.OverVoltageProtectionAllPhasesAlarm", "VMin_PTOV1_Op_Qual", "elements.state.quality", "a9f", null, "Overvoltage protection all phases alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.UnderVoltageProtection1PhaseAlarm", "VMin_PTUV1_Op_Qual", "elements.state.quality", "aa0", null, "Undervoltage protection 1 phase alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CircuitBreakerElectricalTripAlarm", "XCBR1_CBElecTripInd_Qual", "elements.state.quality", "5dc", null, "Circuit breaker fault trip alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CircuitBreakerTripAlarm", "XCBR1_CBTripInd_Qual", "elements.state.quality", "7b7", null, "Circuit breaker trip alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		// The capacitor entries from here down follow the same pattern as the ones above, each
		// with a distinct second and fourth argument.
		iotNames.add(new IotName("Alarm.CapacitorAbnormalCosPhiAlarm", "ZCAP1_Alm_AbnormalCosPhi_Qual", "elements.state.quality", "80c", null, "Capacitor Abnormal CosPhi Alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CapacitorBrokenStepAlarm", "ZCAP1_Alm_BrokenStStep_Qual", "elements.state.quality", "80d", null, "Capacitor Broken Step Alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CapacitorStepPowerLossAlarm", "ZCAP1_Alm_CapOutputLow_Qual", "elements.state.quality", "816", null, "Capacitor Step Power Loss Alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CapacitorOverloadAlarm", "ZCAP1_Alm_CapOverload_Qual", "elements.state.quality", "815", null, "Capacitor Overload Alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CapacitorHuntingAlarm", "ZCAP1_Alm_Hunting_Qual", "elements.state.quality", "80e", null, "Capacitor Hunting Alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CapacitorLowCurrentAlarm", "ZCAP1_Alm_LowCurrent_Qual", "elements.state.quality", "810", null, "Capacitor Low Current Alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CapacitorMaxCyclesCountStepAlarm", "ZCAP1_Alm_MaxClsCntStep_Qual", "elements.state.quality", "811", null, "Capacitor Max Cycles Count Step Alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CapacitorOverCurrentAlarm", "ZCAP1_Alm_OverCurrent_Qual", "elements.state.quality", "813", null, "Capacitor Over Current Alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CapacitorOverTemperatureAlarm", "ZCAP1_Alm_OverTemp_Qual", "elements.state.quality", "814", null, "Capacitor Over Temperature Alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CapacitorTooHighTHDVAlarm", "ZCAP1_Alm_TooHighTHDV_Qual", "elements.state.quality", "817", null, "Capacitor Too High THDV Alarm", qualityMap));
		
		qualityMap = new HashMap<>();
		qualityMap.put("Good", "ValidID");
		qualityMap.put("Bad", "InvalidID");
		iotNames.add(new IotName("Alarm.CapacitorVoltageToleranceAlarm", "ZCAP1_Alm_VoltageTolerance_Qual", "elements.state.quality", "818", null, "Capacitor Voltage Tolerance Alarm", qualityMap));

		// groupingBy throws NullPointerException if any entry maps to a null key, which fails
		// class initialization; the unmodifiable wrapper covers the outer map, and the lists
		// inside are not wrapped by it.
		PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
	}
	
	/**
	 * Returns the same map instance on every call; put or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static Map<String,List<IotName>> getPdmToIot(){
		return PDM_TO_IOT;
	}
}
