/*
 * Builds a read-only lookup holding one IotName entry whose last argument is a map from usage
 * labels to usage ids. The static block fills that map, adds the entry to a list, and groups the
 * list by getReducedId into an unmodifiable map. getPdmToIot returns that same map on every call
 * once the class has been initialized.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

class PdmMapper_Elements_usage_type_valueWithEnum {

	private PdmMapper_Elements_usage_type_valueWithEnum() {
		//Utility class. Should NOT be instantiated.
	}
	
	private static final Map<String, List<IotName>> PDM_TO_IOT;
	static
	{
		final List<IotName> iotNames = new ArrayList<>();
		
		//
		//Enum mapping
		//
		Map<String,String> usageMap;
		
		//
		//IotNames with Enum mapping
		//
		
		usageMap = new HashMap<>();
		// All 38 labels are distinct and each maps to a different id; a repeated key would replace
		// the earlier value, because HashMap keeps only the last put for a key.
		usageMap.put("Total", "TotalUsageID");
		usageMap.put("Heating", "HeatingUsageID");
		usageMap.put("Cooling", "CoolingUsageID");
		usageMap.put("Hot sanitary water", "HotSanitaryWaterUsageID");
		usageMap.put("Other sockets", "SocketsUsageID");
		usageMap.put("Other", "OtherUsageID");
		usageMap.put("Lighting", "LightingUsageID");
		usageMap.put("Special loads", "SpecialLoadsUsageID");
		usageMap.put("Ventilation", "VentilationUsageID");
		usageMap.put("Office Equipment", "OfficeEquipmentUsageID");
		usageMap.put("Cooking", "CookingUsageID");
		usageMap.put("Food refrigeration", "FoodRefrigerationUsageID");
		usageMap.put("Elevators", "ElevatorsUsageID");
		usageMap.put("Computers", "ComputersUsageID");
		usageMap.put("Renewable Energy Production", "RenewableEnergyProductionUsageID");
		// Keys must match exactly, including case, spaces, "&", "/" and parentheses, so "Air
		// Conditioning" finds nothing, and get returns null for it.
		usageMap.put("Air conditioning", "ACID");
		usageMap.put("Heating & Air conditioning", "HACID");
		usageMap.put("Lighting (Interior)", "LightingIntID");
		usageMap.put("Lighting (Exterior and Park)", "LightingParkExtID");
		usageMap.put("Genset", "GensetUsageID");
		usageMap.put("Compressed air", "CompressedAirUsageID");
		usageMap.put("Vapor", "VaporUsageID");
		usageMap.put("Machine", "MachineUsageID");
		usageMap.put("Process", "ProcessUsageID");
		usageMap.put("Water", "WaterUsageID");
		usageMap.put("HVAC", "HVACUsageID");
		usageMap.put("Main/Incomer", "MainIncomerUsageID");
		usageMap.put("Sub/Head of group", "SubHeadOfGroupUsageID");
		usageMap.put("Refrigeration", "RefrigerationID");
		usageMap.put("Elevator/Escalator", "ElevatorEscalatorID");
		usageMap.put("IT", "ITID");
		usageMap.put("Domestic hot water", "DomesticHotWaterID");
		usageMap.put("Mixed usages", "MixedUsagesID");
		usageMap.put("Electrical vehicle charging station", "EVID");
		usageMap.put("Plug Loads", "PlugLoadsID");
		usageMap.put("Water system pumps", "WaterPumpID");
		usageMap.put("Loads associated with renewable power source", "RenewableEnergyLoadUsageID");
		usageMap.put("Emergency Lighting", "EmergencyLightingID");
		// The fifth and sixth arguments are null here, unlike the quality entries, which pass a
		// text as the sixth argument.
		iotNames.add(new IotName("Usage.Usage", "LPHD1_Usage", "elements.usage_type.value", "51a", null, null, usageMap));

		// groupingBy throws NullPointerException if getReducedId returns null; the result holds
		// one key with a one-element list.
		PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
	}
	
	/**
	 * Every call returns the same wrapped map, and put or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static Map<String,List<IotName>> getPdmToIot(){
		return PDM_TO_IOT;
	}
}
