package com.se.gxl.edm.web.internal.core;

import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.service.models.ForumId;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

/**
 * A JsonObject whose put drops null values and which can build a "_links" facet holding link and
 * metadata ids, plus static helpers that walk nested keys.
 */
public class EdmJsonObject extends JsonObject {


  public EdmJsonObject() {
    super();
  }

  public EdmJsonObject(final JsonObject jsonObject) {
    super(jsonObject.getMap());
  }

  /**
   * Walks nested objects one key per level. An empty key list returns the object itself, and a
   * missing key at any level gives null. For keys ["a","b"] on {"a":{"b":3}} the result is 3.
   */
  public static Object getDeepObject(final JsonObject jsonObject, final List<String> keys) {
    Object output;

    if (keys.isEmpty()) {
      output = jsonObject;
    } else {
      final String currentKey = keys.get(0);
      if (keys.size() == 1) {
        // The last key may hold any value type, while a key above it must hold a JsonObject, or
        // the getJsonObject call throws.
        output = jsonObject.containsKey(currentKey) ? jsonObject.getValue(currentKey) : null;
      } else if (jsonObject.getJsonObject(currentKey) != null) {
        output = getDeepObject(jsonObject.getJsonObject(currentKey),
            keys.subList(1, keys.size()));
      } else {
        output = null;
      }
    }

    return output;
  }

  public static boolean doesFieldExist(final JsonObject jsonObject, final List<String> path) {
    // A key present with a JSON null value also counts as absent here, because getDeepObject
    // cannot tell the two apart.
    return getDeepObject(jsonObject, path) != null;
  }

  public static JsonObject getDeepJsonObject(final JsonObject jsonObject, final List<String> keys) {
    // The typed getters cast without checking, so a value of another type throws
    // ClassCastException instead of returning null.
    return (JsonObject) getDeepObject(jsonObject, keys);
  }

  public static Integer getDeepInteger(final JsonObject jsonObject, final List<String> keys) {
    return (Integer) getDeepObject(jsonObject, keys);
  }

  public static String getDeepString(final JsonObject jsonObject, final List<String> keys) {
    return (String) getDeepObject(jsonObject, keys);
  }

  public static JsonArray getDeepJsonArray(final JsonObject jsonObject, final List<String> keys) {
    return (JsonArray) getDeepObject(jsonObject, keys);
  }

  public static ForumId getDeepForumId(final JsonObject jsonObject, final List<String> keys) {
    final String idAsString = getDeepString(jsonObject, keys);
    // An empty string is treated like a missing id and gives null.
    return (idAsString != null && !idAsString.isEmpty()) ? new ForumId(idAsString) : null;
  }

  public static List<ForumId> getDeepForumIdList(final JsonObject jsonObject, final List<String> keys) {
    return ResponseWithObject.buildForumIdList(getDeepJsonArray(jsonObject, keys));
  }

  public static Boolean getDeepBoolean(final JsonObject jsonObject, final List<String> keys) {
    return (Boolean) getDeepObject(jsonObject, keys);
  }



  // if set to false, no link facets will be added to forum!
  private boolean includeLinkFacet = true;


  public EdmJsonObject includeLinkFacet(final boolean shouldInclude) {
    includeLinkFacet = shouldInclude;
    return this;
  }

  /**
   * Adds a link to the JSON under the "_links" facet.
   *
   * @param key which key from masters links should this be added to
   * @param id  id of object to add
   */
  public void addLinkId(final String key, final ForumId id) {
    // A second call with the same key overwrites the "_id" already stored under that key.
    if (id == null || !includeLinkFacet) {
      return;
    }

    final JsonObject linksFacet = getLinksFacet();

    if (!linksFacet.containsKey(key)) {
      linksFacet.put(key, new JsonObject());
    }

    final JsonObject keyFacet = linksFacet.getJsonObject(key);
    keyFacet.put("_id", id.toString());
  }

  /**
   * Adds a list of links to the JSON under the "_links" facet.
   *
   * @param linkName name of link, e.g. "hasDevices"
   * @param idList   list of forum objects link to include
   */
  public void addLinkIdList(final String linkName, final List<ForumId> idList) {
    // Unlike addLinkId, repeated calls append to the array, so adding the same id twice leaves two
    // entries.
    if (idList == null || !includeLinkFacet || idList.isEmpty()) {
      return;
    }
    final JsonObject linksFacet = getLinksFacet();

    if (!linksFacet.containsKey(linkName)) {
      // If linkName already holds an object from addLinkId, getJsonArray below throws
      // ClassCastException.
      linksFacet.put(linkName, new JsonArray());
    }

    final JsonArray keyFacet = linksFacet.getJsonArray(linkName);
    for (final ForumId id : idList) {
      keyFacet.add(new JsonObject().put("_id", id.toString()));
    }
  }


