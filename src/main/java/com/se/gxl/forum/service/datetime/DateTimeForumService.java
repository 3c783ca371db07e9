/*
 * Reads and writes time-management objects through the forumRepository inherited from
 * GenericForumService: the synchronization mode, the NTP settings, the date-time information and
 * the date-time set target. Each read sends a ReadRequest by object name, maps the response onto a
 * model inside compose and completes a fresh promise with it. Each write sends a JsonObject body
 * through writeObject and completes a Void promise when the repository answers. Failures on either
 * path reach callers only as the inherited buildReadException or buildWriteException wrapping, and
 * instances come only from create.
 */
package com.se.gxl.forum.service.datetime;

import static com.se.gxl.forum.service.datetime.dictionary.DateTimeForumDictionary.*;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.GenericForumService;
import com.se.gxl.forum.service.datetime.models.DateTimeInf;
import com.se.gxl.forum.service.datetime.models.DateTimeSynchroMode;
import com.se.gxl.forum.service.datetime.models.NtpSet;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.forum.service.models.ForumOptions;

import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonObject;

public class DateTimeForumService extends GenericForumService {

    private static final Logger LOG = LoggerFactory.getLogger(DateTimeForumService.class);

    /**
     * Private so that create is the only way to build an instance; the ForumService goes to the
     * parent, which is where the forumRepository used below comes from.
     */
    private DateTimeForumService(ForumService forumService) {
        super(forumService);
    }

    public static DateTimeForumService create(ForumService forumService) {
        return new DateTimeForumService(forumService);
    }

    /**
     * Reads iot.time_management.DateTimeSynchroMode with a null second argument and
     * Relation.NONE_RELATION, then fills a DateTimeSynchroMode from top-level attributes; the
     * future fails with a read exception naming this object if the repository read fails or the
     * mapping throws.
     */
    public Future<DateTimeSynchroMode> readDateTimeSynchroMode(ForumOptions forumOptions) {
        Promise<DateTimeSynchroMode> resultPromise = Promise.promise();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Read dateTime synchronization mode.");
        }

        // read

        final ReadRequest readRequest = new ReadRequest("iot.time_management.DateTimeSynchroMode", null, Relation.NONE_RELATION, forumOptions);

