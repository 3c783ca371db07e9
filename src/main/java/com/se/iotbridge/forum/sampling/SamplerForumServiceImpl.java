/*
 * Serves data sampling requests on the forum. It routes each read, write or invoke request by its
 * forum id to a private handler. Read handlers take a JSON template stored in Redis and fill in
 * live figures from the SamplerManager and disk-space figures from PartitionDiags before replying.
 * Invoke requests create, remove, associate or dissociate sampling groups, return
 * over-configuration diagnostics, or flush. Group creation and removal depend on luaScriptFactory,
 * which the constructor sets asynchronously once the Lua script has loaded. Most replies go
 * through the ForumServiceUtility helpers to the handler passed in.
 */
package com.se.iotbridge.forum.sampling;

import static com.se.iotbridge.forum.ForumServiceUtility.checkInvokePermissionAndRespondErrorIfNotPermitted;
import static com.se.iotbridge.forum.ForumServiceUtility.checkReadPermissionAndRespondErrorIfNotPermitted;
import static com.se.iotbridge.forum.ForumServiceUtility.respondReadObject;
import static com.se.iotbridge.forum.ForumServiceUtility.respondReadStatus;
import static com.se.iotbridge.forum.ForumServiceUtility.respondServiceObject;
import static com.se.iotbridge.forum.ForumServiceUtility.respondServiceStatus;
import static com.se.iotbridge.forum.ForumServiceUtility.respondUpdateStatus;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.IOTBPropertiesReader;
import com.se.gxl.forum.api.communication.request.FindRequest;
import com.se.gxl.forum.api.communication.request.GetRelatedRequest;
import com.se.gxl.forum.api.communication.request.ReadRequest;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.request.ServiceRequest;
import com.se.gxl.forum.api.communication.request.WriteRequest;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.Response;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfObject;
import com.se.gxl.forum.api.communication.response.ResponseWithListOfRelation;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.communication.response.ResponseWithServiceReturn;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.gxl.forum.api.naming.conventions.IoTModelShortIds;
import com.se.gxl.forum.service.ForumService;
import com.se.iotbridge.database.LuaFactoryCommands;
import com.se.iotbridge.database.RedisDataSamplingGroup;
import com.se.iotbridge.database.RedisDatabase;
import com.se.iotbridge.database.RedisUtil;
import com.se.iotbridge.databuffer.partition.PartitionDiags;
import com.se.iotbridge.sampler.SamplerManager;
import com.se.iotbridge.sampler.SamplerManagerConstants;
import com.se.iotbridge.sampler.diagnostic.Diagnostics;
import com.se.iotbridge.sampler.diagnostic.DiagnosticsMeasurementObject;
import com.se.iotbridge.sampler.diagnostic.DiagnosticsOverConfigurationObject;
import com.se.iotbridge.sampler.implementation.DataSamplingGroup;
import com.se.iotbridge.sampler.model.DataSamplingPeriod;
import com.se.iotbridge.state.StateManager;
import com.se.iotbridge.state.StateManager.Action;
import com.se.iotbridge.state.StateManager.State;
import com.se.iotbridge.utilities.FileSystemUtils;

import io.vertx.core.AsyncResult;
import io.vertx.core.Future;
import io.vertx.core.Handler;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds the Redis client, sampler manager and partition diagnostics it was built with, plus the
 * Lua command wrapper once the script has loaded; every request handler reads these shared fields.
 */
public class SamplerForumServiceImpl implements ForumService {
    /**
     * Shared reply sent for every find request: OK status with an empty list.
     */
    public static final ResponseWithListOfObject OK_FIND_RESPONSE = new ResponseWithListOfObject(ForumStatusEnum.STD_INF_OK.getStatusName(), new JsonArray());
    /**
     * Shared reply sent for every get-related request: unsupported-service status with two empty
     * JSON objects.
     */
    public static final ResponseWithListOfRelation UNSUPPORTED_GET_RELATED_RESPONSE = new ResponseWithListOfRelation(ForumStatusEnum.STD_ERR_UNSUPPORTED_SERVICE.getStatusName(), new JsonObject(), new JsonObject());
    public static final String RESPONSE_MESSAGE = "Response is -- ";
    private static final Logger LOGGER = LoggerFactory.getLogger(SamplerForumServiceImpl.class);

