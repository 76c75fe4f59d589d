/*
 * Exercises the help-center chat and the group chat against live socket.io servers whose addresses
 * come from system properties. A test that needs a second party opens its own client socket in
 * connect, kept in the other field so the @After hook can disconnect it even when the test fails.
 * The help-center test seeds a message from the support side, checks it appears, sends from the
 * screen and receives a reply. It then forces the screen's transport to drop and checks the
 * history is not added twice on reconnect. The group test mirrors this with a second member, and a
 * third test points the group address at an unreachable port to check the loading dialog can be
 * dismissed.
 */
package com.obralia.exchangeofficial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.Chatas.GroupChat;
import com.obralia.exchangeofficial.Chatas.HelpCenter;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChatTest extends AppRun {
    /**
     * Set by connect and closed after each test; it stays null in tests that never call connect.
     */
    private Socket other;

    /** Another member of the chat (support in the help center, a second user in the group). */
    private Socket connect(String url) throws Exception {
        other = IO.socket(url);
        // The latch waits for EVENT_CONNECT so the emits that follow are not sent before the
        // connection is up; the test fails if that takes over ten seconds.
        CountDownLatch connected = new CountDownLatch(1);
        other.on(Socket.EVENT_CONNECT, args -> connected.countDown());
        other.connect();
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        return other;
    }

    @After
    public void disconnect() {
        if (other != null) other.disconnect();
    }

    private static String lastText(RecyclerView list) {
        // Reads the message text at the adapter's last position, so the list must not be empty;
        // the idleUntil conditions that call it check the count first.
        View row = row(list, list.getAdapter().getItemCount() - 1);
        return ((TextView) row.findViewById(R.id.text_message)).getText().toString();
    }

    private static void sendFromSupport(Socket support, String text) throws Exception {
        CountDownLatch stored = new CountDownLatch(1);
        // Sends from sender 1 to receiver 2 and waits for the server's Ack, so the message is
        // stored before the screen loads its history.
        support.emit("send_message", new Object[]{new JSONObject().put("sender_id", 1).put("receiver_id", 2)
                .put("type", "text").put("text", text)}, (Ack) args -> stored.countDown());
        assertTrue(stored.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void helpCenterShowsHistorySendsAndReceives() throws Exception {
        signIn("local-user");
        Socket support = connect(System.getProperty("chat.help.url"));
        // Support joins as id 1, matching the sender_id used in sendFromSupport.
        support.emit("join", 1);
        // nanoTime makes the text unique, so a match on the last row can only be this run's
        // message and not history from an earlier run.
        String welcome = "স্বাগতম " + System.nanoTime();
        sendFromSupport(support, welcome);

        HelpCenter help = launch(HelpCenter.class);
        RecyclerView chat = help.findViewById(R.id.recycler_view_chat);
        idleUntil(() -> chat.getAdapter().getItemCount() > 0 && lastText(chat).equals(welcome));
        assertEquals(welcome, lastText(chat));
        // count is the baseline for every later size check in this test.
        int count = chat.getAdapter().getItemCount();

        // Tapping send with an empty input must add no row; settle lets queued work run before the
        // count is compared.
        tap(help.findViewById(R.id.button_send));
        settle();
        assertEquals(count, chat.getAdapter().getItemCount());

        type(help, R.id.edit_text_message, "আমার টাকা এখনো আসেনি");
        tap(help.findViewById(R.id.button_send));
        idleUntil(() -> chat.getAdapter().getItemCount() > count);
        settle();
        // The check after settle needs exactly one new row, so an extra copy of the user's message
        // arriving later would fail it.
        assertEquals(count + 1, chat.getAdapter().getItemCount());
        assertEquals("আমার টাকা এখনো আসেনি", lastText(chat));

        sendFromSupport(support, "দেখছি, একটু অপেক্ষা করুন");
        idleUntil(() -> chat.getAdapter().getItemCount() > count + 1);
        assertEquals("দেখছি, একটু অপেক্ষা করুন", lastText(chat));

        // the connection drops and the socket reconnects by itself: the history is shown once
        Field field = HelpCenter.class.getDeclaredField("mSocket");
        field.setAccessible(true);
        Socket socket = (Socket) field.get(help);
        CountDownLatch reconnected = new CountDownLatch(1);
        // once registers a one-shot listener on an already connected socket, so it counts down on
        // the reconnect.
        socket.once(Socket.EVENT_CONNECT, args -> reconnected.countDown());
        Field engine = Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        ((io.socket.engineio.client.Socket) engine.get(socket.io())).close();
        assertTrue(reconnected.await(10, TimeUnit.SECONDS));
        settle();
        // The list must hold only count plus the two messages added since, so history loaded again
        // on the new connection must not be appended a second time.
        assertEquals(count + 2, chat.getAdapter().getItemCount());
    }

    @Test
    public void groupChatShowsHistoryAndRelaysMessages() throws Exception {
        signIn("local-user");
        Socket member = connect(System.getProperty("chat.group.url"));
        // A CopyOnWriteArrayList because the socket callback adds from the client's thread while
        // the test thread reads the list in idleUntil.
        List<JSONObject> received = new CopyOnWriteArrayList<>();
        member.on("receive_group_message", args -> received.add((JSONObject) args[0]));
        // The member joins group 1 as user 3 before sending, so it also receives the messages
        // relayed from the screen.
        member.emit("join_group", new JSONObject().put("groupId", 1).put("userId", 3));
        String hello = "সবাইকে সালাম " + System.nanoTime();
        member.emit("send_group_message", new JSONObject().put("groupId", 1).put("userId", 3).put("type", "text").put("text", hello));

        GroupChat group = launch(GroupChat.class);
        RecyclerView chat = group.findViewById(R.id.groupMassagesChat);
        idleUntil(() -> chat.getAdapter().getItemCount() > 0 && lastText(chat).equals(hello));
        View last = row(chat, chat.getAdapter().getItemCount() - 1);
        // The emitted payload carries no name, only userId 3, so the sender name shown on the last
        // row has to come from the server's data for that user.
        assertEquals("করিম", ((TextView) last.findViewById(R.id.sender_name)).getText().toString());
        int count = chat.getAdapter().getItemCount();

        type(group, R.id.edmassages, "ওয়ালাইকুম সালাম");
        tap(group.findViewById(R.id.send_image));
        // The sent message appears at once, with no wait, before the other member is seen to
        // receive it.
        assertEquals(count + 1, chat.getAdapter().getItemCount());
        idleUntil(() -> !received.isEmpty());
        assertEquals("ওয়ালাইকুম সালাম", received.get(0).getString("text"));
        // The member gets the screen's message with a username field that is the name of the
        // signed-in account.
        assertEquals("রহিম উদ্দিন", received.get(0).getString("username"));

        member.emit("send_group_message", new JSONObject().put("groupId", 1).put("userId", 3).put("type", "text").put("text", "কেমন আছেন?"));
        idleUntil(() -> chat.getAdapter().getItemCount() > count + 1);
        assertEquals("কেমন আছেন?", lastText(chat));
    }

    @Test
    public void groupLoadingDialogClosesWhenTheServerIsUnreachable() {
        signIn("local-user");
        String url = System.getProperty("chat.group.url");
        // Port 1 on the loopback address serves as an unreachable server; the property is restored
        // in finally so a failing launch cannot leave the bad address for later tests.
        System.setProperty("chat.group.url", "http://127.0.0.1:1");
        try {
            launch(GroupChat.class);
        } finally {
            System.setProperty("chat.group.url", url);
        }
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Back on the dialog must dismiss it, so the user is not left behind a loading dialog that
        // never closes.
        loading.onBackPressed();
        assertFalse(loading.isShowing());
    }
}