        forumRepository.readObject(readRequest)
                .compose(response -> {
                    // The id comes from the _id attribute; a non-String value there would throw a
                    // ClassCastException inside compose, which fails the chain and ends in the
                    // onFailure branch.
                    final DateTimeSynchroMode result = new DateTimeSynchroMode(new ForumId((String) response.getAttribute(FORUM_ID)));
                    // Only the first member of the has_settings relation is kept; any further
                    // members are dropped.
                    result.hasSettings = response.getFirstInRelation(FORUM_HAS_SETTINGS);
                    // Casting a null attribute yields null, so a missing locked flag leaves
                    // isLocked null rather than false.
                    result.isLocked = (Boolean) response.getAttribute(FORUM_LOCKED);
                    result.name = (String) response.getAttribute(FORUM_NAME);
                    result.value = (String) response.getAttribute(FORUM_VALUE);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("Read datetime synchronization mode return %s.", result));
                    }
                    return Future.succeededFuture(result);
                })
                .onSuccess(resultPromise::complete)
                .onFailure(error -> resultPromise.fail(buildReadException("iot.time_management.DateTimeSynchroMode", DateTimeForumService.class, error)));
        // The promise is completed only by the onSuccess or onFailure handler above, so callers
        // get either the model or the wrapped read exception.
        return resultPromise.future();
    }

    /**
     * Unlike the synchro mode read, the NTP fields come from getElementValue rather than
     * getAttribute, while the id and settings still come from the attribute and the relation.
     */
    public Future<NtpSet> readNtpSet(ForumOptions forumOptions) {
        Promise<NtpSet> resultPromise = Promise.promise();

        if (LOG.isDebugEnabled()) {
            LOG.trace("Read ntp settings.");
        }

        // read
        final ReadRequest readRequest = new ReadRequest("iot.time_management.ntp.NtpSet", null, Relation.NONE_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .compose(response -> {

                    final NtpSet result = new NtpSet(new ForumId((String) response.getAttribute(FORUM_ID)));
                    result.hasSettings = response.getFirstInRelation(FORUM_HAS_SETTINGS);
                    // Both ports are read here, but writeNtpSet takes no port parameters, so this
                    // service can observe them and never change them.
                    result.pollingInterval = (Integer) response.getElementValue(FORUM_POLLING_INTERVAL);
                    result.primaryServerAddress = (String) response.getElementValue(FORUM_PRIMARY_SERVER_ADDRESS);
                    result.primaryServerPort = (Integer) response.getElementValue(FORUM_PRIMARY_SERVER_PORT);
                    result.secondaryServerAddress = (String) response.getElementValue(FORUM_SECONDARY_SERVER_ADDRESS);
                    result.secondaryServerPort = (Integer) response.getElementValue(FORUM_SECONDARY_SERVER_PORT);
                    result.serverAddressMod = (String) response.getElementValue(FORUM_SERVER_ADDRESS_MOD);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("Read ntp settings return %s.", result));
                    }
                    return Future.succeededFuture(result);
                })
                .onSuccess(resultPromise::complete)
                .onFailure(error -> resultPromise.fail(buildReadException("iot.time_management.ntp.NtpSet", DateTimeForumService.class, error)));
        return resultPromise.future();
    }

    /**
     * Fills only the id, the current date-time and the last synchronization; both date fields stay
     * as the raw strings found in the element values.
     */
    public Future<DateTimeInf> readDateTimeInf(ForumOptions forumOptions) {
        Promise<DateTimeInf> resultPromise = Promise.promise();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Read datetime information.");
        }

        // read
        final ReadRequest readRequest = new ReadRequest("iot.time_management.DateTimeInf", null, Relation.NONE_RELATION, forumOptions);
        forumRepository.readObject(readRequest)
                .compose(response -> {

                    final DateTimeInf result = new DateTimeInf(new ForumId((String) response.getAttribute(FORUM_ID)));
                    result.currentDateTime = (String) response.getElementValue(FORUM_CURRENT_DATE_TIME);
                    result.lastSynchronization = (String) response.getElementValue(FORUM_LAST_SYNCHRONIZATION);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format("Read datetime information return %s.", result));
                    }
                    return Future.succeededFuture(result);
                })
                .onSuccess(resultPromise::complete)
                .onFailure(error -> resultPromise.fail(buildReadException("iot.time_management.DateTimeInf", DateTimeForumService.class, error)));
        return resultPromise.future();
    }

    /**
     * A null value returns a succeeded future without touching the repository, so optional input
     * can be passed straight in. Otherwise writeMode("Ntp", options) sends {"value":"Ntp"} to
     * DateTimeSynchroMode; the value is not checked against the dictionary constants.
     */
    public Future<Void> writeMode(String value, ForumOptions forumOptions) {
        if (value == null) {
            return Future.succeededFuture();
        }
        Promise<Void> resultPromise = Promise.promise();

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Write %s on datetime mode.", value));
        }

        final WriteRequest writeRequest = new WriteRequest(
                "iot.time_management.DateTimeSynchroMode",
                new JsonObject()
                        .put(FORUM_VALUE, value),
                forumOptions
        );

        forumRepository.writeObject(writeRequest)
                .onSuccess(response -> resultPromise.complete())
                .onFailure(error -> resultPromise.fail(buildWriteException("iot.time_management.DateTimeSynchroMode", "update date-time mode", error)));
        return resultPromise.future();
    }

    /**
     * Targets DateTimeSet, a different object from the DateTimeInf that readDateTimeInf reads. A
     * null value returns a succeeded future with no write, and any other string is passed through
     * without format checks.
     */
    public Future<Void> writeCurrentDateTime(String value, ForumOptions forumOptions) {
        if (value == null) {
            return Future.succeededFuture();
        }
        Promise<Void> resultPromise = Promise.promise();

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Write %s on current datetime.", value));
        }

        final WriteRequest writeRequest = new WriteRequest(
                "iot.time_management.DateTimeSet",
                new JsonObject()
                        .put(FORUM_VALUE, value),
                forumOptions
        );

        forumRepository.writeObject(writeRequest)
                .onSuccess(response -> resultPromise.complete())
                .onFailure(error -> resultPromise.fail(buildWriteException("iot.time_management.DateTimeSet", "update current date time", error)));
        return resultPromise.future();
    }

    /**
     * There is no early return here: null arguments are only left out, so a call with all four
     * null still sends {"elements":{}}. For example, writeNtpSet("Static", null, null, 60,
     * options) sends
     * {"elements":{"server_address_mod":{"value":"Static"},"polling_interval":{"value":60}}},
     * nesting each element as name to {value: x}, unlike the flat bodies of the other writes.
     */
    public Future<Void> writeNtpSet(String serverAddressMod, String primaryServerAddress, String secondaryServerAddress, Integer pollingInterval, ForumOptions forumOptions) {
        Promise<Void> resultPromise = Promise.promise();

        if (LOG.isDebugEnabled()) {
            LOG.debug("Write ntp settings.");
        }

        final JsonObject value = new JsonObject();
        final JsonObject elements = new JsonObject();
        value.put("elements", elements);
        if (serverAddressMod != null) {
            elements.put(FORUM_SERVER_ADDRESS_MOD, new JsonObject().put(FORUM_VALUE, serverAddressMod));
        }
        if (primaryServerAddress != null) {
            elements.put(FORUM_PRIMARY_SERVER_ADDRESS, new JsonObject().put(FORUM_VALUE, primaryServerAddress));
        }
        if (secondaryServerAddress != null) {
            elements.put(FORUM_SECONDARY_SERVER_ADDRESS, new JsonObject().put(FORUM_VALUE, secondaryServerAddress));
        }
        if (pollingInterval != null) {
            elements.put(FORUM_POLLING_INTERVAL, new JsonObject().put(FORUM_VALUE, pollingInterval));
        }

        final WriteRequest writeRequest = new WriteRequest("iot.time_management.ntp.NtpSet", value, forumOptions);
        forumRepository.writeObject(writeRequest)
                .onSuccess(response -> resultPromise.complete())
                .onFailure(error -> resultPromise.fail(buildWriteException("iot.time_management.ntp.NtpSet", "update ntp settings", error)));
        return resultPromise.future();
    }
}
