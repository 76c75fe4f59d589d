/*
 * Runs a group chat screen over a Socket.IO connection. onCreate reads the user id, builds the
 * adapter and calls setupSocket. setupSocket connects, joins the group, requests the group's
 * history through an acknowledgement callback, and appends pushed messages as they arrive. Sending
 * adds the message to messageList locally first, then emits it to the server. The socket callbacks
 * switch to the UI thread before touching messageList or the adapter, which the send button also
 * changes, and onDestroy disconnects.
 */
package com.obralia.exchangeofficial.Chatas;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupChat extends AppCompatActivity {

    private RecyclerView groupMassagesChat;
    private GroupChatAdapter adapter;
    private List<GroupMessageModel> messageList = new ArrayList<>();
    private EditText edmassages;
    private Socket socket;
    private ImageView send_image;

    /**
     * The user id default is overwritten by the parsed uid in onCreate. groupId stays 1, so this
     * screen always uses group 1.
     */
    private int currentUserId = 1;
    private int groupId = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_chat);

        groupMassagesChat = findViewById(R.id.groupMassagesChat);
        edmassages = findViewById(R.id.edmassages);
        send_image = findViewById(R.id.send_image);

        String uid = UserDataFetcher.userDetails(this, "uid");
        // The stored uid must be a decimal integer string, or parseInt throws and the activity
        // fails to start.
        currentUserId = Integer.parseInt(uid);

        adapter = new GroupChatAdapter(messageList, currentUserId);
        groupMassagesChat.setLayoutManager(new LinearLayoutManager(this));
        // Every change to messageList below is followed by an adapter notify call.
        groupMassagesChat.setAdapter(adapter);

        setupSocket();

        ImageView back =findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        send_image.setOnClickListener(v -> {
            String text = edmassages.getText().toString().trim();
            // Blank or whitespace-only input is ignored. The message is added to the list before
            // the emit, so it appears without waiting for the server.
            if (!TextUtils.isEmpty(text)) {
                addMessageToList(text);
                sendMessageToServer(text);
                edmassages.setText("");
            }
        });
    }

    private void setupSocket() {
        try {
            Log.e("GroupChat", "Initializing socket connection...");
            // The server address comes from the chat.group.url system property, with a fixed
            // default when the property is unset.
            socket = IO.socket(System.getProperty("chat.group.url", "https://chat.sample-service.example"));
            socket.connect();

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading messages...");
            // Cancelable, so the user can dismiss it if the history reply never arrives.
            progressDialog.setCancelable(true);
            progressDialog.show();

            // Only logs the connection. The join and history requests below are emitted right
            // after connect() without waiting for this event.
            socket.on(Socket.EVENT_CONNECT, args -> runOnUiThread(() ->
                    Log.e("GroupChat", "Socket connected: " + socket.id())
            ));

            // An anonymous subclass whose initializer fills the object. A JSONException from put
            // falls through to the outer catch.
            socket.emit("join_group", new JSONObject() {{
                put("groupId", groupId);
                put("userId", currentUserId);
            }});

            JSONObject fetchData = new JSONObject();
            fetchData.put("groupId", groupId);
            Log.e("GroupChat", "Fetching group messages for groupId=" + groupId);

            // The Ack runs on a socket thread, hence runOnUiThread. The reply's first argument may
            // arrive as a JSONArray or a List; any other type leaves the list cleared and empty.
            socket.emit("get_group_messages", fetchData, (Ack) rawArgs -> runOnUiThread(() -> {
                try {
                    // Clearing first makes the history reply replace whatever the list held,
                    // including messages added locally before the reply arrived.
                    messageList.clear();

                    if (rawArgs != null && rawArgs.length > 0) {
                        Object first = rawArgs[0];
                        JSONArray array = null;

                        if (first instanceof JSONArray) {
                            array = (JSONArray) first;
                        } else if (first instanceof List) {
                            array = new JSONArray((List) first);
                        }

                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject msgJson = array.optJSONObject(i);
                                // Entries that are not objects are skipped and do not abort the
                                // loop.
                                if (msgJson != null) {
                                    GroupMessageModel msg = GroupMessageModel.fromJson(msgJson);
                                    Log.e("GroupChat", "FetchingJson: " + msgJson);
                                    Log.e("GroupChat", "SenderName: " + msg.getSenderName());
                                    Log.e("GroupChat", "SenderImage: " + msg.getSenderImage());
                                    if (msg != null) messageList.add(msg);
                                }
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                    if (!messageList.isEmpty()) {
                        groupMassagesChat.scrollToPosition(messageList.size() - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("GroupChat", "Error parsing group messages", e);
                } finally {
                    // Runs after both success and a parse error, so the dialog closes once any
                    // reply arrives.
                    progressDialog.dismiss();
                }
            }));

            socket.on("receive_group_message", args -> runOnUiThread(() -> {
                if (args != null && args.length > 0 && args[0] != null) {
                    JSONObject obj = null;
                    Object obj_first = args[0];
                    // The pushed payload may be a JSONObject or a Map. Other types, and a Map that
                    // fails conversion, are dropped.
                    if (obj_first instanceof JSONObject) {
                        obj = (JSONObject) obj_first;
                    } else if (obj_first instanceof Map) {
                        try {
                            obj = new JSONObject((Map<?, ?>) obj_first);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    if (obj != null) {
                        GroupMessageModel msg = GroupMessageModel.fromJson(obj);
                        if (msg != null) {
                            messageList.add(msg);
                            // Appends at the end and scrolls there so the newest message is
                            // visible.
                            adapter.notifyItemInserted(messageList.size() - 1);
                            groupMassagesChat.scrollToPosition(messageList.size() - 1);
                        }
                    }
                }
            }));

            socket.on(Socket.EVENT_DISCONNECT, args -> runOnUiThread(() ->
                    Log.e("GroupChat", "Socket disconnected")
            ));

        } catch (Exception e) {
            Log.e("GroupChat", "Socket setup exception", e);
        }
    }

    // The other members get it from the server, which keeps it in the group's history
    private void sendMessageToServer(String text) {
        try {
            JSONObject data = new JSONObject();
            data.put("groupId", groupId);
            data.put("userId", currentUserId);
            data.put("type", "text");
            data.put("text", text);
            socket.emit("send_group_message", data);
        } catch (Exception e) {
            Log.e("GroupChat", "send_group_message failed", e);
        }
    }

    private void addMessageToList(String text) {
        // Fills the local copy with the stored name, image and uid, so the sender row renders at
        // once without a server reply.
        String userName = UserDataFetcher.userDetails(this, "username");
        String image_url = UserDataFetcher.userDetails(this, "image_url");
        String uid = UserDataFetcher.userDetails(this, "uid");
        int senderId = Integer.parseInt(uid);
        // The timestamp is ISO-8601 in UTC, with milliseconds and a literal Z. Locale.US keeps the
        // digits ASCII.
        SimpleDateFormat serverFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        serverFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The id is derived locally as list size plus one: with 4 messages listed, it is 5. The
        // media fields are empty and the media size is 0.
        GroupMessageModel msg = new GroupMessageModel(
                messageList.size() + 1,
                groupId,
                senderId,
                userName,
                image_url,
                "text",
                text,
                "",
                "",
                0L,
                serverFormat.format(new Date())
        );
        messageList.add(msg);
        adapter.notifyItemInserted(messageList.size() - 1);
        groupMassagesChat.scrollToPosition(messageList.size() - 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The socket is null when IO.socket threw in setupSocket.
        if (socket != null) socket.disconnect();
    }
}
