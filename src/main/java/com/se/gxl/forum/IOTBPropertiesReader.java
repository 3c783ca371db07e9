/*
 * Loads two JSON property files into static fields at startup and answers feature queries from
 * those fields. init reads both files in parallel and completes once both are done. The global
 * file must pass a null check and a zigbee-equals-wifi check, while any failure on the modbus file
 * falls back to downstream enabled. Until init has stored a value, the boolean queries return
 * false and isWirelessNetworksAvailable returns a failed future.
 */
package com.se.gxl.forum;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.file.FileSystem;

/**
 * Reads the global and MODBUS JSON property files and exposes their
 * feature flags.
 */
public final class IOTBPropertiesReader {

    private static final Logger LOGGER = LoggerFactory.getLogger(
            IOTBPropertiesReader.class );

    private static final String BUNDLE_GLOBAL_PROPERTY_FILE =
            "/etc/gxl/properties/global.json";
    private static final String BUNDLE_MODBUS_PROPERTY_FILE =
            "/etc/gxl/properties/modbus.json";
    private static final String ERROR_NETWORK_MISMATCH =
            "Mismatch between wireless networks, check global properties file";
    private static final String ERROR_EMPTY_GLOBAL_PROPERTIES =
            "Global properties are empty";
    private static final String ERROR_EMPTY_MODBUS_PROPERTIES =
            "Modbus properties are empty";

    private static GlobalProperties globalProperties;
    private static ModbusProperties modbusProperties;

    private IOTBPropertiesReader() {

    }

    /**
     * join waits for both loads even if one fails first. The result fails only when the global
     * load fails, because the modbus future always recovers. mapEmpty discards the loaded values.
     */
    public static synchronized Future<Void> init(final Vertx vertx) {
        return CompositeFuture
                .join( loadModbusProperties( vertx ), loadGlobalProperties( vertx ) )
                .mapEmpty();
    }

    private static synchronized Future<GlobalProperties> loadGlobalProperties(final Vertx vertx) {
        return readPropertiesFile( vertx, BUNDLE_GLOBAL_PROPERTY_FILE, GlobalProperties.class)
                .compose( IOTBPropertiesReader::setGlobalProperties);
    }

    /**
     * otherwise catches every failure, whether a missing file, bad JSON, a mapping error or a null
     * result, and replaces it with ModbusProperties(true).
     */
    private static synchronized Future<ModbusProperties> loadModbusProperties(final Vertx vertx) {
        return readPropertiesFile( vertx, BUNDLE_MODBUS_PROPERTY_FILE, ModbusProperties.class)
                .compose( IOTBPropertiesReader::setModbusProperties)
                .otherwise( ar -> initModbusProperties() );
    }

    /**
     * Stores the fallback in the shared field so isDownstreamModbusAvailable reports true.
     */
    private static synchronized ModbusProperties initModbusProperties() {
        modbusProperties = new ModbusProperties( true );
        return modbusProperties;
    }

    /**
     * Chain of read, parse to a JsonObject, then map to the class through Jackson. The logging
     * callbacks observe the outcome without changing it, so the caller still sees any failure.
     */
    private static <T> Future<T> readPropertiesFile(Vertx vertx, String filePath, Class<T> clazz) {
        FileSystem fileSystem = vertx.fileSystem();
        return fileSystem
                .readFile( filePath )
                .map( Buffer::toJsonObject )
                .map( jsonObject -> jsonObject.mapTo( clazz ) )
                .onSuccess( result ->
                        LOGGER.info( "Properties successfully loaded: {0}",
                                result ) )
                .onFailure( failure ->
                        LOGGER.error(
                                "Problem while reading property file {0}",
                                failure,
                                filePath ) );
    }

