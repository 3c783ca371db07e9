// Stand-in for the device's own forum providers (the scopes the device serves, e.g. zigbee, modbus,
// io_block, fw_up, topo, security, health, event, and the ids without scope such as
// bridge_component or iot.phys_ident.*), reached through the ZMQ forum router.
//
// It holds the forum objects in memory, seeded from a JSON file:
//   {"scopes": ["zigbee", ..., ""],                      scopes registered at the router ("" = ids without scope)
//    "objects": {"<forumId>": {"$<class>": {"_id": "<forumId>", ...}}},   read values as the device answers them
//    "services": {"<serviceId>": {<return>} or null}}                     service ids and what they return
// Requests arrive as TCP event-bus bridge frames (4-byte length + JSON) whose body holds readRequest,
// writeRequest or serviceRequest (header "action"); the answer goes back as a "send" frame to the
// request's replyAddress:
//  - readObject: {"status":"Std/Inf/Ok","value":{...}} with "_in_rel"/"_out_rel" kept as the
//    request's relationInclusionCode asks (none when absent); comma-separated ids answer
//    {"status":"Std/Inf/Ok","values":{"<id>":{status, value}}};
//  - writeObject: deep-merges the params into the object, {"status":"Std/Inf/Ok"};
//  - invokeService: {"status":"Std/Inf/Ok","return":{...}};
//  - unknown ids: {"status":"Std/Err/ObjectIdNotFound"}; other actions: Std/Err/InvalidRequest.
//
// Run: java -cp <classpath> DeviceForumProvider.java <seed.json>

import io.vertx.core.buffer.Buffer;
import io.vertx.core.json.JsonObject;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

public class DeviceForumProvider {

    private static final String OK = "Std/Inf/Ok";
    private static final String NOT_FOUND = "Std/Err/ObjectIdNotFound";

    private final JsonObject objects;
    private final JsonObject services;

    DeviceForumProvider(JsonObject seed) {
        this.objects = seed.getJsonObject("objects", new JsonObject());
        this.services = seed.getJsonObject("services", new JsonObject());
    }

    @SuppressWarnings("deprecation")
    public static void main(String[] args) throws Exception {
        JsonObject seed = new JsonObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
        DeviceForumProvider provider = new DeviceForumProvider(seed);
        String address = System.getenv("BRIDGE_ZMQ_SOCKET") != null ? System.getenv("BRIDGE_ZMQ_SOCKET") : "ipc://@zmq_vertx_forum";
        try (ZContext context = new ZContext()) {
            ZMQ.Socket dealer = context.createSocket(SocketType.DEALER);
            dealer.setIdentity("device_provider".getBytes(StandardCharsets.UTF_8));
            // Registers again on every (re)connection, so a restarted router learns the scopes.
            dealer.monitor("inproc://device_provider.monitor", ZMQ.EVENT_CONNECTED);
            ZMQ.Socket monitor = context.createSocket(SocketType.PAIR);
            monitor.connect("inproc://device_provider.monitor");
            dealer.connect(address);
            ZMQ.Poller poller = context.createPoller(2);
            poller.register(dealer, ZMQ.Poller.POLLIN);
            poller.register(monitor, ZMQ.Poller.POLLIN);
            log("connecting to " + address + " with " + provider.objects.size() + " objects, " + provider.services.size() + " services");
            while (!Thread.currentThread().isInterrupted()) {
                poller.poll(1000);
                if (poller.pollin(1) && ZMQ.Event.recv(monitor).getEvent() == ZMQ.EVENT_CONNECTED) {
                    for (Object scope : seed.getJsonArray("scopes")) {
                        dealer.send(frame(new JsonObject().put("type", "register").put("address", scope)));
                    }
                    log("connected, registered scopes " + seed.getJsonArray("scopes"));
                }
                byte[] request;
                while (poller.pollin(0) && (request = dealer.recv(ZMQ.DONTWAIT)) != null) {
                    String text = new String(request, 4, request.length - 4, StandardCharsets.UTF_8);
                    try {
                        JsonObject json = new JsonObject(text);
                        String action = json.getJsonObject("headers", new JsonObject()).getString("action");
                        JsonObject response = provider.handle(action, json.getJsonObject("body", new JsonObject()));
                        log(action + " " + json.getJsonObject("body") + " -> " + response);
                        dealer.send(frame(new JsonObject().put("type", "send").put("address", json.getString("replyAddress")).put("body", response)));
                    } catch (RuntimeException e) {
                        log("cannot answer " + text + ": " + e);
                    }
                }
            }
        }
    }

    JsonObject handle(String action, JsonObject body) {
        if ("readObject".equals(action)) {
            JsonObject request = body.getJsonObject("readRequest");
            String forumId = request.getString("forumId", "");
            if (!forumId.contains(",")) {
                return read(forumId, request.getString("relationInclusionCode"));
            }
            JsonObject values = new JsonObject();
            for (String id : forumId.split(",")) {
                values.put(id, read(id, request.getString("relationInclusionCode")));
            }
            return new JsonObject().put("status", OK).put("values", values);
        }
        if ("writeObject".equals(action)) {
            JsonObject request = body.getJsonObject("writeRequest");
            JsonObject value = objects.getJsonObject(request.getString("forumId", ""));
            if (value == null) {
                return new JsonObject().put("status", NOT_FOUND);
            }
            value.getJsonObject(value.fieldNames().iterator().next()).mergeIn(request.getJsonObject("params", new JsonObject()), true);
            return new JsonObject().put("status", OK);
        }
        if ("invokeService".equals(action)) {
            String forumId = body.getJsonObject("serviceRequest").getString("forumId", "");
            if (!services.containsKey(forumId)) {
                return new JsonObject().put("status", NOT_FOUND);
            }
            JsonObject response = new JsonObject().put("status", OK);
            return services.getJsonObject(forumId) == null ? response : response.put("return", services.getJsonObject(forumId).copy());
        }
        return new JsonObject().put("status", "Std/Err/InvalidRequest");
    }

    /**
     * The relation code is the Relation enum name (NONE_RELATION, IN_RELATION, OUT_RELATION,
     * IN_OUT_RELATION) as the request converters write it, or its code (none, in_ref, out_ref, ref).
     */
    private JsonObject read(String forumId, String relation) {
        JsonObject stored = objects.getJsonObject(forumId);
        if (stored == null) {
            return new JsonObject().put("status", NOT_FOUND);
        }
        JsonObject value = stored.copy();
        String rel = relation == null ? "NONE_RELATION" : relation.toUpperCase();
        boolean in = rel.equals("IN_RELATION") || rel.equals("IN_REF") || rel.equals("IN_OUT_RELATION") || rel.equals("REF");
        boolean out = rel.equals("OUT_RELATION") || rel.equals("OUT_REF") || rel.equals("IN_OUT_RELATION") || rel.equals("REF");
        JsonObject attributes = value.getJsonObject(value.fieldNames().iterator().next());
        if (!in) {
            attributes.remove("_in_rel");
        }
        if (!out) {
            attributes.remove("_out_rel");
        }
        return new JsonObject().put("status", OK).put("value", value);
    }

    private static byte[] frame(JsonObject json) {
        byte[] payload = json.encode().getBytes(StandardCharsets.UTF_8);
        return Buffer.buffer().appendInt(payload.length).appendBytes(payload).getBytes();
    }

    private static void log(String line) {
        System.out.println(java.time.LocalTime.now() + " DeviceForumProvider " + line);
    }
}
