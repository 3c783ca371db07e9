/*
 * Base for device command definitions: each subclass passes a fixed id, name and two durations to
 * the constructor. It builds its description JSON by starting from createGenericCmdJsonObject,
 * adding entries to the empty "parameters" array, and attaching metadata for each parameter
 * through addMetaData. Identity references carry only _id and name.
 */
package com.se.gxl.edm.web.internal.devicecommands.models._base;

import com.se.gxl.edm.helpers.EdmToForumHelper;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

public abstract class Command {
	
	protected String id;
	protected String name;
	/**
	 * Both durations are copied unchanged into communicationLossDuration and commandDuration of
	 * the generic JSON.
	 */
	protected int comLossDuration;
	protected int commandDuration;
	
	public Command(String id, String name, int comLossDuration, int commandDuration){
		this.id = id;
		this.name = name;
		this.comLossDuration = comLossDuration;
		this.commandDuration = commandDuration;
	}

	/**
	 * @return A json object containing this command "identity".
	 */
	public JsonObject buildIdReferenceJsonObject() {
		return new JsonObject().put("_id", this.id).put("name", this.name);
	}
	

	/**
	 * @return The Device Command JsonObject
	 */
	public abstract JsonObject buildDeviceCommandJsonObject();
	
	/**
	 * Subclasses fill the empty "parameters" array of the returned object. Every command takes its
	 * time-to-live values from the same low constants of the helper.
	 */
	protected JsonObject createGenericCmdJsonObject() {
		return new JsonObject()
				.put("_id", this.id)
				.put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_LOW)
				.put("_linksTimeToLive", EdmToForumHelper.EDM_LINKS_TIME_TO_LIVE_CONSTANT_LOW)
				.put("name", this.name)
				.put("communicationLossDuration", this.comLossDuration)
				.put("commandDuration", this.commandDuration)
				.put("parameters", new JsonArray());
	}
	
	/**
	 * Appends one metadata entry under _links.hasMetadata.parameters and creates each missing
	 * level on the way. Repeated calls on one object therefore collect entries in call order. A
	 * null argument makes it return without changing anything.
	 */
	protected void addMetaData(JsonObject cmdJsonObject, JsonObject metadataJsonObject){
		if( (cmdJsonObject == null) || (metadataJsonObject == null) ){
			return;
		}
		JsonObject links = cmdJsonObject.getJsonObject("_links");
		if(links == null){
			links = new JsonObject();
			cmdJsonObject.put("_links", links);
		}
		JsonObject metadata = links.getJsonObject("hasMetadata");
		if(metadata == null){
			metadata = new JsonObject();
			links.put("hasMetadata", metadata);
		}
		JsonArray parameters = metadata.getJsonArray("parameters");
		if(parameters == null){
			parameters = new JsonArray();
			metadata.put("parameters", parameters);
		}
		parameters.add(metadataJsonObject);
	}

}
