package com.se.iotbridge.database;

import com.se.iotbridge.transport.ConnectivityTarget;

import io.vertx.core.json.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * This class allows basic data model access for publisher settings.
 * <pre>
 * _variants:{stringified json object}
 *
 * _variants
 * {
 *    elements
 *       {
 *          publication_transport  { value: platform name },
 *          publication_period     { value: period label, e.g. "1h", "Daily" },
 *          publication_format     { value: format name, e.g. "CSV" },
 *          include_past_data      { value: Boolean },
 *          start_publication_date { value: Instant }
 *       }
 * }
 *
 * _in_rel:{stringified json object}
 * </pre>
 */
public class RedisPublisherSettings extends RedisBaseConfigObject {

    public static final String PUBLICATION_SETTINGS_KEY_NAME = "$iot.data_publication.Settings";
    public static final String CSV = "CSV";
    private static final String CEWSV_2 = "Cews2";
    public static final String CEWSV_3 = "Cews3";
    public static final String WEEKLY = "Weekly";
    private static final String DAILY = "Daily";
    private static final String H12 = "12h";
    private static final String H4 = "4h";
    private static final String H3 = "3h";
    private static final String H2 = "2h";
    public static final String H1 = "1h";
    private static final String M10 = "10m";

    private static final Map<String, Integer> periodLookupTable = initializePeriodTable();
    private static final List<String> formatLookupTable = initFormatTable();

    public RedisPublisherSettings() {
    }

    private static Map<String, Integer> initializePeriodTable()
    {
        Map<String, Integer> periodLookupTable = new HashMap<>();
        
        // to milliseconds ! 
        periodLookupTable.put(WEEKLY, 604800000);
        periodLookupTable.put(DAILY, 86400000);
        periodLookupTable.put(H12, 43200000);
        periodLookupTable.put(H4, 14400000);
        periodLookupTable.put(H3, 10800000);
        periodLookupTable.put(H2, 7200000);
        periodLookupTable.put(H1, 3600000);
        periodLookupTable.put(M10, 600000);
        
        return periodLookupTable;
    }

    /**
     * Lookup on this list is a linear scan and matching is case sensitive, so "csv" is not a valid
     * format.
     */
    private static List<String> initFormatTable(){
        List<String> formatLookupTable = new ArrayList<>();

        formatLookupTable.add(CSV);
        formatLookupTable.add(CEWSV_2);
        formatLookupTable.add(CEWSV_3);

        return formatLookupTable;
    }

    public RedisPublisherSettings(final String idValue) {
        super(idValue);
    }

    public RedisPublisherSettings(final String idValue, 
                                  final String variantsValue,
                                  final String inRelValue) {
        this(idValue);

        init(variantsValue, inRelValue);
    }

    /**
     * will directly copy the internal data as they come
     * @param variantsValue
     * @param inRelValue
     */
    private void init(final String variantsValue, final String inRelValue) {            
        // Both strings must hold JSON objects; a null or malformed string makes the JsonObject
        // constructor throw here.
        setValue("_variants", new JsonObject(variantsValue));
        setValue("_in_rel", new JsonObject(inRelValue));  
    }
    
    public Optional<ConnectivityTarget> getPlatform() {
        try { // NOSONAR
            // Any missing level of the path (elements, publication_transport or value) ends in the
            // empty Optional through the caught NullPointerException.
            String platform = getVariantsElements().getJsonObject("publication_transport").getString("value");

            return ConnectivityTarget.get(platform);
        } 
        catch (NullPointerException npe) {
            return Optional.empty();
        }
    }

    /**
     * will set {@code platform} to the relevant {@code _variants} JSON object
     * @param platform
     */
    public void setPlatform(ConnectivityTarget platform) {
        try { // NOSONAR
            getVariantsElements()
                .getJsonObject("publication_transport")
                .put("value", platform.value());
        } 
        catch (NullPointerException npe) { // NOSONAR
            throw new IllegalStateException("unable to set settings platform value");
        }
    }

    /**
     * will return the period setting value or {@code null} if not found 
     */
    public String getPeriod() {
            try  {// NOSONAR   
                return  getVariantsElements().getJsonObject("publication_period").getString("value");
            } 
            catch (NullPointerException npe) { // NOSONAR
                // value not set, no big deal
                return null;
            }
    }

