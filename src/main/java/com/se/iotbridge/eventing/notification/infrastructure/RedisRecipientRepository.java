/*
 * Stores notification recipients in Redis, where each recipient is a hash whose "_variants" field
 * holds a JSON document with name and email values. Creation and removal go through a Lua script
 * that the constructor loads asynchronously, so add and remove fail until that load has set the
 * script factory. Update and get read and write the hash directly. getAll follows the
 * "has_recipient" relations of the notification function object and fetches each entry through
 * get, and add calls getAll first to cap the recipient count.
 */
package com.se.iotbridge.eventing.notification.infrastructure;

import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.iotbridge.database.LuaFactoryCommands;
import com.se.iotbridge.database.RedisBaseConfigObject;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.eventing.EventingForumService;
import com.se.iotbridge.eventing.notification.domain.NotificationRecipient;

import io.vertx.core.CompositeFuture;
import io.vertx.core.Future;
import io.vertx.core.Promise;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RedisRecipientRepository implements RecipientRepository {
	private static final String NOTIFICATION_RECIPIENT_LUA_PATH = "/usr/share/redis/factory/DataSampling/iot.notification.NotificationRecipient.lua";
	private static final Log LOG = LogFactory.getLog(RedisRecipientRepository.class.getName());

	private static final String NOTIFICATION_RECIPIENT_NAME_FIELD = "recipient_name";
	private static final String NOTIFICATION_RECIPIENT_EMAIL_FIELD = "recipient_email";

	private final RedisDatabase redis;
	/**
	 * Stays null until the script load callback supplies a SHA, and stays null for good if the
	 * load fails or no Redis client was given.
	 */
	private LuaFactoryCommands scriptFactory;

	/**
	 * Reconstruct the object ID to be removed: everything up to and including the last '_'.
	 */
	public static String getIdToRemove(String oldObjectId) {
		return oldObjectId.substring(0, oldObjectId.lastIndexOf('_') + 1);
	}

	public RedisRecipientRepository(final RedisDatabase redisClient) {
		this.redis = redisClient;
		if (redis != null) {
			// The callback may run after the constructor returns, so callers can reach add or
			// remove before scriptFactory is set.
			redis.loadScript(NOTIFICATION_RECIPIENT_LUA_PATH, sha -> {
				if (sha != null) {
					scriptFactory = new LuaFactoryCommands(redis, sha);
				} else {
					LOG.error("Failed to load a script from " + NOTIFICATION_RECIPIENT_LUA_PATH);
				}
			});
		}
	}

	@Override
	public Future<String> add(final NotificationRecipient notificationRecipient) {
		Promise<String> promise = Promise.promise();
		// A getAll failure fails the add. When the feature check in getAll yields an empty list,
		// the cap below never triggers.
		getAll().onSuccess(nRecipients -> {
			// With ten stored recipients (size 10 > 9) the add is rejected, while nine still allow
			// one more.
			if (nRecipients != null && nRecipients.size() > 9) {
				LOG.info("Maximum recipients reached");
				promise.fail(ForumStatusEnum.APP_ERR_TOO_MANY_RECIPIENT.getStatusName());
			} else if (scriptFactory == null) {
				promise.fail("Notification Recipient script is not loaded");
			} else {
				scriptFactory.addWithVariants(RedisBaseConfigObject.NOTIFICATION_RECIPIENT_EXTENSION,
						createVariants(notificationRecipient), id -> {
							if (id == null) {
								promise.fail("Failed to add " + notificationRecipient);
								return;
							}
							// The generated ID is written back into the caller's object as well as
							// returned.
							notificationRecipient.setId(id);
							promise.complete(id);
						});
			}
		}).onFailure(promise::fail);
		return promise.future();
	}

	private String createVariants(final NotificationRecipient notificationRecipient) {
		// Produces
		// {"elements":{"recipient_name":{"value":name},"recipient_email":{"value":email}}}, the
		// same "_variants" text that get parses back with fromJson.
		JsonObject elementsObject = new JsonObject()
				.put(NOTIFICATION_RECIPIENT_NAME_FIELD,
						new JsonObject().put("value", notificationRecipient.getName()))
				.put(NOTIFICATION_RECIPIENT_EMAIL_FIELD,
						new JsonObject().put("value", notificationRecipient.getEmail()));

		return new JsonObject().put("elements", elementsObject).toString();
	}

	@Override
	public Future<Void> remove(final String recipientId) {
		if (scriptFactory == null) {
			return Future.failedFuture("Notification Recipient script is not loaded");
		}
		Promise<Void> promise = Promise.promise();
		// The ID is trimmed to its prefix up to the last underscore before it is handed to the
		// script.
		scriptFactory.removeObject(getIdToRemove(recipientId), removeResult -> {
			if (removeResult == null) {
				promise.fail("Failed to remove notificationRecipient " + recipientId);
				return;
			}
			promise.complete(null);
		});
		return promise.future();
	}

	@Override
	public Future<Void> update(final NotificationRecipient notificationRecipient) {
		Promise<Void> promise = Promise.promise();
		String variants = createVariants(notificationRecipient);
		// Overwrites only the "_variants" field of the hash keyed by the recipient ID, without the
		// Lua script. Any callback result other than Boolean TRUE counts as failure.
		redis.hset(notificationRecipient.getId(), "_variants", variants, result -> {
			if (Boolean.TRUE.equals(result)) {
				promise.complete();
			} else {
				promise.fail("Failed to set " + variants + " to notificationRecipient " + notificationRecipient.getId());
			}
		});
		return promise.future();
	}

	@Override
	public Future<NotificationRecipient> get(final String recipientId) {
		Promise<NotificationRecipient> promise = Promise.promise();
		redis.hgetall(recipientId, all -> {
			if (all == null) {
				// A null hash or a missing "_variants" field fails the lookup instead of building
				// an empty recipient.
				promise.tryFail("Notification Recipient database returned null");
				return;
			}
			String variants = all.getString("_variants");
			if (variants == null) {
				promise.tryFail("Notification Recipient variants returned null");
				return;
			}
			NotificationRecipient notificationRecipient = NotificationRecipient.fromJson(recipientId,
					new JsonObject(variants));
			promise.tryComplete(notificationRecipient);
		});
		return promise.future();
	}

	@Override
	public Future<List<NotificationRecipient>> getAll() {
		// Without the feature, an empty list is returned and Redis is not queried.
		if (!IOTBPropertiesReader.isLESFeatureAvailable()) {
			return Future.succeededFuture(new ArrayList<>());
		}
		return redis.getOutRel(EventingForumService.NOTIFICATION_FUNCTION_FORUM_ID).compose(outrel -> {
			if (outrel == null) {
				return Future.failedFuture("Notification Recipient database returned null");
			}
			JsonArray recipients = outrel.getJsonArray("has_recipient", new JsonArray());
			// Each relation entry is re-parsed as JSON to read its "_id". join waits for every get
			// to settle before the results are collected into a list.
			return CompositeFuture
					.join(recipients.stream().map(rec -> get(new JsonObject(rec.toString()).getString("_id")))
							.collect(Collectors.toList()))
					.transform(compositeFutureAsyncResult -> Future
							.succeededFuture(compositeFutureAsyncResult.result().list()));
		});
	}

}
