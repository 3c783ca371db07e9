/*
 * Builds, once on first use of the class, a read-only lookup from the key getReducedId gives its
 * one IotName entry to a list holding that entry, and returns the same map from every getPdmToIot
 * call.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

class PdmMapper_Elements_snapshot_rms_current_phs_c_valueWithoutEnum {

	private PdmMapper_Elements_snapshot_rms_current_phs_c_valueWithoutEnum() {
		//Utility class. Should NOT be instantiated.
	}
	
	private static final Map<String, List<IotName>> PDM_TO_IOT;
	static
	{
		final List<IotName> iotNames = new ArrayList<>();
		
		iotNames.add(new IotName("Alarm.VoltageLossAlarm", "IC _VLoss", "elements.snapshot_rms_current_phs_c.value", "25", null, "Voltage loss alarm", null));

		// Each value is a one-element list; calling put or remove on the wrapped outer map throws
		// UnsupportedOperationException.
		PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
	}
	
	public static Map<String,List<IotName>> getPdmToIot(){
		return PDM_TO_IOT;
	}
}
