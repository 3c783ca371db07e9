/*
 * Builds, once at class initialization, a read-only lookup of quality mapping entries keyed by
 * each entry's reduced id. The static block creates 28 IotName entries. Each gets a dotted name, a
 * name ending in _Qual, the literal "quality", a code string, a null argument, a readable
 * description, and its own map that turns "Good" into "ValidID" and "Bad" into "InvalidID". The
 * entries are then grouped into lists by IotName::getReducedId and handed out through getPdmToIot.
 * The field is private, final and assigned only in the static block, so callers can only read the
 * table.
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
 * Package-private with only static members, so only code in this package can reach the table, and
 * only through getPdmToIot.
 */
class PdmMapper_QualityWithEnum
{
	/**
	 * The outer map is wrapped unmodifiable, so put or remove through it throws
	 * UnsupportedOperationException. The inner lists come straight from Collectors.toList and are
	 * not wrapped here. groupingBy makes no promise about order, so iterating this map does not
	 * follow the order entries are added below.
	 */
	private static final Map<String, List<IotName>> PDM_TO_IOT;

	/**
	 * Runs once when the class is initialized, and JVM class-initialization locking means any
	 * thread calling getPdmToIot sees the finished map. An exception thrown here surfaces as
	 * ExceptionInInitializerError, and later uses of the class then fail with
	 * NoClassDefFoundError.
	 */
	static
	{
		// A temporary list in declaration order, read only by the stream at the end of this block
		// and not kept afterwards.
		List<IotName> tmpPdmToIot = new ArrayList<>();
		
		// Each entry gets a fresh HashMap rather than a shared one, so the 28 translation maps are
		// distinct objects with identical content. A get for any other key, such as "Uncertain",
		// returns null.
		Map<String, String> tmpMap0 = new HashMap<>();
		tmpMap0.put("Good", "ValidID");
		tmpMap0.put("Bad", "InvalidID");
		// These first entries pass a short code string as the fourth argument; the
		// ElectricalMeasurement entries further down use a semicolon-joined form instead.
		tmpPdmToIot.add(new IotName("ElPtoc.OperateStatus", "EF_PTOC1_Op_Qual", 
		"quality", "78b", null, "Earth leakage protection trip indication", tmpMap0));
		
		Map<String, String> tmpMap1 = new HashMap<>();
		tmpMap1.put("Good", "ValidID");
		tmpMap1.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("GfPtoc.OperateStatus", "G_PTOC1_Op_Qual", 
		"quality", "795", null, "Ground fault protection trip indication", tmpMap1));
		
