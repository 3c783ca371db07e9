/*
 * Builds, once when the class is initialized, a read-only lookup keyed by getReducedId that holds
 * a single IotName entry with null as its last three arguments, and returns it from getPdmToIot.
 */
package com.se.gxl.forum.pdm.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

class PdmMapper_Elements_source_id_valueWithoutEnum {

	private PdmMapper_Elements_source_id_valueWithoutEnum() {
		//Utility class. Should NOT be instantiated.
	}
	
	private static final Map<String, List<IotName>> PDM_TO_IOT;
	static
	{
		final List<IotName> iotNames = new ArrayList<>();
		
		iotNames.add(new IotName("ZigBeeGreenPowerDevice.Identification", "ZB_LCCH1_MacAddr", "elements.source_id.value", "42e", null, null, null));

		// groupingBy rejects a null key with NullPointerException, so a null from getReducedId
		// fails class initialization.
		PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect(Collectors.groupingBy(IotName::getReducedId, Collectors.mapping(Function.identity(), Collectors.toList()))));
	}
	
	public static Map<String,List<IotName>> getPdmToIot(){
		return PDM_TO_IOT;
	}
}
