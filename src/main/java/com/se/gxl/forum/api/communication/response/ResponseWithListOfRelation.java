/*
 * Carries a status plus two JSON objects of incoming and outgoing relations, and maps them to and
 * from the "_in_rel" and "_out_rel" keys; toJson writes a key only when its object is non-null.
 */
package com.se.gxl.forum.api.communication.response;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonObject;

@DataObject
public class ResponseWithListOfRelation extends Response {

	private JsonObject inRelations;
	private JsonObject outRelations;
	
	public ResponseWithListOfRelation(String status, JsonObject inRelations, JsonObject outRelations) {
		super(status);
		this.inRelations = inRelations;
		this.outRelations = outRelations;
	}
	
	public ResponseWithListOfRelation(JsonObject jsonObject) {
		super(jsonObject);
		// A key that is missing or holds a non-object value leaves the field null, so toJson later
		// omits it; objects found are copied, so later edits to the source JSON do not reach this
		// instance.
		Object inRelationsValue = jsonObject.getValue("_in_rel");
		if (inRelationsValue instanceof JsonObject) {
			inRelations = ((JsonObject) inRelationsValue).copy();
		}
		Object outRelationsValue = jsonObject.getValue("_out_rel");
		if (outRelationsValue instanceof JsonObject) {
			outRelations = ((JsonObject) outRelationsValue).copy();
		}
	}
	
	@Override
	public JsonObject toJson() {
		JsonObject json = super.toJson();
		if (getInRelations() != null) {
			json.put("_in_rel", getInRelations());
		}
		if (getOutRelations() != null) {
			json.put("_out_rel", getOutRelations());
		}
		return json;
	}
	
	public JsonObject getInRelations() {
		return inRelations;
	}
	
	public JsonObject getOutRelations() {
		return outRelations;
	}
	
	@Override
	public String toString() {
		return String.format("ResponseWithListOfRelation [status=%s inRelations=%s, outRelations=%s]", 
				status, inRelations, outRelations);
	}
}
