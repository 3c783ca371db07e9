/*
 * Serves forum requests for edge diagnostics. A read of the data publication diagnostic id loads
 * the stored object from Redis, overwrites its last_publication_status value with the publisher's
 * runtime state, and returns it. Invoking the diagnose service checks the Invoke permission,
 * gathers diagnostics from the collector and saves them pretty-printed through the ContentSaver as
 * a .txt file in a fixed directory. Writes and finds are always refused, and invokeService reports
 * every outcome as a succeeded future whose status carries any error.
 */
package com.se.iotbridge.diagnostics;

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
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisUtil;
import com.se.iotbridge.diagnostics.file.ContentSaver;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.publisher.PublisherStateManager;
import com.se.iotbridge.security.jni.SecurityManagerWrapper;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonObject;

import java.io.File;

public class DiagnosticsForumServiceImpl implements ForumService {

	public static final String SERVICE_SCOPE = "edge_application";
	/**
	 * The only forum id invokeService accepts; any other id gets invalidClassResponse.
	 */
	public static final String DIAGNOSE_SERVICE_ID = SERVICE_SCOPE + ":.StartLocalAutoDiagService";
	private static final Logger LOGGER = LoggerFactory.getLogger(DiagnosticsForumServiceImpl.class);
	/**
	 * Saved files always land in this directory, because only the last name component of a
	 * supplied path is kept.
	 */
	private static final String DIAGNOSTIC_FILE_PATH = "/var/spool/se/diagnostic/";
	private static final String DIAGNOSTIC_FILE_NAME = "diagnostic_edge_application.txt";
	private static final String KEY_DIAGNOSTIC_FILE_NAME = "file_name";

	/**
	 * Prebuilt responses reused on every call; each holds only a status, with no return values.
	 */
	private static final ResponseWithServiceReturn invalidClassResponse = new ResponseWithServiceReturn(
			ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName(), null, null);

	private static final ResponseWithServiceReturn PersistenceErrorResponse = new ResponseWithServiceReturn(
			ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName(), null, null);

	private static final ResponseWithServiceReturn invalidErrorResponse = new ResponseWithServiceReturn(
			ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName(), null, null);

	private final DiagnosticsCollector collector;
	private final ContentSaver saver;
	private final RedisDatabase redis;

	public DiagnosticsForumServiceImpl(RedisDatabase redis, DiagnosticsCollector collector, ContentSaver saver) {
		this.collector = collector;
		this.saver = saver;
		this.redis = redis;
	}

