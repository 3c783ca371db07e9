package com.se.gxl.forum.service;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.service.models.ForumException;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.json.JsonObject;

import java.util.List;

/**
 * Base for forum-backed services. Subclasses share the repository, the short-id checks and the
 * error-mapping helpers that turn repository failures into ForumException or recovered futures.
 */
public abstract class GenericForumService {
    private static final Logger LOG = LoggerFactory.getLogger(GenericForumService.class);

    protected final ForumService forumRepository;

    protected GenericForumService(ForumService forumRepository) {
        this.forumRepository = forumRepository;
    }

    /**
     * Methods to validate a short id.
     * @param forumId the forum id.
     * @param expectedId the expected id.
     * @param expectedClass the class of the expected id.
     */
    protected <T> Future<ForumId> validateShortId(ForumId forumId, String expectedId, Class<T> expectedClass) {
        // Fails when either side is null, so a null id never passes. The message still formats a
        // null forumId, but expectedClass must not be null.
        return (forumId != null && expectedId != null && expectedId.equals(forumId.getShortId())) ?
                Future.succeededFuture(forumId) :
                Future.failedFuture(new ForumException(
                        ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND,
                        String.format("Short id of [%s] is not the short id of a [%s]. Expected: %s",
                                forumId, expectedClass.getSimpleName(), expectedId)));
    }

    /**
     * Methods to validate a short id against collection of short ids.
     * @param forumId the forum id.
     * @param allowedShortIds the collection of allowed short ids.
     * @param expectedClass the class of the expected id.
     */
    protected static <T> Future<ForumId> validateShortId(ForumId forumId, List<String> allowedShortIds, Class<T> expectedClass) {
        // Unlike the single-id overload, this one fails with IllegalArgumentException, not
        // ForumException, and a null forumId or list throws before any future is built.
        return allowedShortIds.contains(forumId.getShortId()) ?
                Future.succeededFuture(forumId) :
                Future.failedFuture(new IllegalArgumentException(
                        String.format("Short id of [%s] is not the short id of a [%s]. Expected: %s",
                                forumId, expectedClass.getSimpleName(), allowedShortIds)));
    }

    // READ EXCEPTION----------------------------------------------------------------------------

    /**
     * Build read exception using the {@link #buildReadException(String, Class, Throwable)} method.
     *
     * @param objectId the object id
     * @param objectType the object type
     * @return ForumException the exception
     */
    protected static <T> ForumException buildReadException(ForumId objectId, Class<T> objectType, Throwable t) {
        return buildReadException(objectId.toString(), objectType, t);
    }

    /**
     * Build read exception.
     *
     * @param id the forum id
     * @param objectType the object type
     * @return ForumException the exception
     */
    public static <T> ForumException buildReadException(String id, Class<T> objectType, Throwable t) {
        // The message uses indexed placeholders, so all three arguments are positional and the
        // throwable is logged as the third value.
        LOG.error("Failed to get {0} at address {1}: {2}", objectType.getSimpleName(), id, t);
        // An existing ForumException is returned as is, keeping its status. Anything else is
        // wrapped.
        return (t instanceof ForumException) ? (ForumException) t : new ForumException(t);
    }

    // WRITE EXCEPTION----------------------------------------------------------------------------

    /**
     * Build a write exception using the {@link #buildWriteException(String, String, Throwable)} method.
     *
     * @param objectId the object id
     * @param operationType the operation type
     * @param throwable the current throwable
     * @return THe write exception
     */
    protected static ForumException buildWriteException(ForumId objectId, String operationType, Throwable throwable) {
        return buildWriteException(objectId.toString(), operationType, throwable);
    }

    /**
     * Build a write exception.
     *
     * @param objectId the object id
     * @param operationType the operation type
     * @param throwable the current throwable
     * @return THe write exception
     */
    protected static ForumException buildWriteException(String objectId, String operationType, Throwable throwable) {
        LOG.error("Failed to {0} at address {1}: {2}", operationType, objectId, throwable);
        // This always wraps, even when the throwable is already a ForumException. That differs
        // from buildReadException, so callers see a nested cause here.
        return new ForumException(throwable);
    }

    // ATTRIBUTE VALUE----------------------------------------------------------------------------

    /**
     * Read the value of an object using the {@link #readForumValue(String, ForumOptions)} method.
     *
     * @param forumId the forum id
     * @param forumOptions the forum options
     * @return the value of the wanted attribute.
     */
    protected <T> Future<T> readForumValue(ForumId forumId, ForumOptions forumOptions) {
        return readForumValue(forumId.toString(), forumOptions);
    }

    /**
     * Read the value of an object.
     *
     * @param forumId the forum id
     * @param forumOptions the forum options
     * @return the value of the wanted attribute.
     */
    protected  <T> Future<T> readForumValue(final String forumId, ForumOptions forumOptions) {
        // Reads without relations and returns only the "value" attribute. The unchecked generic
        // means a wrong T fails at the caller's use site, not here.
        return forumRepository.readObject(new ReadRequest(forumId, null, Relation.NONE_RELATION, forumOptions))
                .map(response -> response.getAttribute("value"));
    }

    /**
     * Write a new value for an object using the {@link #writeForumValue(String, Object, ForumOptions)} method.
     *
     * @param forumId the forum id
     * @param newValue the new value to write
     * @param forumOptions the forum options
     * @return Void, empty successful future
     */
    protected Future<Void> writeForumValue(ForumId forumId, final Object newValue, ForumOptions forumOptions) {
        return writeForumValue(forumId.toString(), newValue, forumOptions);
    }

