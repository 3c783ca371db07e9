/*
 * Builds a fixed lookup table, once, when the class is first initialized. The table is made from
 * IotName entries whose third argument is "datetime" and whose fifth and seventh arguments are
 * null in every row. The entries are grouped into lists keyed by each entry's getReducedId value.
 * The result is wrapped as an unmodifiable map and stored in a static final field. getPdmToIot is
 * the only way out of the class, so callers read the table through it and never rebuild it.
 * Because the table is built during class initialization, an exception thrown while building it
 * (for example groupingBy rejecting a null key from getReducedId) surfaces as
 * ExceptionInInitializerError at the first use of the class. Later uses then fail with
 * NoClassDefFoundError.
 */
package com.se.gxl.forum.pdm.mapping;

import static java.util.stream.Collectors.mapping;
import static java.util.stream.Collectors.toList;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Variables of type datetime, without enum(string):
 */
class PdmMapper_DatetimeWithoutEnum {

    // @formatter:off
    private static final Map<String, List<IotName>> PDM_TO_IOT = Collections.unmodifiableMap(Stream.of(
            new IotName( "ElectricalMeasurement.RmsMaxFrequency", "DTMaxHz", "datetime", "DTMaxHz;MaxHz",null,"Max frequency",null),
            new IotName( "ElectricalMeasurement.RmsMaxCurrentPhsA", "DTMaxIA", "datetime", "DTMaxIA;MaxIA",null,"Max current A",null),
            new IotName( "ElectricalMeasurement.AverageRmsMaxCurrent", "DTMaxIAvg", "datetime", "DTMaxIAvg;MaxIAvg",null,"Max average current",null),
            new IotName( "ElectricalMeasurement.RmsMaxCurrentPhsB", "DTMaxIB", "datetime", "DTMaxIB;MaxIB",null,"Max current B",null),
            new IotName( "ElectricalMeasurement.RmsMaxCurrentPhsC", "DTMaxIC", "datetime", "DTMaxIC;MaxIC",null,"Max current C",null),
            new IotName( "ElectricalMeasurement.RmsMaxCurrentGround", "DTMaxIG", "datetime", "DTMaxIG;MaxIG",null,"Max Ground current",null),
            new IotName( "ElectricalMeasurement.RmsMaxCurrentEarthLeakage", "DTMaxIG_VIGI", "datetime", "DTMaxIG_VIGI;MaxIG_VIGI",null,"Max current earth",null),
            new IotName( "ElectricalMeasurement.RmsMaxCurrentNeut", "DTMaxIN", "datetime", "DTMaxIN;MaxIN",null,"Max neutral current",null),
            new IotName( "ElectricalMeasurement.MaximumRmsMaxCurrent", "DTMaxMaxI", "datetime", "DTMaxMaxI;MaxMaxI",null,"Max maximum current",null),
            new IotName( "ElectricalMeasurement.TotalRmsMaxPowerFactor", "DTMaxPF", "datetime", "DTMaxPF;MaxPFTtl",null,"Max power factor",null),
            new IotName( "ElectricalMeasurement.RmsMaxPowerFactorPhsA", "DTMaxPFA", "datetime", "DTMaxPFA;MaxPFA",null,"Max power factor A",null),
            new IotName( "ElectricalMeasurement.RmsMaxPowerFactorPhsB", "DTMaxPFB", "datetime", "DTMaxPFB;MaxPFB",null,"Max power factor  B",null),
            new IotName( "ElectricalMeasurement.RmsMaxPowerFactorPhsC", "DTMaxPFC", "datetime", "DTMaxPFC;MaxPFC",null,"Max power factor  C",null),
            new IotName( "ElectricalMeasurement.FundThdMaxCurrentPhsA", "DTMaxTHDIA", "datetime", "DTMaxTHDIA;MaxTHDIA",null,"Max THD fund current A",null),
            new IotName( "ElectricalMeasurement.FundThdMaxCurrentPhsB", "DTMaxTHDIB", "datetime", "DTMaxTHDIB;MaxTHDIB",null,"Max THD fund current B",null),
            new IotName( "ElectricalMeasurement.FundThdMaxCurrentPhsC", "DTMaxTHDIC", "datetime", "DTMaxTHDIC;MaxTHDIC",null,"Max THD fund current C",null),
            new IotName( "ElectricalMeasurement.FundThdMaxCurrentNeut", "DTMaxTHDIN", "datetime", "DTMaxTHDIN;MaxTHDIN",null,"Max THD fund neutral current",null),
            new IotName( "ElectricalMeasurement.FundThdMaxVoltagePhsAB", "DTMaxTHDVAB", "datetime", "DTMaxTHDVAB;MaxTHDVAB",null,"Max THD fund voltage A-B",null),
            new IotName( "ElectricalMeasurement.FundThdMaxVoltagePhsAN", "DTMaxTHDVAN", "datetime", "DTMaxTHDVAN;MaxTHDVAN",null,"Max THD fund voltage A-N",null),
            new IotName( "ElectricalMeasurement.FundThdMaxVoltagePhsBC", "DTMaxTHDVBC", "datetime", "DTMaxTHDVBC;MaxTHDVBC",null,"Max THD fund voltage B-C",null),
            new IotName( "ElectricalMeasurement.FundThdMaxVoltagePhsBN", "DTMaxTHDVBN", "datetime", "DTMaxTHDVBN;MaxTHDVBN",null,"Max THD fund voltage B-N",null),
            new IotName( "ElectricalMeasurement.FundThdMaxVoltagePhsCA", "DTMaxTHDVCA", "datetime", "DTMaxTHDVCA;MaxTHDVCA",null,"Max THD fund voltage C-A",null),
            new IotName( "ElectricalMeasurement.FundThdMaxVoltagePhsCN", "DTMaxTHDVCN", "datetime", "DTMaxTHDVCN;MaxTHDVCN",null,"Max THD fund voltage C-N",null),
            new IotName( "ElectricalMeasurement.RmsMaxVoltagePhsAB", "DTMaxVAB", "datetime", "DTMaxVAB;MaxVAB",null,"Max voltage A-B",null),
            new IotName( "ElectricalMeasurement.RmsMaxVoltagePhsAN", "DTMaxVAN", "datetime", "DTMaxVAN;MaxVAN",null,"Max voltage A-N",null),
            new IotName( "ElectricalMeasurement.RmsMaxReactivePowerPhsA", "DTMaxVARA", "datetime", "DTMaxVARA;MaxVARA",null,"Max reactive power A",null),
            new IotName( "ElectricalMeasurement.RmsMaxReactivePowerPhsB", "DTMaxVARB", "datetime", "DTMaxVARB;MaxVARB",null,"Max reactive power B",null),
            new IotName( "ElectricalMeasurement.RmsMaxReactivePowerPhsC", "DTMaxVARC", "datetime", "DTMaxVARC;MaxVARC",null,"Max reactive power C",null),
            new IotName( "ElectricalMeasurement.RmsMaxApparentPowerPhsA", "DTMaxVA_A", "datetime", "DTMaxVA_A;MaxVA_A",null,"Max apparent power A",null),
            new IotName( "ElectricalMeasurement.RmsMaxApparentPowerPhsB", "DTMaxVA_B", "datetime", "DTMaxVA_B;MaxVA_B",null,"Max apparent power B",null),
            new IotName( "ElectricalMeasurement.RmsMaxApparentPowerPhsC", "DTMaxVA_C", "datetime", "DTMaxVA_C;MaxVA_C",null,"Max apparent power C",null),
            new IotName( "ElectricalMeasurement.RmsMaxVoltagePhsBC", "DTMaxVBC", "datetime", "DTMaxVBC;MaxVBC",null,"Max voltage B-C",null),
            new IotName( "ElectricalMeasurement.RmsMaxVoltagePhsBN", "DTMaxVBN", "datetime", "DTMaxVBN;MaxVBN",null,"Max voltage B-N",null),
            new IotName( "ElectricalMeasurement.RmsMaxVoltagePhsCA", "DTMaxVCA", "datetime", "DTMaxVCA;MaxVCA",null,"Max voltage C-A",null),
            new IotName( "ElectricalMeasurement.RmsMaxVoltagePhsCN", "DTMaxVCN", "datetime", "DTMaxVCN;MaxVCN",null,"Max voltage C-N",null),
            new IotName( "ElectricalMeasurement.RmsMaxVoltagePhsToPhs", "DTMaxVLL", "datetime", "DTMaxVLL;MaxVLL",null,"Max voltage L-L",null),
            new IotName( "ElectricalMeasurement.AverageRmsMaxVoltagePhsToPhs", "DTMaxVLLAvg", "datetime", "DTMaxVLLAvg;MaxVLLAvg",null,"Max average voltage L-L",null),
            new IotName( "ElectricalMeasurement.RmsMaxVoltagePhsToNeut", "DTMaxVLN", "datetime", "DTMaxVLN;MaxVLN",null,"Max voltage L-N",null),
            new IotName( "ElectricalMeasurement.AverageRmsMaxVoltagePhsToNeut", "DTMaxVLNAvg", "datetime", "DTMaxVLNAvg;MaxVLNAvg",null,"Max average voltage L-N",null),
            new IotName( "ElectricalMeasurement.RmsMaxActivePowerPhsA", "DTMaxWA", "datetime", "DTMaxWA;MaxWA",null,"Max active power A",null),
            new IotName( "ElectricalMeasurement.RmsMaxActivePowerPhsB", "DTMaxWB", "datetime", "DTMaxWB;MaxWB",null,"Max active power B",null),
            new IotName( "ElectricalMeasurement.RmsMaxActivePowerPhsC", "DTMaxWC", "datetime", "DTMaxWC;MaxWC",null,"Max active power C",null),
            new IotName( "ElectricalMeasurement.TotalRmsMaxReactivePower", "DTMaxkVARTtl", "datetime", "DTMaxkVARTtl;MaxVARTtl",null,"Max reactive power total",null),
            new IotName( "ElectricalMeasurement.TotalRmsMaxApparentPower", "DTMaxkVATtl", "datetime", "DTMaxkVATtl;MaxVA_Ttl",null,"Max apparent power total",null),
            new IotName( "ElectricalMeasurement.TotalRmsMaxActivePower", "DTMaxkWTtl", "datetime", "DTMaxkWTtl;MaxWTtl",null,"Max active power total",null),
            new IotName( "ElectricalMeasurement.RmsThdMaxCurrentPhsA", "DTMaxthd_IA", "datetime", "DTMaxthd_IA;Maxthd_IA",null,"Max thd current A",null),
            new IotName( "ElectricalMeasurement.RmsThdMaxCurrentPhsB", "DTMaxthd_IB", "datetime", "DTMaxthd_IB;Maxthd_IB",null,"Max thd current B",null),
            new IotName( "ElectricalMeasurement.RmsThdMaxCurrentPhsC", "DTMaxthd_IC", "datetime", "DTMaxthd_IC;Maxthd_IC",null,"Max thd current C",null),
            new IotName( "ElectricalMeasurement.RmsThdMaxCurrentNeut", "DTMaxthd_IN", "datetime", "DTMaxthd_IN;Maxthd_IN",null,"Max thd neutral current",null),
            new IotName( "ElectricalMeasurement.RmsThdMaxVoltagePhsAB", "DTMaxthd_VAB", "datetime", "DTMaxthd_VAB;Maxthd_VAB",null,"Max thd voltage A-B",null),
            new IotName( "ElectricalMeasurement.RmsThdMaxVoltagePhsAN", "DTMaxthd_VAN", "datetime", "DTMaxthd_VAN;Maxthd_VAN",null,"Max thd voltage A-N",null),
            new IotName( "ElectricalMeasurement.RmsThdMaxVoltagePhsBC", "DTMaxthd_VBC", "datetime", "DTMaxthd_VBC;Maxthd_VBC",null,"Max thd voltage B-C",null),
            new IotName( "ElectricalMeasurement.RmsThdMaxVoltagePhsBN", "DTMaxthd_VBN", "datetime", "DTMaxthd_VBN;Maxthd_VBN",null,"Max thd voltage B-N",null),
            new IotName( "ElectricalMeasurement.RmsThdMaxVoltagePhsCA", "DTMaxthd_VCA", "datetime", "DTMaxthd_VCA;Maxthd_VCA",null,"Max thd voltage C-A",null),
            new IotName( "ElectricalMeasurement.RmsThdMaxVoltagePhsCN", "DTMaxthd_VCN", "datetime", "DTMaxthd_VCN;Maxthd_VCN",null,"Max thd voltage C-N",null),
            new IotName( "ElectricalMeasurement.RmsMinFrequency", "DTMinHz", "datetime", "DTMinHz;MinHz",null,"Min frequency",null),
            new IotName( "ElectricalMeasurement.RmsMinCurrentPhsA", "DTMinIA", "datetime", "DTMinIA;MinIA",null,"Min current A",null),
            new IotName( "ElectricalMeasurement.AverageRmsMinCurrent", "DTMinIAvg", "datetime", "DTMinIAvg;MinIAvg",null,"Min average current",null),
            new IotName( "ElectricalMeasurement.RmsMinCurrentPhsB", "DTMinIB", "datetime", "DTMinIB;MinIB",null,"Min current B",null),
            new IotName( "ElectricalMeasurement.RmsMinCurrentPhsC", "DTMinIC", "datetime", "DTMinIC;MinIC",null,"Min current C",null),
            new IotName( "ElectricalMeasurement.RmsMinCurrentGround", "DTMinIG", "datetime", "DTMinIG;MinIG",null,"Min Ground current",null),
            new IotName( "ElectricalMeasurement.RmsMinCurrentEarthLeakage", "DTMinIG_VIGI", "datetime", "DTMinIG_VIGI;MinIG_VIGI",null,"Min current earth",null),
            new IotName( "ElectricalMeasurement.MinimumRmsMinCurrent", "DTMinIMin", "datetime", "DTMinIMin;MinIMin",null,"Min minimum current",null),
            new IotName( "ElectricalMeasurement.RmsMinCurrentNeut", "DTMinIN", "datetime", "DTMinIN;MinIN",null,"Min neutral current",null),
            new IotName( "ElectricalMeasurement.TotalRmsMinPowerFactor", "DTMinPF", "datetime", "DTMinPF;MinPFTtl",null,"Min power factor",null),
            new IotName( "ElectricalMeasurement.RmsMinPowerFactorPhsA", "DTMinPFA", "datetime", "DTMinPFA;MinPFA",null,"Min power factor  A",null),
            new IotName( "ElectricalMeasurement.RmsMinPowerFactorPhsB", "DTMinPFB", "datetime", "DTMinPFB;MinPFB",null,"Min power factor  B",null),
            new IotName( "ElectricalMeasurement.RmsMinPowerFactorPhsC", "DTMinPFC", "datetime", "DTMinPFC;MinPFC",null,"Min power factor C",null),
            new IotName( "ElectricalMeasurement.FundThdMinCurrentPhsA", "DTMinTHDIA", "datetime", "DTMinTHDIA;MinTHDIA",null,"Min THD fund current A",null),
            new IotName( "ElectricalMeasurement.FundThdMinCurrentPhsB", "DTMinTHDIB", "datetime", "DTMinTHDIB;MinTHDIB",null,"Min THD fund current B",null),
            new IotName( "ElectricalMeasurement.FundThdMinCurrentPhsC", "DTMinTHDIC", "datetime", "DTMinTHDIC;MinTHDIC",null,"Min THD fund current C",null),
            new IotName( "ElectricalMeasurement.FundThdMinCurrentNeut", "DTMinTHDIN", "datetime", "DTMinTHDIN;MinTHDIN",null,"Min THD fund neutral current",null),
            new IotName( "ElectricalMeasurement.FundThdMinVoltagePhsAB", "DTMinTHDVAB", "datetime", "DTMinTHDVAB;MinTHDVAB",null,"Min THD fund voltage A-B",null),
            new IotName( "ElectricalMeasurement.FundThdMinVoltagePhsAN", "DTMinTHDVAN", "datetime", "DTMinTHDVAN;MinTHDVAN",null,"Min THD fund voltage A-N",null),
            new IotName( "ElectricalMeasurement.FundThdMinVoltagePhsBC", "DTMinTHDVBC", "datetime", "DTMinTHDVBC;MinTHDVBC",null,"Min THD fund voltage B-C",null),
            new IotName( "ElectricalMeasurement.FundThdMinVoltagePhsBN", "DTMinTHDVBN", "datetime", "DTMinTHDVBN;MinTHDVBN",null,"Min THD fund voltage B-N",null),
            new IotName( "ElectricalMeasurement.FundThdMinVoltagePhsCA", "DTMinTHDVCA", "datetime", "DTMinTHDVCA;MinTHDVCA",null,"Min THD fund voltage C-A",null),
            new IotName( "ElectricalMeasurement.FundThdMinVoltagePhsCN", "DTMinTHDVCN", "datetime", "DTMinTHDVCN;MinTHDVCN",null,"Min THD fund voltage C-N",null),
            new IotName( "ElectricalMeasurement.RmsMinVoltagePhsAB", "DTMinVAB", "datetime", "DTMinVAB;MinVAB",null,"Min voltage A-B",null),
            new IotName( "ElectricalMeasurement.RmsMinVoltagePhsAN", "DTMinVAN", "datetime", "DTMinVAN;MinVAN",null,"Min voltage A-N",null),
            new IotName( "ElectricalMeasurement.RmsMinReactivePowerPhsA", "DTMinVARA", "datetime", "DTMinVARA;MinVARA",null,"Min reactive power A",null),
            new IotName( "ElectricalMeasurement.RmsMinReactivePowerPhsB", "DTMinVARB", "datetime", "DTMinVARB;MinVARB",null,"Min reactive power B",null),
            new IotName( "ElectricalMeasurement.RmsMinReactivePowerPhsC", "DTMinVARC", "datetime", "DTMinVARC;MinVARC",null,"Min reactive power C",null),
            new IotName( "ElectricalMeasurement.RmsMinApparentPowerPhsA", "DTMinVA_A", "datetime", "DTMinVA_A;MinVA_A",null,"Min apparent power A",null),
            new IotName( "ElectricalMeasurement.RmsMinApparentPowerPhsB", "DTMinVA_B", "datetime", "DTMinVA_B;MinVA_B",null,"Min apparent power B",null),
            new IotName( "ElectricalMeasurement.RmsMinApparentPowerPhsC", "DTMinVA_C", "datetime", "DTMinVA_C;MinVA_C",null,"Min apparent power C",null),
            new IotName( "ElectricalMeasurement.RmsMinVoltagePhsBC", "DTMinVBC", "datetime", "DTMinVBC;MinVBC",null,"Min voltage B-C",null),
            new IotName( "ElectricalMeasurement.RmsMinVoltagePhsBN", "DTMinVBN", "datetime", "DTMinVBN;MinVBN",null,"Min voltage B-N",null),
            new IotName( "ElectricalMeasurement.RmsMinVoltagePhsCA", "DTMinVCA", "datetime", "DTMinVCA;MinVCA",null,"Min voltage C-A",null),
            new IotName( "ElectricalMeasurement.RmsMinVoltagePhsCN", "DTMinVCN", "datetime", "DTMinVCN;MinVCN",null,"Min voltage C-N",null),
            new IotName( "ElectricalMeasurement.RmsMinVoltagePhsToPhs", "DTMinVLL", "datetime", "DTMinVLL;MinVLL",null,"Min voltage L-L",null),
            new IotName( "ElectricalMeasurement.AverageRmsMinVoltagePhsToPhs", "DTMinVLLAvg", "datetime", "DTMinVLLAvg;MinVLLAvg",null,"Min average voltage L-L",null),
            new IotName( "ElectricalMeasurement.RmsMinVoltagePhsToNeut", "DTMinVLN", "datetime", "DTMinVLN;MinVLN",null,"Min voltage L-N",null),
            new IotName( "ElectricalMeasurement.AverageRmsMinVoltagePhsToNeut", "DTMinVLNAvg", "datetime", "DTMinVLNAvg;MinVLNAvg",null,"Min average voltage L-N",null),
            new IotName( "ElectricalMeasurement.RmsMinActivePowerPhsA", "DTMinWA", "datetime", "DTMinWA;MinWA",null,"Min active power A",null),
            new IotName( "ElectricalMeasurement.RmsMinActivePowerPhsB", "DTMinWB", "datetime", "DTMinWB;MinWB",null,"Min active power B",null),
            new IotName( "ElectricalMeasurement.RmsMinActivePowerPhsC", "DTMinWC", "datetime", "DTMinWC;MinWC",null,"Min active power C",null),
            new IotName( "ElectricalMeasurement.TotalRmsMinReactivePower", "DTMinkVARTtl", "datetime", "DTMinkVARTtl;MinVARTtl",null,"Min reactive power total",null),
            new IotName( "ElectricalMeasurement.TotalRmsMinApparentPower", "DTMinkVATtl", "datetime", "DTMinkVATtl;MinVA_Ttl",null,"Min apparent power total",null),
            new IotName( "ElectricalMeasurement.TotalRmsMinActivePower", "DTMinkWTtl", "datetime", "DTMinkWTtl;MinWTtl",null,"Min active power total",null),
            new IotName( "ElectricalMeasurement.RmsThdMinCurrentPhsA", "DTMinthd_IA", "datetime", "DTMinthd_IA;Minthd_IA",null,"Min thd current A",null),
            new IotName( "ElectricalMeasurement.RmsThdMinCurrentPhsB", "DTMinthd_IB", "datetime", "DTMinthd_IB;Minthd_IB",null,"Min thd current B",null),
            new IotName( "ElectricalMeasurement.RmsThdMinCurrentPhsC", "DTMinthd_IC", "datetime", "DTMinthd_IC;Minthd_IC",null,"Min thd current C",null),
            new IotName( "ElectricalMeasurement.RmsThdMinCurrentNeut", "DTMinthd_IN", "datetime", "DTMinthd_IN;Minthd_IN",null,"Min thd neutral current",null),
            new IotName( "ElectricalMeasurement.RmsThdMinVoltagePhsAB", "DTMinthd_VAB", "datetime", "DTMinthd_VAB;Minthd_VAB",null,"Min thd voltage A-B",null),
            new IotName( "ElectricalMeasurement.RmsThdMinVoltagePhsAN", "DTMinthd_VAN", "datetime", "DTMinthd_VAN;Minthd_VAN",null,"Min thd voltage A-N",null),
            new IotName( "ElectricalMeasurement.RmsThdMinVoltagePhsBC", "DTMinthd_VBC", "datetime", "DTMinthd_VBC;Minthd_VBC",null,"Min thd voltage B-C",null),
            new IotName( "ElectricalMeasurement.RmsThdMinVoltagePhsBN", "DTMinthd_VBN", "datetime", "DTMinthd_VBN;Minthd_VBN",null,"Min thd voltage B-N",null),
            new IotName( "ElectricalMeasurement.RmsThdMinVoltagePhsCA", "DTMinthd_VCA", "datetime", "DTMinthd_VCA;Minthd_VCA",null,"Min thd voltage C-A",null),
            new IotName( "ElectricalMeasurement.RmsThdMinVoltagePhsCN", "DTMinthd_VCN", "datetime", "DTMinthd_VCN;Minthd_VCN",null,"Min thd voltage C-N",null),
            new IotName( "ElectricalMeasurement.DemandMaxCurrentPhsA", "DTPkIAD", "datetime", "DTPkIAD;PkIAD",null,"Current A demand peak",null),
            new IotName( "ElectricalMeasurement.DemandMaxCurrentPhsB", "DTPkIBD", "datetime", "DTPkIBD;PkIBD",null,"Current B demand peak",null),
            new IotName( "ElectricalMeasurement.DemandMaxCurrentPhsC", "DTPkICD", "datetime", "DTPkICD;PkICD",null,"Current C demand peak",null),
            new IotName( "ElectricalMeasurement.DemandMaxCurrentNeut", "DTPkIND", "datetime", "DTPkIND;PkIND",null,"Neutral current peak demand",null),
            new IotName( "ElectricalMeasurement.DemandMaxDelivered-ReceivedActivePower", "DTPkWDDel-Rec", "datetime", "PkWDDel-Rec",null,"Active power delivered - received peak demand",null),
            new IotName( "ElectricalMeasurement.TotalDemandMaxApparentPower", "DTPkkVAD", "datetime", "DTPkkVAD;PkVAD",null,"Apparent power peak demand",null),
            new IotName( "ElectricalMeasurement.DemandMaxReactivePowerPhsA", "DTPkkVARAD", "datetime", "DTPkkVARAD;PkVARAD",null,"Reactive power A peak demand",null),
            new IotName( "ElectricalMeasurement.TotalDemandMaxReactivePower", "DTPkkVARD", "datetime", "DTPkkVARD;PkVARD",null,"Reactive power peak demand",null),
            new IotName( "ElectricalMeasurement.DemandMaxApparentPowerPhsA", "DTPkkVA_AD", "datetime", "DTPkkVA_AD;PkVA_AD",null,"Apparent power A peak demand",null),
            new IotName( "ElectricalMeasurement.DemandMaxActivePowerPhsA", "DTPkkWAD", "datetime", "DTPkkWAD;PkWAD",null,"Active power A peak demand",null),
            new IotName( "ElectricalMeasurement.TotalDemandMaxActivePower", "DTPkkWD", "datetime", "DTPkkWD;PkWD",null,"Active power demand peak",null),
            new IotName( "Measurement.StandardInputStatus", "DiIn_GGIO1_Ind_DT1", "datetime", "9c1",null,"Standard input status",null),
            new IotName( "CircuitBreaker.WorstAbrasionPhs", "SCBR1_AccAbr_DT", "datetime", "76f",null,"Circuit breaker worst contact wear value",null))
            .collect(Collectors.groupingBy(IotName::getReducedId, mapping(Function.identity(), toList()))));
    // @formatter:on

    private PdmMapper_DatetimeWithoutEnum() {
        // Being private, this constructor stops code outside the class from creating instances, so
        // all state stays in the static table. It only chains to the Object constructor and does
        // no other work. Making an instance would add nothing, since the map belongs to the class
        // and not to any object.
        super();
    }

    /**
     * Returns the grouped table, and the first call can trigger the class initialization that
     * builds it. Each key is one reduced id and maps to every entry sharing that id, in the order
     * the entries appear in the stream. For example, if two rows produce the same reduced id, get
     * on that id returns a list of size two with the earlier row first. A get for an id that no
     * row produces returns null, not an empty list, so callers must check for null before
     * iterating. Calls such as put or remove on the returned map throw
     * UnsupportedOperationException.
     */
    public static Map<String, List<IotName>> getPdmToIot() {
        // Hands back the same shared reference on every call, not a copy. Every caller therefore
        // sees one table whose key set cannot change after initialization. Because the field is
        // static final and set during class initialization, any thread that reaches this line sees
        // the fully built map. The unmodifiable wrapper covers only the map itself; it promises
        // nothing about changing the lists held as its values.
        return PDM_TO_IOT;
    }
}
