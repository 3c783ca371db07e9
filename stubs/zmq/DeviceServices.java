// Part of the stand-in for the device's forum providers (DeviceForumProvider.java): the services
// and write actions the device carries out on its devices (create, delete).

import io.vertx.core.json.JsonObject;

final class DeviceServices {

    private DeviceServices() {
    }

    static void register(DeviceForumProvider provider) {
    }
}