		Map<String, String> tmpMap2 = new HashMap<>();
		tmpMap2.put("Good", "ValidID");
		tmpMap2.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("LtPtoc.OperateStatus", "LT_PTOC1_Op_Qual", 
		"quality", "796", null, "Long time overcurrent protection trip indication", tmpMap2));
		
		Map<String, String> tmpMap3 = new HashMap<>();
		tmpMap3.put("Good", "ValidID");
		tmpMap3.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("Pioc.OperateStatus", "PIOC1_Op_Qual", 
		"quality", "799", null, "Ii trip indication", tmpMap3));
		
		Map<String, String> tmpMap4 = new HashMap<>();
		tmpMap4.put("Good", "ValidID");
		tmpMap4.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("Pioc.OperateStatus2", "PIOC2_Op_Qual", 
		"quality", "79a", null, "Integrated Ii trip", tmpMap4));
		
		Map<String, String> tmpMap5 = new HashMap<>();
		tmpMap5.put("Good", "ValidID");
		tmpMap5.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("Ptof.OperateStatus", "PTOF1_Op_Qual", 
		"quality", "7a4", null, "Over frequency trip indication", tmpMap5));
		
		Map<String, String> tmpMap6 = new HashMap<>();
		tmpMap6.put("Good", "ValidID");
		tmpMap6.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("Ptov.OperateStatus", "PTOV1_Op_Qual", 
		"quality", "7a6", null, "Over voltage protection trip", tmpMap6));
		
		Map<String, String> tmpMap7 = new HashMap<>();
		tmpMap7.put("Good", "ValidID");
		tmpMap7.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("Ptuf.OperateStatus", "PTUF1_Op_Qual", 
		"quality", "7aa", null, "Under frequency trip indication", tmpMap7));
		
		Map<String, String> tmpMap8 = new HashMap<>();
		tmpMap8.put("Good", "ValidID");
		tmpMap8.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("Ptuv.OperateStatus", "PTUV1_Op_Qual", 
		"quality", "7ae", null, "Under voltage protection trip", tmpMap8));
		
		Map<String, String> tmpMap9 = new HashMap<>();
		tmpMap9.put("Good", "ValidID");
		tmpMap9.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("StPtoc.OperateStatus", "ST_PTOC1_Op_Qual", 
		"quality", "7b0", null, "Short time overcurrent protection trip indication", tmpMap9));
		
		Map<String, String> tmpMap10 = new HashMap<>();
		tmpMap10.put("Good", "ValidID");
		tmpMap10.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("CircuitBreaker.SpringStatus", "XCBR1_CBChaInd_Qual", 
		"quality", "63", null, "Spring status (charged/discharged)", tmpMap10));
		
		Map<String, String> tmpMap11 = new HashMap<>();
		tmpMap11.put("Good", "ValidID");
		tmpMap11.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("CircuitBreaker.ReadyToCloseIndicator", "XCBR1_CBClsCap_Qual", 
		"quality", "5d", null, "Ready to close indicator (ON/OFF)", tmpMap11));
		
		Map<String, String> tmpMap12 = new HashMap<>();
		tmpMap12.put("Good", "ValidID");
		tmpMap12.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("CircuitBreaker.ElectricalTripIndicator", "XCBR1_CBElecTripInd_Qual", 
		"quality", "40", null, "Trip elec fault indicator (SDE)", tmpMap12));
		
		Map<String, String> tmpMap13 = new HashMap<>();
		tmpMap13.put("Good", "ValidID");
		tmpMap13.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("CircuitBreaker.TripIndicator", "XCBR1_CBTripInd_Qual", 
		"quality", "68", null, "Trip indicator", tmpMap13));
		
		Map<String, String> tmpMap14 = new HashMap<>();
		tmpMap14.put("Good", "ValidID");
		tmpMap14.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("CircuitBreaker.PositionInformation", "XCBR1_Pos_Qual", 
		"quality", "59", null, "Circuit breaker position", tmpMap14));
		
		Map<String, String> tmpMap15 = new HashMap<>();
		tmpMap15.put("Good", "ValidID");
		tmpMap15.put("Bad", "InvalidID");
		// From here the fourth argument joins two names with ';': the _Qual name without its
		// suffix, then the _Qual name itself, e.g.
		// "ZCAP1_BrokenStStep10;ZCAP1_BrokenStStep10_Qual". Steps 10 to 12 are listed before 1 to
		// 9. That order matters only inside a list whose entries share a reduced id, never for the
		// outer map.
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep10", "ZCAP1_BrokenStStep10_Qual", 
		"quality", "ZCAP1_BrokenStStep10;ZCAP1_BrokenStStep10_Qual", null, "Broken status Step10", tmpMap15));
		
		Map<String, String> tmpMap16 = new HashMap<>();
		tmpMap16.put("Good", "ValidID");
		tmpMap16.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep11", "ZCAP1_BrokenStStep11_Qual", 
		"quality", "ZCAP1_BrokenStStep11;ZCAP1_BrokenStStep11_Qual", null, "Broken status Step11", tmpMap16));
		
		Map<String, String> tmpMap17 = new HashMap<>();
		tmpMap17.put("Good", "ValidID");
		tmpMap17.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep12", "ZCAP1_BrokenStStep12_Qual", 
		"quality", "ZCAP1_BrokenStStep12;ZCAP1_BrokenStStep12_Qual", null, "Broken status Step12", tmpMap17));
		
		Map<String, String> tmpMap18 = new HashMap<>();
		tmpMap18.put("Good", "ValidID");
		tmpMap18.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep1", "ZCAP1_BrokenStStep1_Qual", 
		"quality", "ZCAP1_BrokenStStep1;ZCAP1_BrokenStStep1_Qual", null, "Broken status Step1", tmpMap18));
		
		Map<String, String> tmpMap19 = new HashMap<>();
		tmpMap19.put("Good", "ValidID");
		tmpMap19.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep2", "ZCAP1_BrokenStStep2_Qual", 
		"quality", "ZCAP1_BrokenStStep2;ZCAP1_BrokenStStep2_Qual", null, "Broken status Step2", tmpMap19));
		
		Map<String, String> tmpMap20 = new HashMap<>();
		tmpMap20.put("Good", "ValidID");
		tmpMap20.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep3", "ZCAP1_BrokenStStep3_Qual", 
		"quality", "ZCAP1_BrokenStStep3;ZCAP1_BrokenStStep3_Qual", null, "Broken status Step3", tmpMap20));
		
		Map<String, String> tmpMap21 = new HashMap<>();
		tmpMap21.put("Good", "ValidID");
		tmpMap21.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep4", "ZCAP1_BrokenStStep4_Qual", 
		"quality", "ZCAP1_BrokenStStep4;ZCAP1_BrokenStStep4_Qual", null, "Broken status Step4", tmpMap21));
		
		Map<String, String> tmpMap22 = new HashMap<>();
		tmpMap22.put("Good", "ValidID");
		tmpMap22.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep5", "ZCAP1_BrokenStStep5_Qual", 
		"quality", "ZCAP1_BrokenStStep5;ZCAP1_BrokenStStep5_Qual", null, "Broken status Step5", tmpMap22));
		
		Map<String, String> tmpMap23 = new HashMap<>();
		tmpMap23.put("Good", "ValidID");
		tmpMap23.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep6", "ZCAP1_BrokenStStep6_Qual", 
		"quality", "ZCAP1_BrokenStStep6;ZCAP1_BrokenStStep6_Qual", null, "Broken status Step6", tmpMap23));
		
		Map<String, String> tmpMap24 = new HashMap<>();
		tmpMap24.put("Good", "ValidID");
		tmpMap24.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep7", "ZCAP1_BrokenStStep7_Qual", 
		"quality", "ZCAP1_BrokenStStep7;ZCAP1_BrokenStStep7_Qual", null, "Broken status Step7", tmpMap24));
		
		Map<String, String> tmpMap25 = new HashMap<>();
		tmpMap25.put("Good", "ValidID");
		tmpMap25.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep8", "ZCAP1_BrokenStStep8_Qual", 
		"quality", "ZCAP1_BrokenStStep8;ZCAP1_BrokenStStep8_Qual", null, "Broken status Step8", tmpMap25));
		
		Map<String, String> tmpMap26 = new HashMap<>();
		tmpMap26.put("Good", "ValidID");
		tmpMap26.put("Bad", "InvalidID");
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep9", "ZCAP1_BrokenStStep9_Qual", 
		"quality", "ZCAP1_BrokenStStep9;ZCAP1_BrokenStStep9_Qual", null, "Broken status Step9", tmpMap26));
		
		Map<String, String> tmpMap27 = new HashMap<>();
		tmpMap27.put("Good", "ValidID");
		tmpMap27.put("Bad", "InvalidID");
		// Last of the 28 entries. A new entry needs its own map and its add call placed above the
		// grouping step, because the list is read only once, there.
		tmpPdmToIot.add(new IotName("ElectricalMeasurement.FanRelayStatusCapacitorBank", "ZCAP1_FanRelaySt_Qual", 
		"quality", "ZCAP1_FanRelaySt;ZCAP1_FanRelaySt_Qual", null, "Fan relay status", tmpMap27));
		
		// groupingBy calls getReducedId on every entry; a null result makes it throw
		// NullPointerException. Entries with equal reduced ids land in one list in the order they
		// were added, and mapping with Function.identity keeps the IotName objects themselves. For
		// example, if two entries returned the same reduced id, getPdmToIot().get of that id would
		// hold both, first-added first.
		PDM_TO_IOT = Collections.unmodifiableMap(tmpPdmToIot.stream().collect(Collectors.groupingBy(
			IotName::getReducedId,
			Collectors.mapping(Function.identity(), Collectors.toList()))));
	}	
	
	/**
	 * A private constructor blocks instantiation from outside the class.
	 */
	private PdmMapper_QualityWithEnum() {}
	
	/**
	 * Returns the same shared instance on every call. A key with no entries gives null from get,
	 * not an empty list.
	 */
	public static Map<String, List<IotName>> getPdmToIot() {
		return PDM_TO_IOT;
	}
}