    /**
     * will set {@code period} to the relevant {@code _variants} JSON object
     * @param period - one of the preset period labels
     */
    public void setPeriod(String period) {  
        // The check runs before any write, so an unknown label leaves the stored settings
        // untouched; a null label is also rejected.
        if (!isValidPeriod(period))
            throw new IllegalArgumentException("Invalid Period");
            
        try { // NOSONAR                     
            getVariantsElements()
                .getJsonObject("publication_period")
                .put("value", period);
        } 
        catch (NullPointerException npe) { // NOSONAR
            throw new IllegalStateException("unable to set settings period value");
        }
    }

    public void setFormat(String format){
        if (!isValidFormat(format)) throw new IllegalArgumentException("Invalid format");
        
        try { getVariantsElements()
                .getJsonObject("publication_format")
                .put("value", format);
        }  catch (NullPointerException npe)
         {
            throw new IllegalStateException("unable to set settings format value");
        }

    }

    public Optional<String> getFormat() {
        // Unlike the other getters, a missing publication_format object is not caught here, so it
        // throws NullPointerException instead of returning an empty Optional.
        return Optional.ofNullable(getVariantsElements()
                                    .getJsonObject("publication_format")
                                    .getString("value"));
    }

    public void setIncludePastData(Boolean isIncludePastData) {
        setSettingValue("include_past_data", isIncludePastData); 
    }

    public void setStartPublicationDate(Instant startPublicationDate) {
        setSettingValue("start_publication_date", startPublicationDate); 
    }

    public Optional<Instant> getStartPublicationDate(){
        // A missing start_publication_date object throws NullPointerException; only a missing
        // "value" inside it gives an empty Optional.
        return Optional.ofNullable(getVariantsElements()
            .getJsonObject("start_publication_date")
            .getInstant("value"));
    }
    
    public Optional<Boolean> getIncludePastData(){
        return Optional.ofNullable(getVariantsElements()
                                    .getJsonObject("include_past_data")
                                    .getBoolean("value"));
    }

    /**
     * will return the period in millis!
     */
    public int getPublisherIntervalInMsecs() {
        // getPeriod() returns null when no period is set, and the table lookup then yields null,
        // so unboxing to int throws NullPointerException rather than returning a default.
        return periodLookupTable.get(getPeriod());
    }
    
    /**
     * 
     * @param  period
     * @return true if the period string
     * {@code period} is in the preset list of possible period settings  
     */
    public static boolean isValidPeriod(String period) {
       return periodLookupTable.containsKey(period);
    }

    public static boolean isValidFormat(String format){
        return formatLookupTable.contains(format);
    }

    private JsonObject getVariantsElements() {
        return  getValue("_variants").getJsonObject("elements");
    }   

    private void setSettingValue(String key, Object value)
    {
        // Setting only works when the elements object and its entry for this key already exist; it
        // fills in "value" and never creates the entry.
        Optional.ofNullable(getVariantsElements())
            .flatMap((elements) -> Optional.ofNullable(elements.getJsonObject(key)))
            .orElseThrow(() -> new IllegalStateException(String.format("unable to set settings %s", key)))
            .put("value", value);
    }

    //Transform a period in seconds to the smallest preset period label covering it
    public static String formatPeriodFromSeconds(Integer period)
    {
        String result;
        // The input is in seconds while the table holds milliseconds, so 3600 maps to "1h", which
        // is 3600000 ms; a null period throws on unboxing.
        if (period <= 600) //10 minutes
        {
            result = M10;
        }
        else if (period <= 3600) //1 hour
        {
            result = H1;
        }
        else if (period <= 7200) 
        {
            result = H2;
        }
        else if (period <= 10800) 
        {
            result = H3;
        }
        else if (period <= 14400) 
        {
            result = H4;
        }
        else if (period <= 43200) 
        {
            result = H12;
        }
        else if (period <= 86400) 
        {
            result = DAILY;
        }
        else //more than 1 day in seconds
        {
            result = WEEKLY;
        }
        return result;
    }
}