	@Override
	public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> readResult) {
		if (!ForumServiceUtility.checkReadPermissionAndRespondErrorIfNotPermitted(readRequest, readResult))
			return;

		String forumId = readRequest.getForumId();

		LOGGER.debug("readObject: diagnostics_information - {0}", forumId);

		// Only this one model id is readable; every other forum id is answered with
		// STD_ERR_INVALID_CLASS.
		if (forumId.equals(IoTModelIds.DATA_PUBLICATION_DIAGNOSTIC_INFORMATION.getId())) {
			RedisUtil
					.readObjectId(redis, IoTModelIds.DATA_PUBLICATION_DIAGNOSTIC_INFORMATION.getId(),
							Relation.IN_OUT_RELATION, null)
					.map(success -> {
						// An empty fallback has no "elements" key, so the next call throws. The
						// exception inside map turns the chain into a failure, which is answered
						// with an internal error.
						JsonObject confRequestInformation = (JsonObject) ForumServiceUtility
								.findFirstJsonObjectFromJsonObject(success.getValue()).orElse(new JsonObject());

						setLastPublicationInformation(confRequestInformation);

						return success.getValue();
					}).onSuccess(result -> ForumServiceUtility.respondReadObject(readResult,
							ForumStatusEnum.STD_INF_OK.getStatusName(), result))
					.onFailure(failure -> {
						// Reached both when the Redis read fails and when the stored object lacks
						// elements.last_publication_status.
						LOGGER.error("Fail to read data publication diagnostic information: {0}", failure,
								failure.getMessage());
						ForumServiceUtility.respondReadStatus(readResult,
								ForumStatusEnum.STD_ERR_INTERNAL_ERROR.getStatusName());
					});

		} else {
			// The forum ID doesn't match any model id,
			// return error InvalidClass
			ForumServiceUtility.respondReadStatus(readResult, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
		}
	}

	@Override
	public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> handler) {
		// Nothing here is writable; the refusal is sent as a succeeded future carrying the error
		// status, not as a failed one.
		handler.handle(Future.succeededFuture(new Response(ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName())));
	}

	@Override
	public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> handler) {
		handler.handle(Future.succeededFuture(
				new ResponseWithListOfObject(ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName(), null)));
	}

	@Override
	public void invokeService(ServiceRequest serviceRequest,
			Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
		// A null result counts as denied, which is why it is compared against Boolean.TRUE rather
		// than unboxed.
		Boolean permitted = SecurityManagerWrapper.isPermitted(serviceRequest.getUser(), serviceRequest.getRoles(),
				"Invoke");

		if (!Boolean.TRUE.equals(permitted)) {
			serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(
					ForumStatusEnum.STD_ERR_FORBIDDEN.getStatusName(), null, null)));
			return;
		}

		if (serviceRequest.getForumId().equals(DIAGNOSE_SERVICE_ID)) {
			// The response is sent only from these callbacks, after collection finishes.
			collector.collect().onSuccess(content -> {
				// A null parameter object, or a save that throws, lands in the catch and is
				// answered with a persistence error.
				try {
					// Use the supplied file name, if any
					String suppliedPath = serviceRequest.getParams().getString(KEY_DIAGNOSTIC_FILE_NAME);

					// Without a file_name parameter the default path is used; once reduced to its
					// name below, it becomes diagnostic_edge_application.txt.
					if (suppliedPath == null) {
						suppliedPath = DIAGNOSTIC_FILE_PATH + DIAGNOSTIC_FILE_NAME;
					}

					// Avoid going out of the permitted directory
					String filename = new File(suppliedPath).getName();
					String suppliedExtension = getFileExtension(filename);

					// Case-insensitive, so "REPORT.TXT" passes. A name with no usable extension
					// gives an empty string and is rejected as an invalid request.
					if (suppliedExtension.equalsIgnoreCase("txt")) {
						// OK is sent only after save returns, so a save that throws never yields a
						// success response.
						saver.save(content.encodePrettily(), DIAGNOSTIC_FILE_PATH + filename);

						serviceResponse.handle(Future.succeededFuture(new ResponseWithServiceReturn(
								ForumStatusEnum.STD_INF_OK.getStatusName(), null, null)));

					} else {
						serviceResponse.handle(Future.succeededFuture(invalidErrorResponse));

						LOGGER.error(
								"Invalid file extension, must be .txt " + DiagnosticsForumServiceImpl.DIAGNOSE_SERVICE_ID);
					}
				} catch (Exception e) {
					serviceResponse.handle(Future.succeededFuture(PersistenceErrorResponse));
					LOGGER.error("Failed to process " + DiagnosticsForumServiceImpl.DIAGNOSE_SERVICE_ID, e);
				}
			}).onFailure(fail -> {
				// A failed collection is also reported as a persistence error, and nothing is
				// logged on this path.
				serviceResponse.handle(Future.succeededFuture(PersistenceErrorResponse));
			});
		} else {
			serviceResponse.handle(Future.succeededFuture(invalidClassResponse));
		}
	}

	@Override
	public void close() {
		// Nothing to do here
	}

	/**
	 * Returns the text after the last dot: "a.b.txt" gives "txt". A missing dot, a leading dot
	 * (".txt", i = 0) or a trailing dot ("a.") all give "".
	 */
	private static String getFileExtension(String f) {
		String ext = "";
		int i = f.lastIndexOf('.');

		if (i > 0 && i < f.length() - 1) {
			ext = f.substring(i + 1);
		}

		return ext;
	}

	/**
	 * Replace the last information publication state with the runtime one.
	 *
	 * @param information the diagnostic information as a JsonObject
	 */
	private void setLastPublicationInformation(JsonObject information) {
		// Both nested objects must exist; only the value field of last_publication_status is
		// replaced, and a missing level throws so that the caller's future fails.
		if (information.getJsonObject("elements") == null
				|| information.getJsonObject("elements").getJsonObject("last_publication_status") == null) {
			LOGGER.error("Redis diagnostic information object is null");
			throw new IllegalArgumentException("Invalid Key");
		} else {
			// @formatter:off
			information.getJsonObject("elements")
					.getJsonObject("last_publication_status")
					.put("value", PublisherStateManager.getInstance().getLastPublicationState());
			// @formatter:on
		}
	}
}
