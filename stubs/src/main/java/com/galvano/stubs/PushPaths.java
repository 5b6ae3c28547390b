/*
 * Stand-in for the push server's paths (part of GalvanoServerStub, see there). It keeps the tokens
 * registered per game and user with their on/off state, and the messages sent to each user.
 */
package com.galvano.stubs;

import com.galvano.android.utils.ObjectUtils;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

class PushPaths {
    /** "gcode/uid" -> token -> push on. */
    private static final Map<String, Map<String, Boolean>> TOKENS = new ConcurrentHashMap<>();
    /** "gcode/uid" -> messages sent. */
    private static final Map<String, List<JSONObject>> MESSAGES = new ConcurrentHashMap<>();

    static void register(GalvanoServerStub server) {
        server.register("/push/token/setting.json", call -> {
            String token = call.param("token");
            if (ObjectUtils.isEmpty(call.param("uid")) || ObjectUtils.isEmpty(call.param("gcode")) || ObjectUtils.isEmpty(token)) {
                return GalvanoServerStub.error(400, "INVALID_PARAMETER");
            }
            TOKENS.computeIfAbsent(user(call), k -> new ConcurrentHashMap<>()).putIfAbsent(token, true);
            return GalvanoServerStub.ok().put("token", token);
        });
        server.register("/push/token/logout.json", call -> {
            Map<String, Boolean> tokens = TOKENS.get(user(call));
            if (tokens == null || tokens.remove(call.param("token")) == null) {
                return GalvanoServerStub.error(404, "UNKNOWN_TOKEN");
            }
            return GalvanoServerStub.ok();
        });
        server.register("/push/token/alarmOn.json", call -> alarm(call, true));
        server.register("/push/token/alarmOff.json", call -> alarm(call, false));
        server.register("/push/msg/insert.json", call -> {
            Map<String, Boolean> tokens = TOKENS.get(user(call));
            if (tokens == null || tokens.isEmpty()) {
                return GalvanoServerStub.error(410, "UNKNOWN_USER");
            }
            JSONObject message = new JSONObject().put("title", call.param("title")).put("msg", call.param("msg"));
            List<JSONObject> sent = MESSAGES.computeIfAbsent(user(call), k -> new ArrayList<>());
            sent.add(message);
            int receivers = 0;
            for (boolean on : tokens.values()) {
                if (on) receivers++;
            }
            return GalvanoServerStub.ok().put("receivers", receivers).put("count", sent.size());
        });
        // A solid PNG of the asked size (w, h) and colour (rgb, hex), for a push's "img".
        server.register("/push/image.png", call -> {
            int w = Integer.parseInt(call.params.getOrDefault("w", "64"));
            int h = Integer.parseInt(call.params.getOrDefault("h", "32"));
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics g = image.getGraphics();
            g.setColor(new Color(Integer.parseInt(call.params.getOrDefault("rgb", "3366cc"), 16)));
            g.fillRect(0, 0, w, h);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        });
    }

    private static Object alarm(GalvanoServerStub.Call call, boolean on) throws Exception {
        Map<String, Boolean> tokens = TOKENS.get(user(call));
        String token = call.param("token");
        if (tokens == null || token == null || !tokens.containsKey(token)) {
            return GalvanoServerStub.error(404, "UNKNOWN_TOKEN");
        }
        tokens.put(token, on);
        return GalvanoServerStub.ok().put("push", on ? 1 : 0);
    }

    private static String user(GalvanoServerStub.Call call) {
        return call.param("gcode") + "/" + call.param("uid");
    }
}
