/*
 * Exposes the EDM HTTP API under /em-edm by registering Vert.x routes whose handlers turn requests
 * into calls on an EdmRepository and turn the results back into HTTP answers. Requests under
 * /em-edm first pass a common route that buffers the body, declares JSON content and replaces a
 * null POST/PUT body with an empty object, then reach a method-specific handler, most of them
 * preceded by isUserAuthorized. Handlers read the path parameters id and id2 and query parameters,
 * convert bodies through the Http*Converter classes, and call a repository service that returns a
 * Future or takes a callback. Results become a JSON body, a 201 with a Location header or a 204.
 * Failures funnel through handleException, and PUT and DELETE failures are first filtered against
 * allowed status code lists.
 */
package com.se.gxl.edm.web;

import static com.se.gxl.edm.helpers.EdmConfiguratorHelper.getEdmOptionsFromContext;
import static com.se.gxl.edm.helpers.EdmConfiguratorHelper.traceRequest;
import static com.se.gxl.webserver.api.WebServerRouterConfigurator.handleStatusResponse;
import static com.se.gxl.webserver.api.WebServerRouterConfigurator.sendJsonObjectResponse;
import static com.se.gxl.webserver.api.WebServerRouterConfigurator.traceResponse;
import static io.netty.handler.codec.http.HttpHeaderValues.APPLICATION_JSON;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.edm.helpers.EdmException;
import com.se.gxl.edm.helpers.EdmOptions;
import com.se.gxl.edm.helpers.EdmToForumHelper;
import com.se.gxl.edm.web.internal.EdmRepository;
import com.se.gxl.edm.web.internal.alarms.models.EdmAlarm;
import com.se.gxl.edm.web.internal.datapoints.models.DataPoint;
import com.se.gxl.edm.web.internal.datapoints.utils.HttpEdmDataPointsConverter;
import com.se.gxl.edm.web.internal.datetime.models.EdmDateTime;
import com.se.gxl.edm.web.internal.datetime.utils.HttpEdmDateTimeConverter;
import com.se.gxl.edm.web.internal.device.models.devices.EdmDevice;
import com.se.gxl.edm.web.internal.device.utils.HttpEdmDeviceConverter;
import com.se.gxl.edm.web.internal.fwupdate.utils.EdmFirmwareUpdateConverter;
import com.se.gxl.edm.web.internal.measurements.models.EdmMeasurement;
import com.se.gxl.edm.web.internal.measurements.utils.HttpEdmMeasurementsConverter;
import com.se.gxl.edm.web.internal.metadata.EdmMetadataService;
import com.se.gxl.edm.web.internal.metadata.models.EdmMetadata;
import com.se.gxl.edm.web.internal.metadata.utils.HttpEdmMetadataConverter;
import com.se.gxl.edm.web.internal.model.utils.HttpEdmModelConverter;
import com.se.gxl.edm.web.internal.network.models.CommunicationNetwork;
import com.se.gxl.edm.web.internal.network.utils.HttpEdmCommunicationNetworkConverter;
import com.se.gxl.edm.web.internal.networking.models.ip.IpSettings;
import com.se.gxl.edm.web.internal.networking.models.proxy.ProxySettings;
import com.se.gxl.edm.web.internal.networking.models.wifi.WifiSettings;
import com.se.gxl.edm.web.internal.networking.utils.HttpEdmNetworkingConverter;
import com.se.gxl.edm.web.internal.node.models.EdmCommunicationNode;
import com.se.gxl.edm.web.internal.node.utils.HttpEdmCommunicationNodeConverter;
import com.se.gxl.edm.web.internal.positions.models.EdmPositionSettings;
import com.se.gxl.edm.web.internal.positions.utils.HttpEdmPositionConverter;
import com.se.gxl.edm.web.internal.scanners.models.NetworkScanner;
import com.se.gxl.edm.web.internal.usages.models.EdmUsage;
import com.se.gxl.edm.web.internal.usages.utils.HttpEdmUsagesConverter;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.service.ForumService;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZMQClientFactory;
import com.se.gxl.forum.service.consumer.helper.eventbus.impl.ZmqForumRepository;
import com.se.gxl.forum.service.models.ForumException;
import com.se.gxl.forum.service.models.ForumId;
import com.se.gxl.webserver.api.WebServerRouterConfigurator;

import io.netty.handler.codec.http.HttpResponseStatus;
import io.vertx.core.AsyncResult;
import io.vertx.core.Promise;
import io.vertx.core.Vertx;
import io.vertx.core.buffer.Buffer;
import io.vertx.core.eventbus.ReplyException;
import io.vertx.core.eventbus.ReplyFailure;
import io.vertx.core.http.HttpMethod;
import io.vertx.core.json.DecodeException;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import io.vertx.ext.web.Router;
import io.vertx.ext.web.RoutingContext;
import io.vertx.ext.web.handler.BodyHandler;
import io.vertx.ext.web.handler.ResponseContentTypeHandler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Router configurator where EDM Service API operations are defined
 */
public class EdmWebServerConfigurator implements WebServerRouterConfigurator {

	/**
	 * Single path segments used to assemble the route templates below; each is the literal text of
	 * one URL segment, so DATA_POINTS gives the segment of /em-edm/data-points.
	 */
	public static final String DATA_POINTS = "data-points";
	public static final String MEASUREMENTS = "measurements";
	public static final String ALARMS = "alarms";
	public static final String MODULES = "modules";
	public static final String COMMANDS = "commands";
	public static final String DEFINITIONS = "definitions";
	public static final String FILES = "files";
	public static final String SCANNERS = "scanners";
	public static final String PATH_DELIMITER = "/";
	public static final String DEVICES = "devices";
	public static final String DEVICES_ID_YOU = "you";
	public static final String COMMUNICATION_NODES = "communication-nodes";
	public static final String COMMUNICATION_NETWORKS = "communication-networks";
	public static final String METADATA = "metadata";
	public static final String NETWORKING = "networking";
	public static final String PROXY = "proxy";
	public static final String APPLY = "apply";
	public static final String IP = "ip";
	public static final String REJECTS = "rejects";
	public static final String USAGES = "usages";
	public static final String ETHERNET = "ethernet";
	public static final String WIFI = "wifi";
	public static final String DATE_TIME = "date-time";
	public static final String ETP = "etp";
	public static final String CONNECTIONS = "connections";

	/**
	 * Maximum request body size in bytes handed to BodyHandler.setBodyLimit, so bodies above
	 * 1000000 bytes are refused by the body handler instead of being buffered for the API
	 * handlers.
	 */
	public static final Long BODY_LIMIT = 1000000L;

	/**
	 * Query parameter names read by the handlers: hasDataPoint filters devices, usages and
	 * positions by a data point id, model names what a new device is created from, and hasfacet is
	 * passed unparsed to the device service as a filter string.
	 */
	public static final String URL_PARAMETER_HAS_DATAPOINT = "hasDataPoint";
	public static final String URL_PARAMETER_HAS_LINKS = "links";
	public static final String URL_PARAMETER_HAS_MODEL = "model";
	public static final String URL_PARAMETER_FORCE = "force";
	public static final String URL_PARAMETER_HAS_FACET = "hasfacet";
	/**
	 * Route templates are built by plain concatenation under the /em-edm prefix, so
	 * COM_NETWORKS_PATH is /em-edm/communication-networks and COM_NODE_PATH is
	 * /em-edm/communication-nodes.
	 */
	public static final String COM_NETWORKS_PATH = "/em-edm/" + COMMUNICATION_NETWORKS;
	public static final String COM_NODE_PATH = "/em-edm/" + COMMUNICATION_NODES;
	public static final String SCANNERS_PATH = "/em-edm/" + SCANNERS;
	public static final String DEVICES_PATH = "/em-edm/" + DEVICES;
	public static final String DEVICES_YOU_PATH = DEVICES_PATH + PATH_DELIMITER + DEVICES_ID_YOU;
	public static final String SERVER_SETTINGS_PATH = "/em-edm/" + "server-settings";
	public static final String DATA_POINTS_PATH = "/em-edm/" + DATA_POINTS;
	public static final String NETWORKING_PATH = "/em-edm/" + NETWORKING;

	public static final String USAGES_PATH = "/em-edm/" + USAGES;

	/**
	 * Status codes that a failed PUT may report to the client: wrapExceptionErrorCode passes an
	 * EdmException through when its code is in this list and otherwise answers 204. A PUT failing
	 * with 404 thus stays 404, while one failing with 409 or 500 reaches the client as 204. The
	 * list is wrapped as unmodifiable, so the shared static value cannot be changed at run time.
	 */
	public static final List<Integer> PUT_ALLOWED_CODES = Collections
			.unmodifiableList(Arrays.asList(HttpResponseStatus.NO_CONTENT.code(), HttpResponseStatus.UNAUTHORIZED.code(),
				HttpResponseStatus.FORBIDDEN.code(), HttpResponseStatus.METHOD_NOT_ALLOWED.code(),
				HttpResponseStatus.NOT_FOUND.code(), HttpResponseStatus.GATEWAY_TIMEOUT.code()));
	/**
	 * Same role for DELETE failures, used by handleEdmDeleteResponse and
	 * wrapExceptionDeleteErrorCode; unlike the PUT list it also keeps 409 CONFLICT, so a delete
	 * refused with 409 reaches the client as 409 instead of 204.
	 */
	public static final List<Integer> DELETE_ALLOWED_CODES = Collections
			.unmodifiableList(Arrays.asList(HttpResponseStatus.NO_CONTENT.code(), HttpResponseStatus.UNAUTHORIZED.code(),
				HttpResponseStatus.METHOD_NOT_ALLOWED.code(), HttpResponseStatus.FORBIDDEN.code(),
				HttpResponseStatus.NOT_FOUND.code(), HttpResponseStatus.CONFLICT.code(), 
				HttpResponseStatus.GATEWAY_TIMEOUT.code()));

	/**
	 * Expands to /em-edm/(.*) for the catch-all route registered last in applyConfiguration.
	 * Vert.x tries routes in registration order, so this route is reached only when no earlier
	 * handler has ended the response. PATCH /em-edm/devices, for example, passes the common route,
	 * matches no method route, and ends here with 405.
	 */
	public static final String ANY_ROUTE_REGEXP = EdmWebServerConfigurator.PATH_DELIMITER + "em-edm" + EdmWebServerConfigurator.PATH_DELIMITER
			+ "(.*)";


	/**
	 * @return an instance of this router configurator.
	 * This is the entry point to this class
	 */
	public static WebServerRouterConfigurator create(Vertx vertx) {
		// Builds a configurator whose forum access goes through a ZMQ client created from the
		// given Vertx instance.
		return new EdmWebServerConfigurator(vertx);
	}