    /**
     * Rejects null and any file where zigbee and wifi differ. For example, zigbee true with wifi
     * false returns a failed future and leaves the static field unchanged.
     */
    private static Future<GlobalProperties> setGlobalProperties(final GlobalProperties globalProperties) {
        if( null == globalProperties) {
            LOGGER.fatal( ERROR_EMPTY_GLOBAL_PROPERTIES );
            return Future.failedFuture( ERROR_EMPTY_GLOBAL_PROPERTIES );
        } else if( globalProperties.isZigbeeFeatureAvailable() !=
                globalProperties.isWifiFeatureAvailable() ) {
            LOGGER.fatal( ERROR_NETWORK_MISMATCH );
            return Future.failedFuture( ERROR_NETWORK_MISMATCH );
        }
        LOGGER.debug( "Global properties are set: {0}", globalProperties );
        IOTBPropertiesReader.globalProperties =  globalProperties;
        return Future.succeededFuture( globalProperties );
    }

    /**
     * Only null is rejected here. That failure is then turned into the downstream-enabled fallback
     * by loadModbusProperties.
     */
    private static Future<ModbusProperties> setModbusProperties(final ModbusProperties modbusProperties) {
        if( null == modbusProperties ) {
            LOGGER.fatal( ERROR_EMPTY_MODBUS_PROPERTIES );
            return Future.failedFuture( ERROR_EMPTY_MODBUS_PROPERTIES );
        }
        LOGGER.debug( "Modbus properties are set: {0}", modbusProperties );
        IOTBPropertiesReader.modbusProperties = modbusProperties;
        return Future.succeededFuture( modbusProperties );
    }

    /**
     * Returns false when global properties were never loaded.
     */
    public static Boolean isSecureWirelessDisabledFeatureAvailable() {
        final boolean secureWirelessDisabledFeatureAvailable =
                globalProperties != null &&
                        globalProperties
                                .isSecureWirelessDisabledFeatureAvailable();
        LOGGER.debug( "Secure wireless disabled feature available: {0}",
                secureWirelessDisabledFeatureAvailable ) ;
        return secureWirelessDisabledFeatureAvailable;
    }

    /**
     * There are five outcomes. Not loaded gives a failed future. wireless_disable set gives a
     * succeeded future whose value is null, which is checked first and so wins over the other
     * flags. zigbee and wifi both true give true, and both false give false. A zigbee/wifi
     * mismatch gives a failed future. Callers must handle the null Boolean.
     */
    public static Future<Boolean> isWirelessNetworksAvailable() {
        final Future<Boolean> wirelessNetworksAvailableF;
        if( globalProperties == null ) {
            wirelessNetworksAvailableF =
                    Future.failedFuture( ERROR_EMPTY_GLOBAL_PROPERTIES );
        } else if( globalProperties
                .isSecureWirelessDisabledFeatureAvailable() ) {
            LOGGER.debug( "Secure wireless disabled feature available, " +
                    "check security node status");
            wirelessNetworksAvailableF = Future.succeededFuture();
        } else if( globalProperties.isZigbeeFeatureAvailable() &&
                globalProperties.isWifiFeatureAvailable() ) {
            LOGGER.debug( "Secure wireless networks enabled" );
            wirelessNetworksAvailableF = Future.succeededFuture( true );
        } else if( !globalProperties.isZigbeeFeatureAvailable() &&
                !globalProperties.isWifiFeatureAvailable() ) {
            LOGGER.debug( "Secure wireless networks disabled" );
            wirelessNetworksAvailableF = Future.succeededFuture( false );
        } else {
            LOGGER.fatal( ERROR_NETWORK_MISMATCH );
            wirelessNetworksAvailableF =
                    Future.failedFuture( ERROR_NETWORK_MISMATCH );
        }
        return wirelessNetworksAvailableF;
    }

    public static boolean isLESFeatureAvailable() {
        final boolean isLESFeatureAvailable =
                null != globalProperties && globalProperties
                        .isLESFeatureAvailable();
        LOGGER.debug( "LES feature available: {0}", isLESFeatureAvailable );
        return isLESFeatureAvailable;
    }

    /**
     * False before init. After init it is true unless the modbus file loaded with downstream
     * false.
     */
    public static boolean isDownstreamModbusAvailable() {
        final boolean downstream = null != modbusProperties && modbusProperties.isDownstreamModbusAvailable();
        LOGGER.debug( "Downstream MODBUS is available: {0}", downstream );
        return downstream;
    }


}
