/*
 * Runs a one-to-one support chat over a Socket.IO connection between the signed-in user and
 * receiver id 1. onCreate reads the user id, attaches a ChatAdapter and opens the socket. On each
 * connect the screen joins with its user id and asks for the history, which replaces what the
 * adapter holds. Incoming "receive_message" events and acknowledged "send_message" emits are added
 * on the UI thread, since socket callbacks arrive on another thread. onDestroy disconnects and
 * detaches both listeners.
 */
package com.obralia.exchangeofficial.Chatas;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.R;
import com.obralia.exchangeofficial.appsServer.UserDataFetcher;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpCenter extends AppCompatActivity {

    private RecyclerView recyclerView;
    private EditText messageEditText;
    private ImageView sendButton;
    private ChatAdapter chatAdapter;

    private Socket mSocket;

    /**
     * Stays 0 until onCreate parses it; setupRecyclerView and setupSocket run after that, so the
     * adapter and the join both get the real id.
     */
    private int currentUserId = 0;
    /**
     * The filter in onReceiveMessage uses the literal 1 instead of this field, so the two have to
     * change together.
     */
    private final int receiverId = 1; // Default receiver
    private static final String TAG = "HelpCenter";

    private final Gson gson = new Gson();
    private final OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_help_center);

        // Init UI
        recyclerView = findViewById(R.id.recycler_view_chat);
        messageEditText = findViewById(R.id.edit_text_message);
        sendButton = findViewById(R.id.button_send);

        // Get current user ID
        currentUserId = Integer.parseInt(UserDataFetcher.userDetails(this, "uid"));
        Log.e(TAG, "Current User ID: " + currentUserId);

        // The adapter is created before the socket because the socket listeners write into
        // chatAdapter.
        setupRecyclerView();
        setupSocket();

        // Send button click
        sendButton.setOnClickListener(v -> sendTextMessage());

        ImageView back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpCenter.super.onBackPressed(); // This will close the current activity and go back
            }
        });
    }

    private void setupRecyclerView() {
        chatAdapter = new ChatAdapter(currentUserId, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(chatAdapter);
        Log.e(TAG, "RecyclerView setup complete");
    }

    private void setupSocket() {
        try {
            // The address is read from the chat.help.url system property when it is set, otherwise
            // the built-in default is used.
            mSocket = IO.socket(System.getProperty("chat.help.url", "https://chat.service.example"));
            Log.e(TAG, "Socket created");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Socket creation failed: " + e.getMessage());
        }

        // Listeners are registered before connect so the first connect event is not missed.
        mSocket.on(Socket.EVENT_CONNECT, onConnect);
        mSocket.on("receive_message", onReceiveMessage);

        mSocket.connect();
        Log.e(TAG, "Socket connecting...");
    }

    /**
     * Runs on every connect event, including reconnections, and each run rejoins and reloads the
     * history.
     */
    private final Emitter.Listener onConnect = args -> {
        Log.e(TAG, "Socket connected");
        mSocket.emit("join", currentUserId);
        Log.e(TAG, "Join emitted for user: " + currentUserId);
        fetchInitialMessages();
    };

    private final Emitter.Listener onReceiveMessage = args -> {
        // Parsing and adapter changes both run on the UI thread, because RecyclerView may only be
        // changed there.
        runOnUiThread(() -> {
            String data = args[0].toString();
            Log.e(TAG, "Received message data: " + data);
            ChatMessage message = gson.fromJson(data, ChatMessage.class);

            // Keeps only traffic between the current user and id 1: with currentUserId 42, sender
            // 1 to receiver 42 and sender 42 to receiver 1 are shown, while sender 7 to receiver
            // 42 is dropped.
            if ((message.getSenderId() == 1 && message.getReceiverId() == currentUserId) ||
                    (message.getSenderId() == currentUserId && message.getReceiverId() == 1)) {
                chatAdapter.addMessage(message);
                // With n items the last index is n - 1, so the list scrolls to the newest message.
                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                Log.e(TAG, "Message added to RecyclerView: " + message.getText());
            }
        });
    };

    private void sendTextMessage() {
        // Input is trimmed, so whitespace-only text sends nothing.
        String textMessage = messageEditText.getText().toString().trim();
        if (textMessage.isEmpty())
            return;

        Log.e(TAG, "Sending text message: " + textMessage);
        sendMessageToServer("text", textMessage, null, null, null);
        // The field is cleared right after the emit, before any acknowledgement, so text the
        // server does not accept is neither kept nor shown.
        messageEditText.setText("");
    }

    /**
     * Null arguments become "" or 0L, so the payload always carries all seven keys.
     */
    private void sendMessageToServer(String type, String text, String mediaUrl, String mediaMime, Long mediaSize) {
        JSONObject message = new JSONObject();
        try {
            message.put("sender_id", currentUserId);
            message.put("receiver_id", receiverId);
            message.put("type", type);
            message.put("text", text != null ? text : "");
            message.put("media_url", mediaUrl != null ? mediaUrl : "");
            message.put("media_mime", mediaMime != null ? mediaMime : "");
            message.put("media_size", mediaSize != null ? mediaSize : 0L);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "Emitting send_message: " + message.toString());

        // Nothing is shown locally until the server acknowledges; only a status of "ok" adds the
        // server's returned message object, not the local payload, and any other status adds
        // nothing.
        mSocket.emit("send_message", new Object[] { message }, (Ack) args -> {
            JSONObject response = (JSONObject) args[0];
            Log.e(TAG, "send_message response: " + response.toString());
            try {
                if ("ok".equals(response.getString("status"))) {
                    JSONObject messageJson = response.getJSONObject("message");
                    ChatMessage sentMessage = gson.fromJson(messageJson.toString(), ChatMessage.class);
                    runOnUiThread(() -> {
                        chatAdapter.addMessage(sentMessage);
                        recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                        Log.e(TAG, "Message added to RecyclerView: " + sentMessage.getText());
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "send_message JSON parse error: " + e.getMessage());
            }
        });
    }

    private void fetchInitialMessages() {
        JSONObject data = new JSONObject();
        try {
            // These keys are camelCase, unlike the snake_case keys of send_message, and must match
            // what the server reads for this event.
            data.put("userId", currentUserId);
            data.put("receiverId", receiverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "Fetching initial messages: " + data.toString());

        mSocket.emit("get_initial_messages", new Object[] { data }, (Ack) args -> {
            String messagesJson = args[0].toString();
            Log.e(TAG, "Initial messages received: " + messagesJson);
            // The anonymous TypeToken subclass keeps the generic type List<ChatMessage>, which
            // Gson needs to build typed elements.
            Type messageListType = new TypeToken<List<ChatMessage>>() {
            }.getType();
            List<ChatMessage> messages = gson.fromJson(messagesJson, messageListType);

            runOnUiThread(() -> {
                // Clearing before adding makes a reload after reconnection replace the list rather
                // than duplicate it.
                chatAdapter.clearMessages();
                chatAdapter.addMessages(messages);
                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                Log.e(TAG, "Initial messages loaded into RecyclerView");
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSocket.disconnect();
        // Removing the listeners drops the socket's references to this activity's callbacks.
        mSocket.off(Socket.EVENT_CONNECT, onConnect);
        mSocket.off("receive_message", onReceiveMessage);
        Log.e(TAG, "Socket disconnected and listeners removed");
    }
}
