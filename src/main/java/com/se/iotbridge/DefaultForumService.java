/*
 * Answers forum requests for objects that have no dedicated service. Reads are checked for
 * permission and then served from the redis connection given at construction. Writes and service
 * invocations are answered with an invalid-class error status, and close holds no resources.
 */
package com.se.iotbridge;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfObject;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisUtil;
import com.se.iotbridge.forum.ForumServiceUtility;

import io.vertx.core.AsyncResult;
import io.vertx.core.Handler;

/**
 * Fallback forum service. Reads objects straight from redis and rejects writes and service invocations.
 */
public class DefaultForumService implements ForumService {

    /**
     * The forum service logger.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultForumService.class);
    /**
     * Reference to the redis connection.
     */
    private final RedisDatabase redis;

    /**
     * @param redis The redis connection.
     */
    public DefaultForumService(RedisDatabase redis) {
        // The connection is kept for the object's lifetime and is used by every read.
        this.redis = redis;
    }

    @Override
    public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> handler) {
        // When the read is not permitted, the utility answers the handler with the error itself,
        // so returning here avoids a second response.
        if (!ForumServiceUtility.checkReadPermissionAndRespondErrorIfNotPermitted(readRequest, handler)) {
            return;
        }
        String forumId = readRequest.getForumId();
        Relation relation = readRequest.getRelationInclusionCode();
        LOGGER.debug("readObject: Default forum service case - {0}", forumId);
        // The forum id and the relation inclusion code from the request decide what RedisUtil
        // reads and returns to the handler.
        RedisUtil.readObjectId(redis, forumId, handler, relation);
    }

    @Override
    public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> handler) {
        // Every write gets the same invalid-class status, whatever the request holds.
        ForumServiceUtility.respondUpdateStatus(handler, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
    }

    @Override
    public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {

    }

    @Override
    public void invokeService(ServiceRequest serviceRequest, Handler<AsyncResult<ResponseWithServiceReturn>> handler) {
        // Here the status result is built first and then passed straight to the handler.
        handler.handle(ForumServiceUtility.respondServiceStatus(ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName()));
    }

    @Override
    public void close() {
//No implementation
    }
}
