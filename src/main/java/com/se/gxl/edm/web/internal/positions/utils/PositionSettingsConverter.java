/*
 * Converts position settings between EDM form (prefixed keys with string values) and the forum's
 * contextualisation settings (forum key names with object values), using a fixed table of eight
 * key pairs. In the EDM-to-forum direction, any prefix is stripped and added back so the key can
 * be checked for numeric treatment. Numeric values are parsed and then passed through
 * EdmMetadataService.preprocessValue with metadata looked up by name. In the forum-to-EDM
 * direction, values are turned into strings and keys are prefixed. An unrecognised key throws
 * IllegalArgumentException in either direction.
 */
package com.se.gxl.edm.web.internal.positions.utils;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.edm.web.internal.positions.models.EdmPositionSettings;
import com.se.gxl.forum.service.contextualisationsettings.models.ContextualisationSettings;
import com.se.gxl.forum.service.metadata.MetadataForumService;

import java.util.Map;

public class PositionSettingsConverter {
	private static final Logger LOGGER = LoggerFactory.getLogger(PositionSettingsConverter.class);

	private PositionSettingsConverter() {
	}

	public static ContextualisationSettings convertSettingsEdmToForum(EdmPositionSettings edmSettings) {
		final ContextualisationSettings output = new ContextualisationSettings();

		for (Map.Entry<String, String> settingIterator : edmSettings.entrySet()) {
			// The value stays the raw string for non-numeric keys and for null values.
			Object finalValue = settingIterator.getValue();
			// This normalises the key so that "position_feeder_id" and its already-prefixed form
			// both become the prefixed form.
			final String prefixedKey = EdmPositionSettings.HARD_CODED_PREFIX
					+ settingIterator.getKey().replace(EdmPositionSettings.HARD_CODED_PREFIX, "");

			if (valueShouldBeANumber(prefixedKey)) {
				if (settingIterator.getValue() != null) {
					// Text that is not an integer, such as "12a", throws NumberFormatException
					// here.
					final int parsedValue = Integer.parseInt(settingIterator.getValue());
					final String metadataName = getMetadataName(prefixedKey);
					finalValue = EdmMetadataService.preprocessValue("Build EdmPositionSettings object", parsedValue,
							MetadataForumService.getMetadata(metadataName));

					// A null result from preprocessValue is treated as a rejection of the value.
					if (finalValue == null) {
						throw new IllegalArgumentException(
								String.format(
										"No metadata for key %s trying to set value=%s validated as %s",
										settingIterator.getKey(),
										settingIterator.getValue(),
										null));
					}
				}
			}

			// Example: key "position_feeder_id" with value "12" is stored as "feeder_identifier"
			// with the preprocessed value derived from 12.
			output.put(
					PositionSettingsConverter.convertSettingsKeyEdmToForum(settingIterator.getKey()),
					finalValue);
		}

		return output;
	}

	public static EdmPositionSettings convertSettingsForumToEdm(ContextualisationSettings forumSettings) {
		final EdmPositionSettings output = new EdmPositionSettings();

		for (Map.Entry<String, Object> settingIterator : forumSettings.entrySet()) {
			// A null value stays null, and a number becomes its text, so 12 becomes "12".
			final String valueAsString = settingIterator.getValue() != null
					? settingIterator.getValue().toString()
					: null;

			output.put(
					PositionSettingsConverter.convertSettingsKeyForumToEdm(settingIterator.getKey()),
					valueAsString);
		}

		return output;
	}

