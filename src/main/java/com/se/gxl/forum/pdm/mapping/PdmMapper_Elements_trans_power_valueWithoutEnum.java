/*
 * Builds, once on first use of the class, a read-only lookup keyed by getReducedId that holds one
 * IotName entry with null as its last three arguments, and returns it from getPdmToIot.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

class PdmMapper_Elements_trans_power_valueWithoutEnum {

	private PdmMapper_Elements_trans_power_valueWithoutEnum() {
		//Utility class. Should NOT be instantiated.
	}
	
	private static final Map<String, List<IotName>> PDM_TO_IOT;
	static
	{
		final List<IotName> iotNames = new ArrayList<>();
		
		iotNames.add(new IotName("ZigBeeNetwork.Information", "ZB_LCCH1_RadioOutputPower", "elements.trans_power.value", "438", null, null, null));

		// A null key from getReducedId makes groupingBy throw NullPointerException during class
		// initialization; only the outer map is wrapped as unmodifiable.
		PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
	}
	
	public static Map<String,List<IotName>> getPdmToIot(){
		return PDM_TO_IOT;
	}
}
