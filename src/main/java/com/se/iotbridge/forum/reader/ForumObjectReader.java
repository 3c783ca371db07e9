package com.se.iotbridge.forum.reader;

import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.Stereotype;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObjects;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads forum objects asynchronously; every method returns a Vert.x Future, and single reads take
 * an optional relation and stereotype while the multi-read variants take a set of forum IDs.
 */
public interface ForumObjectReader {

    /**
     * Read on Forum with the inclusion code collector as the default value ("in-out")
     * @param forumId Object Forum ID
     * @return A Future containing the forum object as its value.
     */
    Future<JsonObject> readObject(String forumId);

    /**
     * Read on Forum, retrying several times if necessary.
     * @param forumId Object Forum ID
     * @param relationInclusionCode Relation to include (in, out, in-out)
     * @return A Future containing the forum object as its value.
     */
    Future<JsonObject> readObjectWithRetries(String forumId, Relation relationInclusionCode);
    
    /**
     * Read on Forum with the given inclusion code
     * @param forumId Object Forum ID
     * @param relationInclusionCode Relation to include (in, out, in-out)
     * @return A Future containing the forum object as its value.
     */
    Future<JsonObject> readObject(String forumId, Relation relationInclusionCode);

    /**
     * Read on Forum
     * @param forumId Object Forum ID
     * @param relationInclusionCode Relation to include (in, out, in-out)
     * @param stereotype Stereotype to include
     * @return A Future containing the forum object as its value.
     */
    Future<JsonObject> readObject(String forumId, Relation relationInclusionCode, Stereotype stereotype);



    /**
     * Perform a multi read request on the forum with the default relation (in-out)
     * @param forumIds A set of forum ID to read.
     * @return A Future containing a list of ResponseWithObjects.
     */
    Future<List<ResponseWithObjects>> readObjects(Set<String> forumIds);

    /**
     * Perform a multi read request on the forum with the default relation (in-out)
     * @param forumIds A set of forum ID to read.
     * @return A Future containing a map of ForumId as key and ResponseWithObject as its value.
     */
    Future<Map<String, ResponseWithObject>> readObjectsAndReturnResponseWithObject(Set<String> forumIds);

    /**
     * Perform a multi read request on the forum with the default relation (in-out)
     * @param forumIds A set of forum ID to read.
     * @return A Future containing a map of ForumId as key and JsonObject as its value.
     */
    Future<Map<String, JsonObject>> readObjectsAndReturnResponseValue(Set<String> forumIds);

    /**
     * Perform a multi read request on the forum.
     * @param forumIds A set of forum ID to read.
     * @param relationInclusionCode Relation to include (in, out, in-out)
     * @return A Future containing a list of ResponseWithObjects.
     */
    Future<List<ResponseWithObjects>> readObjects(Set<String> forumIds, Relation relationInclusionCode);

    /**
     * Perform a multi read request on the forum.
     * @param forumIds A set of forum ID to read.
     * @param relationInclusionCode Relation to include (in, out, in-out)
     * @param stereotype Stereotype to include
     * @return A Future containing a list of ResponseWithObjects.
     */
    Future<List<ResponseWithObjects>> readObjects(Set<String> forumIds, Relation relationInclusionCode, Stereotype stereotype);
}