	/**
	 * @return an instance of this router configurator
	 * This is the entry point to this class
	 */
	public static WebServerRouterConfigurator create(Vertx vertx, ForumService forumRepository) {
		// Builds a configurator over a ForumService supplied by the caller, which then backs the
		// EdmRepository in place of the ZMQ client.
		return new EdmWebServerConfigurator(vertx, forumRepository);
	}

	/**
	 * Logger
	 */
	private static final Logger LOGGER = LoggerFactory.getLogger(EdmWebServerConfigurator.class);

	/**
	 * Path parameter names matching the :id and :id2 placeholders; Vert.x strips the colon, so for
	 * the template /em-edm/devices/:id/modules/:id2 and the request /em-edm/devices/d1/modules/m2,
	 * getParam(ID) is d1 and getParam(ID2) is m2.
	 */
	public static final String ID = "id";
	public static final String ID2 = "id2";
	/**
	 * The placeholders are also substituted with String.replace when a handler builds a Location
	 * URL from a template, as in handleExecuteDeviceCommand and
	 * handlePostNetworkingWifiScannerById.
	 */
	public static final String PARAM_PLACEHOLDER_ID = ":id";
	public static final String PARAM_PLACEHOLDER_ID2 = ":id2";

	/**
	 * Private constructor
	 */
	private EdmWebServerConfigurator(Vertx vertx) {
		// Delegates to the two-argument constructor with a ZMQ forum client, so both construction
		// paths end in the same EdmRepository setup.
		this(vertx, createZMQObject(vertx));
	}

	private EdmWebServerConfigurator(Vertx vertx, ForumService forumRepository) {
		// The repository is built once here and shared by every handler of this instance; each
		// handler reaches its domain service through one of its getters.
		this.repository = new EdmRepository(vertx, forumRepository);
	}

	private static ZmqForumRepository createZMQObject(Vertx vertx) {
		// The simple class name, the string vertx.verticle.zmq and the flag true are passed to
		// ZMQClientFactory unchanged.
		return ZMQClientFactory.createZMQObject(vertx, EdmWebServerConfigurator.class.getSimpleName(),
			"vertx.verticle.zmq", true);
	}

	/**
	 * Shared log text for handlers that refuse a request whose body is missing and, for some of
	 * them, also empty.
	 */
	public static final String THE_REQUEST_HAS_NO_BODY_DATA = "The request has no body data";

	public static final String MODELS = "models";
	/**
	 * Template /em-edm/communication-networks/:id; DEVICE_BY_COM_NETWORK_PATH appends /devices to
	 * address the devices of that network.
	 */
	public static final String COM_NETWORK_BY_ID_PATH = COM_NETWORKS_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;
	public static final String DEVICE_BY_COM_NETWORK_PATH = COM_NETWORK_BY_ID_PATH + PATH_DELIMITER + DEVICES;

	public static final String COMMUNICATION_NODE_BY_ID_PATH = COM_NODE_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;
	public static final String SCANNER_BY_ID_PATH = SCANNERS_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;
	public static final String ALARMS_PATH = "/em-edm/" + ALARMS;
	public static final String ALARMS_PATH_BY_ID = "/em-edm/" + ALARMS + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;
	public static final String DEVICE_BY_ID_PATH = DEVICES_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;
	/**
	 * /em-edm/devices/models has the same shape as DEVICE_BY_ID_PATH /em-edm/devices/:id; the GET
	 * models route is registered before the device-by-id route, so a request for models is matched
	 * as the model list, not as a device whose id is models.
	 */
	public static final String MODELS_PATH = DEVICES_PATH + PATH_DELIMITER + MODELS;
	public static final String MODEL_BY_ID_PATH = DEVICES_PATH + PATH_DELIMITER + MODELS + PATH_DELIMITER
			+ PARAM_PLACEHOLDER_ID;
	/**
	 * Template /em-edm/date-time/:id; both time management handlers accept only the id
	 * time_management_function and answer 404 for any other value.
	 */
	public static final String TIME_MANAGEMENT_PATH = "/em-edm/" + DATE_TIME + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;

	/**
	 * Scanner sub-resources: /em-edm/scanners/:id/devices for the devices a scanner found and
	 * /em-edm/scanners/:id/rejects for the rejected ones.
	 */
	public static final String DEVICE_BY_SCANNER_PATH = SCANNER_BY_ID_PATH + "/" + DEVICES;

	public static final String REJECTED_DEVICE_BY_SCANNER_PATH = SCANNER_BY_ID_PATH + "/" + REJECTS;

	public static final String MEASUREMENT_BY_ID_PATH = "/em-edm/" + MEASUREMENTS + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;
	public static final String DATA_POINTS_BY_ID_PATH = "/em-edm/" + DATA_POINTS + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;
	public static final String METADATA_BY_ID_PATH = "/em-edm/" + METADATA + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;

	/**
	 * Device sub-resources that use both placeholders, such as /em-edm/devices/:id/modules/:id2,
	 * where :id names the device and :id2 the firmware module.
	 */
	public static final String DEVICE_FW_UPDATE_MODULES_PATH = DEVICE_BY_ID_PATH + PATH_DELIMITER + MODULES;
	public static final String DEVICE_FW_UPLOAD_MODULE_BY_ID_PATH = DEVICE_BY_ID_PATH + PATH_DELIMITER + MODULES
			+ PATH_DELIMITER + PARAM_PLACEHOLDER_ID2;

	public static final String DEVICE_COMMANDS_PATH = DEVICE_BY_ID_PATH + PATH_DELIMITER + COMMANDS;
	public static final String DEVICE_COMMAND_BY_ID_PATH = DEVICE_BY_ID_PATH + PATH_DELIMITER + COMMANDS + PATH_DELIMITER
			+ PARAM_PLACEHOLDER_ID2;

	/**
	 * Expands to /em-edm/devices/:id/commands/definitions, and the by-id form adds /:id2 for a
	 * single command definition.
	 */
	public static final String DEVICE_COMMANDS_DEFINITIONS_PATH = DEVICE_BY_ID_PATH + PATH_DELIMITER + COMMANDS
			+ PATH_DELIMITER + DEFINITIONS;
	public static final String DEVICE_COMMANDS_DEFINITION_BY_ID_PATH = DEVICE_BY_ID_PATH + PATH_DELIMITER + COMMANDS
			+ PATH_DELIMITER + DEFINITIONS + PATH_DELIMITER + PARAM_PLACEHOLDER_ID2;

	/**
	 * Networking templates all hang off /em-edm/networking/:id, where :id names the networking
	 * object and each suffix selects a settings group: ip, proxy, apply, ethernet, wifi,
	 * wifi/scanners or etp/connections.
	 */
	public static final String NETWORKING_BY_ID_PATH = NETWORKING_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;
	public static final String NETWORKING_IP_BY_ID_PATH = NETWORKING_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID
			+ PATH_DELIMITER + IP;
	public static final String NETWORKING_PROXY_ID_PATH = NETWORKING_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID
			+ PATH_DELIMITER + PROXY;
	public static final String NETWORKING_APPLY_BY_ID_PATH = NETWORKING_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID
			+ PATH_DELIMITER + APPLY;
	/**
	 * /em-edm/networking/:id/apply/:id2, where :id2 is the id returned in the Location header of a
	 * POST to the apply path.
	 */
	public static final String NETWORKING_APPLIED_BY_ID_PATH = NETWORKING_APPLY_BY_ID_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID2;
	public static final String NETWORKING_ETHERNET_BY_ID_PATH = NETWORKING_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID
			+ PATH_DELIMITER + ETHERNET;
	public static final String NETWORKING_WIFI_BY_ID_PATH = NETWORKING_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID
			+ PATH_DELIMITER + WIFI;
	public static final String NETWORKING_WIFI_SCANNER_BY_ID_PATH = NETWORKING_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID
			+ PATH_DELIMITER + WIFI + PATH_DELIMITER + SCANNERS;
	/**
	 * /em-edm/networking/:id/wifi/scanners/:id2, the address given in the Location header after a
	 * WiFi scan is started.
	 */
	public static final String NETWORKING_WIFI_SCANNER_RESULT_BY_ID_PATH = NETWORKING_PATH + PATH_DELIMITER
			+ PARAM_PLACEHOLDER_ID + PATH_DELIMITER + WIFI + PATH_DELIMITER + SCANNERS + PATH_DELIMITER
			+ PARAM_PLACEHOLDER_ID2;
	public static final String NETWORKING_ETP_CONNECTION_PATH = NETWORKING_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID
			+ PATH_DELIMITER + ETP + PATH_DELIMITER + CONNECTIONS;
	/**
	 * /em-edm/networking/:id/etp/connections/:id2, naming one ETP connection of a networking
	 * object.
	 */
	public static final String NETWORKING_ETP_CONNECTION_BY_ID_PATH = NETWORKING_ETP_CONNECTION_PATH + PATH_DELIMITER
			+ PARAM_PLACEHOLDER_ID2;

	public static final String USAGES_BY_ID_PATH = USAGES_PATH + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;

	public static final String POSITIONS = "positions";
	public static final String POSITIONS_PATH = "/em-edm/" + POSITIONS;
	/**
	 * Position templates /em-edm/positions and /em-edm/positions/:id; the by-id form also serves
	 * as the Location template after a position is created.
	 */
	public static final String POSITIONS_BY_ID_PATH = "/em-edm/" + POSITIONS + PATH_DELIMITER + PARAM_PLACEHOLDER_ID;

	public static final String TOPOLOGIES = "topologies";
	public static final String YOURS = "yours";
	public static final String TOPOLOGIES_PATH = "/em-edm/" + TOPOLOGIES;
	public static final String TOPOLOGIES_YOURS_PATH = "/em-edm/" + TOPOLOGIES + PATH_DELIMITER + YOURS;

