/*
 * Translates between HTTP JSON bodies and the position models, grouping the logic by operation in
 * nested classes. GET_ALL and GET_ONE build response objects that use "_id", "_timeToLive" and
 * "_links" fields. CREATE parses a request body into datapoint IDs and settings, and UPDATE_ONE
 * reuses that parsing. A section that is absent from the body is returned as null, which
 * PositionsService.updatePosition reads as "leave unchanged".
 */
package com.se.gxl.edm.web.internal.positions.utils;

import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.positions.models.EdmPosition;
import com.se.gxl.edm.web.internal.positions.models.EdmPositionSettings;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.MultiMap;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HttpEdmPositionConverter {
	public static final String POSITIONS_KEY = "positions";

	public static final String POSITION_SETTING_KEY = "key";
	public static final String POSITION_SETTING_VALUE = "value";

	public static class GET_ALL {
		public static JsonObject positionIdListToHttp(List<ForumId> positionIdList) {
			// A null input list yields an empty positions array rather than an error. The capacity
			// of 2 is only an initial size, not a limit.
			final JsonObject output = new JsonObject().put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW);
			final List<JsonObject> jsonPositionsIdList = new ArrayList<>(2);

			if (positionIdList != null) {
				positionIdList.forEach(positionId -> {
					jsonPositionsIdList.add(new JsonObject()
							.put("_id", positionId.toString()));
				});
			}

			output.put(POSITIONS_KEY, jsonPositionsIdList);
			return output;
		}
	}

	public static class GET_ONE {

		public static boolean readWithLinksFromHttp(MultiMap requestParams) {
			final String parameterValue = requestParams.get("links");

			// A missing "links" parameter means links are included. Any value other than "true",
			// ignoring case, such as "false" or "yes", gives false.
			return parameterValue != null ? Boolean.parseBoolean(parameterValue) : true;
		}

		public static JsonObject positionToHttp(EdmPosition position, boolean withLinks) {
			Objects.requireNonNull(position);
			final JsonObject output = new JsonObject();

			output.put("_id", position.id.toString());
			output.put("_timeToLive", position.timeToLive);
			output.put("_linksTimeToLive", position.linksTimeToLive);
			// Setting keys appear in their prefixed EDM form, as produced by
			// PositionSettingsConverter.convertSettingsForumToEdm.
			output.put("settings", GET_ONE.buildSettings(position));

			if (withLinks) {
				output.put("_links", new JsonObject()
						.put("hasDataPoints", GET_ONE.buildLinks(position)));
			}

			return output;
		}

		private static List<JsonObject> buildSettings(EdmPosition position) {
			final List<JsonObject> output = new ArrayList<>();

			// The settings map is a HashMap, so the order of the output array is not defined.
			for (Map.Entry<String, String> settingIterator : position.settings.entrySet()) {
				final JsonObject result = new JsonObject();
				result.put(POSITION_SETTING_KEY, settingIterator.getKey());
				result.put(POSITION_SETTING_VALUE, settingIterator.getValue());

				output.add(result);
			}

			return output;
		}

		private static List<JsonObject> buildLinks(EdmPosition position) {
			final List<JsonObject> output = new ArrayList<>();

			for (ForumId dataPointId : position.dataPointsIds) {
				final JsonObject dataPointIdAsJson = new JsonObject()
						.put("_id", dataPointId.toString());

				output.add(dataPointIdAsJson);
			}

			return output;
		}
	}

	// The JSON processing is exactly the same as the CREATE operation.
	public static class UPDATE_ONE {
		public static List<ForumId> readDatapointsIdsFromHttp(JsonObject requestBody) {
			return CREATE.readDatapointsIdsFromHttp(requestBody);
		}

		public static EdmPositionSettings readPositionSettingsFromHttp(JsonObject requestBody) {
			return CREATE.readPositionSettingsFromHttp(requestBody);
		}
	}

	public static class CREATE {
		public static List<ForumId> readDatapointsIdsFromHttp(JsonObject requestBody) {
			// The result is null when "_links" or "hasDataPoints" is missing, but an empty list
			// when the array is present and empty. In an update, the empty list unbinds every
			// datapoint.
			List<ForumId> output = null;
			JsonObject linksFacet = requestBody.getJsonObject("_links", null);

			if (linksFacet != null) {
				JsonArray dataPointsList = linksFacet.getJsonArray("hasDataPoints", null);
				if (dataPointsList != null) {
					output = new ArrayList<>();
					for (Object it : dataPointsList) {
						// Each array element must be a JSON object, otherwise the cast throws
						// ClassCastException.
						output.add(new ForumId(((JsonObject) it).getString("_id")));
					}
				}
			}

			return output;
		}

		public static EdmPositionSettings readPositionSettingsFromHttp(JsonObject requestBody) {
			EdmPositionSettings output = null;

			final JsonArray settingsFacet = requestBody.getJsonArray("settings", null);

			if (settingsFacet != null) {
				output = new EdmPositionSettings();

				// When a key appears twice, the later entry overwrites the earlier one in the map.
				for (Object iterator : settingsFacet) {
					JsonObject castedIterator = (JsonObject) iterator;

					output.put(
							castedIterator.getString(POSITION_SETTING_KEY),
							castedIterator.getString(POSITION_SETTING_VALUE, null));
				}
			}

			return output;
		}
	}
}
