package com.se.iotbridge.forum;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.iotbridge.database.RedisDatabase;

import io.vertx.core.Future;
import io.vertx.core.Promise;

import java.util.Iterator;
import java.util.List;

/**
 * Group helper class for the management of grouping in redis.
 */
public class GroupRedisHelper {
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupRedisHelper.class);

    private GroupRedisHelper() {
        // Private constructor for utility class.
    }

    /**
     * Responsible for writing element into a group in a specific Relation
     *
     * @param groupName name of the group.
     * @param element          element to add into group.
     * @param relation         relation identifier for the association of element into the group.
     * @param redis        redis instance to interact with
     * @return Future that completes when the element was set.
     */
    public static Future<Void> writeGroup(String groupName,
                                          String element,
                                          String relation,
                                          RedisDatabase redis) {
        Promise<Void> promise = Promise.promise();

        // Checked before the Redis call, so a null element fails at once without touching the
        // database.
        if (element == null){
            return Future.failedFuture("Fail to right element in redis because provided element is null.");
        }
        redis.bindRelation(groupName, relation, element)
                .onSuccess(promise::complete)
                .onFailure(failure -> {
                    LOGGER.error("Fail to add elements to group", failure);
                    promise.fail("Failed to add elements to group " + groupName);
                });

        return promise.future();
    }

    /**
     * Binds a group to an element. If the group or the element does not yet exist they will be created.
     *
     * @param groupName    name of the group.
     * @param elementId    identifier of the element.
     * @param relation     relation between group and element.
     * @param redis        redis instance to interact with
     * @return Future that completes when bind was successful
     */
    public static Future<Void> bindGroupToElement(String groupName, String elementId, String relation, RedisDatabase redis) {
        return redis.bindRelation(groupName, relation, elementId);
    }

    /**
     * Binds a group to list of elements. If the group or one of the elements does not yet exist they will be created.
     *
     * @param groupName    name of the group.
     * @param elements     list of element identifier to add into group.
     * @param relation     relation identifier for the association of element into the group.
     * @param redis        redis instance to interact with
     * @return Future that completes when binds were successful
     */
    public static Future<Void> bindGroupToElements(String groupName, List<String> elements, String relation,
                                                   RedisDatabase redis) {

        // A failure is logged here and also passed on to the caller.
        return redis.bindMultipleRelations(groupName, relation, elements)
                .onSuccess(success -> LOGGER.trace("Successfully bound group ''{0}'' to elements ''{1}'' with relation ''{2}''",
                        groupName, elements, relation))
                .onFailure(failure -> LOGGER.error("Failed to bind group ''{0}'' to elements ''{1}'' with relation ''{2}''",
                        failure, groupName, elements, relation));


    }

    /**
     * Remove the specified element from the group.
     *
     * @param groupId    is the name of the group.
     * @param elementName is the element that will be removed from the group.
     * @param relation   relation between group and element.
     * @param redis            for the client to communicate with the database.
     * @return Future that completes when group removal was successful
     */
    public static Future<Void> removeElement(String groupId, String elementName, String relation, RedisDatabase redis) {
        return redis.unbindRelation(groupId, relation, elementName)
                .onFailure(failure -> LOGGER.error("Failed to add elements to group {0}", failure, groupId));

    }

    /**
     * Remove the specified elements from the group.
     *
     * @param groupId    is the name of the group.
     * @param elementNames are the elements to be removed from group
     * @param relation   relation between group and elements.
     * @param redis            for the client to communicate with the database.
     * @return Future that completes when group removal was successful
     */
    public static Future<Void> removeElements(String groupId, List<String> elementNames, String relation, RedisDatabase redis) {
        return redis.unbindRelations(groupId, relation, elementNames)
                .onFailure(failure -> LOGGER.error("Failed to add elements to group {0}", failure, groupId));
    }

    /**
     * Recursively bind a group to the element lists given by the iterator, one list after the other.
     *
     * @param groupName    is the name of the group.
     * @param elements iterator of the id to add into group.
     * @param relation     relation identifier for the association of element into the group.
     * @param redis            for the client to communicate with the database.
     */
    public static Future<Void> recursiveBindGroupToElements(String groupName, Iterator<List<String>> elements, String relation,
                                                            RedisDatabase redis) {
        if (elements.hasNext()) {
            // Binds the lists one at a time, in iterator order. transform continues even after a
            // failure, so a failed list is logged and skipped, and the final future always
            // succeeds.
            return bindGroupToElements(groupName, elements.next(), relation, redis)
                    .onFailure(fail -> LOGGER.error("Failed to bind recursively to group {0}", fail.getMessage(), fail))
                    .transform(complete -> recursiveBindGroupToElements(groupName, elements, relation, redis));
        }
        return Future.succeededFuture();
    }

}