	/**
	 * Repository to access EDM internal objects
	 */
	private final EdmRepository repository;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyConfiguration(Router router) {
		// Common chain for /em-edm paths, registered before the API routes so it runs first:
		// produces declares JSON so ResponseContentTypeHandler can set the response Content-Type,
		// BodyHandler buffers up to BODY_LIMIT bytes with file uploads turned off, and
		// checkRequestValidity traces the request and normalises the body before calling next. The
		// later handlers call getBodyAsJson, which depends on this body handler having read the
		// body.
		router.route("/em-edm/*").produces(APPLICATION_JSON.toString())
				.handler(BodyHandler.create(false).setBodyLimit(BODY_LIMIT))
				.handler(ResponseContentTypeHandler.create())
				.handler(EdmWebServerConfigurator::checkRequestValidity);
		// API routes follow; most pair isUserAuthorized with the operation handler, so the
		// operation runs only when the first handler passes control on. Order matters where
		// templates overlap: the models routes come before the device-by-id routes.
		router.get(MODELS_PATH).handler(this::isUserAuthorized).handler(this::handleGetModels);
		router.get(MODEL_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetModelById);
		router.get(DEVICES_PATH).handler(this::isUserAuthorized).handler(this::handleGetDevices);
		router.post(DEVICES_PATH).handler(this::isUserAuthorized).handler(this::handleCreateDevice);
		router.get(DEVICE_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetDeviceById);
		router.put(DEVICE_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleUpdateDevice);
		router.delete(DEVICE_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleDeleteDevice);
		router.get(COM_NETWORKS_PATH).handler(this::isUserAuthorized).handler(this::handleNetworks);
		router.get(COM_NETWORK_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleNetworksById);
		router.put(COM_NETWORK_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleNetworksUpdate);
		router.post(SCANNERS_PATH).handler(this::isUserAuthorized).handler(this::handlePostScanner);
		router.get(SCANNER_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetScannerById);
		router.get(DEVICE_BY_SCANNER_PATH).handler(this::isUserAuthorized).handler(this::handleDevicesByScanner);
		router.get(REJECTED_DEVICE_BY_SCANNER_PATH).handler(this::isUserAuthorized).handler(this::handleRejectedDevices);
		router.get(DEVICE_BY_COM_NETWORK_PATH).handler(this::isUserAuthorized).handler(this::handleDevicesByNetwork);
		router.put(SCANNER_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handlePutScannerById);
		router.get(COMMUNICATION_NODE_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleNodeById);
		router.put(COMMUNICATION_NODE_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleUpdateNodeById);
		router.get(SERVER_SETTINGS_PATH).handler(this::isUserAuthorized).handler(this::handleServerSettings);		
		router.get(DATA_POINTS_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleDataPointById);
		router.put(DATA_POINTS_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleUpdateDataPoint);
		router.get(MEASUREMENT_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleMeasurementById);
		router.put(MEASUREMENT_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleUpdateMeasurementById);
		router.get(ALARMS_PATH_BY_ID).handler(this::isUserAuthorized).handler(this::handleGetAlarmsById);
		router.put(ALARMS_PATH_BY_ID).handler(this::isUserAuthorized).handler(this::handlePutAlarmsById);
		router.get(METADATA_BY_ID_PATH).handler(this::handleMetadataById); // NOT SECURED
		router.get(DEVICE_FW_UPDATE_MODULES_PATH).handler(this::isUserAuthorized).handler(this::handleDeviceFwUpdateModules);
		router.get(DEVICE_FW_UPLOAD_MODULE_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleDeviceFwUpdateModuleById);
		// The definitions routes are registered before DEVICE_COMMAND_BY_ID_PATH, so
		// /commands/definitions is matched here rather than being taken as an executed command
		// whose id is definitions.
		router.get(DEVICE_COMMANDS_DEFINITIONS_PATH).handler(this::handleDeviceCommandsDefinitions); // NOT SECURED
		router.get(DEVICE_COMMANDS_DEFINITION_BY_ID_PATH).handler(this::handleDeviceCommandsDefinitionById); // NOT SECURED
		router.get(DEVICE_COMMANDS_PATH).handler(this::handleExecutedCommandsListByDeviceById); // NOT SECURED
		// A POST to the commands collection executes a command and answers 201 with the execution
		// under commands/:id2, which the GET by-id route below reads back.
		router.post(DEVICE_COMMANDS_PATH).handler(this::isUserAuthorized).handler(this::handleExecuteDeviceCommand);
		router.get(DEVICE_COMMAND_BY_ID_PATH).handler(this::handleExecutedCommandByDeviceById); // NOT SECURED
		router.get(NETWORKING_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetNetworkingById);
		router.get(NETWORKING_IP_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetNetworkingIpById);
		router.put(NETWORKING_IP_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleUpdateNetworkingIpById);
		router.get(NETWORKING_PROXY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetNetworkingProxyById);
		router.put(NETWORKING_PROXY_ID_PATH).handler(this::isUserAuthorized).handler(this::handlePutNetworkingProxyById);
		router.get(NETWORKING_WIFI_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetNetworkingWifiById);
		router.put(NETWORKING_WIFI_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handlePutNetworkingWifiById);
		router.post(NETWORKING_WIFI_SCANNER_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handlePostNetworkingWifiScannerById);
		router.get(NETWORKING_WIFI_SCANNER_RESULT_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetWifiDiscoveredNetworksById);
		// POST apply and GET apply/:id2 work as a pair: the POST answers 201 with a Location
		// ending in the new id, which the GET then reads as id2.
		router.post(NETWORKING_APPLY_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleApplyNetworkingById);
		router.get(NETWORKING_APPLIED_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetAppliedNetworkingById);
		router.get(NETWORKING_ETHERNET_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetNetworkingEthernetById);
		router.put(NETWORKING_ETHERNET_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handlePutNetworkingEthernetById);
		// A POST creates an ETP connection and answers with its Location under etp/connections; a
		// GET lists the connections, and the by-id GET and DELETE address one connection through
		// :id2.
		router.post(NETWORKING_ETP_CONNECTION_PATH).handler(this::isUserAuthorized).handler(this::handleEnableEtpConnection);
		router.get(NETWORKING_ETP_CONNECTION_PATH).handler(this::isUserAuthorized).handler(this::handleGetConnections);
		router.get(NETWORKING_ETP_CONNECTION_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetConnectionById);
		router.delete(NETWORKING_ETP_CONNECTION_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleDisableConnectionById);
		router.get(USAGES_PATH).handler(this::isUserAuthorized).handler(this::handleGetUsages);
		router.post(USAGES_PATH).handler(this::isUserAuthorized).handler(this::handleCreateUsage);
		router.get(USAGES_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetUsageById);
		router.put(USAGES_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleUpdateUsage);
		router.delete(USAGES_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleDeleteUsage);
		router.get(POSITIONS_PATH).handler(this::isUserAuthorized).handler(this::handleGetPositions);
		router.get(POSITIONS_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleGetPositionById);
		router.delete(POSITIONS_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handleDeletePosition);
		router.post(POSITIONS_PATH).handler(this::isUserAuthorized).handler(this::handleCreatePosition);
		router.put(POSITIONS_BY_ID_PATH).handler(this::isUserAuthorized).handler(this::handlePutPosition);
		// Time management is read and written through /em-edm/date-time/:id, with the id fixed to
		// time_management_function in both handlers.
		router.put(TIME_MANAGEMENT_PATH).handler(this::isUserAuthorized).handler(this::handleUpdateTimeManagement);
		router.get(TIME_MANAGEMENT_PATH).handler(this::isUserAuthorized).handler(this::handleTimeManagement);
		router.get(TOPOLOGIES_YOURS_PATH).handler(this::isUserAuthorized).handler(this::handleGetTopologies);

		// Forbid all requests that do not match an API path
		router.routeWithRegex(EdmWebServerConfigurator.ANY_ROUTE_REGEXP).handler(EdmWebServerConfigurator::handleOtherRoutes);
	}

	/**
	 * Handler of all unspecified routes, to forbid all accesses to the API.
	 */
	private static void handleOtherRoutes(RoutingContext context) {
		// Answers 405 with an empty body and does not call next, so routing ends here for the
		// request.
		context.response()
			.setStatusCode(HttpResponseStatus.METHOD_NOT_ALLOWED.code())
			.end();
	}

	/**
	 * Handler checking the presence of body data before transmitting the {@link RoutingContext} to the next method of the EDM API.
	 */
	public static void checkRequestValidity(RoutingContext context) {
		// Pausing stops further reads from the connection while the request is traced and passed
		// on; the normal path and the DecodeException path both resume it afterwards.
		context.request().pause();
		traceRequest("EDM", context);

		try {
			final HttpMethod requestMethod = context.request().method();
			// Only POST and PUT bodies are checked. When getBodyAsJson yields null, the body is
			// replaced with the encoded empty object {}, so later handlers read an empty
			// JsonObject rather than null, and those that must refuse empty input also test
			// isEmpty.
			if (requestMethod.equals(HttpMethod.POST) || requestMethod.equals(HttpMethod.PUT)) {
				if (context.getBodyAsJson() == null) {
					context.setBody(Buffer.buffer(new JsonObject().encode()));
				}
			}
			// next runs the handlers of the matched API route; the request is resumed only after
			// that call returns.
			context.next();
			context.request().resume();

		} catch (final DecodeException e) {
			// getBodyAsJson throws DecodeException when the body is not valid JSON; the request is
			// then logged with its method, URI and raw body and answered through
			// handleStatusResponse, and next is not called, so no API handler runs.
			LOGGER.error("EDM request body is malformed for {0} {1}: body={2}", context.request().method().name(),
					context.request().uri(), context.getBodyAsString());
			handleStatusResponse(HttpResponseStatus.NO_CONTENT.code(), context);
			context.request().resume();
		}
	}

	/**
	 * Handler to read server's metadata
	 */
    private void handleServerSettings(RoutingContext context) {
        // The version comes only from the EDM_VERSION environment variable, which is read on each
        // request; without it the handler answers 500 and builds no body.
        final String edmVersion = System.getenv("EDM_VERSION");
        if (edmVersion == null) {
        	LOGGER.error("Environment variable 'EDM_VERSION' not found");
			handleStatusResponse(
					HttpResponseStatus.INTERNAL_SERVER_ERROR.code(), context);
        	return;
        }
        
        LOGGER.info("Environment variable 'EDM_VERSION' found with value: " + edmVersion);
		// The body holds the version, the two time-to-live constants from EdmToForumHelper and a
		// fixed service-discovery descriptor, and it is encoded to a string and written with end
		// instead of going through sendJsonObjectResponse.
		context.response().end(new JsonObject().put("version", edmVersion).put("_timeToLive", EdmToForumHelper.EDM_TIME_TO_LIVE_CONSTANT_NONE)
				.put("dataExpiryRatioVsTimeToLive", EdmToForumHelper.EDM_DATA_EXPIRY_RATIO_VS_TIME_TO_LIVE_CONSTANT)
				.put("service-discovery", new JsonObject().put("urn", "edm:api:http:edm/field/service-discovery/v1").put("version", "1.0.0"))
				.encode());
	}

