/*
 * Builds, once when the class is first initialized, a read-only lookup that files its single
 * IotName entry under whatever getReducedId returns for it, and hands that lookup out through the
 * one static getter.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

class PdmMapper_Elements_snapshot_overcurrent_threshold_valueWithoutEnum {

	private PdmMapper_Elements_snapshot_overcurrent_threshold_valueWithoutEnum() {
		//Utility class. Should NOT be instantiated.
	}
	
	private static final Map<String, List<IotName>> PDM_TO_IOT;
	static
	{
		final List<IotName> iotNames = new ArrayList<>();
		
		iotNames.add(new IotName("Alarm.OverCurrentVoltageLossAlarm", "CALH1_IOverloadThreshold", "elements.snapshot_overcurrent_threshold.value", "24", null, "Overcurrent voltage loss alarm", null));

		// If getReducedId returns null, groupingBy throws NullPointerException and class
		// initialization fails; the unmodifiable wrapper blocks changes to the outer map only.
		PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
	}
	
	public static Map<String,List<IotName>> getPdmToIot(){
		return PDM_TO_IOT;
	}
}
