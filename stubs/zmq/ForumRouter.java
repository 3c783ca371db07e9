// Stand-in for the device's ZMQ forum router (the host process that binds the ROUTER at
// ipc://@zmq_vertx_forum, env BRIDGE_ZMQ_SOCKET overrides). JeroMQ carries ipc:// as TCP on
// loopback, so this router is JeroMQ too.
//
// Every DEALER sends one frame per message: a 4-byte big-endian length, then the JSON frame of the
// Vert.x TCP event-bus bridge ({type, address, replyAddress, headers, body, send}).
//  - "register"/"unregister": the sender serves (or stops serving) "address" (a forum scope, "" for
//    ids without scope).
//  - "send"/"publish" (and "err" replies): when "address" starts with "<identity>." of a connected
//    DEALER, the frame is a reply and goes to that DEALER; otherwise "provider.<scope>" goes to the
//    DEALER that registered "<scope>" (or "provider.<scope>").
// Frames nobody can take are logged and dropped, as the caller then times out. A frame for a provider
// that has registered but whose connection is down (a restarted program reconnecting) is held until
// that provider sends again.
//
// Run (start.sh): java -cp <classes>:<classpath> ForumRouter

import io.vertx.core.json.JsonObject;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.zeromq.SocketType;
import org.zeromq.ZContext;
import org.zeromq.ZMQ;

public class ForumRouter {

    public static void main(String[] args) {
        String address = System.getenv("BRIDGE_ZMQ_SOCKET") != null ? System.getenv("BRIDGE_ZMQ_SOCKET") : "ipc://@zmq_vertx_forum";
        Map<String, String> providers = new HashMap<>();
        Set<String> identities = new HashSet<>();
        Map<String, List<byte[]>> held = new HashMap<>();
        try (ZContext context = new ZContext()) {
            ZMQ.Socket router = context.createSocket(SocketType.ROUTER);
            router.setRouterMandatory(true);
            router.setRouterHandover(true);
            router.bind(address);
            log("ready on " + address);
            while (!Thread.currentThread().isInterrupted()) {
                String from = router.recvStr();
                byte[] frame = router.recv();
                while (router.hasReceiveMore()) {
                    frame = router.recv();
                }
                identities.add(from);
                for (byte[] waiting : held.getOrDefault(from, List.of())) {
                    try {
                        log("held frame " + (router.sendMore(from) && router.send(waiting) ? "delivered to " : "dropped for ") + from);
                    } catch (RuntimeException e) {
                        log("held frame dropped for " + from + " (" + e.getMessage() + ")");
                    }
                }
                held.remove(from);
                JsonObject json;
                try {
                    json = new JsonObject(new String(frame, 4, frame.length - 4, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    log("dropped unreadable frame from " + from + ": " + e.getMessage());
                    continue;
                }
                String type = json.getString("type");
                String target = json.getString("address", "");
                if ("register".equals(type)) {
                    providers.put(target, from);
                    log("registered '" + target + "' -> " + from);
                    continue;
                }
                if ("unregister".equals(type)) {
                    providers.remove(target, from);
                    log("unregistered '" + target + "' from " + from);
                    continue;
                }
                String to = null;
                int dot = target.indexOf('.');
                if (dot > 0 && identities.contains(target.substring(0, dot))) {
                    to = target.substring(0, dot);
                } else {
                    String scope = target.startsWith("provider.") ? target.substring("provider.".length()) : target;
                    to = providers.containsKey(target) ? providers.get(target) : providers.get(scope);
                }
                if (to == null) {
                    log("no provider for " + type + " '" + target + "' from " + from + ", dropped");
                    continue;
                }
                log(type + " " + from + " -> " + to + " '" + target + "'");
                try {
                    if (!router.sendMore(to) || !router.send(frame)) {
                        log("cannot deliver to " + to + ", dropped");
                    }
                } catch (RuntimeException e) {
                    if (target.startsWith(to + ".")) {
                        log("cannot deliver to " + to + " (" + e.getMessage() + "), dropped");
                    } else {
                        log("cannot deliver to " + to + " (" + e.getMessage() + "), held until it is back");
                        held.computeIfAbsent(to, key -> new ArrayList<>()).add(frame);
                    }
                }
            }
        }
    }

    private static void log(String line) {
        System.out.println(java.time.LocalTime.now() + " ForumRouter " + line);
    }
}
