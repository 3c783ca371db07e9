/*
 * Wraps a status response whose "value" object holds an entry keyed by an object path, plus an
 * optional "values" object of further such responses keyed by forum id. Both constructors end in
 * processValue, which takes the first entry of value as the attribute object. Every id, relation
 * and element getter reads from that attribute object and returns null or an empty Optional when
 * it is absent. toJson writes value unchanged and rebuilds values from each nested response, so
 * parsing and serialising use the same keys.
 */
package com.se.gxl.forum.api.communication.response;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.service.models.ForumElement;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

@DataObject
public class ResponseWithObject extends Response{
	
	private static final Logger LOG = LoggerFactory.getLogger(ResponseWithObject.class);

	private JsonObject value;
	
	/**
	 * Filled only from the "values" key of parsed JSON; the status constructor leaves it null,
	 * which makes toJson omit the key.
	 */
	private List<ResponseWithObjects> values;
	
	/**
	 * Set by processValue from the first entry of value; stays null when value is null, empty, or
	 * its first entry is not a JSON object.
	 */
	private JsonObject attributes;
	
	public ResponseWithObject(String status, JsonObject objectValues) {
		super(status);
		this.value = objectValues;
		processValue();
	}
	
	public ResponseWithObject(JsonObject jsonObject) {
		super(jsonObject);
		try {
			Object jsonObjectValue = jsonObject.getValue("value");
			Object jsonObjectValues = jsonObject.getValue("values");
			if(jsonObjectValue instanceof JsonObject) {
				value = ((JsonObject) jsonObjectValue).copy();
			}
			if(jsonObjectValues instanceof JsonObject) {
				// Each entry's value is cast to JsonObject and parsed again as a
				// ResponseWithObject, so a nested response can itself carry values.
				List<ResponseWithObjects> objectValuesMayBeBatch = ((JsonObject) jsonObjectValues).copy().stream().
						map(item -> new ResponseWithObjects(item.getKey(), (JsonObject)item.getValue())).
						collect(Collectors.toList());
				this.values = objectValuesMayBeBatch;
			}
			// Must run after value is set, since attributes are taken from it.
			processValue();
		}catch (IllegalStateException e) {
			LOG.error("Parsing error for ResponseWithObject");
		}
	}
	
	/**
	 * Extracts the attributes from the first entry of the value field, 
	 * if that entry is a json object
	 */
	private void processValue() {
		if (this.value != null) {
			Iterator<String> iterator = value.getMap().keySet().iterator();
			if (iterator.hasNext()) {
				// Only the first key in the map's iteration order is looked at. Example: value
				// {"dev1": {"_id": "dev1", "elements": {}}} gives attributes equal to the inner
				// object, so getId returns a ForumId of "dev1".
				String objectPath = iterator.next();
				if (this.value.getValue(objectPath) instanceof JsonObject) {
					this.attributes = value.getJsonObject(objectPath);
				}	
			}
		}
	}
	
	@Override
	public JsonObject toJson() {
		JsonObject json = super.toJson();
		if (getValue() != null) {
			json.put("value", getValue());
		}
		if(getValues() != null) {
			JsonObject valuesObject = new JsonObject();
			// Each nested response goes back under its forum id, giving the same shape the parsing
			// constructor reads.
			getValues().forEach(value -> valuesObject.put(value.getForumId(), value.getValue().toJson()));
			json.put("values", valuesObject);
		}
		return json;
	}

	public JsonObject getValue() {
		return value;
	}

	public List<ResponseWithObjects> getValues() {
		return values;
	}
	
	public JsonObject getAttributes() {
		return attributes;
	}
	
	public <T> T getAttribute(String key) {
		// Unchecked cast: a wrong T fails only where the caller uses the result, not here.
		return attributes != null ? (T) attributes.getValue(key) : null;
	}
	
	public ForumId getId() {
		// The ForumId is built even when "_id" is missing, in which case getString yields null.
		return attributes != null ? new ForumId(attributes.getString("_id")) : null;
	}
	
	public ForumId getFirstInRelation(String relationName) {
		ForumId output = null;
		List<ForumId> relationList = getInRelation(relationName);
		// Null when the relation is absent; an empty list also gives null rather than an
		// exception.
		if (relationList != null && !relationList.isEmpty()) {
			output = relationList.get(0);
		}
		return output;
	}
	
