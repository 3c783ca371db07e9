/*
 * Turns a JSON connection-settings document into host, user, port, path, name, field name and
 * authentication method, then decides whether an HTTP or HTTPS proxy applies to that host. The
 * constructor and writeConnectionSettings both go through parseConnectionSettings, which
 * overwrites only the fields present in the document. getProxyHostPortPair asynchronously reads
 * the two proxy activation modes, picks the enabled proxy set, reads it, and yields its address
 * and port unless the host is on its exclusion list. Host matching reads the host field, so a
 * parse that set host must come before the proxy lookup.
 */
package com.se.iotbridge.forum.configuration;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.request.Relation;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;
import com.se.gxl.forum.api.communication.response.ResponseWithObject;
import com.se.gxl.forum.api.naming.conventions.IoTModelIds;
import com.se.iotbridge.forum.ForumServiceUtility;
import com.se.iotbridge.forum.reader.ForumObjectReader;

import io.vertx.core.Future;
import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;

public class TransportConnectionSettings {

    protected static final Logger LOGGER = LoggerFactory.getLogger(TransportConnectionSettings.class);
    protected static final String SEPARATOR = ",";
    protected static final String PORT_TAG = "port";

    /**
     * Used only by the asynchronous proxy lookups, not by parsing.
     */
    protected final ForumObjectReader forumObjectReader;
    protected String name;
    protected Integer port;
    protected AuthenticationMethod authenticationMethod;
    protected String host;
    protected String user;
    protected String path;


    protected String fieldName;

    public TransportConnectionSettings (String functionSettings, final ForumObjectReader forumObjectReader) {
        this.forumObjectReader = forumObjectReader;
        // The parse result is dropped here, so a document without host or user still builds an
        // object, with those two fields left null.
        this.parseConnectionSettings(functionSettings);
    }

    public String getName() {
        return name;
    }

    public Integer getPort() {
        return port;
    }

    public String getFieldName() {
        return fieldName;
    }

    public AuthenticationMethod getAuthenticationMethod() {
        return authenticationMethod;
    }

    public String getHost() {
        return host;
    }