    /**
     * Write a new value for an object.
     *
     * @param forumId the forum id
     * @param newValue the new value to write
     * @param forumOptions the forum options
     * @return Void, empty successful future
     */
    protected Future<Void> writeForumValue(final String forumId, final Object newValue, ForumOptions forumOptions) {
        // The value is sent wrapped as {"value": newValue}. The write response is dropped so
        // callers get only completion or failure.
        return forumRepository.writeObject(new WriteRequest(forumId, new JsonObject().put("value", newValue), forumOptions))
                .compose(wrote -> Future.succeededFuture());
    }

    /**
     * Find an forum object using a read request using the {@link #assertNodeExists(String, ForumOptions)} method
     *
     * @param forumId the forum id
     * @param forumOptions the forum options
     * @return Void, empty successful future
     */
    protected Future<Void> assertNodeExists(ForumId forumId, ForumOptions forumOptions) {
        return assertNodeExists(forumId.toString(), forumOptions);
    }

    /**
     * Find an forum object using a read request.
     *
     * @param forumId the forum id
     * @param forumOptions the forum options
     * @return Void, empty successful future
     */
    protected  Future<Void> assertNodeExists(final String forumId, ForumOptions forumOptions) {
        // Existence is proven only by a successful read. Every read failure, including not-found,
        // becomes a failed future wrapped in ForumException.
        return forumRepository
                .readObject(new ReadRequest(forumId, null, Relation.NONE_RELATION, forumOptions))
                .<Void>compose(e -> Future.succeededFuture())
                .recover(throwable -> Future.failedFuture(new ForumException(throwable)));
    }

    // RECOVER FROM EXCEPTION----------------------------------------------------------------------------

    /**
     * Try to recover some exceptions, rethrow others.
     *
     * @param recoverValue in case of unknown object id, it will be use as default value.
     * @return the recover object or re-throw the original exception.
     */
    public static <T>Future<T> tryToRecover(final Throwable throwable, final String nodeId, final T recoverValue) {
        Future<T> result;
        // The match is on the exact message text equal to the status name, so a wrapped exception
        // whose message differs falls through to the failure branch.
        if (ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName().equals(throwable.getMessage())) {
            if (recoverValue == null) {
                LOG.warn("Forum node {0} does not exist. We recover with an empty future.", nodeId);
                // With no recover value the caller gets a succeeded future holding null.
                result = Future.succeededFuture();
            } else {
                LOG.warn("Forum node {0} does not exist. We recover with this {1} value.", nodeId, recoverValue);
                result = Future.succeededFuture(recoverValue);
            }
        } else if (ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName().equals(throwable.getMessage())) {
            // happens if the node contains an invalid value.
            LOG.warn("Aborting current forum request because {0} node contains an invalid value.", nodeId);
            // An invalid stored value also counts as success with null, so the caller's chain
            // continues without a value.
            result = Future.succeededFuture();
        } else {
            // Every other error stays a failure, wrapped in a new ForumException even if it
            // already was one.
            result = Future.failedFuture(new ForumException(throwable));
        }
        return result;
    }

    /**
     * Try to recover some exceptions, rethrow others.
     *
     * @return an empty successful future in case of recover and re-throw the throwable if not dealt with.
     */
    public static <T>Future<T> tryToRecover(final Throwable throwable, final String nodeId) {
        return tryToRecover(throwable, nodeId, null);
    }

    /**
     * Try to recover some exceptions, rethrow others.
     *
     * @return an empty successful future in case of recover and re-throw the throwable if not dealt with.
     */
    public static <T>Future<T> tryToRecover(final Throwable throwable, final ForumId nodeId) {
        return tryToRecover(throwable, nodeId.toString(), null);
    }

    // ASSERT EXCEPTION----------------------------------------------------------------------------

    /**
     * Forced failure for update methods that must be success.
     * Except STD_ERR_OBJECT_ID_NOT_FOUND exception. We set a failure to better understand the current state of the repository.
     *
     * @param nodeId the node id.
     * @return nothing or a throwable.
     */
    public static <T> Future<T> forceFailure(final Throwable throwable, final String nodeId) {
        Future<T> result;
        // set status different from success
        if (ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName().equals(throwable.getMessage())) {
            LOG.warn("Forum node {0} does not exist. Set forum status to {1}", nodeId, ForumStatusEnum.APP_ERR_UNSUPPORTED_NODE.getStatusName());
            // set a failure, to let other system know that something goes wrong with our system
            result = Future.failedFuture(new ForumException(ForumStatusEnum.APP_ERR_UNSUPPORTED_NODE));
        } else if (ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName().equals(throwable.getMessage())) {
            // rethrow
            result = Future.failedFuture(new ForumException(ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE));
        } else {
            result = Future.failedFuture(new ForumException(throwable));
        }
        return result;
    }

    /**
     * Forced failure for update methods that must be success.
     * Except STD_ERR_OBJECT_ID_NOT_FOUND exception. We set a failure to better understand the current state of the repository.
     *
     * @param nodeId the node id.
     * @return nothing or a throwable.
     */
    public static <T> Future<T> forceFailure(final Throwable throwable, final ForumId nodeId) {
        return forceFailure(throwable, nodeId.toString());
    }
}