	public List<ForumId> getInRelation(String relationName) {
		return buildForumIdList(getInRelations(), relationName);
	}
	
	private JsonObject getInRelations() {
		return attributes != null ? attributes.getJsonObject("_in_rel", null) : null;
	}
	
	public ForumId getFirstOutRelation(String relationName) {
		ForumId output = null;
		List<ForumId> relationList = getOutRelation(relationName);
		if (relationList != null && !relationList.isEmpty()) {
			output = relationList.get(0);
		}
		return output;
	}
	
	public List<ForumId> getOutRelation(String relationName) {
		return buildForumIdList(getOutRelations(), relationName);
	}
	
	private JsonObject getOutRelations() {
		return attributes != null ? attributes.getJsonObject("_out_rel", null) : null;
	}
	
	public <T> ForumElement<T> getElement(String elementName) {
		ForumElement<T> output = null;
		// Reads attributes.elements.<elementName>; any missing level yields null, not an empty
		// element.
		JsonObject element = getElementAsJson(elementName);
		if (element != null) {
			output = new ForumElement<T>();
			output.mode = element.getString("mode", null);
			JsonArray enumValues = element.getJsonArray("enum");
			// Enum entries are cast to T without checking, so a list of mixed types is kept as is.
			output.valuesEnum = enumValues != null ? element.getJsonArray("enum").
					stream().
					map(item -> (T)item).
					collect(Collectors.toList()) : null;
			output.locked = element.getBoolean("locked");
			output.name = element.getString("name", null);
			output.quality = element.getString("quality", null);
			output.unit = element.getString("unit", null);
			output.min = (T) element.getValue("min", null);
			output.max = (T) element.getValue("max", null);
			output.step = (T) element.getValue("step", null);
			output.value = (T) element.getValue("value", null);
		}
		return output;
	}
	
	/**
	 * Does not handle JsonArray element values specifically.
	 * @deprecated 
	 */
	@Deprecated
	public <T> T getElementValue(String elementName) {
		JsonObject element = getElementAsJson(elementName);
		return element != null ? (T) element.getValue("value", null) : null;
	}
	
	public <T> Optional<T> getElementValue(String elementName, Class<T> type) {
		JsonObject jsonElement = getElementAsJson(elementName);
		Object elementValue = null;
		if(jsonElement != null) {
			elementValue = jsonElement.getValue("value", null);
		}
		// type.cast throws ClassCastException when the value is present but of another type; a
		// missing element or value gives an empty Optional.
		return Optional.ofNullable(type.cast(elementValue));
	}
	
	public JsonObject getElementAsJson(String elementName) {
		JsonObject elements = getElements();
		return elements != null ? elements.getJsonObject(elementName, null) : null;
	}
	
	/**
	 * Return the element object from the attributes
	 */
	private JsonObject getElements() {
		return attributes != null ? attributes.getJsonObject("elements", null) : null;
	}
	
	private static List<ForumId> buildForumIdList(JsonObject relationFacet, String relationName) {
		List<ForumId> output = null;
		// Null is returned when the facet or the named relation is missing, so callers must tell
		// no relation (null) apart from no valid ids (empty list).
		if (relationFacet != null && relationFacet.containsKey(relationName)) {
			JsonArray array = relationFacet.getJsonArray(relationName);
			output = buildForumIdList(array);
		}
		return output;
	}
	
	/**
	 * The value can contains multiple ForumIds represented as a JsonArray of JsonObjects
	 * This method convert this array into a list of ForumId, skipping null or blank ids
	 */
	public static List<ForumId> buildForumIdList(JsonArray array) {
		List<ForumId> output = null;
		if (array != null) {
			output = new ArrayList<ForumId>();
			Iterator<Object> iterator = array.iterator();
			while (iterator.hasNext()) {
				// Each array item must be a JSON object; for example [{"_id":"a"},{"_id":"  "},{}]
				// yields a list holding only "a".
				JsonObject visitor = (JsonObject) iterator.next();
				if(visitor.getString("_id")!= null && !visitor.getString("_id").trim().isEmpty()) {
					ForumId forumId = new ForumId(visitor.getString("_id"));
					output.add(forumId);
				}
			}
		}
		return output;
	}
	
	@Override
	public String toString(){
		return String.format("ResponseWithObject [status=%s, value=%s]", 
				status, value);
	}
}
