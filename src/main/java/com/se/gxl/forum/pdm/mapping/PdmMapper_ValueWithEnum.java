/*
 * Builds, once when the class is initialized, a read-only lookup from grouping keys to lists of
 * IotName descriptors. Each descriptor carries its own small map that pairs readable state labels
 * with identifier strings. The static block fills a list in a fixed order, creating a fresh label
 * map before every IotName. It then groups the list by IotName::getReducedId and wraps the result
 * so the map cannot be changed. getPdmToIot returns that one map instance to every caller; no
 * other state exists, and no call order is needed because the JVM finishes the static block before
 * any static method of the class runs.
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
 * Holder for a single static table. The class is package-private, so only code in the mapping
 * package can reach getPdmToIot. The private constructor means no instance is ever created, which
 * leaves the static block and the accessor as the class's only behaviour.
 */
class PdmMapper_ValueWithEnum
{
    /**
     * Grouped table built in the static block and never reassigned. Keys are the values
     * IotName::getReducedId returns. Each list holds every IotName that produced that key, in the
     * order the static block added them. Map.get returns null for a key that no entry produced, so
     * a caller gets null rather than an empty list.
     */
    private static final Map<String, List<IotName>> PDM_TO_IOT;

    /**
     * Runs exactly once, during class initialization. The JVM's initialization lock makes the
     * finished PDM_TO_IOT visible to every thread that later calls getPdmToIot. If anything here
     * throws, such as a null key during grouping, the class fails with ExceptionInInitializerError
     * and every later use fails with NoClassDefFoundError. A bad entry therefore breaks the whole
     * table, not a single lookup.
     */
    static
    {
        // Staging list in add order. groupingBy on a sequential stream keeps encounter order, so
        // the order of the add calls below becomes the order inside each grouped list. Moving a
        // block changes which descriptor comes first when several share a key.
        List<IotName> iotNames = new ArrayList<>();
        // Reassigned to a new HashMap before every add, so each IotName is handed its own map
        // instance. If a new HashMap line were dropped, the next puts would land in the previous
        // entry's map. Both descriptors would then be given that same instance holding the merged
        // keys.
        Map<String, String> valueMap;

        // Every add below has the same shape: seven arguments, with the label map last. The third
        // argument is always the string "value" and the fifth is always null. The first argument
        // is a dotted name and the sixth is a readable description or null. Here the two labels
        // split into ONID and OFFID, the identifier pair that most two-state entries use.
        valueMap = new HashMap<>();
        valueMap.put("Alternate",    "ONID");
        valueMap.put("NotAlternate", "OFFID");
        // The second and fourth arguments carry the same text here, as in many
        // ElectricalMeasurement entries. Elsewhere the fourth is a different short code or a
        // semicolon-joined pair, and it is passed through unchanged in every case.
        iotNames.add(new IotName("ElectricalMeasurement.AutomaticTransferSwitchAlternateStatus", "AATS1_SrcASt",  "value", "AATS1_SrcASt",  null, "Automatic transfer switch alternate status", valueMap));

        // Same two-label pattern as the alternate-status entry: the positive label "Normal" is
        // paired with ONID and its negated form with OFFID.
        valueMap = new HashMap<>();
        valueMap.put("Normal",    "ONID");
        valueMap.put("NotNormal", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.AutomaticTransferSwitchNormalStatus", "AATS1_SrcNSt",  "value", "AATS1_SrcNSt",  null, "Automatic transfer switch normal status", valueMap));

        // The pairing is set per entry, not by matching words. Here the label "Off" maps to ONID
        // and "NotOff" maps to OFFID. A table-wide rule that sends "Off" to OFFID would invert
        // this entry, so each map must be read on its own.
        valueMap = new HashMap<>();
        valueMap.put("Off",    "ONID");
        valueMap.put("NotOff", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.AutomaticTransferSwitchOffStatus", "AATS1_SrcOffSt",  "value", "AATS1_SrcOffSt",  null, "Automatic transfer switch off status", valueMap));

        // Four-level label set whose identifiers do not echo the labels: "High" maps to BadID, and
        // there is no key "Bad". HashMap.get compares keys with String.equals, so a lookup must
        // use the exact label, including case. Both "high" and "Bad" return null.
        valueMap = new HashMap<>();
        valueMap.put("Good",   "GoodID");
        valueMap.put("Low",    "LowID");
        valueMap.put("Medium", "MediumID");
        valueMap.put("High",   "BadID");
        // Unlike the status entries above, the fourth argument here is a short code rather than a
        // repeat of the second argument. It is passed as a plain string.
        iotNames.add(new IotName("Measurement.HeatTagAlarmLevel", "CALH1_HeatAlmLev",  "value", "9b3",  null, "Heat tag alarm level", valueMap));

        // Each key "HeatAlarmN" maps to "HeatAlarm_N", so "HeatAlarm42" yields "HeatAlarm_42", and
        // "HeatAlarmNone" yields "HeatAlarm_None". With the default capacity of 16 and load factor
        // 0.75, the map resizes at the 13th, 25th, 49th and 97th puts. It ends with 256 buckets
        // and a threshold of 192, so its 191 entries fit without a further resize.
        valueMap = new HashMap<>();
        valueMap.put("HeatAlarmNone", "HeatAlarm_None");
        valueMap.put("HeatAlarm1",    "HeatAlarm_1");
        valueMap.put("HeatAlarm2",    "HeatAlarm_2");
        valueMap.put("HeatAlarm3",    "HeatAlarm_3");
        valueMap.put("HeatAlarm4",    "HeatAlarm_4");
        valueMap.put("HeatAlarm5",    "HeatAlarm_5");
        valueMap.put("HeatAlarm6",    "HeatAlarm_6");
        valueMap.put("HeatAlarm7",    "HeatAlarm_7");
        valueMap.put("HeatAlarm8",    "HeatAlarm_8");
        valueMap.put("HeatAlarm9",    "HeatAlarm_9");
        valueMap.put("HeatAlarm10",   "HeatAlarm_10");
        valueMap.put("HeatAlarm11",   "HeatAlarm_11");
        valueMap.put("HeatAlarm12",   "HeatAlarm_12");
        valueMap.put("HeatAlarm13",   "HeatAlarm_13");
        valueMap.put("HeatAlarm14",   "HeatAlarm_14");
        valueMap.put("HeatAlarm15",   "HeatAlarm_15");
        valueMap.put("HeatAlarm16",   "HeatAlarm_16");
        valueMap.put("HeatAlarm17",   "HeatAlarm_17");
        valueMap.put("HeatAlarm18",   "HeatAlarm_18");
        valueMap.put("HeatAlarm19",   "HeatAlarm_19");
        valueMap.put("HeatAlarm20",   "HeatAlarm_20");
        valueMap.put("HeatAlarm21",   "HeatAlarm_21");
        valueMap.put("HeatAlarm22",   "HeatAlarm_22");
        valueMap.put("HeatAlarm23",   "HeatAlarm_23");
        valueMap.put("HeatAlarm24",   "HeatAlarm_24");
        valueMap.put("HeatAlarm25",   "HeatAlarm_25");
        valueMap.put("HeatAlarm26",   "HeatAlarm_26");
        valueMap.put("HeatAlarm27",   "HeatAlarm_27");
        valueMap.put("HeatAlarm28",   "HeatAlarm_28");
        valueMap.put("HeatAlarm29",   "HeatAlarm_29");
        valueMap.put("HeatAlarm30",   "HeatAlarm_30");
        valueMap.put("HeatAlarm31",   "HeatAlarm_31");
        valueMap.put("HeatAlarm32",   "HeatAlarm_32");
        valueMap.put("HeatAlarm33",   "HeatAlarm_33");
        valueMap.put("HeatAlarm34",   "HeatAlarm_34");
        valueMap.put("HeatAlarm35",   "HeatAlarm_35");
        valueMap.put("HeatAlarm36",   "HeatAlarm_36");
        valueMap.put("HeatAlarm37",   "HeatAlarm_37");
        valueMap.put("HeatAlarm38",   "HeatAlarm_38");
        valueMap.put("HeatAlarm39",   "HeatAlarm_39");
        valueMap.put("HeatAlarm40",   "HeatAlarm_40");
        valueMap.put("HeatAlarm41",   "HeatAlarm_41");
        valueMap.put("HeatAlarm42",   "HeatAlarm_42");
        valueMap.put("HeatAlarm43",   "HeatAlarm_43");
        valueMap.put("HeatAlarm44",   "HeatAlarm_44");
        valueMap.put("HeatAlarm45",   "HeatAlarm_45");
        valueMap.put("HeatAlarm46",   "HeatAlarm_46");
        valueMap.put("HeatAlarm47",   "HeatAlarm_47");
        valueMap.put("HeatAlarm48",   "HeatAlarm_48");
        valueMap.put("HeatAlarm49",   "HeatAlarm_49");
        valueMap.put("HeatAlarm50",   "HeatAlarm_50");
        valueMap.put("HeatAlarm51",   "HeatAlarm_51");
        valueMap.put("HeatAlarm52",   "HeatAlarm_52");
        valueMap.put("HeatAlarm53",   "HeatAlarm_53");
        valueMap.put("HeatAlarm54",   "HeatAlarm_54");
        valueMap.put("HeatAlarm55",   "HeatAlarm_55");
        valueMap.put("HeatAlarm56",   "HeatAlarm_56");
        valueMap.put("HeatAlarm57",   "HeatAlarm_57");
        valueMap.put("HeatAlarm58",   "HeatAlarm_58");
        valueMap.put("HeatAlarm59",   "HeatAlarm_59");
        valueMap.put("HeatAlarm60",   "HeatAlarm_60");
        valueMap.put("HeatAlarm61",   "HeatAlarm_61");
        valueMap.put("HeatAlarm62",   "HeatAlarm_62");
        valueMap.put("HeatAlarm63",   "HeatAlarm_63");
        valueMap.put("HeatAlarm64",   "HeatAlarm_64");
        valueMap.put("HeatAlarm65",   "HeatAlarm_65");
        valueMap.put("HeatAlarm66",   "HeatAlarm_66");
        valueMap.put("HeatAlarm67",   "HeatAlarm_67");
        valueMap.put("HeatAlarm68",   "HeatAlarm_68");
        valueMap.put("HeatAlarm69",   "HeatAlarm_69");
        valueMap.put("HeatAlarm70",   "HeatAlarm_70");
        valueMap.put("HeatAlarm71",   "HeatAlarm_71");
        valueMap.put("HeatAlarm72",   "HeatAlarm_72");
        valueMap.put("HeatAlarm73",   "HeatAlarm_73");
        valueMap.put("HeatAlarm74",   "HeatAlarm_74");
        valueMap.put("HeatAlarm75",   "HeatAlarm_75");
        valueMap.put("HeatAlarm76",   "HeatAlarm_76");
        valueMap.put("HeatAlarm77",   "HeatAlarm_77");
        valueMap.put("HeatAlarm78",   "HeatAlarm_78");
        valueMap.put("HeatAlarm79",   "HeatAlarm_79");
        valueMap.put("HeatAlarm80",   "HeatAlarm_80");
        valueMap.put("HeatAlarm81",   "HeatAlarm_81");
        valueMap.put("HeatAlarm82",   "HeatAlarm_82");
        valueMap.put("HeatAlarm83",   "HeatAlarm_83");
        valueMap.put("HeatAlarm84",   "HeatAlarm_84");
        valueMap.put("HeatAlarm85",   "HeatAlarm_85");
        valueMap.put("HeatAlarm86",   "HeatAlarm_86");
        valueMap.put("HeatAlarm87",   "HeatAlarm_87");
        valueMap.put("HeatAlarm88",   "HeatAlarm_88");
        valueMap.put("HeatAlarm89",   "HeatAlarm_89");
        valueMap.put("HeatAlarm90",   "HeatAlarm_90");
        valueMap.put("HeatAlarm91",   "HeatAlarm_91");
        valueMap.put("HeatAlarm92",   "HeatAlarm_92");
        valueMap.put("HeatAlarm93",   "HeatAlarm_93");
        valueMap.put("HeatAlarm94",   "HeatAlarm_94");
        valueMap.put("HeatAlarm95",   "HeatAlarm_95");
        valueMap.put("HeatAlarm96",   "HeatAlarm_96");
        valueMap.put("HeatAlarm97",   "HeatAlarm_97");
        valueMap.put("HeatAlarm98",   "HeatAlarm_98");
        // The key between "HeatAlarm98" and "HeatAlarm100" is "HeatAlarmTest", which maps to
        // "HeatAlarm_Test". No "HeatAlarm99" key is put, so a lookup of that label returns null.
        valueMap.put("HeatAlarmTest", "HeatAlarm_Test");
        valueMap.put("HeatAlarm100",  "HeatAlarm_100");
        valueMap.put("HeatAlarm101",  "HeatAlarm_101");
        valueMap.put("HeatAlarm102",  "HeatAlarm_102");
        valueMap.put("HeatAlarm103",  "HeatAlarm_103");
        valueMap.put("HeatAlarm104",  "HeatAlarm_104");
        valueMap.put("HeatAlarm105",  "HeatAlarm_105");
        valueMap.put("HeatAlarm106",  "HeatAlarm_106");
        valueMap.put("HeatAlarm107",  "HeatAlarm_107");
        valueMap.put("HeatAlarm108",  "HeatAlarm_108");
        valueMap.put("HeatAlarm109",  "HeatAlarm_109");
        valueMap.put("HeatAlarm110",  "HeatAlarm_110");
        valueMap.put("HeatAlarm111",  "HeatAlarm_111");
        valueMap.put("HeatAlarm112",  "HeatAlarm_112");
        valueMap.put("HeatAlarm113",  "HeatAlarm_113");
        valueMap.put("HeatAlarm114",  "HeatAlarm_114");
        valueMap.put("HeatAlarm115",  "HeatAlarm_115");
        valueMap.put("HeatAlarm116",  "HeatAlarm_116");
        valueMap.put("HeatAlarm117",  "HeatAlarm_117");
        valueMap.put("HeatAlarm118",  "HeatAlarm_118");
        valueMap.put("HeatAlarm119",  "HeatAlarm_119");
        valueMap.put("HeatAlarm120",  "HeatAlarm_120");
        valueMap.put("HeatAlarm121",  "HeatAlarm_121");
        valueMap.put("HeatAlarm122",  "HeatAlarm_122");
        valueMap.put("HeatAlarm123",  "HeatAlarm_123");
        valueMap.put("HeatAlarm124",  "HeatAlarm_124");
        valueMap.put("HeatAlarm125",  "HeatAlarm_125");
        valueMap.put("HeatAlarm126",  "HeatAlarm_126");
        valueMap.put("HeatAlarm127",  "HeatAlarm_127");
        valueMap.put("HeatAlarm128",  "HeatAlarm_128");
        valueMap.put("HeatAlarm129",  "HeatAlarm_129");
        valueMap.put("HeatAlarm130",  "HeatAlarm_130");
        valueMap.put("HeatAlarm131",  "HeatAlarm_131");
        valueMap.put("HeatAlarm132",  "HeatAlarm_132");
        valueMap.put("HeatAlarm133",  "HeatAlarm_133");
        valueMap.put("HeatAlarm134",  "HeatAlarm_134");
        valueMap.put("HeatAlarm135",  "HeatAlarm_135");
        valueMap.put("HeatAlarm136",  "HeatAlarm_136");
        valueMap.put("HeatAlarm137",  "HeatAlarm_137");
        valueMap.put("HeatAlarm138",  "HeatAlarm_138");
        valueMap.put("HeatAlarm139",  "HeatAlarm_139");
        valueMap.put("HeatAlarm140",  "HeatAlarm_140");
        valueMap.put("HeatAlarm141",  "HeatAlarm_141");
        valueMap.put("HeatAlarm142",  "HeatAlarm_142");
        valueMap.put("HeatAlarm143",  "HeatAlarm_143");
        valueMap.put("HeatAlarm144",  "HeatAlarm_144");
        valueMap.put("HeatAlarm145",  "HeatAlarm_145");
        valueMap.put("HeatAlarm146",  "HeatAlarm_146");
        valueMap.put("HeatAlarm147",  "HeatAlarm_147");
        valueMap.put("HeatAlarm148",  "HeatAlarm_148");
        valueMap.put("HeatAlarm149",  "HeatAlarm_149");
        valueMap.put("HeatAlarm150",  "HeatAlarm_150");
        valueMap.put("HeatAlarm151",  "HeatAlarm_151");
        valueMap.put("HeatAlarm152",  "HeatAlarm_152");
        valueMap.put("HeatAlarm153",  "HeatAlarm_153");
        valueMap.put("HeatAlarm154",  "HeatAlarm_154");
        valueMap.put("HeatAlarm155",  "HeatAlarm_155");
        valueMap.put("HeatAlarm156",  "HeatAlarm_156");
        valueMap.put("HeatAlarm157",  "HeatAlarm_157");
        valueMap.put("HeatAlarm158",  "HeatAlarm_158");
        valueMap.put("HeatAlarm159",  "HeatAlarm_159");
        valueMap.put("HeatAlarm160",  "HeatAlarm_160");
        valueMap.put("HeatAlarm161",  "HeatAlarm_161");
        valueMap.put("HeatAlarm162",  "HeatAlarm_162");
        valueMap.put("HeatAlarm163",  "HeatAlarm_163");
        valueMap.put("HeatAlarm164",  "HeatAlarm_164");
        valueMap.put("HeatAlarm165",  "HeatAlarm_165");
        valueMap.put("HeatAlarm166",  "HeatAlarm_166");
        valueMap.put("HeatAlarm167",  "HeatAlarm_167");
        valueMap.put("HeatAlarm168",  "HeatAlarm_168");
        valueMap.put("HeatAlarm169",  "HeatAlarm_169");
        valueMap.put("HeatAlarm170",  "HeatAlarm_170");
        valueMap.put("HeatAlarm171",  "HeatAlarm_171");
        valueMap.put("HeatAlarm172",  "HeatAlarm_172");
        valueMap.put("HeatAlarm173",  "HeatAlarm_173");
        valueMap.put("HeatAlarm174",  "HeatAlarm_174");
        valueMap.put("HeatAlarm175",  "HeatAlarm_175");
        valueMap.put("HeatAlarm176",  "HeatAlarm_176");
        valueMap.put("HeatAlarm177",  "HeatAlarm_177");
        valueMap.put("HeatAlarm178",  "HeatAlarm_178");
        valueMap.put("HeatAlarm179",  "HeatAlarm_179");
        valueMap.put("HeatAlarm180",  "HeatAlarm_180");
        valueMap.put("HeatAlarm181",  "HeatAlarm_181");
        valueMap.put("HeatAlarm182",  "HeatAlarm_182");
        valueMap.put("HeatAlarm183",  "HeatAlarm_183");
        valueMap.put("HeatAlarm184",  "HeatAlarm_184");
        valueMap.put("HeatAlarm185",  "HeatAlarm_185");
        valueMap.put("HeatAlarm186",  "HeatAlarm_186");
        valueMap.put("HeatAlarm187",  "HeatAlarm_187");
        valueMap.put("HeatAlarm188",  "HeatAlarm_188");
        valueMap.put("HeatAlarm189",  "HeatAlarm_189");
        valueMap.put("HeatAlarm190",  "HeatAlarm_190");
        // The 191-key map is handed over as the last argument. Because valueMap is reassigned
        // right after, this IotName keeps the only reference the static block holds to that map.
        iotNames.add(new IotName("Measurement.HeatTagAlarmType", "CALH1_HeatAlmType",  "value", "9b4",  null, "Heat tag alarm type", valueMap));

        // Two direction labels with their own identifiers instead of ONID and OFFID. The two-label
        // entries in this table do not all share one identifier pair.
        valueMap = new HashMap<>();
        valueMap.put("Forward", "ForwardID");
        valueMap.put("Reverse", "ReverseID");
        iotNames.add(new IotName("ElectricalMeasurement.MotorDirection", "CMOT1_Dir",  "value", "CMOT1_Dir",  null, "Motor direction", valueMap));

        // Operating-mode labels: ten wiring modes, then custom logic programs 0 through 255,
        // giving 266 keys. The wiring modes are 2-wire and 3-wire, each with 2-speed, 2-step,
        // independent, overload and reverser. Keys contain spaces and hyphens and must match
        // exactly. With default sizing, the map crosses its threshold of 192 at the 193rd put and
        // grows to 512 buckets.
        valueMap = new HashMap<>();
        valueMap.put("2-wire 2-speed",      "2W_SpeedID");
        valueMap.put("2-wire 2-step",       "2W_StepID");
        valueMap.put("2-wire independent",  "2W_IndependentID");
        valueMap.put("2-wire overload",     "2W_OverloadID");
        valueMap.put("2-wire reverser",     "2W_ReserverID");
        valueMap.put("3-wire 2-speed",      "3W_SpeedID");
        valueMap.put("3-wire 2-step",       "3W_StepID");
        valueMap.put("3-wire independent",  "3W_IndependentID");
        valueMap.put("3-wire overload",     "3W_OverloadID");
        valueMap.put("3-wire reverser",     "3W_ReserverID");
        // Custom program keys are listed in string order, so "Custom logic program 100" comes
        // before "...10", and "...1" follows "...199". The order has no effect on lookups, since
        // HashMap keeps no insertion order. Each "Custom logic program N" maps to "CustomNID"; for
        // example, 37 yields "Custom37ID".
        valueMap.put("Custom logic program 0", "Custom0ID");
        valueMap.put("Custom logic program 100", "Custom100ID");
        valueMap.put("Custom logic program 101", "Custom101ID");
        valueMap.put("Custom logic program 102", "Custom102ID");
        valueMap.put("Custom logic program 103", "Custom103ID");
        valueMap.put("Custom logic program 104", "Custom104ID");
        valueMap.put("Custom logic program 105", "Custom105ID");
        valueMap.put("Custom logic program 106", "Custom106ID");
        valueMap.put("Custom logic program 107", "Custom107ID");
        valueMap.put("Custom logic program 108", "Custom108ID");
        valueMap.put("Custom logic program 109", "Custom109ID");
        valueMap.put("Custom logic program 10", "Custom10ID");
        valueMap.put("Custom logic program 110", "Custom110ID");
        valueMap.put("Custom logic program 111", "Custom111ID");
        valueMap.put("Custom logic program 112", "Custom112ID");
        valueMap.put("Custom logic program 113", "Custom113ID");
        valueMap.put("Custom logic program 114", "Custom114ID");
        valueMap.put("Custom logic program 115", "Custom115ID");
        valueMap.put("Custom logic program 116", "Custom116ID");
        valueMap.put("Custom logic program 117", "Custom117ID");
        valueMap.put("Custom logic program 118", "Custom118ID");
        valueMap.put("Custom logic program 119", "Custom119ID");
        valueMap.put("Custom logic program 11", "Custom11ID");
        valueMap.put("Custom logic program 120", "Custom120ID");
        valueMap.put("Custom logic program 121", "Custom121ID");
        valueMap.put("Custom logic program 122", "Custom122ID");
        valueMap.put("Custom logic program 123", "Custom123ID");
        valueMap.put("Custom logic program 124", "Custom124ID");
        valueMap.put("Custom logic program 125", "Custom125ID");
        valueMap.put("Custom logic program 126", "Custom126ID");
        valueMap.put("Custom logic program 127", "Custom127ID");
        valueMap.put("Custom logic program 128", "Custom128ID");
        valueMap.put("Custom logic program 129", "Custom129ID");
        valueMap.put("Custom logic program 12", "Custom12ID");
        valueMap.put("Custom logic program 130", "Custom130ID");
        valueMap.put("Custom logic program 131", "Custom131ID");
        valueMap.put("Custom logic program 132", "Custom132ID");
        valueMap.put("Custom logic program 133", "Custom133ID");
        valueMap.put("Custom logic program 134", "Custom134ID");
        valueMap.put("Custom logic program 135", "Custom135ID");
        valueMap.put("Custom logic program 136", "Custom136ID");
        valueMap.put("Custom logic program 137", "Custom137ID");
        valueMap.put("Custom logic program 138", "Custom138ID");
        valueMap.put("Custom logic program 139", "Custom139ID");
        valueMap.put("Custom logic program 13", "Custom13ID");
        valueMap.put("Custom logic program 140", "Custom140ID");
        valueMap.put("Custom logic program 141", "Custom141ID");
        valueMap.put("Custom logic program 142", "Custom142ID");
        valueMap.put("Custom logic program 143", "Custom143ID");
        valueMap.put("Custom logic program 144", "Custom144ID");
        valueMap.put("Custom logic program 145", "Custom145ID");
        valueMap.put("Custom logic program 146", "Custom146ID");
        valueMap.put("Custom logic program 147", "Custom147ID");
        valueMap.put("Custom logic program 148", "Custom148ID");
        valueMap.put("Custom logic program 149", "Custom149ID");
        valueMap.put("Custom logic program 14", "Custom14ID");
        valueMap.put("Custom logic program 150", "Custom150ID");
        valueMap.put("Custom logic program 151", "Custom151ID");
        valueMap.put("Custom logic program 152", "Custom152ID");
        valueMap.put("Custom logic program 153", "Custom153ID");
        valueMap.put("Custom logic program 154", "Custom154ID");
        valueMap.put("Custom logic program 155", "Custom155ID");
        valueMap.put("Custom logic program 156", "Custom156ID");
        valueMap.put("Custom logic program 157", "Custom157ID");
        valueMap.put("Custom logic program 158", "Custom158ID");
        valueMap.put("Custom logic program 159", "Custom159ID");
        valueMap.put("Custom logic program 15", "Custom15ID");
        valueMap.put("Custom logic program 160", "Custom160ID");
        valueMap.put("Custom logic program 161", "Custom161ID");
        valueMap.put("Custom logic program 162", "Custom162ID");
        valueMap.put("Custom logic program 163", "Custom163ID");
        valueMap.put("Custom logic program 164", "Custom164ID");
        valueMap.put("Custom logic program 165", "Custom165ID");
        valueMap.put("Custom logic program 166", "Custom166ID");
        valueMap.put("Custom logic program 167", "Custom167ID");
        valueMap.put("Custom logic program 168", "Custom168ID");
        valueMap.put("Custom logic program 169", "Custom169ID");
        valueMap.put("Custom logic program 16", "Custom16ID");
        valueMap.put("Custom logic program 170", "Custom170ID");
        valueMap.put("Custom logic program 171", "Custom171ID");
        valueMap.put("Custom logic program 172", "Custom172ID");
        valueMap.put("Custom logic program 173", "Custom173ID");
        valueMap.put("Custom logic program 174", "Custom174ID");
        valueMap.put("Custom logic program 175", "Custom175ID");
        valueMap.put("Custom logic program 176", "Custom176ID");
        valueMap.put("Custom logic program 177", "Custom177ID");
        valueMap.put("Custom logic program 178", "Custom178ID");
        valueMap.put("Custom logic program 179", "Custom179ID");
        valueMap.put("Custom logic program 17", "Custom17ID");
        valueMap.put("Custom logic program 180", "Custom180ID");
        valueMap.put("Custom logic program 181", "Custom181ID");
        valueMap.put("Custom logic program 182", "Custom182ID");
        valueMap.put("Custom logic program 183", "Custom183ID");
        valueMap.put("Custom logic program 184", "Custom184ID");
        valueMap.put("Custom logic program 185", "Custom185ID");
        valueMap.put("Custom logic program 186", "Custom186ID");
        valueMap.put("Custom logic program 187", "Custom187ID");
        valueMap.put("Custom logic program 188", "Custom188ID");
        valueMap.put("Custom logic program 189", "Custom189ID");
        valueMap.put("Custom logic program 18", "Custom18ID");
        valueMap.put("Custom logic program 190", "Custom190ID");
        valueMap.put("Custom logic program 191", "Custom191ID");
        valueMap.put("Custom logic program 192", "Custom192ID");
        valueMap.put("Custom logic program 193", "Custom193ID");
        valueMap.put("Custom logic program 194", "Custom194ID");
        valueMap.put("Custom logic program 195", "Custom195ID");
        valueMap.put("Custom logic program 196", "Custom196ID");
        valueMap.put("Custom logic program 197", "Custom197ID");
        valueMap.put("Custom logic program 198", "Custom198ID");
        valueMap.put("Custom logic program 199", "Custom199ID");
        valueMap.put("Custom logic program 19", "Custom19ID");
        // Program 1 sits here because the listing follows string order. With program 0 at the top
        // and programs 2 through 9 further down, each number from 0 to 255 has exactly one key.
        valueMap.put("Custom logic program 1", "Custom1ID");
        valueMap.put("Custom logic program 200", "Custom200ID");
        valueMap.put("Custom logic program 201", "Custom201ID");
        valueMap.put("Custom logic program 202", "Custom202ID");
        valueMap.put("Custom logic program 203", "Custom203ID");
        valueMap.put("Custom logic program 204", "Custom204ID");
        valueMap.put("Custom logic program 205", "Custom205ID");
        valueMap.put("Custom logic program 206", "Custom206ID");
        valueMap.put("Custom logic program 207", "Custom207ID");
        valueMap.put("Custom logic program 208", "Custom208ID");
        valueMap.put("Custom logic program 209", "Custom209ID");
        valueMap.put("Custom logic program 20", "Custom20ID");
        valueMap.put("Custom logic program 210", "Custom210ID");
        valueMap.put("Custom logic program 211", "Custom211ID");
        valueMap.put("Custom logic program 212", "Custom212ID");
        valueMap.put("Custom logic program 213", "Custom213ID");
        valueMap.put("Custom logic program 214", "Custom214ID");
        valueMap.put("Custom logic program 215", "Custom215ID");
        valueMap.put("Custom logic program 216", "Custom216ID");
        valueMap.put("Custom logic program 217", "Custom217ID");
        valueMap.put("Custom logic program 218", "Custom218ID");
        valueMap.put("Custom logic program 219", "Custom219ID");
        valueMap.put("Custom logic program 21", "Custom21ID");
        valueMap.put("Custom logic program 220", "Custom220ID");
        valueMap.put("Custom logic program 221", "Custom221ID");
        valueMap.put("Custom logic program 222", "Custom222ID");
        valueMap.put("Custom logic program 223", "Custom223ID");
        valueMap.put("Custom logic program 224", "Custom224ID");
        valueMap.put("Custom logic program 225", "Custom225ID");
        valueMap.put("Custom logic program 226", "Custom226ID");
        valueMap.put("Custom logic program 227", "Custom227ID");
        valueMap.put("Custom logic program 228", "Custom228ID");
        valueMap.put("Custom logic program 229", "Custom229ID");
        valueMap.put("Custom logic program 22", "Custom22ID");
        valueMap.put("Custom logic program 230", "Custom230ID");
        valueMap.put("Custom logic program 231", "Custom231ID");
        valueMap.put("Custom logic program 232", "Custom232ID");
        valueMap.put("Custom logic program 233", "Custom233ID");
        valueMap.put("Custom logic program 234", "Custom234ID");
        valueMap.put("Custom logic program 235", "Custom235ID");
        valueMap.put("Custom logic program 236", "Custom236ID");
        valueMap.put("Custom logic program 237", "Custom237ID");
        valueMap.put("Custom logic program 238", "Custom238ID");
        valueMap.put("Custom logic program 239", "Custom239ID");
        valueMap.put("Custom logic program 23", "Custom23ID");
        valueMap.put("Custom logic program 240", "Custom240ID");
        valueMap.put("Custom logic program 241", "Custom241ID");
        valueMap.put("Custom logic program 242", "Custom242ID");
        valueMap.put("Custom logic program 243", "Custom243ID");
        valueMap.put("Custom logic program 244", "Custom244ID");
        valueMap.put("Custom logic program 245", "Custom245ID");
        valueMap.put("Custom logic program 246", "Custom246ID");
        valueMap.put("Custom logic program 247", "Custom247ID");
        valueMap.put("Custom logic program 248", "Custom248ID");
        valueMap.put("Custom logic program 249", "Custom249ID");
        valueMap.put("Custom logic program 24", "Custom24ID");
        valueMap.put("Custom logic program 250", "Custom250ID");
        valueMap.put("Custom logic program 251", "Custom251ID");
        valueMap.put("Custom logic program 252", "Custom252ID");
        valueMap.put("Custom logic program 253", "Custom253ID");
        valueMap.put("Custom logic program 254", "Custom254ID");
        valueMap.put("Custom logic program 255", "Custom255ID");
        valueMap.put("Custom logic program 25", "Custom25ID");
        valueMap.put("Custom logic program 26", "Custom26ID");
        valueMap.put("Custom logic program 27", "Custom27ID");
        valueMap.put("Custom logic program 28", "Custom28ID");
        valueMap.put("Custom logic program 29", "Custom29ID");
        valueMap.put("Custom logic program 2", "Custom2ID");
        valueMap.put("Custom logic program 30", "Custom30ID");
        valueMap.put("Custom logic program 31", "Custom31ID");
        valueMap.put("Custom logic program 32", "Custom32ID");
        valueMap.put("Custom logic program 33", "Custom33ID");
        valueMap.put("Custom logic program 34", "Custom34ID");
        valueMap.put("Custom logic program 35", "Custom35ID");
        valueMap.put("Custom logic program 36", "Custom36ID");
        valueMap.put("Custom logic program 37", "Custom37ID");
        valueMap.put("Custom logic program 38", "Custom38ID");
        valueMap.put("Custom logic program 39", "Custom39ID");
        valueMap.put("Custom logic program 3", "Custom3ID");
        valueMap.put("Custom logic program 40", "Custom40ID");
        valueMap.put("Custom logic program 41", "Custom41ID");
        valueMap.put("Custom logic program 42", "Custom42ID");
        valueMap.put("Custom logic program 43", "Custom43ID");
        valueMap.put("Custom logic program 44", "Custom44ID");
        valueMap.put("Custom logic program 45", "Custom45ID");
        valueMap.put("Custom logic program 46", "Custom46ID");
        valueMap.put("Custom logic program 47", "Custom47ID");
        valueMap.put("Custom logic program 48", "Custom48ID");
        valueMap.put("Custom logic program 49", "Custom49ID");
        valueMap.put("Custom logic program 4", "Custom4ID");
        valueMap.put("Custom logic program 50", "Custom50ID");
        valueMap.put("Custom logic program 51", "Custom51ID");
        valueMap.put("Custom logic program 52", "Custom52ID");
        valueMap.put("Custom logic program 53", "Custom53ID");
        valueMap.put("Custom logic program 54", "Custom54ID");
        valueMap.put("Custom logic program 55", "Custom55ID");
        valueMap.put("Custom logic program 56", "Custom56ID");
        valueMap.put("Custom logic program 57", "Custom57ID");
        valueMap.put("Custom logic program 58", "Custom58ID");
        valueMap.put("Custom logic program 59", "Custom59ID");
        valueMap.put("Custom logic program 5", "Custom5ID");
        valueMap.put("Custom logic program 60", "Custom60ID");
        valueMap.put("Custom logic program 61", "Custom61ID");
        valueMap.put("Custom logic program 62", "Custom62ID");
        valueMap.put("Custom logic program 63", "Custom63ID");
        valueMap.put("Custom logic program 64", "Custom64ID");
        valueMap.put("Custom logic program 65", "Custom65ID");
        valueMap.put("Custom logic program 66", "Custom66ID");
        valueMap.put("Custom logic program 67", "Custom67ID");
        valueMap.put("Custom logic program 68", "Custom68ID");
        valueMap.put("Custom logic program 69", "Custom69ID");
        valueMap.put("Custom logic program 6", "Custom6ID");
        valueMap.put("Custom logic program 70", "Custom70ID");
        valueMap.put("Custom logic program 71", "Custom71ID");
        valueMap.put("Custom logic program 72", "Custom72ID");
        valueMap.put("Custom logic program 73", "Custom73ID");
        valueMap.put("Custom logic program 74", "Custom74ID");
        valueMap.put("Custom logic program 75", "Custom75ID");
        valueMap.put("Custom logic program 76", "Custom76ID");
        valueMap.put("Custom logic program 77", "Custom77ID");
        valueMap.put("Custom logic program 78", "Custom78ID");
        valueMap.put("Custom logic program 79", "Custom79ID");
        valueMap.put("Custom logic program 7", "Custom7ID");
        valueMap.put("Custom logic program 80", "Custom80ID");
        valueMap.put("Custom logic program 81", "Custom81ID");
        valueMap.put("Custom logic program 82", "Custom82ID");
        valueMap.put("Custom logic program 83", "Custom83ID");
        valueMap.put("Custom logic program 84", "Custom84ID");
        valueMap.put("Custom logic program 85", "Custom85ID");
        valueMap.put("Custom logic program 86", "Custom86ID");
        valueMap.put("Custom logic program 87", "Custom87ID");
        valueMap.put("Custom logic program 88", "Custom88ID");
        valueMap.put("Custom logic program 89", "Custom89ID");
        valueMap.put("Custom logic program 8", "Custom8ID");
        valueMap.put("Custom logic program 90", "Custom90ID");
        valueMap.put("Custom logic program 91", "Custom91ID");
        valueMap.put("Custom logic program 92", "Custom92ID");
        valueMap.put("Custom logic program 93", "Custom93ID");
        valueMap.put("Custom logic program 94", "Custom94ID");
        valueMap.put("Custom logic program 95", "Custom95ID");
        valueMap.put("Custom logic program 96", "Custom96ID");
        valueMap.put("Custom logic program 97", "Custom97ID");
        valueMap.put("Custom logic program 98", "Custom98ID");
        valueMap.put("Custom logic program 99", "Custom99ID");
        valueMap.put("Custom logic program 9", "Custom9ID");
        // The first argument uses the MeasurementManagement prefix and the fourth is a short code.
        // The label map is still the last argument, as in every other add.
        iotNames.add(new IotName("MeasurementManagement.MotorOperatingMode", "CMOT1_MotCmdMod",  "value", "825",  null, "Motor operating mode", valueMap));

        // First of a run of plain On/Off entries: "On" maps to ONID and "Off" to OFFID. Each still
        // gets its own HashMap even when the contents match, which keeps every descriptor's map
        // separate from the others.
        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.MotorForcedFreewheelStopStatus", "CMOT1_MotForcedFreewheelStop",  "value", "CMOT1_MotForcedFreewheelStop",  null, "Motor forced freewheel stop status", valueMap));

        // Same On/Off contents as the entry above, in a new map. Editing one entry's labels
        // therefore never changes another entry's.
        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.MotorPreheatingStatus", "CMOT1_MotPreheating",  "value", "CMOT1_MotPreheating",  null, "Motor preheating status", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        // The description "Motor running" is the sixth argument. Descriptions are free text and
        // may be null, as in some input-status entries further down.
        iotNames.add(new IotName("ElectricalMeasurement.MotorRunningStatus", "CMOT1_MotRun",  "value", "CMOT1_MotRun",  null, "Motor running", valueMap));

        // Four labels share two identifiers: "Started" and "On" map to ONID, and "NotStarted" and
        // "Off" map to OFFID. Lookups by either wording succeed, but the map cannot be inverted
        // without losing which label was used. An inverse built by iterating would keep whichever
        // key the HashMap happens to visit last.
        valueMap = new HashMap<>();
        valueMap.put("Started",    "ONID");
        valueMap.put("NotStarted", "OFFID");
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.MotorStartStatus", "CMOT1_MotStr",  "value", "CMOT1_MotStr",  null, "Motor start status", valueMap));

        // On/Off trip indicator whose first argument uses the CircuitBreaker prefix. The prefix is
        // only part of the string; nothing in this class groups or orders entries by it.
        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.MotorTripIndicator", "CMOT1_TripInd",  "value", "76b",  null, "Motor trip indicator", valueMap));

        // Operate-status entry with the usual On/Off pair. Its fourth argument is a short code
        // passed as is.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("DinPioc.OperateStatus", "DIN_PIOC1_Op",  "value", "a05",  null, "DIN/DINF operate status", valueMap));

        // First of four entries that pass the same second argument, "DiIn_GGIO1_Ind", each with a
        // different first argument, fourth code and label pair. They are four separate IotName
        // objects. Whether they land in one grouped list depends only on what getReducedId returns
        // for each. The sixth argument is null here.
        valueMap = new HashMap<>();
        valueMap.put("24V", "ONID");
        valueMap.put("0V", "OFFID");
        iotNames.add(new IotName("Measurement.StandardInput0V24VStatus", "DiIn_GGIO1_Ind",  "value", "9bf",  null, null, valueMap));

        // Same second argument, different labels: "Connected" maps to ONID and "Disconnected" to
        // OFFID. The identifier pair stays the same while the label words change per entry.
        valueMap = new HashMap<>();
        valueMap.put("Connected", "ONID");
        valueMap.put("Disconnected", "OFFID");
        iotNames.add(new IotName("Measurement.StandardInputDisconnectedOffStatus", "DiIn_GGIO1_Ind",  "value", "9c0",  null, "Standard input disconnected off status", valueMap));

        // Position labels are "HighPosition" and "LowPosition", not the bare "High" and "Low" used
        // by the output entries below. A label that matches on one side will not match on the
        // other. The description is null here too.
        valueMap = new HashMap<>();
        valueMap.put("HighPosition", "ONID");
        valueMap.put("LowPosition", "OFFID");
        iotNames.add(new IotName("Measurement.StandardInputLowHighStatus", "DiIn_GGIO1_Ind",  "value", "9bb",  null, null, valueMap));

        // Last of the "DiIn_GGIO1_Ind" group, with the plain On/Off labels on ONID and OFFID.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Measurement.StandardInputStatus", "DiIn_GGIO1_Ind",  "value", "9c1",  null, "Standard input status", valueMap));

        // First of seven entries that pass the second argument "DiOut_GGIO1_Cmd". These use
        // OnCmdID and OffCmdID instead of ONID and OFFID, so a String.equals test against "ONID"
        // matches none of them.
        valueMap = new HashMap<>();
        valueMap.put("24V", "OnCmdID");
        valueMap.put("0V", "OffCmdID");
        iotNames.add(new IotName("Measurement.StandardOutput0V24VStatus", "DiOut_GGIO1_Cmd",  "value", "9c2",  null, "Standard output 0V 24V Status", valueMap));

        // Here "Off" maps to OnCmdID and "Disconnected" to OffCmdID. The word "Off" is not tied to
        // one identifier across the table, even within this group of outputs.
        valueMap = new HashMap<>();
        valueMap.put("Off", "OnCmdID");
        valueMap.put("Disconnected", "OffCmdID");
        iotNames.add(new IotName("Measurement.StandardOutputDisconnectedOffStatus", "DiOut_GGIO1_Cmd",  "value", "9c3",  null, "Standard output disconnected off status", valueMap));

        // The output high/low labels are the bare "High" and "Low", unlike the input entry's
        // "HighPosition" and "LowPosition".
        valueMap = new HashMap<>();
        valueMap.put("High", "OnCmdID");
        valueMap.put("Low", "OffCmdID");
        iotNames.add(new IotName("Measurement.StandardOutputLowHighStatus", "DiOut_GGIO1_Cmd",  "value", "9c4",  null, "Standard output low high status", valueMap));

        // Open/Closed output labels: "Closed" goes with OnCmdID and "Open" with OffCmdID. The
        // breaker and switch entries further down send the same two words to OpenID and CloseID
        // instead.
        valueMap = new HashMap<>();
        valueMap.put("Closed", "OnCmdID");
        valueMap.put("Open", "OffCmdID");
        iotNames.add(new IotName("Measurement.StandardOutputOpenClosedStatus", "DiOut_GGIO1_Cmd",  "value", "9c5",  null, "Standard output open closed status", valueMap));

        // Plain On/Off labels, but on the command pair OnCmdID and OffCmdID rather than ONID and
        // OFFID.
        valueMap = new HashMap<>();
        valueMap.put("On", "OnCmdID");
        valueMap.put("Off", "OffCmdID");
        iotNames.add(new IotName("Measurement.StandardOutputStatus", "DiOut_GGIO1_Cmd",  "value", "9c6",  null, "Standard output status", valueMap));

        // "Off" again takes OnCmdID, and "Tripped" takes OffCmdID. The same word maps to different
        // identifiers in neighbouring entries, so label maps must not be copied from one entry to
        // another.
        valueMap = new HashMap<>();
        valueMap.put("Off", "OnCmdID");
        valueMap.put("Tripped", "OffCmdID");
        iotNames.add(new IotName("Measurement.StandardOutputTripOffStatus", "DiOut_GGIO1_Cmd",  "value", "9c7",  null, "Standard output trip off status", valueMap));

        // The labels are the strings "1" and "0". Map.get accepts any Object, so passing the
        // Integer 1 compiles but returns null. A caller has to convert the number to its String
        // form first.
        valueMap = new HashMap<>();
        valueMap.put("1", "OnCmdID");
        valueMap.put("0", "OffCmdID");
        iotNames.add(new IotName("Measurement.StandardOutputZeroOneStatus", "DiOut_GGIO1_Cmd",  "value", "9c8",  null, "Standard output zero one status", valueMap));

        // The Enable/Disable labels map to EnableID and DisableID, a pair distinct from both
        // ONID/OFFID and OnCmdID/OffCmdID.
        valueMap = new HashMap<>();
        valueMap.put("Enable", "EnableID");
        valueMap.put("Disable", "DisableID");
        iotNames.add(new IotName("Measurement.OutputFeedbackLoopStatus", "DiOut_GGIO1_FeedbackLoop",  "value", "8b5",  null, "Output feedback loop status", valueMap));

        // Four demand types, each with its own identifier. No identifier repeats within this map,
        // so it is one-to-one and can be inverted without loss.
        valueMap = new HashMap<>();
        valueMap.put("ActivePower",   "ActPowerID");
        valueMap.put("ApparentPower", "AppPowerID");
        valueMap.put("Current",       "CurrentID");
        valueMap.put("ReactivePower", "ReactPowerID");
        iotNames.add(new IotName("MeasurementManagement.DemandTypeSetting", "DmdTyp",  "value", "71f",  null, "Demand type", valueMap));

        // Start of the operate-status entries for this protection family, all On/Off on ONID and
        // OFFID. Their second arguments differ by instance number and by the suffixes _SG1 and
        // _SG2. Each combination is its own descriptor with its own map.
        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElPtoc.OperateStatus", "EF_PTOC1_Op",  "value", "78b",  null, "Earth leakage protection trip indication", valueMap));

        // Suffix _SG1 in the second argument goes with SettingGroupA in the first. The label map
        // is the same On/Off pair as the base entry.
        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElPtoc.OperateStatusSettingGroupA", "EF_PTOC1_Op_SG1",  "value", "791",  null, "Earth leakage protection trip indication SGA", valueMap));

        // Suffix _SG2 goes with SettingGroupB, matching the pattern of the entry above.
        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElPtoc.OperateStatusSettingGroupB", "EF_PTOC1_Op_SG2",  "value", "792",  null, "Earth leakage protection trip indication SGB", valueMap));

        // Instance 2 has a plain entry here and two suffixed entries next. Instances 3 and 4 below
        // have only the plain entry.
        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElPtoc.OperateStatus2", "EF_PTOC2_Op",  "value", "78c",  null, "Earth leakage protection inst 2 trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElPtoc.OperateStatus2SettingGroupA", "EF_PTOC2_Op_SG1",  "value", "78d",  null, "Earth leakage protection inst 2 trip indication SGA", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElPtoc.OperateStatus2SettingGroupB", "EF_PTOC2_Op_SG2",  "value", "78e",  null, "Earth leakage protection inst 2 trip indication SGB", valueMap));

        // Instance 3, plain entry only. The fourth code differs from every other instance's code.
        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElPtoc.OperateStatus3", "EF_PTOC3_Op",  "value", "78f",  null, "Earth leakage protection inst 3 trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElPtoc.OperateStatus4", "EF_PTOC4_Op",  "value", "790",  null, "Earth leakage protection inst 4 trip indication", valueMap));

        // Same On/Off pattern under the ElPtov prefix instead of ElPtoc, with instances 1 and 2 as
        // separate adds.
        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElPtov.OperateStatus", "EF_PTOV1_Op",  "value", "793",  null, "Over voltage earth leakage protection trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElPtov.OperateStatus2", "EF_PTOV2_Op",  "value", "794",  null, "Over voltage earth leakage protection inst 2 trip ind", valueMap));

        // Five light states map to five distinct identifiers. The map mixes the ONID/OFFID pair
        // with identifiers used only by this entry.
        valueMap = new HashMap<>();
        valueMap.put("Initializing",             "InitializationID");
        valueMap.put("Off",                      "OFFID");
        valueMap.put("On",                       "ONID");
        valueMap.put("FireAlarm",                "FireAlmID");
        valueMap.put("BlinkingForIdentification","BlinkingForIdentID");
        iotNames.add(new IotName("Measurement.LightStatus", "ELC_ISAF1_Light_St",  "value", "a1c",  null, "Light status", valueMap));

        // "Engaged" maps to EngID and "Disengaged" to DisID. In the emergency-stop entry below,
        // the label "Engaged" maps to ONID instead, another case where a label's identifier
        // depends on its entry.
        valueMap = new HashMap<>();
        valueMap.put("Engaged",    "EngID");
        valueMap.put("Disengaged", "DisID");
        iotNames.add(new IotName("CircuitBreaker.ErmsIndicator", "ERMS1_Ind",  "value", "89a",  null, "Erms indicator", valueMap));

        // First of two entries with the same first argument and the same fourth code. They differ
        // only in the second argument (Port1 versus Port2) and in their separate but equal label
        // maps. If getReducedId returns one key for both, the grouped list holds the Port1
        // descriptor first because it is added first.
        valueMap = new HashMap<>();
        valueMap.put("Enabled",  "ONID");
        valueMap.put("Disabled", "OFFID");
        iotNames.add(new IotName("Ethernet.StormActivationMode", "Eth_LIPC1_Port1FlwCtlMod",  "value", "230",  null, "Storm", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Enabled",  "ONID");
        valueMap.put("Disabled", "OFFID");
        iotNames.add(new IotName("Ethernet.StormActivationMode", "Eth_LIPC1_Port2FlwCtlMod",  "value", "230",  null, "Storm", valueMap));

        // The InFault/NoFault labels use ONID and OFFID. The thermal, insulation and
        // surge-arrester fault entries later follow the same pairing.
        valueMap = new HashMap<>();
        valueMap.put("InFault", "ONID");
        valueMap.put("NoFault", "OFFID");
        iotNames.add(new IotName("Protection.AdvanceProtectionFaultStatus", "GGIO1_AdvProt",  "value", "8bc",  null, "Advance protection fault status", valueMap));

        // Door status maps "Closed" to ClosedID, while the switch, pole and breaker position
        // entries map "Closed" to CloseID. The strings differ, so label maps that look alike must
        // still be written out per entry.
        valueMap = new HashMap<>();
        valueMap.put("Closed", "ClosedID");
        valueMap.put("Open",   "OpenID");
        iotNames.add(new IotName("Measurement.SwitchboardDoorStatus", "GGIO1_DoorSt",  "value", "8af",  null, "switch board door status", valueMap));

        // Running and Stopped get their own identifiers, so this two-state entry does not use the
        // ONID/OFFID pair.
        valueMap = new HashMap<>();
        valueMap.put("Running", "RunningID");
        valueMap.put("Stopped", "StoppedID");
        iotNames.add(new IotName("Measurement.EquipmentStatus", "GGIO1_ESt",  "value", "8b1",  null, "Equipment status", valueMap));

        // The puts run Released then Engaged; put order does not matter to a HashMap. "Engaged"
        // maps to ONID here.
        valueMap = new HashMap<>();
        valueMap.put("Released", "OFFID");
        valueMap.put("Engaged",  "ONID");
        iotNames.add(new IotName("Measurement.EmergencyStopStatus", "GGIO1_EmergencyStopSt",  "value", "8b0",  null, "Emergency stop status", valueMap));

        // Fan status uses the plain On/Off labels on ONID and OFFID.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Measurement.FanStatus", "GGIO1_FanSt",  "value", "8b2",  null, "Fan status", valueMap));

        // "Detected" maps to ONID and "NotDetected" to OFFID, following the label-and-its-Not-form
        // pattern used elsewhere.
        valueMap = new HashMap<>();
        valueMap.put("Detected", "ONID");
        valueMap.put("NotDetected", "OFFID");
        iotNames.add(new IotName("Measurement.FloodDetectionStatus", "GGIO1_FloodDetectionSt",  "value", "8b3",  null, "Flood detection status", valueMap));

        // The mode labels reuse the ONID/OFFID pair: "Auto" gets ONID and "Manual" gets OFFID. The
        // pair is not limited to on/off wording.
        valueMap = new HashMap<>();
        valueMap.put("Auto", "ONID");
        valueMap.put("Manual", "OFFID");
        iotNames.add(new IotName("Measurement.ProcessMode", "GGIO1_ProcessMod",  "value", "8b6",  null, "Process mode", valueMap));

        // Switch status sends "Closed" to CloseID, the same identifier the pole-status and
        // breaker-position entries use.
        valueMap = new HashMap<>();
        valueMap.put("Open", "OpenID");
        valueMap.put("Closed", "CloseID");
        iotNames.add(new IotName("Measurement.SwitchStatus", "GGIO1_SwitchSt",  "value", "8b8",  null, "Switch status", valueMap));

        // InFault/NoFault again on ONID and OFFID, matching the advance-protection entry above.
        valueMap = new HashMap<>();
        valueMap.put("InFault", "ONID");
        valueMap.put("NoFault", "OFFID");
        iotNames.add(new IotName("Protection.TripThermalFaultStatus", "GGIO1_ThmFault",  "value", "8bf",  null, "Trip thermal fault status", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Supplying", "SupplingID");
        valueMap.put("Standby", "StandbyID");
        iotNames.add(new IotName("Measurement.UninterruptiblePowerSupplyRunningMode", "GGIO1_UPSMode",  "value", "8b9",  null, "Uninterruptible power supply running mode", valueMap));

        // The Error/Ok labels put "Error" on ONID and "Ok" on OFFID. The battery end-of-life and
        // watchdog entries use the same pairing.
        valueMap = new HashMap<>();
        valueMap.put("Error", "ONID");
        valueMap.put("Ok", "OFFID");
        iotNames.add(new IotName("Measurement.UninterruptiblePowerSupplyStatus", "GGIO1_UPSSt",  "value", "8ba",  null, "Uninterruptible power supply status", valueMap));

        // Protection trip entry with the usual On/Off pair and a short fourth code.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("GfPtoc.OperateStatus", "G_PTOC1_Op",  "value", "795",  null, "Ground fault protection trip indication", valueMap));

        // "Activated" maps to ActiveID and "Deactivated" to DeactivatedID. Lookups go only from
        // label to identifier, so the spelling of an identifier need not follow its label.
        valueMap = new HashMap<>();
        valueMap.put("Activated", "ActiveID");
        valueMap.put("Deactivated", "DeactivatedID");
        iotNames.add(new IotName("ElectricalMeasurement.VoltageInjection", "Injection_V_Ind",  "value", "Injection_V_Ind",  null, "Injection voltage status", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("InFault", "ONID");
        valueMap.put("NoFault", "OFFID");
        iotNames.add(new IotName("Protection.InsulationFaultStatus", "Insulation_Fault",  "value", "8bd",  null, "Insulation fault status", valueMap));

        // On/Off labels for fault locating, next to the InFault/NoFault labels of the insulation
        // fault entry. The two entries use different label words for the same identifier pair.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Protection.InsulationFaultLocating", "Insulation_FaultLocating",  "value", "79b",  null, "Insulation fault locating", valueMap));

        // First of the LPHD1 entries. "Reached" maps to ONID, while the next entry uses "Error"
        // and "Ok" for the same pair.
        valueMap = new HashMap<>();
        valueMap.put("Reached", "ONID");
        valueMap.put("NotReached", "OFFID");
        iotNames.add(new IotName("Measurement.BatteryEndOfAutonomyStatus", "LPHD1_BatAutonomySt",  "value", "8ad",  null, "Battery end of autonomy status", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Error", "ONID");
        valueMap.put("Ok", "OFFID");
        iotNames.add(new IotName("Measurement.BatteryEndOfLifeStatus", "LPHD1_BatSt",  "value", "8ae",  null, "Battery end of life status", valueMap));

        // The second and fourth arguments are equal here, unlike the neighbouring LPHD1 entries,
        // which pass short codes as the fourth.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.ContactorStatus", "LPHD1_ContactorSt",  "value", "LPHD1_ContactorSt",  null, "Contactor status", valueMap));

        // Nineteen product-family labels, each with its own identifier. Keys contain spaces, '&',
        // '/' and '.', and both "Protection" and "Protection relay" are present. HashMap matching
        // is exact, so "Protection relay" never resolves to the "Protection" identifier. At 19
        // entries the default map resizes once, at the 13th put, to 32 buckets.
        valueMap = new HashMap<>();
        valueMap.put("Ambient sensor",    "AmbientSensorID");
        valueMap.put("Circuit Breaker",   "CircuitBreakerID");
        valueMap.put("Cloud application", "CloudAppID");
        valueMap.put("Cond. Monitoring",  "CondMonitoringID");
        valueMap.put("Display unit",      "DisplayID");
        valueMap.put("Gateway & Server",  "GatewayServerID");
        valueMap.put("I/O Device",        "IODeviceID");
        valueMap.put("Insulation Ctrl",   "InsulationControllerID");
        valueMap.put("Motor Controller",  "MotorControllerID");
        valueMap.put("Motor Starter",     "MotorStarterID");
        valueMap.put("Power Meter",       "PowerMeterID");
        valueMap.put("Power quality",     "PowerQualityID");
        valueMap.put("Protection relay",  "ProtRelayID");
        valueMap.put("Protection",        "ProtectionID");
        valueMap.put("Renewable energy",  "RenewEnergyID");
        valueMap.put("Safety",            "SafetyID");
        valueMap.put("Switch",            "SwitchID");
        valueMap.put("Transfer Switch",   "TransferSwitchID");
        valueMap.put("Undefined",         "UndefinedID");
        iotNames.add(new IotName("PhysicalIdentification.ProductFamily", "LPHD1_Family",  "value", "390",  null, "Device family", valueMap));

        // Two mounting labels with their own identifiers. The first argument switches to the
        // ElectricalCharacteristics prefix, which is only part of the string.
        valueMap = new HashMap<>();
        valueMap.put("Downstream", "DownstreamID");
        valueMap.put("Upstream", "UpstreamID");
        iotNames.add(new IotName("ElectricalCharacteristics.MountingPosition", "LPHD1_InstallationFromBrk",  "value", "45c",  null, "Mounting position", valueMap));

        // On/Off internal trip indicator on ONID and OFFID, with a short fourth code.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.InternalTripIndicator", "LPHD1_IntErr",  "value", "a08",  null, "Internal trip indicator", valueMap));

        // Three phase labels map to InhibitionID, LearningID and OperateID. The key for OperateID
        // is "FullOperationalPhase", so an identifier does not predict the spelling of its key.
        valueMap = new HashMap<>();
        valueMap.put("InhibitionPhase", "InhibitionID");
        valueMap.put("LearningPhase", "LearningID");
        valueMap.put("FullOperationalPhase", "OperateID");
        iotNames.add(new IotName("Measurement.OperatingStatus", "LPHD1_OpSt",  "value", "9b5",  null, "Operating status", valueMap));

        // Pole status uses the switch-status pairing, "Open" to OpenID and "Closed" to CloseID.
        // Its second and fourth arguments are equal.
        valueMap = new HashMap<>();
        valueMap.put("Open", "OpenID");
        valueMap.put("Closed", "CloseID");
        iotNames.add(new IotName("ElectricalMeasurement.PoleStatus", "LPHD1_PoleSt",  "value", "LPHD1_PoleSt",  null, "Pole status", valueMap));

        // The pole-count labels start with a digit ("2Poles", "3Poles", "4Poles") and map to
        // "2PoleID" and so on. The description argument is null.
        valueMap = new HashMap<>();
        valueMap.put("2Poles", "2PoleID");
        valueMap.put("3Poles", "3PoleID");
        valueMap.put("4Poles", "4PoleID");
        iotNames.add(new IotName("ElectricalCharacteristics.PolesNumber", "LPHD1_PolesNum",  "value", "9fd",  null, null, valueMap));

        // Auxiliary supply status uses the plain On/Off labels.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Measurement.AuxiliaryPowerSupplyStatus", "LPHD1_PowSupAux_Ind",  "value", "8ac",  null, "Auxiliary power supply status", valueMap));

        // The watchdog entry uses Error/Ok with "Error" on ONID, matching the other Error/Ok
        // entries.
        valueMap = new HashMap<>();
        valueMap.put("Error", "ONID");
        valueMap.put("Ok", "OFFID");
        iotNames.add(new IotName("Measurement.WatchdogStatus", "LPHD1_WatchdogSt",  "value", "8bb",  null, "Watchdog status", valueMap));

        // Long-time protection trip entry with On/Off labels. It sits with the LPHD1 run only
        // because the listing is sorted by second argument.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("LtPtoc.OperateStatus", "LT_PTOC1_Op",  "value", "796",  null, "Long time overcurrent protection trip indication", valueMap));

        // "Enabled" and "Disabled" map to ONID and OFFID here. The Enable/Disable entries use
        // EnableID and DisableID, so both the label words and the identifiers differ between the
        // two styles.
        valueMap = new HashMap<>();
        valueMap.put("Enabled", "ONID");
        valueMap.put("Disabled", "OFFID");
        iotNames.add(new IotName("MeasurementManagement.HarmonicModeSettings", "MHAI1_ModEna",  "value", "777",  null, "Harmonic mode enabled", valueMap));

        // Three mitigation modes. Here "Disabled" maps to DisabledID, whereas the present-rate
        // entry maps "Disabled" to MultiDisabledID.
        valueMap = new HashMap<>();
        valueMap.put("Disabled", "DisabledID");
        valueMap.put("PF", "PFID");
        valueMap.put("Vreg", "VregID");
        iotNames.add(new IotName("MeasurementManagement.ReactivePowerMitigationModeSetting", "MMTR1_VARMitigationMod",  "value", "75d",  null, "Reactive power mitigation mode", valueMap));

        // The sign-convention labels IEC and IEEE map to identifiers formed by appending ID.
        valueMap = new HashMap<>();
        valueMap.put("IEC", "IECID");
        valueMap.put("IEEE", "IEEEID");
        iotNames.add(new IotName("MeasurementManagement.PowerFactorSignConvention", "MMXU1_PFSign",  "value", "2ff",  null, "Power factor sign convention", valueMap));

        // The sequence-load settings use On/Off labels even though their descriptions say
        // "enabled". A lookup uses the label, not the description.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("MeasurementManagement.NegativeSequenceCurrentLoadSetting", "MSQI1_SeqINegLoad_Ena",  "value", "779",  null, "Negative sequence current load enabled", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("MeasurementManagement.ZeroSequenceCurrentLoadSetting", "MSQI1_SeqIZeroLoad_Ena",  "value", "77a",  null, "Zero sequence current load enabled", valueMap));

        // Start of the phase-name entries, which use three recurring label sets. Single phases
        // "PhsA", "PhsB" and "PhsC" map to PhsAID through PhsCID. Phase pairs "PhsAB", "PhsBC" and
        // "PhsCA" map to PPVPhsABID through PPVPhsCAID. Phase-to-neutral labels "PhsAN", "PhsBN"
        // and "PhsCN" map to PNVPhsAID through PNVPhsCID, so "PhsBN" yields "PNVPhsBID".
        valueMap = new HashMap<>();
        valueMap.put("PhsA", "PhsAID");
        valueMap.put("PhsB", "PhsBID");
        valueMap.put("PhsC", "PhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsMaxCurrent", "MaxI_PH",  "value", "MaxI_PH",  null, "Max current phase", valueMap));

        // Quadrant labels use Roman numerals while identifiers use digits, so "QuadrantIII" yields
        // "Quadrant3ID". This four-key set recurs for each phase and for the total, in the max,
        // min and present families.
        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMaxPowerFactorQuadrantPhsA", "MaxPFAQuadrant",  "value", "MaxPFAQuadrant",  null, "Max power factor A quadrant", valueMap));

        // Five sector labels. The same five keys and identifiers serve both the
        // capacitive/inductive sector and the lead/lag sector entries, so each of those maps holds
        // all five labels.
        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        // For each phase, the max family adds three entries in the order quadrant,
        // capacitive/inductive sector, lead/lag sector. Phases A, B and C follow in turn, then the
        // three total entries. The min and present families repeat this layout.
        iotNames.add(new IotName("ElectricalMeasurement.RmsMaxPowerFactorCapacitiveInductiveSectorPhsA", "MaxPFASector",  "value", "MaxPFASector",  null, "Max power factor A sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMaxPowerFactorLeadLagSectorPhsA", "MaxPFA_LeadLag_Sector",  "value", "MaxPFA_LeadLag_Sector",  null, "Max power factor A lead/lag sector", valueMap));

        // Phase B quadrant, with the same four-label map as phase A. Only the phase letter in the
        // arguments changes.
        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMaxPowerFactorQuadrantPhsB", "MaxPFBQuadrant",  "value", "MaxPFBQuadrant",  null, "Max power factor B quadrant", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMaxPowerFactorCapacitiveInductiveSectorPhsB", "MaxPFBSector",  "value", "MaxPFBSector",  null, "Max power factor B sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMaxPowerFactorLeadLagSectorPhsB", "MaxPFB_LeadLag_Sector",  "value", "MaxPFB_LeadLag_Sector",  null, "Max power factor B lead/lag sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMaxPowerFactorQuadrantPhsC", "MaxPFCQuadrant",  "value", "MaxPFCQuadrant",  null, "Max power factor C quadrant", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMaxPowerFactorCapacitiveInductiveSectorPhsC", "MaxPFCSector",  "value", "MaxPFCSector",  null, "Max power factor C sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMaxPowerFactorLeadLagSectorPhsC", "MaxPFC_LeadLag_Sector",  "value", "MaxPFC_LeadLag_Sector",  null, "Max power factor C lead/lag sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        // Among the total entries, only the quadrant entry's first argument carries the Total
        // prefix; the two sector entries that follow do not. All three drop the phase letter from
        // the second argument.
        iotNames.add(new IotName("ElectricalMeasurement.TotalRmsMaxPowerFactorQuadrant", "MaxPFQuadrant",  "value", "MaxPFQuadrant",  null, "Max power factor quadrant", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMaxPowerFactorCapacitiveInductiveSector", "MaxPFSector",  "value", "MaxPFSector",  null, "Max power factor sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMaxPowerFactorLeadLagSector", "MaxPF_LeadLag_Sector",  "value", "MaxPF_LeadLag_Sector",  null, "Max power factor lead/lag sector", valueMap));

        // The THD phase-name entries reuse the three phase label sets. Current entries take the
        // single-phase set, and voltage entries take the pair set or the neutral set according to
        // the L-L or L-N wording.
        valueMap = new HashMap<>();
        valueMap.put("PhsA", "PhsAID");
        valueMap.put("PhsB", "PhsBID");
        valueMap.put("PhsC", "PhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameFundThdMaxCurrent", "MaxTHDI_PH",  "value", "MaxTHDI_PH",  null, "Max THD fund current phase", valueMap));

        // Phase-pair labels for the line-to-line reading. "PhsCA" maps to "PPVPhsCAID"; there is
        // no "PhsAC" key.
        valueMap = new HashMap<>();
        valueMap.put("PhsAB", "PPVPhsABID");
        valueMap.put("PhsBC", "PPVPhsBCID");
        valueMap.put("PhsCA", "PPVPhsCAID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameFundThdMaxVoltagePhsToPhs", "MaxTHDVLL_PH",  "value", "MaxTHDVLL_PH",  null, "Max THD fund voltage L-L phase", valueMap));

        // Phase-to-neutral labels for the line-to-neutral reading, each mapping to a PNV-prefixed
        // identifier.
        valueMap = new HashMap<>();
        valueMap.put("PhsAN", "PNVPhsAID");
        valueMap.put("PhsBN", "PNVPhsBID");
        valueMap.put("PhsCN", "PNVPhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameFundThdMaxVoltagePhsToNeut", "MaxTHDVLN_PH",  "value", "MaxTHDVLN_PH",  null, "Max THD fund voltage L-N phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAB", "PPVPhsABID");
        valueMap.put("PhsBC", "PPVPhsBCID");
        valueMap.put("PhsCA", "PPVPhsCAID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsMaxVoltagePhsToPhs", "MaxVLL_PH",  "value", "MaxVLL_PH",  null, "Max voltage L-L phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAN", "PNVPhsAID");
        valueMap.put("PhsBN", "PNVPhsBID");
        valueMap.put("PhsCN", "PNVPhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsMaxVoltagePhsToNeut", "MaxVLN_PH",  "value", "MaxVLN_PH",  null, "Max voltage L-N phase", valueMap));

        // The voltage-unbalance entries use the same pair and neutral sets as plain voltage; only
        // the first, second, fourth and sixth arguments change.
        valueMap = new HashMap<>();
        valueMap.put("PhsAB", "PPVPhsABID");
        valueMap.put("PhsBC", "PPVPhsBCID");
        valueMap.put("PhsCA", "PPVPhsCAID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsMaxVoltageUnbalancePhsToPhs", "MaxVUnbalLL_PH",  "value", "MaxVUnbalLL_PH",  null, "Max voltage unbalance L-L phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAN", "PNVPhsAID");
        valueMap.put("PhsBN", "PNVPhsBID");
        valueMap.put("PhsCN", "PNVPhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsMaxVoltageUnbalancePhsToNeut", "MaxVUnbalLN_PH",  "value", "MaxVUnbalLN_PH",  null, "Max voltage unbalance L-N phase", valueMap));

        // The second argument here is "Maxthd_I_PH", while an earlier entry uses "MaxTHDI_PH".
        // They are distinct strings and distinct descriptors, each with its own map.
        valueMap = new HashMap<>();
        valueMap.put("PhsA", "PhsAID");
        valueMap.put("PhsB", "PhsBID");
        valueMap.put("PhsC", "PhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsThdMaxCurrent", "Maxthd_I_PH",  "value", "Maxthd_I_PH",  null, "Max thd current phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAB", "PPVPhsABID");
        valueMap.put("PhsBC", "PPVPhsBCID");
        valueMap.put("PhsCA", "PPVPhsCAID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsThdMaxVoltagePhsToPhs", "Maxthd_VLL_PH",  "value", "Maxthd_VLL_PH",  null, "Max thd voltage L-L phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAN", "PNVPhsAID");
        valueMap.put("PhsBN", "PNVPhsBID");
        valueMap.put("PhsCN", "PNVPhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsThdMaxVoltagePhsToNeut", "Maxthd_VLN_PH",  "value", "Maxthd_VLN_PH",  null, "Max thd voltage L-N phase", valueMap));

        // The min family begins. It mirrors the max entries one for one, with Min in place of Max
        // in the first, second, fourth and sixth arguments.
        valueMap = new HashMap<>();
        valueMap.put("PhsA", "PhsAID");
        valueMap.put("PhsB", "PhsBID");
        valueMap.put("PhsC", "PhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsMinCurrent", "MinI_PH",  "value", "MinI_PH",  null, "Min current phase", valueMap));

        // Phase A min quadrant, with the same Roman-to-digit label map as its max counterpart.
        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMinPowerFactorQuadrantPhsA", "MinPFAQuadrant",  "value", "MinPFAQuadrant",  null, "Min power factor A quadrant", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMinPowerFactorCapacitiveInductiveSectorPhsA", "MinPFASector",  "value", "MinPFASector",  null, "Min power factor A sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMinPowerFactorLeadLagSectorPhsA", "MinPFA_LeadLag_Sector",  "value", "MinPFA_LeadLag_Sector",  null, "Min power factor A lead/lag sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMinPowerFactorQuadrantPhsB", "MinPFBQuadrant",  "value", "MinPFBQuadrant",  null, "Min power factor  B quadrant", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMinPowerFactorCapacitiveInductiveSectorPhsB", "MinPFBSector",  "value", "MinPFBSector",  null, "Min power factor B sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMinPowerFactorLeadLagSectorPhsB", "MinPFB_LeadLag_Sector",  "value", "MinPFB_LeadLag_Sector",  null, "Min power factor B lead/lag sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMinPowerFactorQuadrantPhsC", "MinPFCQuadrant",  "value", "MinPFCQuadrant",  null, "Min power factor C quadrant", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMinPowerFactorCapacitiveInductiveSectorPhsC", "MinPFCSector",  "value", "MinPFCSector",  null, "Min power factor C sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMinPowerFactorLeadLagSectorPhsC", "MinPFC_LeadLag_Sector",  "value", "MinPFC_LeadLag_Sector",  null, "Min power factor C lead/lag sector", valueMap));

        // The min total quadrant uses the Total prefix in its first argument, as the max total
        // quadrant did.
        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        iotNames.add(new IotName("ElectricalMeasurement.TotalRmsMinPowerFactorQuadrant", "MinPFQuadrant",  "value", "MinPFQuadrant",  null, "Min power factor quadrant", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMinPowerFactorCapacitiveInductiveSector", "MinPFSector",  "value", "MinPFSector",  null, "Min power factor sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsMinPowerFactorLeadLagSector", "MinPF_LeadLag_Sector",  "value", "MinPF_LeadLag_Sector",  null, "Min power factor lead/lag sector", valueMap));

        // Min THD phase names follow the same current, pair and neutral split as the max ones.
        valueMap = new HashMap<>();
        valueMap.put("PhsA", "PhsAID");
        valueMap.put("PhsB", "PhsBID");
        valueMap.put("PhsC", "PhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameFundThdMinCurrent", "MinTHDI_PH",  "value", "MinTHDI_PH",  null, "Min THD fund current phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAB", "PPVPhsABID");
        valueMap.put("PhsBC", "PPVPhsBCID");
        valueMap.put("PhsCA", "PPVPhsCAID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameFundThdMinVoltagePhsToPhs", "MinTHDVLL_PH",  "value", "MinTHDVLL_PH",  null, "Min THD fund voltage L-L phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAN", "PNVPhsAID");
        valueMap.put("PhsBN", "PNVPhsBID");
        valueMap.put("PhsCN", "PNVPhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameFundThdMinVoltagePhsToNeut", "MinTHDVLN_PH",  "value", "MinTHDVLN_PH",  null, "Min THD fund voltage L-N phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAB", "PPVPhsABID");
        valueMap.put("PhsBC", "PPVPhsBCID");
        valueMap.put("PhsCA", "PPVPhsCAID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsMinVoltagePhsToPhs", "MinVLL_PH",  "value", "MinVLL_PH",  null, "Min voltage L-L phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAN", "PNVPhsAID");
        valueMap.put("PhsBN", "PNVPhsBID");
        valueMap.put("PhsCN", "PNVPhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsMinVoltagePhsToNeut", "MinVLN_PH",  "value", "MinVLN_PH",  null, "Min voltage L-N phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAB", "PPVPhsABID");
        valueMap.put("PhsBC", "PPVPhsBCID");
        valueMap.put("PhsCA", "PPVPhsCAID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsMinVoltageUnbalancePhsToPhs", "MinVUnbalLL_PH",  "value", "MinVUnbalLL_PH",  null, "Min voltage unbalance L-L phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAN", "PNVPhsAID");
        valueMap.put("PhsBN", "PNVPhsBID");
        valueMap.put("PhsCN", "PNVPhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsMinVoltageUnbalancePhsToNeut", "MinVUnbalLN_PH",  "value", "MinVUnbalLN_PH",  null, "Min voltage unbalance L-N phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsA", "PhsAID");
        valueMap.put("PhsB", "PhsBID");
        valueMap.put("PhsC", "PhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsThdMinCurrent", "Minthd_I_PH",  "value", "Minthd_I_PH",  null, "Min thd current phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAB", "PPVPhsABID");
        valueMap.put("PhsBC", "PPVPhsBCID");
        valueMap.put("PhsCA", "PPVPhsCAID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsThdMinVoltagePhsToPhs", "Minthd_VLL_PH",  "value", "Minthd_VLL_PH",  null, "Min thd voltage L-L phase", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("PhsAN", "PNVPhsAID");
        valueMap.put("PhsBN", "PNVPhsBID");
        valueMap.put("PhsCN", "PNVPhsCID");
        iotNames.add(new IotName("ElectricalMeasurement.PhaseNameRmsThdMinVoltagePhsToNeut", "Minthd_VLN_PH",  "value", "Minthd_VLN_PH",  null, "Min thd voltage L-N phase", valueMap));

        // Three-state sensor availability: Available, NotAvailable and Unknown each map to their
        // own identifier. The description is null on this entry but set on the voltage-sensor
        // entry that follows.
        valueMap = new HashMap<>();
        valueMap.put("Available", "AvailableID");
        valueMap.put("NotAvailable", "NotAvailableID");
        valueMap.put("Unknown", "UnknownID");
        iotNames.add(new IotName("ElectricalCharacteristics.ExternalNeutralCurrentSensor", "Neutral1_ENCT",  "value", "9fc",  null, null, valueMap));

        // Same three labels and identifiers as the current-sensor entry, held in a separate map.
        valueMap = new HashMap<>();
        valueMap.put("Available", "AvailableID");
        valueMap.put("NotAvailable", "NotAvailableID");
        valueMap.put("Unknown", "UnknownID");
        iotNames.add(new IotName("ElectricalCharacteristics.ExternalNeutralVoltageSensor", "Neutral1_ENVT",  "value", "45b",  null, "External neutral voltage sensor", valueMap));

        // The present-value power factor family has the same layout and label sets as the max and
        // min families, with neither Max nor Min in the names.
        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsPowerFactorQuadrantPhsA", "PFAQuadrant",  "value", "PFAQuadrant",  null, "Power factor  A quadrant", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsPowerFactorCapacitiveInductiveSectorPhsA", "PFASector",  "value", "PFASector",  null, "PF A sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsPowerFactorLeadLagSectorPhsA", "PFA_LeadLag_Sector",  "value", "PFA_LeadLag_Sector",  null, "PF A lead/lag sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsPowerFactorQuadrantPhsB", "PFBQuadrant",  "value", "PFBQuadrant",  null, "Power factor  B quadrant", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsPowerFactorCapacitiveInductiveSectorPhsB", "PFBSector",  "value", "PFBSector",  null, "PF B sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsPowerFactorLeadLagSectorPhsB", "PFB_LeadLag_Sector",  "value", "PFB_LeadLag_Sector",  null, "PF B lead/lag sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsPowerFactorQuadrantPhsC", "PFCQuadrant",  "value", "PFCQuadrant",  null, "Power factor C quadrant", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsPowerFactorCapacitiveInductiveSectorPhsC", "PFCSector",  "value", "PFCSector",  null, "PF C sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive",  "InductiveID");
        valueMap.put("Lagging",    "LaggingID");
        valueMap.put("Leading",    "LeadingID");
        valueMap.put("Unity",      "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsPowerFactorLeadLagSectorPhsC", "PFC_LeadLag_Sector",  "value", "PFC_LeadLag_Sector",  null, "PF C lead/lag sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("QuadrantI",   "Quadrant1ID");
        valueMap.put("QuadrantII",  "Quadrant2ID");
        valueMap.put("QuadrantIII", "Quadrant3ID");
        valueMap.put("QuadrantIV",  "Quadrant4ID");
        // The present total quadrant, with the Total prefix in the first argument as in the other
        // two families.
        iotNames.add(new IotName("ElectricalMeasurement.TotalRmsPowerFactorQuadrant", "PFQuadrant",  "value", "PFQuadrant",  null, "Power factor quadrant", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive", "InductiveID");
        valueMap.put("Lagging", "LaggingID");
        valueMap.put("Leading", "LeadingID");
        valueMap.put("Unity", "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsPowerFactorCapacitiveInductiveSector", "PFSector",  "value", "PFSector",  null, "PF sector", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Capacitive", "CapacitiveID");
        valueMap.put("Inductive", "InductiveID");
        valueMap.put("Lagging", "LaggingID");
        valueMap.put("Leading", "LeadingID");
        valueMap.put("Unity", "UnityID");
        iotNames.add(new IotName("ElectricalMeasurement.RmsPowerFactorLeadLagSector", "PF_LeadLag_Sector",  "value", "PF_LeadLag_Sector",  null, "PF lead/lag sector", valueMap));

        // Start of a run of protection trip entries, all On/Off on ONID and OFFID. They differ in
        // the first-argument prefix, the instance number in the second argument and the fourth
        // code.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Pioc.OperateStatus", "PIOC1_Op",  "value", "799",  null, "Ii trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Pioc.OperateStatus2", "PIOC2_Op",  "value", "79a",  null, "Integrated Ii trip", valueMap));

        // Overcurrent base instance. Instance 1 and instance 2 each also get setting-group entries
        // marked by the _SG1 and _SG2 suffixes, and instances 3 and 4 have only the base entry.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptoc.OperateStatus", "PTOC1_Op",  "value", "79c",  null, "Overcurrent protection trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptoc.OperateStatusSettingGroupA", "PTOC1_Op_SG1",  "value", "7a2",  null, "Earth leakage protection trip indication SGA", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptoc.OperateStatusSettingGroupB", "PTOC1_Op_SG2",  "value", "7a3",  null, "Earth leakage protection trip indication SGB", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptoc.OperateStatus2", "PTOC2_Op",  "value", "79d",  null, "Overcurrent protection inst 2 trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptoc.OperateStatus2SettingGroupA", "PTOC2_Op_SG1",  "value", "79e",  null, "Earth leakage protection inst 2 trip indication SGA", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptoc.OperateStatus2SettingGroupB", "PTOC2_Op_SG2",  "value", "79f",  null, "Earth leakage protection inst 2 trip indication SGB", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptoc.OperateStatus3", "PTOC3_Op",  "value", "7a0",  null, "Overcurrent protection inst 3 trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptoc.OperateStatus4", "PTOC4_Op",  "value", "7a1",  null, "Overcurrent protection inst 4 trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        // Frequency and voltage protection entries come as instances 1 and 2, or 1 to 4 for
        // under-frequency. Each instance is a separate add with its own map.
        iotNames.add(new IotName("Ptof.OperateStatus", "PTOF1_Op",  "value", "7a4",  null, "Over frequency trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptof.OperateStatus2", "PTOF2_Op",  "value", "7a5",  null, "Over frequency inst 2 trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptov.OperateStatus", "PTOV1_Op",  "value", "7a6",  null, "Over voltage protection trip", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptov.OperateStatus2", "PTOV2_Op",  "value", "7a7",  null, "Over voltage 2 protection trip", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        // Thermal overload instances 1 and 2 share the label pair but have separate fourth codes.
        iotNames.add(new IotName("Pttr.OperateStatus", "PTTR1_Op",  "value", "7a8",  null, "Thermal overload trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Pttr.OperateStatus2", "PTTR2_Op",  "value", "7a9",  null, "Thermal overload inst 2 trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptuf.OperateStatus", "PTUF1_Op",  "value", "7aa",  null, "Under frequency trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptuf.OperateStatus2", "PTUF2_Op",  "value", "7ab",  null, "Under frequency inst 2 trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptuf.OperateStatus3", "PTUF3_Op",  "value", "7ac",  null, "Under frequency inst 3 trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptuf.OperateStatus4", "PTUF4_Op",  "value", "7ad",  null, "Under frequency inst 4 trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptuv.OperateStatus", "PTUV1_Op",  "value", "7ae",  null, "Under voltage protection trip", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Ptuv.OperateStatus2", "PTUV2_Op",  "value", "7af",  null, "Under voltage2 protection trip", valueMap));

        // Nine labels: "Disabled" maps to MultiDisabledID, and "Rate1" through "Rate8" map to
        // Rate1ID through Rate8ID, so "Rate5" yields "Rate5ID". The tariff-status entries after
        // this provide one On/Off entry per rate, for rates 1 to 5 only.
        valueMap = new HashMap<>();
        valueMap.put("Disabled", "MultiDisabledID");
        valueMap.put("Rate1", "Rate1ID");
        valueMap.put("Rate2", "Rate2ID");
        valueMap.put("Rate3", "Rate3ID");
        valueMap.put("Rate4", "Rate4ID");
        valueMap.put("Rate5", "Rate5ID");
        valueMap.put("Rate6", "Rate6ID");
        valueMap.put("Rate7", "Rate7ID");
        valueMap.put("Rate8", "Rate8ID");
        iotNames.add(new IotName("MeasurementManagement.PresentRateSetting", "PresentRate",  "value", "75c",  null, "Present rate", valueMap));

        // Test push-button trip indicator on the usual On/Off pair.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.TestPushButtonTripIndicator", "Pro_Test1_Op",  "value", "a09",  null, "Test push button trip indicator", valueMap));

        // Tariff status for rate 1. Its second and fourth arguments are equal, as in the other
        // four rate entries.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.TariffStatusRate1", "Rate1St",  "value", "Rate1St",  null, "Tariff status rate 1", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.TariffStatusRate2", "Rate2St",  "value", "Rate2St",  null, "Tariff status rate 2", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.TariffStatusRate3", "Rate3St",  "value", "Rate3St",  null, "Tariff status rate 3", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.TariffStatusRate4", "Rate4St",  "value", "Rate4St",  null, "Tariff status rate 4", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.TariffStatusRate5", "Rate5St",  "value", "Rate5St",  null, "Tariff status rate 5", valueMap));

        // "Blown" maps to ONID and "Ok" to OFFID. The health-status entries map "Ok" to OKID
        // instead, so "Ok" has no single identifier across the table.
        valueMap = new HashMap<>();
        valueMap.put("Blown", "ONID");
        valueMap.put("Ok", "OFFID");
        iotNames.add(new IotName("Measurement.FuseBlownStatus", "SCBR1_FuseSt",  "value", "8b4",  null, "Fuse blown status", valueMap));

        // "Deactuated" maps to ONID and "Actuated" to OFFID, so the label that reads as negative
        // takes ONID here. Copy the pairings exactly when editing.
        valueMap = new HashMap<>();
        valueMap.put("Deactuated", "ONID");
        valueMap.put("Actuated", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.RelayIndicator", "SCBR1_RelaySt",  "value", "89b",  null, "Relay indicator", valueMap));

        // Operate-status entry with the plain On/Off labels and a short fourth code.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("SellimPioc.OperateStatus", "SELLIM_PIOC1_Op",  "value", "a07",  null, "SELLIM operate status", valueMap));

        // Per-phase channel monitoring controls for phases A to C, each an Enable/Disable entry on
        // EnableID and DisableID. The puts list Disable first, which has no effect on the map.
        valueMap = new HashMap<>();
        valueMap.put("Disable", "DisableID");
        valueMap.put("Enable", "EnableID");
        iotNames.add(new IotName("Measurement.ChannelMonitoringControlPhsA", "SPDC1_AcqEnaPhsA",  "value", "9ac",  null, "Channel monitoring control phase A", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Disable", "DisableID");
        valueMap.put("Enable", "EnableID");
        iotNames.add(new IotName("Measurement.ChannelMonitoringControlPhsB", "SPDC1_AcqEnaPhsB",  "value", "9ad",  null, "Channel monitoring control phase B", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Disable", "DisableID");
        valueMap.put("Enable", "EnableID");
        iotNames.add(new IotName("Measurement.ChannelMonitoringControlPhsC", "SPDC1_AcqEnaPhsC",  "value", "9ae",  null, "Channel monitoring control phase C", valueMap));

        // Four health labels map to NotEvaluatedID, OKID, WarningID and MalfunctionID. The
        // breaker-health entry further down uses the same set in its own map.
        valueMap = new HashMap<>();
        valueMap.put("NotEvaluated",  "NotEvaluatedID");
        valueMap.put("Ok",            "OKID");
        valueMap.put("Warning",       "WarningID");
        valueMap.put("Malfunction",   "MalfunctionID");
        iotNames.add(new IotName("Measurement.PartialDischargeHealthStatus", "SPDC1_Health",  "value", "8c0",  null, "Partial discharge health status", valueMap));

        // Three operating modes whose keys end in "Mode" while the identifiers are shortened, so
        // "FastAcquisitionMode" yields FastAcqID.
        valueMap = new HashMap<>();
        valueMap.put("NormalMode", "NormalID");
        valueMap.put("TestMode", "TestID");
        valueMap.put("FastAcquisitionMode", "FastAcqID");
        iotNames.add(new IotName("Measurement.PartialDischargeOperatingMode", "SPDC1_OpMod",  "value", "972",  null, "Partial discharge operating mode", valueMap));

        // The over- and under-temperature entries each map a label and its "Not" form to ONID and
        // OFFID. Their second and fourth arguments are equal.
        valueMap = new HashMap<>();
        valueMap.put("OverTemperature", "ONID");
        valueMap.put("NotOverTemperature", "OFFID");
        iotNames.add(new IotName("EnvironmentalMeasurement.OverTemperatureStatus", "STMP1_OverTSt",  "value", "STMP1_OverTSt",  null, "Over temperature status", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("UnderTemperature", "ONID");
        valueMap.put("NotUnderTemperature", "OFFID");
        iotNames.add(new IotName("EnvironmentalMeasurement.UnderTemperatureStatus", "STMP1_UnderTSt",  "value", "STMP1_UnderTSt",  null, "Under temperature status", valueMap));

        // Short-time protection trip entry on the On/Off pair.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("StPtoc.OperateStatus", "ST_PTOC1_Op",  "value", "7b0",  null, "Short time overcurrent protection trip indication", valueMap));

        // Three configuration labels, each mapping to the label with ID appended.
        valueMap = new HashMap<>();
        valueMap.put("Legacy", "LegacyID");
        valueMap.put("Network", "NetworkID");
        valueMap.put("SingleUnit", "SingleUnitID");
        iotNames.add(new IotName("System.ConfigurationSettings", "SYS1_Conf",  "value", "77d",  null, "System configuration", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("System.SystemStatus", "SYS1_Run",  "value", "781",  null, "System running", valueMap));

        // Trip indication under its own first-argument prefix, with the same On/Off map as the
        // other trip entries.
        valueMap = new HashMap<>();
        valueMap.put("On",  "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("NegativeSequencePtov.OperateStatus", "SeqVNeg_PTOV1_Op",  "value", "797",  null, "Neg sequence overvoltage trip indication", valueMap));

        // Calculation-method labels: "Rms" maps to "rmsthdID", lowercase at the start, and
        // "Fundamental" maps to "FundTHDID". Identifier case matters under String.equals.
        valueMap = new HashMap<>();
        valueMap.put("Rms", "rmsthdID");
        valueMap.put("Fundamental", "FundTHDID");
        iotNames.add(new IotName("MeasurementManagement.TotalHarmonicDistortionCalculationMethod", "THDCalc",  "value", "306",  null, "Harmonic distortion calculation", valueMap));

        // Target-type labels map by appending ID, so "THDi" yields "THDiID".
        valueMap = new HashMap<>();
        valueMap.put("THDi",  "THDiID");
        valueMap.put("THDv",  "THDvID");
        iotNames.add(new IotName("MeasurementManagement.FundThdTargetTypeSettings", "THDTargetType",  "value", "774",  null, "THD target type", valueMap));

        // Over-power trip entry, followed by two current-unbalance instances with the same On/Off
        // map.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("Pdop.OperateStatus", "TotW_PDOP1_Op",  "value", "798",  null, "Over power protection trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("UnbalancePtoc.OperateStatus", "Unb_PTOC1_Op",  "value", "7b1",  null, "Phase current unbalance protection trip indication", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("UnbalancePtoc.OperateStatus2", "Unb_PTOC2_Op",  "value", "7b2",  null, "Phase current unbalance inst 2 trip indication", valueMap));

        // "VoltageLoss" maps to ONID and "VoltagePresent" to OFFID, so ONID marks the loss state
        // for this entry.
        valueMap = new HashMap<>();
        valueMap.put("VoltageLoss", "ONID");
        valueMap.put("VoltagePresent", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.GenericVoltageLossStatus", "VLoss_MMXU1_St",  "value", "VLoss_MMXU1_St",  null, "Generic voltage loss status", valueMap));

        // Spring labels map to CB-prefixed identifiers rather than to ONID and OFFID.
        valueMap = new HashMap<>();
        valueMap.put("Charged", "CBChargedID");
        valueMap.put("Discharged", "CBDischargedID");
        iotNames.add(new IotName("CircuitBreaker.SpringStatus", "XCBR1_CBChaInd",  "value", "63",  null, "Spring status (charged/discharged)", valueMap));

        // Here the labels "On" and "Off" map to breaker-specific identifiers instead of ONID and
        // OFFID. The same label words yield different identifiers than in the trip-indicator
        // entries next to this one.
        valueMap = new HashMap<>();
        valueMap.put("On",  "CBRdyClsID");
        valueMap.put("Off", "CBNotRdyCls");
        iotNames.add(new IotName("CircuitBreaker.ReadyToCloseIndicator", "XCBR1_CBClsCap",  "value", "5d",  null, "Ready to close indicator (ON/OFF)", valueMap));

        // Electrical trip indicator, back on the plain ONID/OFFID pair.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.ElectricalTripIndicator", "XCBR1_CBElecTripInd",  "value", "40",  null, "Trip elec fault indicator (SDE)", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.TripIndicator", "XCBR1_CBTripInd",  "value", "68",  null, "Trip indicator", valueMap));

        // Drawer position is split into three two-state entries: connected, disconnected and test.
        // Each maps its label and its "Not" form to ONID and OFFID. The cradle entries below
        // repeat the same three-way split.
        valueMap = new HashMap<>();
        valueMap.put("Connected", "ONID");
        valueMap.put("NotConnected", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.DrawerConnectedPositionIndicator", "XCBR1_DrwCntSt",  "value", "897",  null, "Drawer connected position indicator", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Disconnected", "ONID");
        valueMap.put("NotDisconnected", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.DrawerDisconnectedPositionIndicator", "XCBR1_DrwDiscntSt",  "value", "898",  null, "Drawer disconnected position indicator", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("InTest", "ONID");
        valueMap.put("NotInTest", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.DrawerTestPositionIndicator", "XCBR1_DrwTestSt",  "value", "899",  null, "Drawer test position indicator", valueMap));

        // Same four-label health set as the partial-discharge entry, in a separate map.
        valueMap = new HashMap<>();
        valueMap.put("NotEvaluated",  "NotEvaluatedID");
        valueMap.put("Ok",            "OKID");
        valueMap.put("Warning",       "WarningID");
        valueMap.put("Malfunction",   "MalfunctionID");
        iotNames.add(new IotName("CircuitBreaker.BreakerHealthStatus", "XCBR1_Health",  "value", "a06",  null, "Breaker health status", valueMap));

        // Breaker position maps "Open" to OpenID and "Closed" to CloseID. The fourth argument is a
        // short code passed unchanged.
        valueMap = new HashMap<>();
        valueMap.put("Open", "OpenID");
        valueMap.put("Closed", "CloseID");
        iotNames.add(new IotName("CircuitBreaker.PositionInformation", "XCBR1_Pos",  "value", "59",  null, "Circuit breaker position", valueMap));

        // Cradle connected position, mirroring the drawer-connected entry except for its
        // arguments.
        valueMap = new HashMap<>();
        valueMap.put("Connected", "ONID");
        valueMap.put("NotConnected", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.CradleConnectedPositionIndicator", "XCBR1_RkdCntSt",  "value", "894",  null, "Cradle connected position indicator", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Disconnected", "ONID");
        valueMap.put("NotDisconnected", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.CradleDisconnectedPositionIndicator", "XCBR1_RkdDiscntSt",  "value", "895",  null, "Cradle disconnected position indicator", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("InTest", "ONID");
        valueMap.put("NotInTest", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.CradleTestPositionIndicator", "XCBR1_RkdTestSt",  "value", "896",  null, "Cradle test position indicator", valueMap));

        // "Tripped" maps to ONID here, whereas the standard-output trip entry maps "Tripped" to
        // OffCmdID.
        valueMap = new HashMap<>();
        valueMap.put("Tripped", "ONID");
        valueMap.put("NotTripped", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.TrippingChainFailureTripIndicator", "XCBR1_TripChainOp",  "value", "89d",  null, "Tripping chain failure trip indicator", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("Tripped", "ONID");
        valueMap.put("NotTripped", "OFFID");
        iotNames.add(new IotName("CircuitBreaker.TripCircuitSupervisionIndicator", "XCBR1_TripSupervSt",  "value", "89c",  null, "Trip circuit supervision indicator", valueMap));

        // The broken-status entries pass as fourth argument two names joined by a semicolon, the
        // second ending in _Qual; nothing in this class splits that string. Steps are listed in
        // string order (1, 10, 11, 12, then 2 to 9). That order only affects position within any
        // shared grouped list.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep1", "ZCAP1_BrokenStStep1",  "value", "ZCAP1_BrokenStStep1;ZCAP1_BrokenStStep1_Qual",  null, "Broken status Step1", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep10", "ZCAP1_BrokenStStep10",  "value", "ZCAP1_BrokenStStep10;ZCAP1_BrokenStStep10_Qual",  null, "Broken status Step10", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep11", "ZCAP1_BrokenStStep11",  "value", "ZCAP1_BrokenStStep11;ZCAP1_BrokenStStep11_Qual",  null, "Broken status Step11", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep12", "ZCAP1_BrokenStStep12",  "value", "ZCAP1_BrokenStStep12;ZCAP1_BrokenStStep12_Qual",  null, "Broken status Step12", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep2", "ZCAP1_BrokenStStep2",  "value", "ZCAP1_BrokenStStep2;ZCAP1_BrokenStStep2_Qual",  null, "Broken status Step2", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep3", "ZCAP1_BrokenStStep3",  "value", "ZCAP1_BrokenStStep3;ZCAP1_BrokenStStep3_Qual",  null, "Broken status Step3", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep4", "ZCAP1_BrokenStStep4",  "value", "ZCAP1_BrokenStStep4;ZCAP1_BrokenStStep4_Qual",  null, "Broken status Step4", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep5", "ZCAP1_BrokenStStep5",  "value", "ZCAP1_BrokenStStep5;ZCAP1_BrokenStStep5_Qual",  null, "Broken status Step5", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep6", "ZCAP1_BrokenStStep6",  "value", "ZCAP1_BrokenStStep6;ZCAP1_BrokenStStep6_Qual",  null, "Broken status Step6", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep7", "ZCAP1_BrokenStStep7",  "value", "ZCAP1_BrokenStStep7;ZCAP1_BrokenStStep7_Qual",  null, "Broken status Step7", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep8", "ZCAP1_BrokenStStep8",  "value", "ZCAP1_BrokenStStep8;ZCAP1_BrokenStStep8_Qual",  null, "Broken status Step8", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.BrokenStatusCapacitorBankStep9", "ZCAP1_BrokenStStep9",  "value", "ZCAP1_BrokenStStep9;ZCAP1_BrokenStStep9_Qual",  null, "Broken status Step9", valueMap));

        // Fan relay status uses the same semicolon-joined fourth argument as the broken-status
        // entries.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.FanRelayStatusCapacitorBank", "ZCAP1_FanRelaySt",  "value", "ZCAP1_FanRelaySt;ZCAP1_FanRelaySt_Qual",  null, "Fan relay status", valueMap));

        // Unlike the broken-status entries, the status-step entries pass the second argument
        // unchanged as the fourth. They are again in string order, with Steps 10 to 12 right after
        // Step1.
        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep1", "ZCAP1_StStep1",  "value", "ZCAP1_StStep1",  null, "Status Step1", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep10", "ZCAP1_StStep10",  "value", "ZCAP1_StStep10",  null, "Status Step10", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep11", "ZCAP1_StStep11",  "value", "ZCAP1_StStep11",  null, "Status Step11", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep12", "ZCAP1_StStep12",  "value", "ZCAP1_StStep12",  null, "Status Step12", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep2", "ZCAP1_StStep2",  "value", "ZCAP1_StStep2",  null, "Status Step2", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep3", "ZCAP1_StStep3",  "value", "ZCAP1_StStep3",  null, "Status Step3", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep4", "ZCAP1_StStep4",  "value", "ZCAP1_StStep4",  null, "Status Step4", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep5", "ZCAP1_StStep5",  "value", "ZCAP1_StStep5",  null, "Status Step5", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep6", "ZCAP1_StStep6",  "value", "ZCAP1_StStep6",  null, "Status Step6", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep7", "ZCAP1_StStep7",  "value", "ZCAP1_StStep7",  null, "Status Step7", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep8", "ZCAP1_StStep8",  "value", "ZCAP1_StStep8",  null, "Status Step8", valueMap));

        valueMap = new HashMap<>();
        valueMap.put("On", "ONID");
        valueMap.put("Off", "OFFID");
        iotNames.add(new IotName("ElectricalMeasurement.StatusCapacitorBankStep9", "ZCAP1_StStep9",  "value", "ZCAP1_StStep9",  null, "Status Step9", valueMap));

        // Last entry added. Once this add returns, the staging list is complete and grouping runs
        // next.
        valueMap = new HashMap<>();
        valueMap.put("InFault", "ONID");
        valueMap.put("NoFault", "OFFID");
        iotNames.add(new IotName("Protection.SurgeArresterFaultStatus", "ZSAR1_SurgeFailure",  "value", "8b7",  null, "Surge arrester fault status", valueMap));

        // Groups the staging list by getReducedId. Collectors.mapping with Function.identity()
        // passes each IotName through unchanged, so each group lists the descriptors themselves in
        // add order. groupingBy throws NullPointerException if getReducedId returns null for any
        // entry, which aborts class initialization. unmodifiableMap blocks put and remove on the
        // result. The wrapper does not cover the lists inside the map, which come straight from
        // Collectors.toList.
        PDM_TO_IOT = Collections.unmodifiableMap(iotNames.stream().collect
        (
            Collectors.groupingBy
            (
                IotName::getReducedId,
                Collectors.mapping(Function.identity(), Collectors.toList())
            )
        ));
    }

    /**
     * Private and empty, so no instance exists and all data lives in the static field.
     */
    private PdmMapper_ValueWithEnum() {}

    /**
     * Returns the grouped table built at class initialization. Every call returns the same map,
     * and any put or remove through it throws UnsupportedOperationException from the unmodifiable
     * wrapper.
     */
    public static Map<String, List<IotName>> getPdmToIot()
    {
        // No copy is made, so all callers share this one instance and each call costs only a field
        // read.
        return PDM_TO_IOT;
    }
}