  /**
   * Adds a metadata id to the JsonObject.
   *
   * @param key which key to add metadata to
   * @param id  id of metadata to use
   */
  public void addMetadataId(final String key, final String id) {
    // The metadata ids go in "_links"."hasMetadata".<key>."_id", and they are skipped when link
    // facets are turned off.
    if (id == null || !includeLinkFacet) {
      return;
    }

    final JsonObject linksFacet = getLinksFacet();

    if (!linksFacet.containsKey("hasMetadata")) {
      linksFacet.put("hasMetadata", new JsonObject());
    }

    final JsonObject metadataFacet = linksFacet.getJsonObject("hasMetadata");

    if (!metadataFacet.containsKey(key)) {
      metadataFacet.put(key, new JsonObject());
    }

    final JsonObject keyFacet = metadataFacet.getJsonObject(key);
    keyFacet.put("_id", id);
  }

  /**
   * Adds an empty JsonObject called "_links" to this JsonObject, if it does not exist, and
   * returns the "_links" JsonObject either way.
   *
   * @return _links, if _links did not exist, it is created and returned
   */
  private JsonObject getLinksFacet() {
    if (!containsKey("_links")) {
      this.put("_links", new JsonObject());
    }

    // put with null never reaches here, so "_links" is always a JsonObject unless a caller stored
    // another type under it directly.
    return getJsonObject("_links");
  }

  /**
   * If value is null, does nothing. Else, puts key and value into this JsonObject.
   *
   * @param key   key to add to this JsonObject
   * @param value value to add to this JsonObject, if it is not null
   * @return this JsonObject
   */
  public JsonObject put(final String key, final ForumId value) {
    // The id is stored as its string form, so getDeepForumId can read it back.
    if (value == null) return this;

    return super.put(key, value.toString());
  }


  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      enum to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final Enum value, final String metadataId) {
    // The value check comes first, so a null value adds no metadata link either; a null metadataId
    // still stores the value.
    if (value == null) return this;

    addMetadataId(key, metadataId);
    // The Enum overload resolves to put(String, Object), which drops null values.
    return put(key, value);
  }

  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      CharSequence to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final CharSequence value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }


  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      String to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final String value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }

  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      Integer to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final Integer value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }

  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      long to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final Long value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }

  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      Double to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final Double value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }

  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      float to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final Float value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }

  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      boolean to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final Boolean value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }

  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      JsonObject to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final JsonObject value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }

  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      JsonArray to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final JsonArray value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }

  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      byte array to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final byte[] value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }

  public JsonObject putWithMetadata(final String key, final Instant value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }

  /**
   * If value is null, does nothing. Else, puts key and value into this JsonObject.
   *
   * @param key   key to add to this JsonObject
   * @param value value to add to this JsonObject, if it is not null
   * @return this JsonObject
   */
  @Override
  public JsonObject put(final String key, final Object value) {
    // Dropping null here means put never stores a JSON null, and the overloads above depend on it.
    if (value == null) return this;

    return super.put(key, value);
  }

  @Override
  public boolean equals(final Object o) {
    return super.equals(o);
  }

  @Override
  public int hashCode() {
    return super.hashCode();
  }

  /**
   * Adds a metadataId to the JSon object linking the metadata Forum object to JSON and puts value according to key.
   *
   * @param key        where to put value
   * @param value      Object to put
   * @param metadataId what metadata id should be added.
   * @return EdmJsonObject
   */
  public JsonObject putWithMetadata(final String key, final Object value, final String metadataId) {
    if (value == null) return this;

    addMetadataId(key, metadataId);
    return put(key, value);
  }

  public Object getDeepObject(final List<String> path) {
    return getDeepObject(this, path);
  }

  /**
   * The varargs form lets callers write getDeepObject("a", "b") instead of building a list.
   */
  public Object getDeepObject(final String... path) {
    return getDeepObject(this, Arrays.asList(path));
  }

  public boolean doesFieldExist(final List<String> path) {
    return doesFieldExist(this, path);
  }

  public JsonObject getDeepJsonObject(final List<String> path) {
    return getDeepJsonObject(this, path);
  }

  public Integer getDeepInteger(final List<String> path) {
    return getDeepInteger(this, path);
  }

  public String getDeepString(final List<String> path) {
    return getDeepString(this, path);
  }

  public JsonArray getDeepJsonArray(final List<String> path) {
    return getDeepJsonArray(this, path);
  }

  public ForumId getDeepForumId(final List<String> path) {
    return getDeepForumId(this, path);
  }

  public List<ForumId> getDeepForumIdList(final List<String> path) {
    return getDeepForumIdList(this, path);
  }

  public Boolean getDeepBoolean(final List<String> path) {
    return getDeepBoolean(this, path);
  }

}