    /**
     * Cap for the predicted buffer duration. predictBufferDurationInDays clamps its result to this
     * value and returns it directly when no samples are taken but free space remains.
     */
    public static final int MAX_BUFFER_DURATION = 9999;  // Units are days.
    /**
     * Per-sample cost in the hourly file size estimate, fileSize = samplesPerHour*10 + 180 + 2;
     * e.g. 3600 samples/hour gives 36182 bytes.
     */
    public static final int BYTES_PER_SAMPLE    = 10;
    /**
     * Fixed 180 bytes added to every hourly file estimate.
     */
    public static final int INTERVAL_OVERHEADS  = 60*3;
    public static final int CACHE_FILE_OVERHEAD = 2;
    /**
     * Multiplies the free space in the duration estimate, so a larger value predicts a longer
     * buffer.
     */
    public static final double COMPRESSION_EFFICIENCY = 1.66;
    /**
     * Hourly file sizes are rounded up to whole 4096-byte blocks before the daily total is
     * computed.
     */
    private static final long FILE_BLOCK_SIZE = (long)(1024*4);
    public static final int HOURS_IN_DAY        = 24;
    /**
     * Fixed bytes added per day on top of the 24 hourly file blocks in the duration denominator.
     */
    public static final int FILE_AND_DIRECTORY_OVERHEAD_PER_DAY = 1888;
    /**
     * Divisor that turns free storage bytes into whole mebibytes with integer division; e.g.
     * 5000000 bytes becomes 4.
     */
    public static final int BYTES_TO_MB         = 1024*1024;  // used to pass storage size unit as MB

    /**
     * Key of the element id array in associate and dissociate parameters.
     */
    public static final String ELEMENT_ID_KEY = "element_id";
    /**
     * Key of the group id in invoke parameters, and also the key of the new id in the create-group
     * reply.
     */
    public static final String GROUP_ID = "group_id";

    // IoT data sampling generated.
    public static final String SAMPLE_PER_HOUR = "sample_per_hour";
    /**
     * Top-level key of the buffer information template from Redis; its elements child holds the
     * value objects that readBufferDurationStatistics overwrites.
     */
    public static final String IOT_DATA_SAMPLING_BUFFER_INFORMATION     = "$iot.data_sampling.BufferInformation";
    public static final String FREE_STORAGE                             = "free_storage";
    public static final String BUFFER_PREDICTION_DURATION               = "buffer_prediction_duration";
    public static final String MAXIMUM_SAMPLED_MEASUREMENTS_NUMBER      = "maximum_sampled_measurements_number";
    public static final String SAMPLED_MEASUREMENTS_NUMBER              = "sampled_measurements_number";
    /**
     * Top-level key of the group information object whose elements
     * computeDiagnosticsMeasurementObject overwrites.
     */
    public static final String IOT_DATA_SAMPLING_GROUP_INFORMATION      = "$iot.data_sampling.GroupInformation";

    //The maximum allowed characters of data sampling group name
    public static final int MAX_GROUP_NAME_LENGTH = 34;
    /**
     * Lua script loaded into Redis at construction; the SHA it returns backs luaScriptFactory.
     */
    private static final String SCRIPT_PATH = "/usr/share/redis/factory/DataSampling/iot.data_sampling.Group.lua";
    private final RedisDatabase redis;
    private final SamplerManager samplerManager;
    private final PartitionDiags partitionDiags;
    /**
     * Not final because it is set inside the script-load callback; it stays null if loading fails,
     * and createGroupService and removeGroupService call it without a check.
     */
    private LuaFactoryCommands luaScriptFactory;
    
    /**
     * Initialize the sampling forum service implementation.
     *
     * @param redis          database client.
     * @param samplerManager sampler manager.
     */
    public SamplerForumServiceImpl(RedisDatabase redis, SamplerManager samplerManager) {
        // Only the sampler manager is validated up front, because every service path dereferences
        // it.
        if (samplerManager == null) {
            throw new IllegalArgumentException("SamplerForumService can't be initialized because Sampler Manager is null");
        }
        this.redis = redis;
        this.samplerManager = samplerManager;

        // Partition diagnostics are rooted at the cache directory, and initialize() runs before
        // any buffer statistics read queries them.
        Path baseDir = Paths.get(FileSystemUtils.getCachePath(false));
        this.partitionDiags = new PartitionDiags(baseDir.toString());
        partitionDiags.initialize();

        // Loading is asynchronous, so the constructor can return before luaScriptFactory is set; a
        // group create or remove that arrives first finds it null.
        this.redis.loadScript(SCRIPT_PATH, sha -> {
            if (sha != null) {
                this.luaScriptFactory = new LuaFactoryCommands(redis, sha);
            } else {
                LOGGER.error("Failed to load a script from " + SCRIPT_PATH);
            }
        });
    }
    
