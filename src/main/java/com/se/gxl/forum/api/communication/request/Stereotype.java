/*
 * Represents a set of stereotype tags for a request, with shared constants for RT, METADATA and a
 * default. Instances come from JSON through the generated StereotypeConverter or from Builder.
 * They render either as an object under the stereotypes key or as a bare JSON array. Equality is
 * by set content, so tag order and duplicates don't matter.
 */
package com.se.gxl.forum.api.communication.request;

import io.vertx.codegen.annotations.DataObject;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

@DataObject(
  generateConverter = true
)
public class Stereotype {

    private static final String STEREOTYPES_KEY = "stereotypes";
    private static final String RT = "RT";
    /**
     * These JSON templates must stay above the Stereotype constants below, since static fields
     * initialise top to bottom and those constructors read them.
     */
    private static final JsonObject RT_STEREO_TYPE_JSON = new JsonObject().put(STEREOTYPES_KEY, new JsonArray().add(RT));
    private static final JsonObject DEFAULT_STEREO_TYPE_JSON = new JsonObject().put(STEREOTYPES_KEY, new JsonArray().add(""));
    private static final JsonObject METADATA_STEREOTYPE_JSON = new JsonObject().put(STEREOTYPES_KEY, new JsonArray().add("METADATA"));
    public static final Stereotype RT_STEREOTYPE = new Stereotype(RT_STEREO_TYPE_JSON);
    public static final Stereotype DEFAULT_STEREOTYPE = new Stereotype(DEFAULT_STEREO_TYPE_JSON);
    public static final Stereotype METADATA_STEREOTYPE = new Stereotype(METADATA_STEREOTYPE_JSON);

    private Set<String> stereotypes = new HashSet<>();

    /**
     * Copies the given set, so a Builder reused after build doesn't alter stereotypes already
     * built.
     */
    private Stereotype(Set<String> stereotypes){
        this.stereotypes.addAll(stereotypes);
    }

    public Stereotype(JsonObject json) {
        StereotypeConverter.fromJson(json, this);
    }

    public JsonObject toJson(){
        JsonObject json = new JsonObject();
        StereotypeConverter.toJson(this, json.getMap());
        return json;
    }

    /**
     * Emits the tags in HashSet iteration order, which is neither sorted nor insertion order.
     */
    public JsonArray toJsonArray(){
        JsonArray json = new JsonArray();
        if(this.getStereotypes() != null) {
            this.getStereotypes().forEach(item -> json.add(item));
        }
        return json;
    }


    public Set<String> getStereotypes(){
        return new HashSet<>(this.stereotypes);
    }

    public void setStereotypes(Set<String> stereotypes){
        this.stereotypes = stereotypes;
    }

    public static class Builder{
        Set<String> stereotypeList = new HashSet<>();

        /**
         * Null tags are skipped; adding an existing tag leaves the set unchanged.
         */
        public Builder addStereotype(String stereotype){
            if(stereotype != null) {
                this.stereotypeList.add(stereotype);
            }
            return this;
        }

        /**
         * A null list is skipped, but null entries inside a list are added as they are.
         */
        public Builder addStereotypes(List<String> stereotypes) {
            if(stereotypes != null) this.stereotypeList.addAll(stereotypes);
            return this;
        }

        public Stereotype build(){
            return new Stereotype(this.stereotypeList);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Stereotype that = (Stereotype) o;
        return Objects.equals(stereotypes, that.stereotypes);
    }

    @Override
    public int hashCode() {
        return Objects.hash(stereotypes);
    }
}
