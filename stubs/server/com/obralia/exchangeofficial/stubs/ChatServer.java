// Stand-in for the chat servers of HelpCenter and GroupChat (hosts that cannot be had here): a small
// working Socket.IO server (netty-socketio) on 127.0.0.1 that stores messages and relays them.
// Help center: join, get_initial_messages, send_message → receive_message to the other side.
// Group: join_group, get_group_messages, send_group_message → receive_group_message to the other
// members, each message with its sender's name and image from the backend stand-in's accounts.
package com.obralia.exchangeofficial.stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Ids arrive as a Number or a numeric string and are read through number. Direct and group
 * histories sit in in-memory lists, each under its own lock, and each message's id is the list
 * size plus one. A direct message is acknowledged to its sender and emitted to the user_ room
 * named by receiver_id. A group message goes to its group room but not to the sending client.
 */
public class ChatServer {
    public final String url;
    private final SocketIOServer server;
    private final List<Map<String, Object>> direct = new ArrayList<>();
    private final List<Map<String, Object>> group = new ArrayList<>();

    public ChatServer(Backend backend) throws IOException {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        try (ServerSocket free = new ServerSocket(0)) {
            config.setPort(free.getLocalPort());
        }
        url = "http://127.0.0.1:" + config.getPort();
        server = new SocketIOServer(config);

        server.addEventListener("join", Integer.class, (client, userId, ack) -> client.joinRoom("user_" + userId));
        server.addEventListener("get_initial_messages", Map.class, (client, data, ack) -> {
            int a = number(data.get("userId")), b = number(data.get("receiverId"));
            List<Map<String, Object>> history = new ArrayList<>();
            synchronized (direct) {
                for (Map<String, Object> m : direct) {
                    int from = (int) m.get("sender_id"), to = (int) m.get("receiver_id");
                    if ((from == a && to == b) || (from == b && to == a)) history.add(m);
                }
            }
            ack.sendAckData(history);
        });
        server.addEventListener("send_message", Map.class, (client, data, ack) -> {
            Map<String, Object> message = new LinkedHashMap<>(data);
            message.put("sender_id", number(data.get("sender_id")));
            message.put("receiver_id", number(data.get("receiver_id")));
            message.put("status", 1);
            message.put("created_at", time("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault()));
            synchronized (direct) {
                message.put("id", direct.size() + 1);
                direct.add(message);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", "ok");
            answer.put("message", message);
            ack.sendAckData(answer);
            server.getRoomOperations("user_" + message.get("receiver_id")).sendEvent("receive_message", message);
        });

        server.addEventListener("join_group", Map.class, (client, data, ack) -> client.joinRoom("group_" + number(data.get("groupId"))));
        server.addEventListener("get_group_messages", Map.class, (client, data, ack) -> {
            int groupId = number(data.get("groupId"));
            List<Map<String, Object>> history = new ArrayList<>();
            synchronized (group) {
                for (Map<String, Object> m : group) {
                    if ((int) m.get("group_id") == groupId) history.add(m);
                }
            }
            ack.sendAckData(history);
        });
        server.addEventListener("send_group_message", Map.class, (client, data, ack) -> {
            int groupId = number(data.get("groupId")), userId = number(data.get("userId"));
            JSONObject sender = backend.accountByUid(String.valueOf(userId));
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("group_id", groupId);
            message.put("sender_id", userId);
            message.put("username", sender != null ? sender.optString("username") : "Unknown");
            message.put("image_url", sender != null ? sender.optString("image_url") : "");
            message.put("type", String.valueOf(data.getOrDefault("type", "text")));
            message.put("text", String.valueOf(data.getOrDefault("text", "")));
            message.put("created_at", time("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZone.getTimeZone("UTC")));
            synchronized (group) {
                message.put("id", group.size() + 1);
                group.add(message);
            }
            server.getRoomOperations("group_" + groupId).sendEvent("receive_group_message", client, message);
        });
        server.start();
    }

    public void stop() {
        server.stop();
    }

    private static int number(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
    }

    private static String time(String pattern, TimeZone zone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date());
    }
}