    /**
     * Read service.
     *
     * @param readRequest  with the identity of the parent and the short identities of the requested attributes.
     * @param readResponse response to the read request. Contains the requested attributes keyed by their short identities
     */
    @Override
    public void readObject(ReadRequest readRequest, Handler<AsyncResult<ResponseWithObject>> readResponse) {
        // The helper sends the error reply itself when permission is denied, so this method only
        // returns.
        if (!checkReadPermissionAndRespondErrorIfNotPermitted(readRequest, readResponse)) {
            return;
        }
        try {
            String forumId = readRequest.getForumId();
            LOGGER.debug("readObject: data_sampling - " + forumId);
            // An exact match routes to buffer statistics. Otherwise, a forum id that ends with the
            // group information short id is treated as a per-group diagnostics read, unless it
            // equals the diagnostics constant, ignoring case.
            if (forumId.equals(IoTModelIds.DATA_SAMPLING_BUFFER_INFORMATION.getId())) {
                readBufferDurationStatistics(readResponse);
            } else if (forumId.endsWith(IoTModelShortIds.DATA_SAMPLING_GROUP_INFORMATION.getShortId()) &&!forumId.equalsIgnoreCase(SamplerManagerConstants.GET_DIAGNOSTICS)) {
                // The group name is the text between the last ':' and the first occurrence of the
                // short id; e.g. 'x:abcSID' with short id 'SID' gives 'abc'.
                String groupName = forumId.substring(forumId.lastIndexOf(":")+1, forumId.indexOf(IoTModelShortIds.DATA_SAMPLING_GROUP_INFORMATION.getShortId()));
                readSamplingDiagnostics(readResponse, groupName);
            } else {
                respondReadStatus(readResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
            }
        } catch (Exception e) {
            // Synchronous failures, such as a null forum id, are answered as a persistence error.
            LOGGER.error("Sampling readObject exception", e);
            respondReadStatus(readResponse, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
        }
    }


    @Override
    public void writeObject(WriteRequest writeRequest, Handler<AsyncResult<Response>> writeResponse) {
        // Only forum ids ending with the activation mode id are handled; any other gets an invalid
        // class status.
        String forumId = writeRequest.getForumId();
        if (forumId.endsWith(IoTModelIds.DATA_SAMPLING_ACTIVATION_MODE.getId())) {
            handleStartStop(writeRequest, writeResponse);
        } else {
            respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
        }
    }


    /**
     * Two chained async reads. The group's variants hash gives its period, which selects the
     * latest diagnostics for that period. Then the stored group information object is read,
     * overlaid with those diagnostics and returned.
     */
    private void readSamplingDiagnostics(Handler<AsyncResult<ResponseWithObject>> readResponse, String groupId) {
        try {
            // The key is 'edge_application:' plus the group name plus '7b'. A null variants value
            // means the group is unknown and is answered with object-not-found.
            this.redis.hget("edge_application:" + groupId + "7b", "_variants", groupVariant -> {
                if(groupVariant!= null) {
	                // The period comes from elements.period.value in the variants JSON, the same
	                // shape that createGroupService writes.
	                Integer period = new JsonObject(groupVariant).getJsonObject("elements").getJsonObject("period").getInteger("value");
	                DataSamplingPeriod samplingPeriod = RedisDataSamplingGroup.getSamplingPeriod(period);
	                // The object id is the group name followed by the group information short id,
	                // which reverses the parsing done in readObject.
	                RedisUtil.readObjectId(this.redis, "edge_application:" + groupId + IoTModelShortIds.DATA_SAMPLING_GROUP_INFORMATION.getShortId(), Relation.NONE_RELATION, null).onComplete(r -> {
	                    if (r.succeeded()) {
	                        JsonObject valueObj = r.result().getValue();
	                        Diagnostics dg = samplerManager.getDiagnostics();
	                        DiagnosticsMeasurementObject dgO = dg.getLastDiagnosticsMeasurementObject(samplingPeriod);
	                        // Mutates valueObj in place; if no diagnostics qualify, the stored
	                        // object is returned unchanged.
	                        computeDiagnosticsMeasurementObject(dgO , valueObj);
	                        respondReadObject(readResponse, ForumStatusEnum.STD_INF_OK.getStatusName(), valueObj);
	                    } else {
	                        respondReadStatus(readResponse, ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName());
	                    }
	                });
                } else {
                	respondReadStatus(readResponse, ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName());
                }
            });
        } catch (Exception e) {
            respondReadStatus(readResponse, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
        }
    }

	/**
	 * Overwrites the counters only when diagnostics exist with at least one processed record and
	 * at least one measurement. Start and end times are written only when they are non-null. E.g.
	 * 10 measurements, 2 bad and 8 good, set sample_counter 10, failure_sample_counter 2 and
	 * success_sample_counter 8.
	 */
	private static void computeDiagnosticsMeasurementObject(DiagnosticsMeasurementObject dgO, JsonObject valueObj) {
		if(dgO != null && dgO.getCurrentProcessedRecordsCount()>0 && dgO.getTotalNumberOfMeasurements() > 0) {
			if(dgO.getStartTimeStamp() != null) { valueObj.getJsonObject(IOT_DATA_SAMPLING_GROUP_INFORMATION).getJsonObject("elements").getJsonObject("start_sampling_time").put("value", dgO.getStartTimeStamp()); }
			if(dgO.getEndTimeStamp() != null) { valueObj.getJsonObject(IOT_DATA_SAMPLING_GROUP_INFORMATION).getJsonObject("elements").getJsonObject("end_sampling_time").put("value", dgO.getEndTimeStamp()); }
			valueObj.getJsonObject(IOT_DATA_SAMPLING_GROUP_INFORMATION).getJsonObject("elements").getJsonObject("sample_counter").put("value", dgO.getTotalNumberOfMeasurements());
			valueObj.getJsonObject(IOT_DATA_SAMPLING_GROUP_INFORMATION).getJsonObject("elements").getJsonObject("failure_sample_counter").put("value", dgO.getBadMeasurementsCount());
			valueObj.getJsonObject(IOT_DATA_SAMPLING_GROUP_INFORMATION).getJsonObject("elements").getJsonObject("success_sample_counter").put("value", dgO.getGoodMeasurementsCount());
		}
	}

    /**
     * Answers from the static DiagnosticsOverConfigurationObject map without touching Redis, keyed
     * by 'edge_application:data_sampling_over_configuration|' plus the group id.
     */
    private void readSamplingOverConfigDiagnostics(String groupId, Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        try {
            // The cast expects a JsonObject; any other value type throws ClassCastException, which
            // the catch answers as a persistence error.
            JsonObject returnValue = (JsonObject) DiagnosticsOverConfigurationObject.getDiagMap().get("edge_application:data_sampling_over_configuration|" + groupId);
            if (returnValue != null) {
                respondServiceObject(serviceResponse, ForumStatusEnum.STD_INF_OK.getStatusName(), returnValue);
            } else {
                respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName());
            }
        } catch (Exception e) {
            respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
        }
    }

    /**
     * Reads the buffer information template from Redis, then fills in sample rate, free storage,
     * predicted duration and sample counts before replying; an empty result gives APP_INF_NO_DATA.
     */
    private void readBufferDurationStatistics(Handler<AsyncResult<ResponseWithObject>> readResponse) {
        try {
            redis.getSamplingObjectConstants(IoTModelIds.DATA_SAMPLING_BUFFER_INFORMATION.getId(), result -> {
                if (!result.isPresent()) {
                    respondReadStatus(readResponse, ForumStatusEnum.APP_INF_NO_DATA.getStatusName());
                    return;
                }
                JsonObject json = new JsonObject(result.get());
                // The same samples-per-hour value is reported and fed into the duration
                // prediction, so the two stay consistent.
                int nSamplesPerHour = samplerManager.getNumberOfSamplesPerHour();
                json.getJsonObject(IOT_DATA_SAMPLING_BUFFER_INFORMATION).getJsonObject("elements").getJsonObject(SAMPLE_PER_HOUR).put("value", nSamplesPerHour);

                // The partition is re-queried before its space is read so the figures are current.
                // Usable space is what remains above the full threshold; below the threshold it is
                // negative, and both free storage and the predicted duration come out negative or
                // zero.
                partitionDiags.queryPartitionSpaceLeft();
                long availableSpace = partitionDiags.getPartitionSpaceLeft() - partitionDiags.getPartitionFullThreshold();
                json.getJsonObject(IOT_DATA_SAMPLING_BUFFER_INFORMATION).getJsonObject("elements").getJsonObject(FREE_STORAGE).put("value", availableSpace/BYTES_TO_MB);
                json.getJsonObject(IOT_DATA_SAMPLING_BUFFER_INFORMATION).getJsonObject("elements").getJsonObject(BUFFER_PREDICTION_DURATION).put("value", predictBufferDurationInDays(nSamplesPerHour, availableSpace));
                json.getJsonObject(IOT_DATA_SAMPLING_BUFFER_INFORMATION).getJsonObject("elements").getJsonObject(SAMPLED_MEASUREMENTS_NUMBER).put("value", samplerManager.getTotalNumberOfSamples());
                // The maximum count is a fixed value here and is not taken from the sampler
                // manager.
                json.getJsonObject(IOT_DATA_SAMPLING_BUFFER_INFORMATION).getJsonObject("elements").getJsonObject(MAXIMUM_SAMPLED_MEASUREMENTS_NUMBER).put("value", 5000);

                respondReadObject(readResponse, ForumStatusEnum.STD_INF_OK.getStatusName(), json);
            });
        } catch (Exception e) {
            LOGGER.error("Error in reading buffer duration statistics", e.getMessage());
            respondReadStatus(readResponse, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
        }
    }

    /**
     * Estimates how many days the free space holds hourly cache files at the given sample rate.
     * The result is capped at MAX_BUFFER_DURATION and can be zero or negative when space is not
     * positive.
     */
    public static long predictBufferDurationInDays(long nSamplesPerHour, long availableSpace) {
        // With no samples, any positive space is reported as the cap. Zero space falls through and
        // yields 0, because a file of 182 bytes still occupies one block.
        if (nSamplesPerHour == 0 && availableSpace > 0) {
            return MAX_BUFFER_DURATION;
        }
        // Size of one hourly cache file in bytes.
        long fileSize = (nSamplesPerHour * BYTES_PER_SAMPLE) + INTERVAL_OVERHEADS + CACHE_FILE_OVERHEAD;
        // Rounds up to the next multiple of 4096; e.g. 36182 bytes is 8.83 blocks, which becomes 9
        // blocks or 36864 bytes.
        long fileSizeInBlock = (long)(Math.ceil(fileSize/(double)FILE_BLOCK_SIZE)*FILE_BLOCK_SIZE);
        // days = floor(space*1.66 / (blocks*24 + 1888)). E.g. 1073741824 bytes at 3600
        // samples/hour gives 1782411427.84 / 886624, which floors to 2010 days; min with 9999
        // keeps 2010.
        long durationInDays = (long)Math.floor(availableSpace*COMPRESSION_EFFICIENCY/(fileSizeInBlock*HOURS_IN_DAY + FILE_AND_DIRECTORY_OVERHEAD_PER_DAY));
        return Math.min(durationInDays, MAX_BUFFER_DURATION);
    }

 
	/**
	 * Validates the request, creates the group object through the Lua script, stores its name and
	 * period as variants, and only then registers the group with the sampler manager and returns
	 * the new id.
	 */
	private void createGroupService(Integer period, String group, Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        try {
            // A missing period or name is rejected before any group object is built.
            if (null == period || null == group) {
                respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName());
                return;
            } else if (period == 600 && IOTBPropertiesReader.isLESFeatureAvailable()) {
            	group = "DefaultSamplingGroup";
            }
            RedisDataSamplingGroup newGroup = new RedisDataSamplingGroup(group, null, period);
            // Rejects a null sampling period value, an existing name, an already used period and
            // names over 34 characters, so each period can belong to at most one group.
            if (null == newGroup.getSamplingPeriodValue() || samplerManager.doesGroupNameAlreadyExist(group) || samplerManager.doesPeriodAlreadyExist(newGroup.getSamplingPeriodValue()) || (!(group.length() <= MAX_GROUP_NAME_LENGTH))) {
                respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName());
                return;
            }
            // The variants JSON has the shape {elements:{name:{value},period:{value}}}, which
            // readSamplingDiagnostics later parses the period from.
            JsonObject nameValue = new JsonObject().put("value", group);
            JsonObject periodValue = new JsonObject().put("value", period);
            JsonObject groupDetailsJson = new JsonObject().put("name", nameValue).put("period", periodValue);
            JsonObject groupElements = new JsonObject();
            groupElements.put("elements", groupDetailsJson);

            luaScriptFactory.addObject(addHandler -> {
                // The new object id is pulled from the script result using the '7b' argument; it
                // becomes the group id returned to the caller.
                String objectId = LuaFactoryCommands.extractObjectId(addHandler, "7b");
                
                this.redis.setVariants(objectId, groupElements.toString()).onSuccess(success -> {
                    // The id must be set before conversion so the registered DataSamplingGroup
                    // carries it.
                    newGroup.setGroupId(objectId);
                    DataSamplingGroup dsg = newGroup.toDataSamplingGroup();
                    if (dsg != null) {
                        samplerManager.addDataSamplingGroup(dsg);
                        respondServiceObject(serviceResponse, ForumStatusEnum.STD_INF_OK.getStatusName(), new JsonObject().put(GROUP_ID, objectId));
                    } else {
                        LOGGER.error("Lua: failed to create group, sampling group is null");
                        respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
                    }
                }).onFailure(failure -> {
                    LOGGER.error("Failed to create group : " + failure);
                    // If storing the variants fails, the object just created is removed again. The
                    // caller then gets a persistence error, whatever the outcome of the removal.
                    removeGroupService(objectId, removed -> respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName()));
                });
            });
        } catch (Exception e) {
            LOGGER.error("Failed to create group, persistence error : ", e);
            respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
        }
    }

    

