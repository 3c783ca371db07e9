// Part of the stand-in for the device's forum providers (DeviceForumProvider.java): the services
// and write actions the device carries out on its devices.
//  - topo:512 (electrical) and io_block:552 (IO, {pin_mode}) add a device: the objects of the
//    first seeded device of that kind ("<ext>:1_<code>_*") copied under the next free instance
//    number, made a child of bridge_component; the return holds its forum_device_id.
//  - topo:513 and io_block:2b4 ({forum_device_id}), modbus:30d ({forum_id}, or under parameters) and a
//    write on zigbee:43f ({parameters:{device_id, forced_removal}}) remove a device: its objects
//    and every relation to them.
//  - fw_up:265 ({action: Start}) installs the uploaded firmware: fw_up:25e reports it done.
//  - security:26 ({old_password, new_password}, base64) changes the password.

import io.vertx.core.json.JsonObject;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DeviceServices {

    private DeviceServices() {
    }

    static void register(DeviceForumProvider provider) {
        provider.services.put("topo:512", params -> create(provider, "topo", "ed"));
        provider.services.put("io_block:552", params -> create(provider, "io_block", "iod"));
        provider.services.put("topo:513", params -> delete(provider, params.getString("forum_device_id")));
        provider.services.put("io_block:2b4", params -> delete(provider, params.getString("forum_device_id")));
        provider.services.put("modbus:30d", params -> delete(provider, params.getString("forum_id",
                params.getJsonObject("parameters", new JsonObject()).getString("forum_id"))));
        provider.writeActions.put("zigbee:43f", params -> delete(provider, params.getJsonObject("parameters", new JsonObject()).getString("device_id")));
        provider.services.put("fw_up:265", params -> {
            if (!"Start".equals(params.getString("action"))) {
                throw new DeviceForumProvider.ForumError("Std/Err/ServiceArgumentError", "fw_up:265 action " + params.getString("action"));
            }
            provider.attributes("fw_up:25e").put("elements", new JsonObject()
                    .put("installation_status", new JsonObject().put("value", "Success"))
                    .put("installation_progression", new JsonObject().put("value", 100)));
            return null;
        });
        provider.services.put("security:26", params -> {
            for (String name : new String[] {"old_password", "new_password"}) {
                try {
                    if (Base64.getDecoder().decode(params.getString(name, "")).length == 0) {
                        throw new IllegalArgumentException("empty");
                    }
                } catch (IllegalArgumentException e) {
                    throw new DeviceForumProvider.ForumError("Std/Err/ServiceArgumentError", "security:26 " + name + ": " + e.getMessage());
                }
            }
            return null;
        });
    }

    private static JsonObject create(DeviceForumProvider provider, String extension, String code) {
        String seeded = extension + ":1_" + code + "_";
        String created = extension + ":" + provider.nextInstance(extension, code) + "_" + code + "_";
        for (String id : provider.instanceIds(extension, "1", code)) {
            String copy = provider.objects.getJsonObject(id).encode().replace("\"" + seeded, "\"" + created);
            provider.objects.put(created + id.substring(seeded.length()), new JsonObject(copy));
        }
        String deviceId = created + "81";
        provider.attributes("bridge_component").getJsonObject("_out_rel").getJsonArray("has_child")
                .add(new JsonObject().put("_id", deviceId));
        return new JsonObject().put("forum_device_id", deviceId);
    }

    private static JsonObject delete(DeviceForumProvider provider, String deviceId) {
        Matcher device = Pattern.compile("^([a-zA-Z_]+):(\\d+)_([a-zA-Z]+)_81$").matcher(deviceId == null ? "" : deviceId);
        List<String> ids = device.find() ? provider.instanceIds(device.group(1), device.group(2), device.group(3)) : List.of();
        if (ids.isEmpty()) {
            throw new DeviceForumProvider.ForumError(DeviceForumProvider.NOT_FOUND, "no device " + deviceId);
        }
        provider.remove(ids);
        return null;
    }
}