    public String getUser() {
        return user;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPath() {
        return path;
    }

    private boolean parseConnectionSettings(String response) {
        // Invalid JSON makes this constructor throw, so the failure reaches the caller rather than
        // producing a false result.
        JsonObject settings = new JsonObject(response);
        // A document without an elements object, or with an empty one, changes nothing and returns
        // false.
        JsonObject elements = !settings.isEmpty() ?  settings.getJsonObject("elements") : null;
        if (null==elements || elements.isEmpty()) {
            LOGGER.error("Fail to parse connection database response");
            return false;
        }

        // Each setting is an object whose "value" member holds the data, such as
        // {"name":{"value":"x"}}. An absent tag or value keeps the current field, so repeated
        // writes merge into earlier ones.
        this.name = getStringValueFromJson("name", elements).orElse(this.name);
        this.port = getIntegerValueFromJson(PORT_TAG, elements).orElse(this.port);
        this.path = getStringValueFromJson("path", elements).orElse(this.path);
        this.fieldName = getStringValueFromJson("field_name", elements).orElse(this.fieldName);
        // An unrecognised method string maps to null, which leaves the Optional empty, so the
        // previous method is kept.
        this.authenticationMethod = getStringValueFromJson("authentication_method", elements)
                .map(AuthenticationMethod::findByValue).orElse(this.authenticationMethod);

        Optional<String> hostValue = getStringValueFromJson("host", elements);
        Optional<String> userValue = getStringValueFromJson("user", elements);
        // Host and user change only together. If either is missing, both keep their old values and
        // false is returned, even though the fields above may already have been updated.
        if (hostValue.isPresent() && userValue.isPresent()) {
            this.user = userValue.get();
            this.host = hostValue.get();
            return true;
        } else
            return false;
    }

    private Optional<String> getStringValueFromJson(String tag, JsonObject elements) {
        return Optional.ofNullable(
                elements.getJsonObject(tag))
                .map(v -> v.getString("value"));
    }

    private Optional<Integer> getIntegerValueFromJson(String tag, JsonObject elements) {
        return Optional.ofNullable(
                elements.getJsonObject(tag))
                .map(v -> v.getInteger("value"));
    }

    /**
     * A failure from the reader fails the returned future; compose skips the proxy decision in
     * that case.
     */
    public Future<Optional<Map.Entry<String, Integer>>> getProxyHostPortPair() {
        return this.forumObjectReader.readObjectsAndReturnResponseWithObject(
                new HashSet<>(Arrays.asList(
                    IoTModelIds.PROXY_HTTP_ACTIVATION_MODE.getId(),
                    IoTModelIds.PROXY_HTTPS_ACTIVATION_MODE.getId())))
                    .compose(this::getEnabledProxy);
    }

    /**
     * Returns true only when the settings carry both host and user.
     */
    public boolean writeConnectionSettings(JsonObject settings) {
        return this.parseConnectionSettings(settings.toString());
    }

    private Future<Optional<Map.Entry<String, Integer>>> getEnabledProxy(Map<String,ResponseWithObject> responseWithObjectsList) {
        String proxySetForumId = null;
        if (responseWithObjectsList==null || responseWithObjectsList.isEmpty())
            return Future.succeededFuture(Optional.empty());

        ResponseWithObject proxyHttp = responseWithObjectsList.get(IoTModelIds.PROXY_HTTP_ACTIVATION_MODE.getId());
        ResponseWithObject proxyHttps = responseWithObjectsList.get(IoTModelIds.PROXY_HTTPS_ACTIVATION_MODE.getId());

        // Both activation reads must report OK. If either one fails, no proxy is used even when
        // the other is enabled.
        if (proxyHttp != null && proxyHttp.getStatus().equals(ForumStatusEnum.STD_INF_OK.getStatusName())
                && proxyHttps != null && proxyHttps.getStatus().equals(ForumStatusEnum.STD_INF_OK.getStatusName())) {
            // A missing activation value counts as "Disabled". The comparison with "Enabled" is
            // case-sensitive, and HTTP wins when both are enabled.
            final String httpActivationMode = ForumServiceUtility.findFirstJsonObjectFromJsonObject(proxyHttp.getValue())
                    .map(value -> value.getString("value")).orElse("Disabled");
            final String httpsActivationMode = ForumServiceUtility.findFirstJsonObjectFromJsonObject(proxyHttps.getValue())
                    .map(value -> value.getString("value")).orElse("Disabled");
            if (httpActivationMode.equals("Enabled"))
                proxySetForumId = IoTModelIds.PROXY_HTTP_SET.getId();
            else if (httpsActivationMode.equals("Enabled"))
                proxySetForumId = IoTModelIds.PROXY_HTTPS_SET.getId();
            else
                LOGGER.debug("No proxy is enabled");
        }

        return proxySetForumId!=null? this.getProxySettings(proxySetForumId) : Future.succeededFuture(Optional.empty());
    }

    private Future<Optional<Map.Entry<String, Integer>>> getProxySettings(String forumId) {
        return this.forumObjectReader.readObject(forumId, Relation.IN_OUT_RELATION)
                .compose(this::parseProxySettings);
    }

    private Future<Optional<Map.Entry<String, Integer>>> parseProxySettings (JsonObject proxyFunction) {
        // Only the first JSON object in the response is read. Address and port both come from its
        // elements.
        final Optional<JsonObject> proxySettings = ForumServiceUtility.findFirstJsonObjectFromJsonObject(proxyFunction);
        final Optional<String> proxyHost = proxySettings.map(settings -> settings.getJsonObject("elements"))
                .map(elements -> elements.getJsonObject("address")).map(address -> address.getString("value"));
        final Optional<Integer> proxyPort = proxySettings.map(settings -> settings.getJsonObject("elements"))
                .map(elements -> elements.getJsonObject("port")).map(address -> address.getInteger("value"));
        // The exclusion list is a JSON array of hosts, or a comma-separated string; only the whole
        // string is trimmed, so entries after a comma keep their leading spaces.
        final Optional<String[]> proxyNonHostsSettings = proxySettings.map(settings -> settings.getJsonObject("elements"))
                .map(elements -> elements.getJsonObject("non_proxy_hosts")).map(nonProxyHosts -> nonProxyHosts.getValue("value"))
                .map(value -> value instanceof JsonArray ? ((JsonArray) value).stream().map(String::valueOf).toArray(String[]::new)
                        : value.toString().trim().split(","));

        // No proxy is returned when this host is excluded or when the address or port is missing.
        // For example, address "p.local" with port 8080 and no exclusion list gives the pair
        // (p.local, 8080).
        if ((proxyNonHostsSettings.isPresent() && proxyNonHostMatchHost(proxyNonHostsSettings.get()))
                || !proxyHost.isPresent() || !proxyPort.isPresent())
            return Future.succeededFuture(Optional.empty());
        else
            return Future.succeededFuture(Optional.of(new AbstractMap.SimpleEntry<>(proxyHost.get(), proxyPort.get())));
    }

    private boolean proxyNonHostMatchHost(String[] nonProxyHostsSettings) {
        // Each entry matches the host itself or a parent domain ("example.org", ".example.org" or
        // "*.example.org"); "*" matches every host and an empty entry matches none.
        return Arrays.stream(nonProxyHostsSettings).anyMatch(this::hostMatchesNonProxyHost);
    }

    private boolean hostMatchesNonProxyHost(String nonProxyHost) {
        // Trimming removes the spaces that the comma split leaves before each entry.
        String pattern = nonProxyHost.trim();
        if (pattern.equals("*"))
            return true;
        if (pattern.startsWith("*"))
            pattern = pattern.substring(1);
        if (pattern.isEmpty())
            return false;
        // Expects host to have been set by a successful parse.
        final String host = this.getHost();
        if (pattern.startsWith("."))
            return host.endsWith(pattern) || host.equals(pattern.substring(1));
        return host.equals(pattern) || host.endsWith("." + pattern);
    }
}