    /**
     * Unregisters the group from the sampler manager when it is known, then deletes the Redis
     * object through the Lua script, using the part of the id before '7b'.
     */
    private void removeGroupService(String groupId, Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        LOGGER.info("Remove sampling group service for sampling group id ''{0}''", groupId);
        // Continues when the id is unknown to the sampler manager, or when it is known and removal
        // returns true; a known group whose removal returns false gets object-not-found.
        if (!(samplerManager.doesGroupIdAlreadyExist(groupId)) || (samplerManager.doesGroupIdAlreadyExist(groupId) && samplerManager.removeDataSamplingGroup(groupId))) {
            // The prefix before the first '7b' goes to the script; e.g. 'abc7bxyz' gives 'abc'. An
            // id that starts with '7b' or lacks it (index 0 or -1) skips the script and still
            // reports OK.
            int index = groupId.indexOf("7b");
            if(index>0) {
	        	String subGroup = groupId.substring(0, index);
		    	LOGGER.debug("Calling lua script for removing group ''{0}'', subgroup {1}", groupId, subGroup );
		    	luaScriptFactory.removeObject(subGroup, removeSubGroupIfAny -> 
		    		{
		    			// A null script result counts as failure and is answered with a
		    			// persistence error.
		    			if(removeSubGroupIfAny != null) {
		    				LOGGER.debug("Calling lua script for removing group succeeded: ''{0}'', subgroup {1}", groupId, subGroup );
		    				respondServiceStatus(serviceResponse, ForumStatusEnum.STD_INF_OK.getStatusName());
		    			} else {
		    				LOGGER.error("Calling lua script for removing group failed: ''{0}'', subgroup {1}", groupId, subGroup );
		    				respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
		    			}
		    	          
		    		});
            }  else {
            	LOGGER.info("Index not found for group {0}" , groupId);
            	respondServiceStatus(serviceResponse, ForumStatusEnum.STD_INF_OK.getStatusName());
            }
        } else {
        	LOGGER.info("Group {0} not removed", groupId);
            respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName());
        }
    }



    /**
     * Validates the request, marks maintenance mode in progress, replies OK at once, then migrates
     * the databases and sends the group update notification in the background.
     */
    protected void associateGroupService(String groupId, List<String> elementIds, Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        LOGGER.debug("Associating to group ''{0}'' sampling elements: {1}", groupId, elementIds);
        // Requires a non-empty element list and a group id that the sampler manager already knows.
        if (elementIds == null || elementIds.isEmpty() || !samplerManager.doesGroupIdAlreadyExist(groupId)) {
            LOGGER.error("Cannot associate to group ''{0}'' sampling elements: {1}. Does the group exist?", groupId, elementIds);
            respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName());
            return;
        }
        
        // Check if the publisher is active
        if (StateManager.getInstance().isPublisherActive()) {
            LOGGER.warn("Could not associate data. Publisher is active.");
            respondServiceStatus(serviceResponse, ForumStatusEnum.APP_ERR_NOT_ALLOWED.getStatusName());
            return;
        }
        
        LOGGER.info("Current remote conf state: {0} ", StateManager.getInstance().getState(Action.REMOTE_CONF));

        // Check if pas is busy
        if (StateManager.getInstance().isRemoteConf()) {
            LOGGER.debug("Could not dissociate data. PaS is busy.");
            respondServiceStatus(serviceResponse, Action.REMOTE_CONF.getErrorCode().getStatusName());
            return;
        }

        // Block pas
        StateManager.getInstance().setState(Action.MAINTENANCE_MODE, State.IN_PROGRESS);
        // Current groups are captured before migration so the notification also covers groups the
        // elements leave. The caller gets OK before migration runs, so later failures are only
        // logged.
        Map<String, List<String>> oldGroups = samplerManager.getGroupsByElementIds(elementIds);

        // Respond successful
        respondServiceStatus(serviceResponse, ForumStatusEnum.STD_INF_OK.getStatusName());

        // Process associate data
        samplerManager.createOrMigrateDatabases(groupId, elementIds).compose(ar -> {
            // Send the sampling groups update notification
            return samplerManager.computeAndSendSamplingGroupsUpdatesNotification(Collections.singleton(groupId), oldGroups.keySet());
        }).onFailure(failure -> LOGGER.error("Error occur during association of measurement(s) to sampling group {0}", groupId, failure)).onComplete(res -> {
            // Runs on both success and failure, releasing the maintenance state set above.
            StateManager.getInstance().setState(Action.MAINTENANCE_MODE, State.IDLE);
        });
    }



    /**
     * Dissociates one or more elements from the associated sampling group.
     *
     * @param groupId         sampling group id
     * @param elementIDs      list to remove element(s) from associated sampling group id
     * @param serviceResponse response of the service, may contain the reason of error.
     */
    protected void dissociateGroupService(String groupId, List<String> elementIDs, Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse) {
        // Validate params
        if (elementIDs == null || groupId == null || groupId.isEmpty()) {
            // A null list or a null or empty group id is rejected first; an empty list is rejected
            // next with the same status.
            LOGGER.error("Missing measurements or groupId. Could not dissociate and update redis");
            respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName());
            return;
        }
        if (elementIDs.isEmpty()) {
            LOGGER.debug("No measurements to dissociate and update on redis");
            respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName());
            return;
        }

        // Check if belongs to the group
        if (!samplerManager.isElementsAlreadyAssignedToGroup(elementIDs, groupId) || !samplerManager.doesGroupIdAlreadyExist(groupId)) {
            // The elements must already belong to this group, and the group must exist.
            LOGGER.debug("Group does not exist or measurements not assigned to a group");
            respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_INVALID_OBJECT_VALUE.getStatusName());
            return;
        }
        
        // Check if the publisher is active
        if (StateManager.getInstance().isPublisherActive()) {
            // Dissociation is refused while the publisher is active.
            LOGGER.warn("Could not dissociate data. Publisher is active.");
            respondServiceStatus(serviceResponse, ForumStatusEnum.APP_ERR_NOT_ALLOWED.getStatusName());
            return;
        }


        // Check if pas is busy
        Action action = null;
        // Unlike association, any busy action blocks dissociation, and that action's own error
        // code is returned.
        if ((action = StateManager.getInstance().getFirstBusyAction()) != null) {
            LOGGER.debug("Could not dissociate data. PaS is busy.");
            respondServiceStatus(serviceResponse, action.getErrorCode().getStatusName());
            return;
        }

        // Map element Ids with their sampling groups before removing them
        Map<String, List<String>> currentSamplingGroups = samplerManager.getGroupsByElementIds(elementIDs);

        // The current groups were captured just above, before removal. Here the reply waits for
        // dissociation and notification to finish, so failures reach the caller as a persistence
        // error, and the maintenance state is not touched.
        samplerManager.dissociateAndUnbindMeasurements(groupId, elementIDs)
                // Send the sampling groups update notification
                .compose(ar -> samplerManager.computeAndSendSamplingGroupsUpdatesNotification(Collections.singleton(groupId), currentSamplingGroups.keySet()))
                .onSuccess(success -> respondServiceStatus(serviceResponse, ForumStatusEnum.STD_INF_OK.getStatusName()))
                .onFailure(failure -> {
                    LOGGER.error("Fail during dissociation of one or many measurements", failure);
                    respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
                });
    }

    /**
     * Sets the sampling activation mode from params.value.
     */
    private void handleStartStop(WriteRequest writeRequest, Handler<AsyncResult<Response>> writeResponse) {
        // Check arguments
        JsonObject params = writeRequest.getParams();
        // Missing params or a missing value is answered as an invalid request.
        if (params == null || !params.containsKey("value")) {
            respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return;
        }

        String activationMode = params.getString("value");
        // Only the exact strings 'Enabled' and 'Disabled' are accepted; any other casing or value
        // is an invalid request.
        if (!"Enabled".equals(activationMode) && !"Disabled".equals(activationMode)) {
            respondUpdateStatus(writeResponse, ForumStatusEnum.STD_ERR_INVALID_REQUEST.getStatusName());
            return;
        }
        LOGGER.debug("Updating Sampler Activation Mode to ''{0}''", activationMode);

        // On failure, the failure's message is passed on as the status name of the reply.
        samplerManager.updateSamplingStatus(activationMode)
                .onSuccess(success -> respondUpdateStatus(writeResponse, ForumStatusEnum.STD_INF_OK.getStatusName()))
                .onFailure(failure -> respondUpdateStatus(writeResponse, failure.getMessage()));
    }


    /**
     * Find service.
     * <p>
     * We do not have a search functionality
     * therefore this service returns an empty array.
     *
     * @param findRequest   an empty json object
     * @param findResponse  an empty array response
     */
    @Override
    public void findObject(FindRequest findRequest, Handler<AsyncResult<ResponseWithListOfObject>> findResponse){
        // Every find request gets the same shared empty OK reply.
        LOGGER.trace(RESPONSE_MESSAGE + OK_FIND_RESPONSE.toJson().encodePrettily());
        findResponse.handle(Future.succeededFuture(OK_FIND_RESPONSE));
    }

    /**
     * Get related objects service.
     * <p>
     * We do not implement this service thus
     * we always return unsupported service
     * error for this service.
     *
     * @param getRelatedRequest    includes the reference ID in the header, and includes Subtree fields in the body
     * @param getRelatedResponse   -
     */
    @Override
    public void getRelatedObjects(GetRelatedRequest getRelatedRequest, Handler<AsyncResult<ResponseWithListOfRelation>> getRelatedResponse){
        // The request is only logged at trace level; it does not affect the reply.
        LOGGER.trace("Get related service invokes with " + getRelatedRequest.toJson().encodePrettily());
        LOGGER.trace(RESPONSE_MESSAGE + UNSUPPORTED_GET_RELATED_RESPONSE.toJson().encodePrettily());
        getRelatedResponse.handle(Future.succeededFuture(UNSUPPORTED_GET_RELATED_RESPONSE));
    }

    /**
     * Invoke service (service exec).
     * <p>
     * Dispatches the data sampling services (associate, dissociate,
     * create group, remove group, over sampling diagnostic, flush);
     * any other service gets an invalid class error.
     *
     * @param serviceRequest    includes the service ID and the parameters
     * @param serviceResponse   a object that describes the status of the service
     */
    @Override
    public void invokeService(ServiceRequest serviceRequest, Handler<AsyncResult<ResponseWithServiceReturn>> serviceResponse){
        // The helper sends the denial reply itself, so this method only returns.
        if (!checkInvokePermissionAndRespondErrorIfNotPermitted(serviceRequest, serviceResponse)) {
            return;
        }
        try {
            String forumId = serviceRequest.getForumId();
            LOGGER.debug("invokeService: edge_application- " + forumId);
            // Parameters are read without null checks. Missing params or a missing element_id
            // array throws, and the catch below answers it as a persistence error.
            if (forumId.equals(IoTModelIds.DATA_SAMPLING_ASSOCIATE_GROUP_SERVICE.getId())) {
                JsonObject params = serviceRequest.getParams();
                JsonArray elementId = params.getJsonArray(ELEMENT_ID_KEY);
                String groupId = params.getString(GROUP_ID);
                List<String> elementIds = elementId.getList();
                associateGroupService(groupId, elementIds, serviceResponse);
            } else if (forumId.equals(IoTModelIds.DATA_SAMPLING_DISSOCIATE_GROUP_SERVICE.getId())) {
                JsonObject params = serviceRequest.getParams();
                JsonArray elementId = params.getJsonArray(ELEMENT_ID_KEY);
                List<String> elementIds = elementId.getList();
                String groupId = params.getString(GROUP_ID);
                dissociateGroupService(groupId, elementIds, serviceResponse);
            } else if (IoTModelIds.DATA_SAMPLING_CREATE_GROUP_SERVICE.getId().equals(forumId)) {
                JsonObject params = serviceRequest.getParams();
                // Period and name may be null here; createGroupService answers that with an
                // invalid object value status.
                Integer period = params.getInteger("period");
                String group = params.getString("name");
                createGroupService(period, group, serviceResponse);
            } else if (IoTModelIds.DATA_SAMPLING_REMOVE_GROUP_SERVICE.getId().equals(forumId) ) {
                JsonObject params = serviceRequest.getParams();
                String group = params.getString(GROUP_ID);
                removeGroupService(group, serviceResponse);
            } else if(IoTModelIds.DATA_SAMPLING_OVER_SAMPLING_DIAGNOSTIC_SERVICE.getId().equals(forumId)) {
                JsonObject params = serviceRequest.getParams();
                String groupId = params.getString(GROUP_ID);
                readSamplingOverConfigDiagnostics(groupId, serviceResponse);
            } else if(IoTModelIds.DATA_SAMPLING_FLUSH_SERVICE.getId().equals(forumId)) {
            	// Flush hands the reply handler entirely to the sampler manager.
            	samplerManager.flushService(serviceResponse);
            } else {
                respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_INVALID_CLASS.getStatusName());
            }
        } catch (Exception e) {
            // Synchronous exceptions from any branch end here and are answered as a persistence
            // error.
            LOGGER.error("Sampling invokeService Exception {0}", e.getMessage(), e);
            respondServiceStatus(serviceResponse, ForumStatusEnum.STD_ERR_PERSISTENCE_ERROR.getStatusName());
        }
    }

    /**
     * Does nothing, so partitionDiags and luaScriptFactory are left as they are.
     */
    @Override
    public void close() {
        // Not implemented!!
    }
}