	/**
	 * Handler to read all {@link ApiDevice}.
	 */
	private void handleGetDevices(RoutingContext context) {
		// Both filters are optional query parameters; hasfacet is passed on as the raw string,
		// while hasDataPoint is converted on the next line.
		final String filterDataPointId = context.request().getParam(URL_PARAMETER_HAS_DATAPOINT);
		final String devicesIdsFilter = context.request().getParam((URL_PARAMETER_HAS_FACET));

		// A null ForumId is passed when hasDataPoint is absent, but an empty value such as
		// ?hasDataPoint= is still wrapped, unlike in handleGetUsages and handleGetPositions, which
		// treat an empty value as absent.
		final ForumId hasDatapointId = (filterDataPointId == null) ? null : new ForumId(filterDataPointId);

		// The service future is mapped to JSON by the GET_ALL converter; success sends that
		// object, and any failure, whether from the service or from the mapping step, goes to
		// handleException.
		repository.getDevicesService().getDevices(devicesIdsFilter, hasDatapointId, getEdmOptionsFromContext(context))
			.map(HttpEdmDeviceConverter.GET_ALL::devicesToHttp)
			.onSuccess(node -> sendJsonObjectResponse(node, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to read {@link ApiDevice} by its {@link ForumId}
	 */
	private void handleGetDeviceById(RoutingContext context) {
		// The links flag is read from the query parameters before the asynchronous call, so the
		// map step below only needs the captured boolean.
		final boolean withLinks = HttpEdmDeviceConverter.GET_ONE.readWithLinksFromHttp(context.request().params());
		final EdmOptions options = getEdmOptionsFromContext(context);

		// The :id parameter is wrapped as a ForumId; the converted device is sent as is, and
		// failures are mapped by handleException.
		repository.getDevicesService().getDeviceById(new ForumId(context.request().getParam(ID)),options)
			.map(endpoint -> HttpEdmDeviceConverter.GET_ONE.deviceToHttp(endpoint, withLinks))
			.onSuccess(node -> sendJsonObjectResponse(node, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to update {@link ApiDevice} by its {@link ForumId}
	 */
	private void handleUpdateDevice(RoutingContext context) {
		final ForumId id = new ForumId(context.request().getParam(ID));
		final JsonObject writeBody = context.getBodyAsJson();
		if (null == writeBody) {
			LOGGER.error("Update device - " + THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		final EdmOptions options = getEdmOptionsFromContext(context);
		// The converter receives the path id together with the body. Success answers 204, and
		// failures pass through handleEdmPutResponse, which keeps only the codes in
		// PUT_ALLOWED_CODES.
		final EdmDevice device = HttpEdmDeviceConverter.PUT_ONE.jsonToEdmDevice(id, writeBody);
		repository.getDevicesService().updateDevice(device, options).onComplete(ar -> handleEdmPutResponse(ar, context));
	}

	/**
	 * Handler to delete {@link ApiDevice} by its {@link ForumId}
	 */
	private void handleDeleteDevice(RoutingContext context) {
		final ForumId id = new ForumId(context.request().getParam(ID));
		// The force flag comes from the query parameters through the DELETE converter and is
		// handed to the service unchanged.
		final Boolean isForceDelete = HttpEdmDeviceConverter.DELETE.forceDelete(context.request().params());
		final EdmOptions options = getEdmOptionsFromContext(context);
		
		// Uses handleEdmDeletedResponse, not handleEdmDeleteResponse, so a ForumException
		// reporting an unknown object id becomes 404, and a plain exception whose message is the
		// not-allowed status name becomes 409.
		repository.getDevicesService().deleteDevice(id, isForceDelete, options).onComplete(ar -> handleEdmDeletedResponse(ar, context));
	}

	/**
	 * Handler to read the firmware update modules for a given device ID
	 */
	private void handleDeviceFwUpdateModules(RoutingContext context) {
		// Lists the firmware modules of the device named by :id; the GET_ALL converter turns the
		// module list into the JSON body.
		final ForumId deviceId = new ForumId(context.request().getParam(ID));
		final EdmOptions edmOptionsFromContext = getEdmOptionsFromContext(context);
		
		repository.getFirmwareUpdateService().getFwModulesByDeviceId(deviceId, edmOptionsFromContext)
			.map(EdmFirmwareUpdateConverter.GET_ALL::edmFwModulesToJson)
			.onSuccess(response -> sendJsonObjectResponse(response, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to read one firmware update module for a given device ID
	 */
	private void handleDeviceFwUpdateModuleById(RoutingContext context) {
		// The device id stays a plain string, while the module id from :id2 is wrapped as a
		// ForumId, matching the parameter types of getFwModuleById.
		final String deviceId = context.request().getParam(ID);
		final ForumId moduleId = new ForumId(context.request().getParam(ID2));
		final EdmOptions edmOptionsFromContext = getEdmOptionsFromContext(context);
		
		repository.getFirmwareUpdateService().getFwModuleById(deviceId, moduleId, edmOptionsFromContext)
			.map(EdmFirmwareUpdateConverter.GET_ONE::edmFwModuleToJson)
			.onSuccess(response -> sendJsonObjectResponse(response, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to read the RPC definition for a given device ID
	 */
	private void handleDeviceCommandsDefinitions(RoutingContext context) {
		final String deviceId = context.request().getParam(ID);

		// Uses the callback form of the commands service; handleJsonObjectEdmAsyncResponse sends
		// the JsonObject it yields, or hands the failure to handleException.
		repository.getDeviceCommandsService().getDeviceCommandsDefinitions(deviceId, getEdmOptionsFromContext(context), ar -> handleJsonObjectEdmAsyncResponse(ar, context));
	}

	/**
	 * Handler to read one RPC definition for a given device ID
	 */
	private void handleDeviceCommandsDefinitionById(RoutingContext context) {
		// Both path values are passed as plain strings, :id naming the device and :id2 the command
		// definition.
		repository
				.getDeviceCommandsService()
				.getDeviceCommandsDefinitionById(
						context.request().getParam(ID),
						context.request().getParam(ID2),
						getEdmOptionsFromContext(context),
						ar -> handleJsonObjectEdmAsyncResponse(ar, context));
	}

	/**
	 * Handler to send a device command - group "Command"
	 */
	private void handleExecuteDeviceCommand(RoutingContext context) {		
		// The body must be a non-empty JSON object with a name string; a missing or empty body and
		// a missing name both answer 400 before the service is called.
		final JsonObject writeBody = context.getBodyAsJson();
		if (writeBody == null || writeBody.isEmpty()) {
			LOGGER.error("Execute device command - " + THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}
		
		final String commandName = writeBody.getString("name");
		if (commandName == null) {
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}
		
		// parameters is optional, and an absent array is replaced by an empty JsonArray, so the
		// service receives an array in both cases.
		final JsonArray cmdParameters = writeBody.getJsonArray("parameters");
		final String deviceId = context.request().getParam(ID);

		repository
			.getDeviceCommandsService()
			.executeDeviceCommandById(deviceId,commandName, cmdParameters == null ? new JsonArray() : cmdParameters, getEdmOptionsFromContext(context),
					ar -> {
						// On success the result is the execution id, and the answer is 201 with a
						// Location built from the commands template, so device d1 and result 5
						// give /em-edm/devices/d1/commands/5. On failure the cause's HTTP code is
						// sent directly, without the allowed-code filtering the PUT handlers
						// apply.
						if (ar.succeeded()) {
							handleEdmSuccessPostResponse(DEVICE_COMMANDS_PATH.replace(PARAM_PLACEHOLDER_ID, deviceId)
									+ PATH_DELIMITER + ar.result(), context);
						} else {
							handleStatusResponse(((EdmException) ar.cause()).getHttpCode(), context);
						}
					});
	}

	/**
	 * Handler to read the history of executed command
	 */
	private void handleExecutedCommandsListByDeviceById(RoutingContext context) {
		// Reads the history of executed commands for the device in :id and answers through the
		// shared JsonObject callback helper.
		repository
				.getDeviceCommandsService()
				.getExecutedCommandsListByDeviceById(
						context.request().getParam(ID),
						getEdmOptionsFromContext(context),
						ar -> handleJsonObjectEdmAsyncResponse(ar, context));
	}

	/**
	 * Handler to read output parameters of a device command execution
	 */
	private void handleExecutedCommandByDeviceById(RoutingContext context) {
		// Reads one executed command, with :id naming the device and :id2 the execution id
		// returned in the Location of the POST.
		repository
				.getDeviceCommandsService()
				.getExecutedCommandsByDeviceById(
						context.request().getParam(ID),
						context.request().getParam(ID2),
						getEdmOptionsFromContext(context),
						ar -> handleJsonObjectEdmAsyncResponse(ar, context));
	}

	/**
	 * Handler to read all {@link ApiCommunicationNetwork}s
	 */
	private void handleNetworks(RoutingContext context) {
		// Reads every communication network and converts the collection with the GET_ALL converter
		// into one JSON object.
		final EdmOptions options = getEdmOptionsFromContext(context);
		repository.getNetworkService().getCommunicationNetworks(options)
			.map(HttpEdmCommunicationNetworkConverter.GET_ALL::networksToJson)
			.onSuccess(response -> sendJsonObjectResponse(response, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to read {@link ApiCommunicationNetwork} by its {@link ForumId}
	 */
	private void handleNetworksById(RoutingContext context) {
		final ForumId networkId = new ForumId(context.request().getParam(ID));
		final EdmOptions options = getEdmOptionsFromContext(context);

		// The :id parameter is wrapped in a ForumId; conversion and error mapping follow the same
		// map, onSuccess, onFailure chain as the other read handlers.
		repository.getNetworkService().getCommunicationNetworkById(networkId, options)
			.map(HttpEdmCommunicationNetworkConverter.GET_ONE::communicationNetworkToJson)
			.onSuccess(node -> sendJsonObjectResponse(node, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to update a {@link ApiCommunicationNetwork} - group "Networks"
	 */
	private void handleNetworksUpdate(RoutingContext context) {
		// Both a null and an empty body answer 400, so an update needs at least one field in the
		// body.
		final JsonObject writeBody = context.getBodyAsJson();
		if (writeBody == null || writeBody.isEmpty()) {
			LOGGER.error("Update Network - " + THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		final ForumId networkId = new ForumId(context.request().getParam(ID));
		final EdmOptions options = getEdmOptionsFromContext(context);
		// The converter builds the network from the path id and the body; the update future
		// carries no value and is turned into 204 or a filtered error code.
		final CommunicationNetwork network = HttpEdmCommunicationNetworkConverter.UPDATE_ONE.fromJson(networkId, writeBody);

		repository.getNetworkService().updateCommunicationNetwork(network, options)
			.onComplete(ar -> handleEdmPutResponse(ar, context));
	}

	/**
	 * Handler to read all {@link ApiDevice}s on {@link ApiCommunicationNetwork} by their {@link ForumId}
	 */
	private void handleDevicesByNetwork(RoutingContext context) {
		final ForumId networkId = new ForumId(context.request().getParam(ID));

		// Reads the devices of the network through getCommunicationNetworkDeviceIds and converts
		// the result with devicesOnNetworkToJson.
		repository.getNetworkService().getCommunicationNetworkDeviceIds(networkId, getEdmOptionsFromContext(context))
			.map(HttpEdmCommunicationNetworkConverter.GET_ONE::devicesOnNetworkToJson)
			.onSuccess(node -> sendJsonObjectResponse(node, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to create a {@link NetworkScanner} by passing a corresponding {@link CommunicationNetwork}'s {@link ForumId} as a body parameter
	 */
	private void handlePostScanner(RoutingContext context) {
		final JsonObject body = context.getBodyAsJson();
        if (body == null || body.isEmpty()) {
        	LOGGER.error("Create scanner - {0}", THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		final NetworkScanner scanner;
		try {
			// JsonObject.mapTo binds the body straight to NetworkScanner and throws
			// IllegalArgumentException when the body does not fit; that case is wrapped in an
			// EdmException carrying 204 and answered through handleException.
			scanner = body.mapTo(NetworkScanner.class);
		} catch (final IllegalArgumentException e) {
			handleException(new EdmException(HttpResponseStatus.NO_CONTENT.code(), e), context);
			return;
		}

		// A mapped scanner without a network id is refused with 400 before any service call.
		if(scanner.getNetworkId() == null) {
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		// Success answers 201 with the Location /em-edm/scanners/<id>, so a created id s3 gives
		// /em-edm/scanners/s3.
		repository.getScannerService().postScanner(scanner, getEdmOptionsFromContext(context))
			.onSuccess(ar -> handleEdmSuccessPostResponse(SCANNERS_PATH + PATH_DELIMITER + ar, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to return a {@link NetworkScanner} from its corresponding {@link ForumId}
	 */
	private void handleGetScannerById(RoutingContext context) {
		final ForumId scannerId = new ForumId(context.request().getParam(ID));

		// JsonObject.mapFrom turns the scanner model into JSON, so the model's fields become the
		// response keys; the devices and rejects handlers below convert their results the same
		// way.
		repository.getScannerService().getScannersById(scannerId, getEdmOptionsFromContext(context))
			.map(JsonObject::mapFrom)
			.onSuccess(object -> sendJsonObjectResponse(object, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to read all {@link ApiDevice}s on {@link NetworkScanner} by their {@link ForumId}
	 */
	private void handleDevicesByScanner(RoutingContext context) {
		final ForumId scannerId = new ForumId(context.request().getParam(ID));

		repository.getScannerService().getDevicesByScannerId(scannerId, getEdmOptionsFromContext(context))
			.map(JsonObject::mapFrom)
			.onSuccess(object -> sendJsonObjectResponse(object, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to read the devices rejected by a {@link NetworkScanner} identified by its {@link ForumId}
	 */
	private void handleRejectedDevices(RoutingContext context) {
		final ForumId scannerId = new ForumId(context.request().getParam(ID));

		repository.getScannerService().getRejectedDevices(scannerId, getEdmOptionsFromContext(context))
			.map(JsonObject::mapFrom)
			.onSuccess(json -> sendJsonObjectResponse(json, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to update a {@link NetworkScanner}.
	 */
	private void handlePutScannerById(RoutingContext context) {
		// Uses the same body checks and mapping as handlePostScanner, but takes the id from the
		// path; the path value is held as networkId and wrapped as a ForumId for
		// updateScannerById.
		final JsonObject body = context.getBodyAsJson();
        if (body == null || body.isEmpty()) {
        	LOGGER.error("Update scanner - {0}", THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		final NetworkScanner scanner;
		try {
			scanner = body.mapTo(NetworkScanner.class);
		} catch (final IllegalArgumentException ex) {
			handleException(new EdmException(HttpResponseStatus.NO_CONTENT.code(),ex), context);
			return;
		}

		final String networkId = context.request().getParam(ID);
		if (networkId == null) {
			LOGGER.error("Update scanner - Missing networkId");
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		// Completes through handleEdmPutResponse, so a failure whose code is outside
		// PUT_ALLOWED_CODES is answered 204.
		repository.getScannerService().updateScannerById(new ForumId(networkId), scanner, getEdmOptionsFromContext(context)).onComplete(ar -> handleEdmPutResponse(ar, context));
	}

	/**
	 * Handler to read {@link ApiCommunicationNode} by its {@link ForumId}
	 */
	private void handleNodeById(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);
		// The node id is passed to getNodeById as a plain string, not as a ForumId.
		repository.getNodeHandler().getNodeById(context.request().getParam(ID), options)
			.map(HttpEdmCommunicationNodeConverter.GET_ONE::nodeToJson)
			.onSuccess(node -> sendJsonObjectResponse(node, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to update a {@link ApiCommunicationNode} - group "Networks"
	 */
	private void handleUpdateNodeById(RoutingContext context) {
		// The try block covers the synchronous part: an exception from the converter or from
		// building the ForumId goes through wrapExceptionErrorCode with the PUT list, while
		// asynchronous failures reach the same filter through handleEdmPutResponse.
		try {
			final JsonObject writeBody = context.getBodyAsJson();
			if (writeBody == null || writeBody.isEmpty()) {
				LOGGER.error("Update Node - " + THE_REQUEST_HAS_NO_BODY_DATA);
				handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
				return;
			}
			// The body is read a second time for the converter, and the path id is then written
			// onto the node, replacing any id the converter set from the body.
			final EdmCommunicationNode newNode = HttpEdmCommunicationNodeConverter.UPDATE_ONE
					.readCommunicationNodeFromHttp(context.getBodyAsJson());
			newNode.id = new ForumId(context.request().getParam(ID));
			repository.getNodeHandler().updateNodeById(
					newNode,
					getEdmOptionsFromContext(context)).onComplete(ar -> handleEdmPutResponse(ar, context));

		} catch (final Exception e) {
			wrapExceptionErrorCode(e, context, PUT_ALLOWED_CODES);
		}
	}

	/**
	 * Handler to read {@link ApiMetadata}
	 */
	private void handleMetadataById(RoutingContext context) {
		try {
			// Metadata comes from a static, synchronous call on EdmMetadataService instead of the
			// repository, so any exception from the lookup or the converter is caught here and
			// passed to handleException.
			final EdmMetadata metadata = EdmMetadataService.getMetadata(context.request().getParam(ID));
			final JsonObject response = HttpEdmMetadataConverter.GET_ONE.metadataToJson(metadata);
			sendJsonObjectResponse(response, context);

		} catch (final Exception e) {
			handleException(e, context);
		}
	}

	/**
	 * Handler to read a {@link ApiDataPoint} through its {@link ForumId}.
	 */
	private void handleDataPointById(RoutingContext context) {
		final ForumId forumId = new ForumId(context.request().getParam(ID));
		final EdmOptions options = getEdmOptionsFromContext(context);

		repository.getDataPointsEdmService().getDataPointsById(forumId, options)
				.map(HttpEdmDataPointsConverter.GET_ONE::edmDataPointToJson)
				.onSuccess(dataPoint -> sendJsonObjectResponse(dataPoint, context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to update a {@link ApiDataPoint} through its {@link ForumId} - group "Data Points & Measurements"
	 */
	private void handleUpdateDataPoint(RoutingContext context) {
		final JsonObject writeBody = context.getBodyAsJson();
		if (writeBody == null || writeBody.isEmpty()) {
			LOGGER.error("Update DataPoint - " + THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		final ForumId forumId = new ForumId(context.request().getParam(ID));
		final EdmOptions options = getEdmOptionsFromContext(context);
		// The UPDATE converter combines the path id and the body into a DataPoint, and the update
		// result is answered with 204 or a filtered error code.
		final DataPoint dataPoint = HttpEdmDataPointsConverter.UPDATE.jsonToEdmDataPoint(forumId, writeBody);

		repository.getDataPointsEdmService().updateDataPointsById(dataPoint, options).onComplete(ar -> handleEdmPutResponse(ar, context));
	}

	/**
	 * Handler to read a {@link ApiMeasurement} through the corresponding {@link ForumId}
	 */
	private void handleMeasurementById(RoutingContext context) {
		// A single chain: the id is wrapped, the measurement read, converted by GET_ONE and sent,
		// with failures mapped by handleException.
		repository.getMeasurementService()
			.getMeasurementById(new ForumId(context.request().getParam(ID)), getEdmOptionsFromContext(context))
			.map(HttpEdmMeasurementsConverter.GET_ONE::edmMeasurementToJson)
			.onSuccess(node -> sendJsonObjectResponse(node, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to update a {@link ApiMeasurement} - group "Data Points & Measurements"
	 */
	
	private void handleUpdateMeasurementById(RoutingContext context) {
		final JsonObject body = context.getBodyAsJson();
		// A null body is answered through handleException with an EdmException carrying 204.
		if (body == null) {
			LOGGER.error("[handleUpdateMeasurementById] Request have no body (required)");
			handleException(new EdmException(HttpResponseStatus.NO_CONTENT.code()), context);
			return;
		}

		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId id = new ForumId(context.request().getParam(ID));
		final EdmMeasurement measurement = HttpEdmMeasurementsConverter.UPDATE.jsonToEdmMeasurement(id,body);
		repository.getMeasurementService().updateMeasurementById(measurement, options)
				.onComplete(ar -> handleEdmPutResponse(ar, context));
	}

	/**
	 * Handler to read the current networking in the device
	 */
	private void handleGetNetworkingById(RoutingContext context) {
		final ForumId networkId = new ForumId(context.request().getParam(ID));
		final EdmOptions options = getEdmOptionsFromContext(context);
		// Reaches the general networking service two levels down the repository and converts the
		// result with GetOne.networksEdmToJson.
		repository
				.getNetworkingService()
				.getNetworksEdmService()
				.getNetworks(networkId, options)
				.map(HttpEdmNetworkingConverter.GetOne::networksEdmToJson)
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to read IP settings of a \c NetworkingId
	 */
	private void handleGetNetworkingIpById(RoutingContext context) {
		// The GET handlers for ip, proxy, ethernet and wifi share one pattern: read the links flag
		// from the query, wrap :id, fetch the settings, then give the converter the networking id,
		// the settings and the flag.
		final boolean withLinks = HttpEdmNetworkingConverter.GetOne.readWithLinksFromHttp(context.request().params());
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId networkingId = new ForumId(context.request().getParam(ID));

		repository.getNetworkingService().getIpService().getIpSettings(networkingId, options)
				.map(ipSettings -> HttpEdmNetworkingConverter.GetOne.ipEdmToJson(networkingId, ipSettings, withLinks))
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to update IP of a \c NetworkingId - group "Network"
	 */
	private void handleUpdateNetworkingIpById(RoutingContext context) {
		final JsonObject writeBody = context.getBodyAsJson();
		if (writeBody == null || writeBody.isEmpty()) {
			LOGGER.error("Update Networking IP - {0}", THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		final ForumId networkingId = new ForumId(context.request().getParam(ID));
		final EdmOptions options = getEdmOptionsFromContext(context);
		// The converter builds IpSettings from the body alone; the networking id is passed
		// separately to updateNetworkingIP.
		final IpSettings ipSettings = HttpEdmNetworkingConverter.Update.jsonToIpEdm(writeBody);

		repository.getNetworkingService().getIpService().updateNetworkingIP(networkingId, ipSettings, options)
				.onComplete(ar -> handleEdmPutResponse(ar, context));
	}

	/**
	 * Handler to read Proxy settings of a \c networkingId
	 */
	private void handleGetNetworkingProxyById(RoutingContext context) {
		final boolean withLinks = HttpEdmNetworkingConverter.GetOne.readWithLinksFromHttp(context.request().params());
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId networkingId = new ForumId(context.request().getParam(ID));

		repository.getNetworkingService().getProxyEdmService().getNetworkingProxy(networkingId, options)
				.map(proxySettings -> HttpEdmNetworkingConverter.GetOne.proxySettingsToJson(networkingId, proxySettings,
						withLinks))
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to update the device proxy settings.
	 */
	private void handlePutNetworkingProxyById(RoutingContext context) {
		final JsonObject body = context.getBodyAsJson();
		if (body == null || body.isEmpty()) {
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		final ForumId networkingId = new ForumId(context.request().getParam(ID));
		final EdmOptions options = getEdmOptionsFromContext(context);
		// Here the converter receives the path id with the body, so the ProxySettings carry their
		// own id and updateNetworkingProxy takes no separate id.
		final ProxySettings proxy = HttpEdmNetworkingConverter.Update.jsonToProxyEdm(networkingId, body);

		repository.getNetworkingService().getProxyEdmService().updateNetworkingProxy(proxy, options)
				.onComplete(ar -> handleEdmPutResponse(ar, context));
	}

	/**
	 * Handler to read the device ethernet settings.
	 */
	private void handleGetNetworkingEthernetById(RoutingContext context) {
		final boolean withLinks = HttpEdmNetworkingConverter.GetOne.readWithLinksFromHttp(context.request().params());
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId networkingId = new ForumId(context.request().getParam(ID));

		repository.getNetworkingService().getEthernetEdmService().getNetworkingEthernet(networkingId, options)
				.map(ethernetSettings -> HttpEdmNetworkingConverter.GetOne.ethernetEdmToJson(networkingId,
						ethernetSettings, withLinks))
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to update the device ethernet settings.
	 */
	private void handlePutNetworkingEthernetById(RoutingContext context) {
		final JsonObject body = context.getBodyAsJson();
		if (body == null || body.isEmpty()) {
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		// Only the mode is taken from the body; when jsonToMode returns null the request is
		// refused with 400 and the service is not called.
		final String mode = HttpEdmNetworkingConverter.Update.jsonToMode(body);
		if(mode == null){
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId id = new ForumId(context.request().getParam(ID));

		repository.getNetworkingService().getEthernetEdmService().updateNetworkingEthernet(id, mode, options)
				.onComplete(ar -> handleEdmPutResponse(ar, context));
	}

	/**
	 * Handler to read the device wifi settings.
	 */
	private void handleGetNetworkingWifiById(RoutingContext context) {
		final boolean withLinks = HttpEdmNetworkingConverter.GetOne.readWithLinksFromHttp(context.request().params());
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId networkingId = new ForumId(context.request().getParam(ID));

		repository.getNetworkingService().getWifiEdmService().getNetworkingWifi(networkingId, options)
				.map(wifiSettings -> HttpEdmNetworkingConverter.GetOne.wifiEdmToJson(networkingId, wifiSettings,
						withLinks))
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to update the device wifi settings.
	 */
	private void handlePutNetworkingWifiById(RoutingContext context) {

		final JsonObject body = context.getBodyAsJson();
		if (null == body) {
			LOGGER.error("Put networking wifi - " + THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId id = new ForumId(context.request().getParam(ID));
		final WifiSettings wifiSettings = HttpEdmNetworkingConverter.Update.jsonToWifiEdm(body);
		// The path id is assigned after conversion, so it replaces any id the converter set from
		// the body.
		wifiSettings.id=id;

		repository.getNetworkingService().getWifiEdmService().updateNetworkingWifi(wifiSettings, options)
				.onComplete(ar -> handleEdmPutResponse(ar, context));
	}

	/**
	 * Handler to start a scan of the networks visible to the device's WiFi interface
	 */
	private void handlePostNetworkingWifiScannerById(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId networkingId = new ForumId(context.request().getParam(ID));

		// Starting a scan needs no body; success answers 201 with a Location under wifi/scanners,
		// so networking n1 and scan id 4 give /em-edm/networking/n1/wifi/scanners/4.
		repository.getNetworkingService().getWifiEdmService().postScanner(networkingId, options)
				.onSuccess(ar -> handleEdmSuccessPostResponse(NETWORKING_WIFI_SCANNER_BY_ID_PATH.replace(PARAM_PLACEHOLDER_ID, networkingId.toString()) + PATH_DELIMITER + ar.toString(), context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to get the result of a WiFi scanner
	 */
	private void handleGetWifiDiscoveredNetworksById(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId networkingId = new ForumId(context.request().getParam(ID));

		// Only the networking id from :id is passed to getScanner, and GetAll.scannerResultToJson
		// builds the response from the scan result.
		repository.getNetworkingService().getWifiEdmService().getScanner(networkingId, options)
				.map(HttpEdmNetworkingConverter.GetAll::scannerResultToJson)
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to get the device's time management - group "Time Management & Authorization"
	 */
	@SuppressWarnings("checkstyle:SimplifyBooleanReturn")
    private void handleTimeManagement(RoutingContext context) {
		final String id = context.request().getParam(ID);
		// The only accepted id is time_management_function, and any other value ends with 404
		// before the service is called. The id is also wrapped as a ForumId so the converter can
		// put it into the response.
		if (!id.equals("time_management_function")){
			LOGGER.error("Get Time Management - The id is invalid");
			handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
			return;
		}

		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId dateTimeId = new ForumId(id);

		repository.getDateTimeService().getDateTime(options)
			.map(dateTime -> HttpEdmDateTimeConverter.GET.dateTimeToHttp(dateTimeId, dateTime))
			.onSuccess(response -> sendJsonObjectResponse(response, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler used to update the device time management
	 */
	@SuppressWarnings("checkstyle:SimplifyBooleanReturn")
    private void handleUpdateTimeManagement(RoutingContext context) {
		try {
			// The body is checked before the id, so a request with a bad body and a wrong id
			// answers 400 rather than 404. Synchronous exceptions, for example from the converter,
			// are mapped through wrapExceptionErrorCode with the PUT list.
			final JsonObject writeBody = context.getBodyAsJson();
			if (writeBody == null || writeBody.isEmpty()) {
				LOGGER.error("Update Time Management - The request is invalid (wrong body)");
				handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
				return;
			}

			final String id = context.request().getParam(ID);
			if (!id.equals("time_management_function")) {
				LOGGER.error("Update Time Management - The id is invalid");
				handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
				return;
			}

			EdmOptions options = getEdmOptionsFromContext(context);
			final EdmDateTime dateTime = HttpEdmDateTimeConverter.UPDATE.jsonToDateTime(new ForumId(id), writeBody);

			repository.getDateTimeService().updateDateTime(dateTime, options)
				.onComplete(ar -> handleEdmPutResponse(ar, context));

		} catch (final Exception ex) {
			wrapExceptionErrorCode(ex, context, PUT_ALLOWED_CODES);
		}
	}

	/**
	 * Handler used to send all settings in the device
	 */
	private void handleApplyNetworkingById(RoutingContext context) {
		final ForumId networkingId = new ForumId(context.request().getParam(ID));
		final EdmOptions options = getEdmOptionsFromContext(context);

		// The Location is built by two replacements: with networking n1 and created id 42,
		// /em-edm/networking/:id/apply becomes /em-edm/networking/n1/apply and then
		// /em-edm/networking/n1/apply/42.
		repository.getNetworkingService().getApplySettingsService().postApplySettings(networkingId, options)
				.onSuccess(createdId -> handleEdmSuccessPostResponse(NETWORKING_APPLY_BY_ID_PATH.replace(PARAM_PLACEHOLDER_ID, networkingId.toString()).replace(APPLY, "apply/"+createdId.toString()), context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to read the history of applied settings based on its \c id
	 */
	private void handleGetAppliedNetworkingById(RoutingContext context) {
		final ForumId networkingId = new ForumId(context.request().getParam(ID));
		final String applyHistoricId = context.request().getParam(ID2);

		// Reads one entry of the applied-settings history by networking id and the id2 string; no
		// EdmOptions are passed to this service call.
		repository.getNetworkingService().getApplySettingsService().getAppliedSettings(networkingId, applyHistoricId)
				.map(HttpEdmNetworkingConverter.GetOne::applySettingsToJson)
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to add a {@link ApiDevice}
	 * The device is created from the model, then updated with the request body
	 * @param context {@link RoutingContext} Context of execution of the verticle
	 */
	private void handleCreateDevice(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);
		// The model query parameter selects what the device is created from; it may be null and is
		// passed on without a check.
		final String model = context.request().params().get(URL_PARAMETER_HAS_MODEL);
		final JsonObject writeBody = context.getBodyAsJson();
		if (null == writeBody) {
			LOGGER.error("Create device - " + THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		// Two steps chained with compose: createDevice yields the new id, then the body is
		// converted with that id and applied through updateDevice. The promise completes with the
		// created id rather than the update result, so the Location names the new device, for
		// example /em-edm/devices/dev7. A failure in either step fails the chain and reaches
		// handleException.
		repository.getDevicesService().createDevice(model, options)
			.compose(createdId -> {
				final Promise<ForumId> updateDevicePromise = Promise.promise();
				final EdmDevice deviceToCreate = HttpEdmDeviceConverter.CREATE.jsonToEdmDevice(createdId, writeBody);
				repository.getDevicesService().updateDevice(deviceToCreate, options)
					.onSuccess(ignore -> updateDevicePromise.complete(createdId))
					.onFailure(updateDevicePromise::fail);
				return updateDevicePromise.future();
			})
			.onSuccess(newId -> handleEdmSuccessPostResponse(DEVICES_PATH + PATH_DELIMITER + newId.toString(), context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to get all {@link ForumId} of usages configuration
	 */
	private void handleGetUsages(RoutingContext context) {
		final String filterDataPointId = context.request().getParam(URL_PARAMETER_HAS_DATAPOINT);

		// Guarded by isDebugEnabled, so the debug message is built only when debug logging is on.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("GETS USAGES {0}={1}", URL_PARAMETER_HAS_DATAPOINT, filterDataPointId);
		}

		final EdmOptions options = getEdmOptionsFromContext(context);
		// An absent or empty hasDataPoint lists all usages through usagesToJson; otherwise
		// getUsagesByDataPointId is called with the value as a ForumId, and its result goes
		// through usageIdsToJson.
		if (filterDataPointId == null || filterDataPointId.isEmpty()) {
			repository.getUsagesEdmService().getUsages(options)
				.map(HttpEdmUsagesConverter.GET_ALL::usagesToJson)
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
		} else {
			final ForumId dataPointId = new ForumId(filterDataPointId);
			repository.getUsagesEdmService().getUsagesByDataPointId(dataPointId, options)
				.map(HttpEdmUsagesConverter.GET_ALL::usageIdsToJson)
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
		}
	}

	/**
	 * Handler to post one usage configuration from the request body
	 */
	private void handleCreateUsage(RoutingContext context) {
		final JsonObject body = context.getBodyAsJson();
		if (null == body) {
			LOGGER.error("Create usage - " + THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		// The converter reads the whole usage from the body without an id; the service returns the
		// new id, which forms the Location /em-edm/usages/<id>.
		final EdmUsage usage = HttpEdmUsagesConverter.CREATE.jsonToEdmUsage(body);

		repository.getUsagesEdmService().createUsage(usage, getEdmOptionsFromContext(context))
			.onSuccess(newUsageId -> handleEdmSuccessPostResponse(USAGES_PATH + PATH_DELIMITER + newUsageId.toString(), context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to read a {@link ApiUsage} by its {@link ForumId}
	 */
	private void handleGetUsageById(RoutingContext context) {
		try {
			final ForumId id = new ForumId(context.request().getParam(ID));
			// mapFrom turns the usage model into JSON; the surrounding try catches synchronous
			// exceptions raised before the future exists and sends them to handleException.
			repository.getUsagesEdmService().getUsageById(id, getEdmOptionsFromContext(context))
				.map(JsonObject::mapFrom)
				.onComplete(ar -> handleJsonObjectEdmAsyncResponse(ar, context));

		} catch (final Exception e) {
			handleException(e, context);
		}
	}

	/**
	 * Handler to update a {@link ApiUsage}
	 */
	private void handleUpdateUsage(RoutingContext context) {
		final JsonObject writeBody = context.getBodyAsJson();
		if (writeBody == null || writeBody.isEmpty()) {
			LOGGER.error("Update Usage - " + THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		try {
			// The converter gets the body and the raw :id string; exceptions it throws
			// synchronously go straight to handleException rather than through the PUT code
			// filter.
			repository.getUsagesEdmService()
				.updateUsage(HttpEdmUsagesConverter.UPDATE.jsonToEdmUsage(writeBody, context.request().getParam(ID)),
						getEdmOptionsFromContext(context))
				.onComplete(ar -> handleEdmPutResponse(ar, context));

		} catch (final Exception e) {
			handleException(e, context);
		}
	}

	/**
	 * Handler to delete a {@link ApiUsage}
	 */
	private void handleDeleteUsage(RoutingContext context) {
		final ForumId usageId = new ForumId(context.request().getParam(ID));

		// The delete result goes through handleEdmDeleteResponse and is therefore filtered by
		// DELETE_ALLOWED_CODES.
		repository.getUsagesEdmService().deleteUsage(usageId, getEdmOptionsFromContext(context))
			.onComplete(ar -> handleEdmDeleteResponse(ar, context));
	}

	/**
	 * Used by both callback-style and future-style handlers: success sends the JsonObject, and
	 * failure goes to handleException.
	 */
	private void handleJsonObjectEdmAsyncResponse(AsyncResult<JsonObject> ar, RoutingContext context) {
		if (ar.succeeded()) {
			sendJsonObjectResponse(ar.result(), context);
		} else {
			handleException(ar.cause(), context);
		}
	}
	
	/**
	 * Success of an operation that returns no value is always answered 204 with no body, and
	 * failures are filtered by the given allowed-code list.
	 */
	private void handleEdmResponse(AsyncResult<Void> ar, RoutingContext context, List<Integer> allowedCodes) {
		if (ar.succeeded()) {
			handleStatusResponse(HttpResponseStatus.NO_CONTENT.code(), context);
		} else {
			wrapExceptionErrorCode(ar.cause(), context, allowedCodes);
		}
	}
	
	private void handleEdmPutResponse(AsyncResult<Void> ar, RoutingContext context) {
		handleEdmResponse(ar, context, PUT_ALLOWED_CODES);
	}

	private void handleEdmDeleteResponse(AsyncResult<Void> ar, RoutingContext context) {
		handleEdmResponse(ar, context, DELETE_ALLOWED_CODES);
	}

	/**
	 * Delete answer used for devices and ETP connections: success is 204, and failures go to
	 * wrapExceptionDeleteErrorCode, which also reads ForumException statuses and exception
	 * messages.
	 */
	public static void handleEdmDeletedResponse(AsyncResult<Void> ar, RoutingContext context) {
		if (ar.succeeded()) {
			handleStatusResponse(HttpResponseStatus.NO_CONTENT.code(), context);
		} else {
			wrapExceptionDeleteErrorCode(ar.cause(), context);
		}
	}

	/**
	 * Answers 201 with the given location in the Location header and no body, after tracing the
	 * status in the EDM request log.
	 */
	public static void handleEdmSuccessPostResponse(final String location, final RoutingContext context) {
		traceResponse("EDM", HttpResponseStatus.CREATED.code(), context);
		context.response().setStatusCode(HttpResponseStatus.CREATED.code()).putHeader("Location", location).end();
	}

	/**
	 * Sends an error response for a Throwable. Codes outside the allowed code list are replaced by 204 No Content.
	 * @param exception            the error to answer with if its code is allowed
	 * @param context              request context
	 * @param allowedCodes         allowed codes for errorCode
	 */
	private void wrapExceptionErrorCode(Throwable exception, RoutingContext context, List<Integer> allowedCodes) {
		// An EdmException whose code is not allowed is replaced by a new one with 204 that keeps
		// only its cause, and any other Throwable is wrapped whole with 204. With
		// PUT_ALLOWED_CODES, an EdmException of 404 is sent as 404, and one of 500 as 204.
		if (exception instanceof EdmException) {
			EdmException castedException = (EdmException) exception;
			if(allowedCodes.contains(castedException.getHttpCode())) {
				handleException(exception, context);
			} else {
				handleException(new EdmException(HttpResponseStatus.NO_CONTENT.code(), castedException.getCause()), context);
			}
		} else {
			handleException(new EdmException(HttpResponseStatus.NO_CONTENT.code(), exception), context);
		}
	}

	/**
	 * Sends an error response for a Throwable raised by a delete operation.
	 * @param exception            the error to answer with
	 * @param context              request context
	 */
	private static void wrapExceptionDeleteErrorCode(Throwable exception, RoutingContext context) {
		// EdmException codes are filtered against DELETE_ALLOWED_CODES in the same way as in
		// wrapExceptionErrorCode.
		if (exception instanceof EdmException) {
			EdmException castedException = (EdmException) exception;
			if(DELETE_ALLOWED_CODES.contains(castedException.getHttpCode())) {
				handleException(exception, context);
			} else {
				handleException(new EdmException(HttpResponseStatus.NO_CONTENT.code(), castedException.getCause()), context);
			}
		} else if (exception instanceof ForumException) {
			// A ForumException is answered 404 only when its forum status name equals the
			// object-id-not-found status name; other statuses and a null status give 204.
			ForumException castedException = (ForumException) exception;
			if(castedException.getForumStatus() != null
					&& ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName().equals(castedException.getForumStatus().getStatusName())) {
				handleException(new EdmException(HttpResponseStatus.NOT_FOUND.code(), exception), context);
			} else {
				handleException(new EdmException(HttpResponseStatus.NO_CONTENT.code(), exception), context);
			}
		} else {
			// Other exceptions are classified by their message text: the not-allowed status name
			// gives 409, the object-id-not-found status name gives 404, and any other message,
			// including null, gives 204.
			if(ForumStatusEnum.APP_ERR_NOT_ALLOWED.getStatusName().equals(exception.getMessage())) {
				handleException(new EdmException(HttpResponseStatus.CONFLICT.code(), exception), context);
			} else if(ForumStatusEnum.STD_ERR_OBJECT_ID_NOT_FOUND.getStatusName().equals(exception.getMessage())) {
				handleException(new EdmException(HttpResponseStatus.NOT_FOUND.code(), exception), context);
			} else {
				handleException(new EdmException(HttpResponseStatus.NO_CONTENT.code(), exception), context);
			}
		}
	}

	/**
	 * Handler to send a default error response for a thrown exception.
	 */
	public static void handleException(final Throwable exception, final RoutingContext context) {
		// The status is chosen in this order: an EdmException uses its own code, an exception
		// whose cause is an event-bus ReplyException of type TIMEOUT gives 504, and a
		// ForumException with a status uses that status's HTTP code. The cause, when present, is
		// what gets logged, otherwise the exception itself.
		int httpCode = HttpResponseStatus.OK.code();
		Throwable exceptionCause = exception.getCause() != null ? exception.getCause() : exception;
		String exceptionMessage = "Flow returned an {0} ({1}): {2}";
		if (exception instanceof EdmException) {
			final EdmException castedException = (EdmException)exception;
			httpCode = castedException.getHttpCode();

			LOGGER.error(exceptionMessage, exception.getClass(), httpCode, exceptionCause);
			handleStatusResponse(httpCode, context);
		} else if ((exception.getCause() instanceof ReplyException)
			&& (((ReplyException)exception.getCause()).failureType().equals(ReplyFailure.TIMEOUT))) {
			httpCode = HttpResponseStatus.GATEWAY_TIMEOUT.code();
			LOGGER.error(exceptionMessage, exception.getClass(), httpCode, exceptionCause);
			handleStatusResponse(httpCode, context);
		} else if ((exception instanceof ForumException)
			&& (((ForumException) exception).getForumStatus() != null)) {
			// For forum errors the status description is logged instead of the cause.
			httpCode = ((ForumException) exception).getForumStatus().getHttpCode();
			String exceptionDescription = ((ForumException) exception).getForumStatus().getDescription();

			LOGGER.error(exceptionMessage, exception.getClass(), httpCode, exceptionDescription);
			handleStatusResponse(httpCode, context);
		} else {
			LOGGER.error("Flow returned an {0} ({1}): ", exception.getClass(), httpCode, exceptionCause);
			handleStatusResponse(httpCode, context);
		}
	}

	/**
	 * Handler to read all {@link ApiPosition}
	 */
	private void handleGetPositions(RoutingContext context) {
		// Both branches below convert with positionIdListToHttp; only the service call differs,
		// all positions or getPositionsByDataPointId with the parameter as a ForumId, and an empty
		// parameter counts as absent.
		final String filterDataPointIdParam = context.request().getParam(URL_PARAMETER_HAS_DATAPOINT);
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("GETS POSITIONS {0}={1}", URL_PARAMETER_HAS_DATAPOINT, filterDataPointIdParam);
		}
		
		final EdmOptions options = getEdmOptionsFromContext(context);
		if (filterDataPointIdParam == null || filterDataPointIdParam.isEmpty()) {
			repository.getPositionsRepository().getPositions(options)
				.map(HttpEdmPositionConverter.GET_ALL::positionIdListToHttp)
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
		} else {
			final ForumId filterDataPointId = new ForumId(filterDataPointIdParam);

			repository.getPositionsRepository().getPositionsByDataPointId(filterDataPointId, options)
				.map(HttpEdmPositionConverter.GET_ALL::positionIdListToHttp)
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
		}
	}

	/**
	 * Handler to read a {@link ApiPosition} by its {@link ForumId}
	 */
	private void handleGetPositionById(RoutingContext context) {
		// The links flag is read up front as in handleGetDeviceById and captured for the map step.
		final boolean withLinks = HttpEdmPositionConverter.GET_ONE.readWithLinksFromHttp(context.request().params());
		final ForumId idToFind = new ForumId(context.request().getParam(ID));
		
		repository.getPositionsRepository().getPositionById(idToFind, getEdmOptionsFromContext(context))
			.map(endpoint -> HttpEdmPositionConverter.GET_ONE.positionToHttp(endpoint, withLinks))
			.onSuccess(response -> sendJsonObjectResponse(response, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to add a {@link ApiPosition}
	 */

	private void handleCreatePosition(RoutingContext context) {
		// The try covers the synchronous converter calls; the settings and the data point ids are
		// read from the same body and passed separately to createPosition.
		try {
			final JsonObject body = context.getBodyAsJson();
			final EdmOptions options = getEdmOptionsFromContext(context);

			if (null == body) {
				LOGGER.error("Update Position - " + THE_REQUEST_HAS_NO_BODY_DATA);
				handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
				return;
			}
			
			final EdmPositionSettings settings = HttpEdmPositionConverter.CREATE.readPositionSettingsFromHttp(body);
			final List<ForumId> dataPointsIds = HttpEdmPositionConverter.CREATE.readDatapointsIdsFromHttp(body);
			
			// The Location is the by-id template with :id replaced, so a created id p9 gives
			// /em-edm/positions/p9.
			repository.getPositionsRepository().createPosition(dataPointsIds, settings, options)
				.onSuccess(createdId -> handleEdmSuccessPostResponse(POSITIONS_BY_ID_PATH.replace(PARAM_PLACEHOLDER_ID, createdId.toString()), context))
				.onFailure(error -> handleException(error, context));

		} catch (final Exception e) {
			handleException(e, context);
		}
	}

	/**
	 * Handler to update a {@link ApiPosition}
	 * @param context {@link RoutingContext} Context of the execution of the verticle
	 */
	private void handlePutPosition(RoutingContext context) {
		// Reads the body the same way as creation, with the path id added; synchronous exceptions
		// here are filtered through PUT_ALLOWED_CODES, while creation sends them to
		// handleException unfiltered.
		try {
			final JsonObject body = context.getBodyAsJson();
			final EdmOptions options = getEdmOptionsFromContext(context);
			
			if (null == body) {
				LOGGER.error("Put position - " + THE_REQUEST_HAS_NO_BODY_DATA);
				handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
				return;
			}
			
			final ForumId positionId = new ForumId(context.request().getParam(ID));
			final EdmPositionSettings settings = HttpEdmPositionConverter.UPDATE_ONE.readPositionSettingsFromHttp(body);
			final List<ForumId> dataPointsIds = HttpEdmPositionConverter.UPDATE_ONE.readDatapointsIdsFromHttp(body);
			
			repository.getPositionsRepository().updatePosition(positionId, dataPointsIds, settings, options)
				.onComplete(ar -> handleEdmPutResponse(ar, context));

		} catch (final Exception e) {
			wrapExceptionErrorCode(e, context, PUT_ALLOWED_CODES);
		}
	}

	/**
	 * Handler to delete a {@link ApiPosition}
	 */
	private void handleDeletePosition(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId idToDelete = new ForumId(context.request().getParam(ID));
		
		// The delete result is filtered by DELETE_ALLOWED_CODES through handleEdmDeleteResponse.
		repository.getPositionsRepository().deletePosition(idToDelete, options).onComplete(ar -> handleEdmDeleteResponse(ar, context));
	}

	/**
	 * Handler to read all {@link ApiModel}
	 */
	private void handleGetModels(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);

		// Lists the models with modelIdListToHttp as the converter.
		repository.getModelsService().getModels(options)
			.map(HttpEdmModelConverter.GET_ALL::modelIdListToHttp)
			.onSuccess(response -> sendJsonObjectResponse(response, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to read {@link ApiModel} by its {@link ForumId}
	 */
	private void handleGetModelById(RoutingContext context) {
		final String modelId = context.request().getParam(ID);

		// A null or empty id answers 404 without calling the service; getModel takes the raw id
		// and no EdmOptions, and its result is converted by mapFrom.
		if (modelId == null || modelId.isEmpty()) {
			handleStatusResponse(HttpResponseStatus.NOT_FOUND.code(), context);
		} else {
			repository.getModelsService().getModel(modelId)
				.map(JsonObject::mapFrom)
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
		}
	}

	/**
	 * Handler to get an {@link ApiAlarm}
	 */
	private void handleGetAlarmsById(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId alarmId = new ForumId(context.request().getParam(ID));

		repository.getAlarmService().getAlarmById(alarmId, options)
			.map(JsonObject::mapFrom)
			.onSuccess(response -> sendJsonObjectResponse(response, context))
			.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to update a {@link ApiAlarm}
	 */
	private void handlePutAlarmsById(RoutingContext context) {
		final JsonObject body = context.getBodyAsJson();
		// A missing or empty body is refused with 400 before any mapping is attempted.
		if (body == null || body.isEmpty()) {
			LOGGER.error("Update Alarm - " + THE_REQUEST_HAS_NO_BODY_DATA);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
			return;
		}

		try {
			final EdmOptions options = getEdmOptionsFromContext(context);
			final ForumId alarmId = new ForumId(context.request().getParam(ID));
			// mapTo throws IllegalArgumentException when the body does not fit EdmAlarm, which the
			// first catch answers with 400; the path id then overwrites the alarm's id field, so
			// the stored object carries the id from the URL.
			final EdmAlarm edmAlarm = body.mapTo(EdmAlarm.class);
			edmAlarm.id = alarmId.toString();

			repository.getAlarmService().updateAlarm(alarmId, edmAlarm, options).onComplete(ar -> handleEdmPutResponse(ar, context));

		} catch (final IllegalArgumentException e) {
			LOGGER.error("Update Alarm - Cannot serialize body {0} to {1}", body, EdmAlarm.class);
			handleStatusResponse(HttpResponseStatus.BAD_REQUEST.code(), context);
		} catch (final Exception e) {
			// Any other synchronous exception is filtered through PUT_ALLOWED_CODES.
			wrapExceptionErrorCode(e, context, PUT_ALLOWED_CODES);
		}
	}

	/**
	 * Handler activating the ETP connection: POST /em-edm/networking/:id/etp/connections
	 */
	private void handleEnableEtpConnection(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId networkingId = new ForumId(context.request().getParam(ID));

		// The Location appends the created id to the connections path, so networking n1 and id c2
		// give /em-edm/networking/n1/etp/connections/c2.
		repository.getNetworkingService().getEtpService().enableEtpConnection(networkingId, options)
				.onSuccess(createdId -> handleEdmSuccessPostResponse(NETWORKING_ETP_CONNECTION_PATH.replace(PARAM_PLACEHOLDER_ID, networkingId.toString()) + PATH_DELIMITER + createdId.toString(), context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to return all the ETP configurations root in this field device.
	 */
	private void handleGetConnections(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId networkingId = new ForumId(context.request().getParam(ID));

		// The connections result is converted by GetAll.connectionIdsToJson before it is sent.
		repository.getNetworkingService().getEtpService().getEtpConnections(networkingId, options)
				.map(HttpEdmNetworkingConverter.GetAll::connectionIdsToJson)
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to get the ETP configuration of this field device identified by its {@link ForumId}.
	 */
	private void handleGetConnectionById(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId networkingId = new ForumId(context.request().getParam(ID));
		final ForumId connectionId = new ForumId(context.request().getParam(ID2));

		// Both :id and :id2 are wrapped as ForumIds and passed together to getEtpConnectionById.
		repository.getNetworkingService().getEtpService().getEtpConnectionById(networkingId, connectionId, options)
				.map(HttpEdmNetworkingConverter.GetOne::connectionEdmToJson)
				.onSuccess(response -> sendJsonObjectResponse(response, context))
				.onFailure(error -> handleException(error, context));
	}

	/**
	 * Handler to delete the ETP configuration identified by its {@link ForumId}.
	 */
	private void handleDisableConnectionById(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);
		final ForumId networkingId = new ForumId(context.request().getParam(ID));
		final ForumId connectionId = new ForumId(context.request().getParam(ID2));

		// Uses handleEdmDeletedResponse like device deletion, so forum errors reporting an unknown
		// object id become 404.
		repository.getNetworkingService().getEtpService().disableEtpConnectionById(networkingId, connectionId, options)
				.onComplete(ar -> handleEdmDeletedResponse(ar, context));
	}

	/**
	 * Handler to read all the {@link ApiTopology}
	 */
	private void handleGetTopologies(RoutingContext context) {
		final EdmOptions options = getEdmOptionsFromContext(context);

		// The topology service yields the JSON object directly, so no converter step sits between
		// the call and the response.
		repository.getTopologyService().getTopologies(options)
			.onSuccess(response -> sendJsonObjectResponse(response, context))
			.onFailure(error -> handleException(error, context));
	}
}
