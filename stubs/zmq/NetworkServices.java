// Part of the stand-in for the device's forum providers (DeviceForumProvider.java): the services
// and write actions the device carries out on its networks, networking settings, usages and
// positions.
//  - modbus:325 ({whitelist: [slave ids]}) scans the serial line: modbus:31b then lists the modbus
//    devices held ("<ext>:<n>_mb_81" with a "_mb_32c" slave id in the whitelist, all when it is
//    empty); modbus:326 stops the scan.
//  - local_modbus:84a ({action: Start|Stop, whitelist: [{address}]}) scans the zigbee network:
//    zigbee:447 then lists the zigbee devices held ("_zd_44a" ieee address, as 0x%016x, in the
//    whitelist, all when it is empty); a write on zigbee:445 ({parameters: {action: Stop}}) stops it.
//  - writes on zigbee:432 (channel set), zigbee:43c (open) and zigbee:442 (transmission power)
//    change the network information zigbee:438.
//  - iot.networking.ConfigurationManagementService ({action: Apply}) applies the pending settings:
//    IP (IpV4Set, GatewaySet, IpV6ActivationMode per interface, DnsSet) into InterfaceInf,
//    DnsInf and DefaultGatewayInf, Wi-Fi settings into their information and status objects.
//  - topo:516 ({usage_name}) adds a custom usage "topo:<n>_us_51a" to topo:517 and returns its
//    forum_usage_id; topo:515 / topo:519 ({forum_usage_id, forum_measurement_point_id}) bind and
//    unbind it; topo:518 ({forum_usage_id}) removes it.
//  - topo:533 ({contextualization_setting_type}) adds a position "topo:<n>_cs_534" (the stand-in's
//    own id form) to topo:53a and returns its forum_contextualization_id; topo:535 / topo:53f
//    ({forum_contextualization_id, forum_measurement_point_id}) bind and unbind it; topo:53d removes it.
//  - a write on iot.time_management.DateTimeSet sets the current date-time of DateTimeInf.

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NetworkServices {

    private static final String IP = "iot.networking.ip.interface.";
    private static final String WIFI = "iot.networking.wifi.";

    /** Pending setting -> applied object, element names (null: the object's own value). */
    private static final String[][] APPLIED = {
        {IP + "DnsSet", "assignment_mode", IP + "DnsInf", "dns_assignment_mode"},
        {IP + "DnsSet", "primary_dns", IP + "DnsInf", "primary_dns"},
        {IP + "DnsSet", "secondary_dns", IP + "DnsInf", "secondary_dns"},
        {WIFI + "ActivationMode", null, WIFI + "ActivationModeStatus", null},
        {WIFI + "CountryCodeSetting", null, WIFI + "CountryCodeInformation", null},
        {WIFI + "AntennaSetting", null, WIFI + "AntennaInformation", null},
        {WIFI + "infrastructure.ActivationMode", null, WIFI + "infrastructure.ActivationModeStatus", null},
        {WIFI + "infrastructure.Settings", "ssid", WIFI + "infrastructure.Information", "ssid"},
        {WIFI + "infrastructure.Settings", "authentication_mode", WIFI + "infrastructure.Information", "authentication_mode"},
        {WIFI + "infrastructure.Settings", "authentication_key", WIFI + "infrastructure.Information", "authentication_key"},
    };

    /** Interface suffixes of the IP objects: switched br0, wlan0, eth0, eth1. */
    private static final String[] INTERFACES = {"", "2", "3", "4"};

    private NetworkServices() {
    }

    static void register(DeviceForumProvider provider) {
        provider.services.put("modbus:325", params -> {
            JsonArray whitelist = params.getJsonArray("whitelist", new JsonArray());
            scanned(provider, "modbus:31b", "discovery_status", "nb_device_discovered",
                    devices(provider, "modbus", "mb", "32c", settings -> whitelist.isEmpty()
                            || whitelist.contains(value(settings, "slave_id"))));
            return null;
        });
        provider.services.put("modbus:326", params -> stopped(provider, "modbus:31b", "discovery_status"));
        provider.services.put("local_modbus:84a", params -> {
            if ("Stop".equals(params.getString("action"))) {
                return stopped(provider, "zigbee:447", "disco_status");
            }
            List<String> whitelist = new ArrayList<>();
            params.getJsonArray("whitelist", new JsonArray()).forEach(entry -> whitelist.add(((JsonObject) entry).getString("address", "").toLowerCase()));
            scanned(provider, "zigbee:447", "disco_status", "nb_devices",
                    devices(provider, "zigbee", "zd", "44a", identification -> whitelist.isEmpty()
                            || whitelist.contains(String.format("0x%016x", ((Number) value(identification, "ieee_address")).longValue()))));
            return null;
        });
        provider.writeActions.put("zigbee:445", params -> {
            if ("Stop".equals(params.getJsonObject("parameters", new JsonObject()).getString("action"))) {
                stopped(provider, "zigbee:447", "disco_status");
            }
        });
        provider.writeActions.put("zigbee:432", params -> information(provider, params, "channel_mode", "channel"));
        provider.writeActions.put("zigbee:442", params -> information(provider, params, "trans_power"));
        provider.writeActions.put("zigbee:43c", params -> {
            information(provider, params, "channel_mode", "trans_power");
            set(provider, "zigbee:438", "ntwk_status", "Open");
        });
        provider.services.put("iot.networking.ConfigurationManagementService", params -> {
            if (!"Apply".equals(params.getString("action"))) {
                throw new DeviceForumProvider.ForumError("Std/Err/ServiceArgumentError", "configuration management action " + params.getString("action"));
            }
            apply(provider);
            return null;
        });
        provider.services.put("topo:516", params -> {
            String id = "topo:" + provider.nextInstance("topo", "us") + "_us_51a";
            provider.objects.put(id, new JsonObject().put("$Usage.Usage", new JsonObject().put("_id", id)
                    .put("elements", new JsonObject().put("usage_name", new JsonObject().put("value", params.getString("usage_name"))))));
            relation(provider, "topo:517", "has_usage").add(new JsonObject().put("_id", id));
            return new JsonObject().put("forum_usage_id", id);
        });
        provider.services.put("topo:515", params -> bind(provider, params, "forum_usage_id", "provides_usage_to", true));
        provider.services.put("topo:519", params -> bind(provider, params, "forum_usage_id", "provides_usage_to", false));
        provider.services.put("topo:518", params -> remove(provider, params.getString("forum_usage_id")));
        provider.services.put("topo:533", params -> {
            String id = "topo:" + provider.nextInstance("topo", "cs") + "_cs_534";
            provider.objects.put(id, new JsonObject().put("$Contextualization." + params.getString("contextualization_setting_type") + "Settings",
                    new JsonObject().put("_id", id).put("elements", new JsonObject())));
            relation(provider, "topo:53a", "has_ambient_contextualization_setting").add(new JsonObject().put("_id", id));
            return new JsonObject().put("forum_contextualization_id", id);
        });
        provider.services.put("topo:535", params -> bind(provider, params, "forum_contextualization_id", "provides_context_to", true));
        provider.services.put("topo:53f", params -> bind(provider, params, "forum_contextualization_id", "provides_context_to", false));
        provider.services.put("topo:53d", params -> remove(provider, params.getString("forum_contextualization_id")));
        provider.writeActions.put("iot.time_management.DateTimeSet", params ->
                set(provider, "iot.time_management.DateTimeInf", "current_date_time", params.getValue("value")));
    }

    /** The devices "<extension>:<n>_<code>_81" whose "<code>_<shortId>" object passes the filter. */
    private static List<String> devices(DeviceForumProvider provider, String extension, String code,
            String shortId, Predicate<JsonObject> filter) {
        Pattern pattern = Pattern.compile("^" + extension + ":(\\d+)_" + code + "_" + shortId + "$");
        List<String> found = new ArrayList<>();
        for (String id : provider.objects.fieldNames()) {
            Matcher matcher = pattern.matcher(id);
            if (matcher.find() && filter.test(provider.attributes(id))) {
                found.add(extension + ":" + matcher.group(1) + "_" + code + "_81");
            }
        }
        return found;
    }

    private static void scanned(DeviceForumProvider provider, String informationId, String status, String count, List<String> devices) {
        set(provider, informationId, status, "Completed");
        set(provider, informationId, count, devices.size());
        set(provider, informationId, "discovered_device_identifiers", new JsonArray(devices));
    }

    private static JsonObject stopped(DeviceForumProvider provider, String informationId, String status) {
        set(provider, informationId, status, "Stopped");
        return null;
    }

    /** Copies the given parameters of a zigbee network service write into zigbee:438. */
    private static void information(DeviceForumProvider provider, JsonObject params, String... names) {
        JsonObject parameters = params.getJsonObject("parameters", new JsonObject());
        for (String name : names) {
            if (parameters.containsKey(name)) {
                set(provider, "zigbee:438", name, parameters.getValue(name));
            }
        }
    }

    private static void apply(DeviceForumProvider provider) {
        List<String[]> applied = new ArrayList<>(List.of(APPLIED));
        for (String suffix : INTERFACES) {
            String information = IP + "InterfaceInf" + suffix;
            applied.add(new String[] {IP + "IpV4Set" + suffix, "ip_address", information, "ipv4_address"});
            applied.add(new String[] {IP + "IpV4Set" + suffix, "netmask", information, "netmask"});
            applied.add(new String[] {IP + "IpV4Set" + suffix, "assignment_mode", information, "ipv4_address_assignment_mode"});
            applied.add(new String[] {IP + "GatewaySet" + suffix, "ip_address", information, "gateway"});
            applied.add(new String[] {IP + "IpV6ActivationMode" + suffix, null, information, "ipv6_activation_mode_status"});
        }
        String port = "Switched".equals(provider.attributes("iot.networking.ethernet.EthernetMode").getValue("value")) ? "" : "3";
        applied.add(new String[] {IP + "GatewaySet" + port, "ip_address", IP + "DefaultGatewayInf", null});
        for (String[] row : applied) {
            if (provider.objects.containsKey(row[0]) && provider.objects.containsKey(row[2])) {
                set(provider, row[2], row[3], value(provider.attributes(row[0]), row[1]));
            }
        }
    }

    private static JsonObject bind(DeviceForumProvider provider, JsonObject params, String key, String relation, boolean bound) {
        JsonArray targets = relation(provider, params.getString(key, ""), relation);
        JsonObject target = new JsonObject().put("_id", provider.attributes(params.getString("forum_measurement_point_id", "")).getString("_id"));
        targets.remove(target);
        if (bound) {
            targets.add(target);
        }
        return null;
    }

    /** Removes a usage or position and every relation to it. */
    private static JsonObject remove(DeviceForumProvider provider, String id) {
        if (id == null || !provider.objects.containsKey(id)) {
            throw new DeviceForumProvider.ForumError(DeviceForumProvider.NOT_FOUND, "no object " + id);
        }
        provider.remove(List.of(id));
        return null;
    }

    /** The out-relation of a held object, created when missing. */
    private static JsonArray relation(DeviceForumProvider provider, String id, String name) {
        JsonObject attributes = provider.attributes(id);
        if (!attributes.containsKey("_out_rel")) {
            attributes.put("_out_rel", new JsonObject());
        }
        if (!attributes.getJsonObject("_out_rel").containsKey(name)) {
            attributes.getJsonObject("_out_rel").put(name, new JsonArray());
        }
        return attributes.getJsonObject("_out_rel").getJsonArray(name);
    }

    /** An element's value, or the object's own value when name is null. */
    private static Object value(JsonObject attributes, String name) {
        return name == null ? attributes.getValue("value")
                : attributes.getJsonObject("elements", new JsonObject()).getJsonObject(name, new JsonObject()).getValue("value");
    }

    private static void set(DeviceForumProvider provider, String id, String name, Object value) {
        JsonObject attributes = provider.attributes(id);
        if (name == null) {
            attributes.put("value", value);
            return;
        }
        if (!attributes.containsKey("elements")) {
            attributes.put("elements", new JsonObject());
        }
        JsonObject elements = attributes.getJsonObject("elements");
        elements.put(name, elements.getJsonObject(name, new JsonObject()).put("value", value));
    }
}