	public static String convertSettingsKeyEdmToForum(String settingEdmFormat) {
		// replace removes every occurrence of the prefix, so both prefixed and bare keys match the
		// same case.
		switch (settingEdmFormat.replace(EdmPositionSettings.HARD_CODED_PREFIX, "")) {
			case EdmPositionSettings.POSITION_EQUIPMENT_KEY:
				return "monitored_equipment";

			case EdmPositionSettings.POSITION_SENSOR_KEY:
				return "sensor_location";

			case EdmPositionSettings.POSITION_MEASURED_POINT_KEY:
				return "measured_point";

			case EdmPositionSettings.POSITION_CUBICLE_ID_KEY:
				return "cubicle_identifier";

			case EdmPositionSettings.POSITION_FEEDER_ID_KEY:
				return "feeder_identifier";

			case EdmPositionSettings.POSITION_DRAWER_ID_KEY:
				return "drawer_identifier";

			case EdmPositionSettings.POSITION_CUBICLE_TYPE_KEY:
				return "cubicle_type";

			case EdmPositionSettings.POSITION_CIRCUIT_BREAKER_ID_KEY:
				return "circuit_breaker_identifier";

			default:
				throw new IllegalArgumentException("Position setting key " + settingEdmFormat + " not recognized");
		}
	}

	public static String convertSettingsKeyForumToEdm(String settingForumFormat) {
		final String prefix = EdmPositionSettings.HARD_CODED_PREFIX;

		switch (settingForumFormat) {
			case "monitored_equipment":
				return prefix + EdmPositionSettings.POSITION_EQUIPMENT_KEY;

			case "sensor_location":
				return prefix + EdmPositionSettings.POSITION_SENSOR_KEY;

			case "measured_point":
				return prefix + EdmPositionSettings.POSITION_MEASURED_POINT_KEY;

			case "cubicle_identifier":
				return prefix + EdmPositionSettings.POSITION_CUBICLE_ID_KEY;

			case "feeder_identifier":
				return prefix + EdmPositionSettings.POSITION_FEEDER_ID_KEY;

			case "drawer_identifier":
				return prefix + EdmPositionSettings.POSITION_DRAWER_ID_KEY;

			case "cubicle_type":
				return prefix + EdmPositionSettings.POSITION_CUBICLE_TYPE_KEY;

			case "circuit_breaker_identifier":
				return prefix + EdmPositionSettings.POSITION_CIRCUIT_BREAKER_ID_KEY;

			default:
				throw new IllegalArgumentException("FORUM Position setting key " + settingForumFormat + " not recognized");
		}
	}

	/**
	 * Only the cubicle, feeder, drawer and circuit breaker ID keys are numeric. The key must be in
	 * prefixed form, which is why convertSettingsEdmToForum builds prefixedKey before calling
	 * this.
	 */
	public static boolean valueShouldBeANumber(String key) {
		return (EdmPositionSettings.HARD_CODED_PREFIX + EdmPositionSettings.POSITION_CUBICLE_ID_KEY).equals(key) ||
				(EdmPositionSettings.HARD_CODED_PREFIX + EdmPositionSettings.POSITION_FEEDER_ID_KEY).equals(key) ||
				(EdmPositionSettings.HARD_CODED_PREFIX + EdmPositionSettings.POSITION_DRAWER_ID_KEY).equals(key) ||
				(EdmPositionSettings.HARD_CODED_PREFIX + EdmPositionSettings.POSITION_CIRCUIT_BREAKER_ID_KEY).equals(key);
	}

	/**
	 * This is called only for the four numeric keys, so the fallback branch that returns the key
	 * itself is not reached from convertSettingsEdmToForum.
	 */
	private static String getMetadataName(String key) {
		String output = key;

		if ((EdmPositionSettings.HARD_CODED_PREFIX + EdmPositionSettings.POSITION_CUBICLE_ID_KEY).equals(key)) {
			output = "Contextualization.CubicleIdentifier";
		} else if ((EdmPositionSettings.HARD_CODED_PREFIX + EdmPositionSettings.POSITION_FEEDER_ID_KEY).equals(key)) {
			output = "Contextualization.FeederIdentifier";
		} else if ((EdmPositionSettings.HARD_CODED_PREFIX + EdmPositionSettings.POSITION_DRAWER_ID_KEY).equals(key)) {
			output = "Contextualization.DrawerIdentifier";
		} else if ((EdmPositionSettings.HARD_CODED_PREFIX + EdmPositionSettings.POSITION_CIRCUIT_BREAKER_ID_KEY).equals(key)) {
			output = "Contextualisation.CircuitBreakerIdentifier";
		} else {
			LOGGER.debug("No metadata for key {0}", key);
		}

		return output;
	}
}
