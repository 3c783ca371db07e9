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

class PdmMapper_Elements_snapshot_rms_current_phs_b_valueWithoutEnum {

	private PdmMapper_Elements_snapshot_rms_current_phs_b_valueWithoutEnum() {
		//Utility class. Should NOT be instantiated.
	}
	
	private static final Map<String, List<IotName>> PDM_TO_IOT;
	static
	{
		final List<IotName> iotNames = new ArrayList<>();
		
		iotNames.add(new IotName("Alarm.VoltageLossAlarm", "IB _VLoss", "elements.snapshot_rms_current_phs_b.value", "25", null, "Voltage loss alarm", null));

		// A null key from getReducedId makes groupingBy throw NullPointerException, which fails
		// class initialization; the wrapper guards the outer map only.
		PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
	}
	
	public static Map<String,List<IotName>> getPdmToIot(){
		return PDM_TO_IOT;
	}
}
