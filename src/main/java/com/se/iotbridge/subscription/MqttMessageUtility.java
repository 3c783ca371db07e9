package com.se.iotbridge.subscription;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.subscription.model.Value;

import java.util.Optional;

/**
 * Helper for MqttMessageHandler
 */
public class MqttMessageUtility {

    private static final Logger LOGGER = LoggerFactory.getLogger(MqttMessageUtility.class);

    public static final String ADDED = "added";
    public static final String BIND = "bind";
    public static final String UNBIND = "unbind";
    public static final String RELOAD = "reload";
    public static final String REMOVED = "removed";

    /**
     * Extract the device id from the Mqtt notification value.
     * The deviceID returned is obtained by appending the device component short id
     * to the device id prefix of the Connexion ID.
     *
     * @param value the connection corresponding in the Mqtt event
     * @return device id
     */
    public static Optional<String> getDeviceId(Value value) {
        if (value != null) {
            // A present connection takes priority over the base component device, even when both
            // are set.
            if (value.getConnection() == null) {
                if (value.getIotBaseComponentDevice() != null) {
                    return Optional.ofNullable(value.getIotBaseComponentDevice().getId());
                } else {
                    LOGGER.error("Missing information in mqtt notification to get deviceId");
                    return Optional.empty();
                }
            } else {
                Optional<String> objectId = ForumServiceUtility.getDeviceIdPrefix(value.getConnection().getId());
                // When the prefix cannot be derived, control falls through to the empty result
                // below, which logs "Empty" rather than "Missing".
                if (objectId.isPresent()) {
                    return Optional.of(objectId.get() + IoTModelShortIds.DEVICE_COMPONENT.getShortId());
                }
            }
        }
        LOGGER.error("Empty mqtt notification to get deviceId");
        return Optional.empty();
    }

    /**
     * Check if mqtt notification event mean Addition of device
     *
     * @param event the connection corresponding in the Mqtt event
     * @return addition
     */
    public static boolean isDeviceAddition(String event) {
        // "bind" and "added" are treated the same way; exact, case-sensitive match; null returns
        // false.
        return BIND.equals(event) || ADDED.equals(event);
    }

    /**
     * Check if mqtt notification event mean reload of device info
     *
     * @param event the connection corresponding in the Mqtt event
     * @return reload status
     */
    public static boolean isDeviceReload(String event) {
        return RELOAD.equals(event);
    }

    /**
     * Check if mqtt notification event mean deletion of device
     *
     * @param event the connection corresponding in the Mqtt event
     * @return deletion
     */
    public static boolean isDeviceDeletion(String event) {
        // "removed" and "unbind" both delete the device; exact, case-sensitive match; null returns
        // false.
        return REMOVED.equals(event) || UNBIND.equals(event);
    }

}
