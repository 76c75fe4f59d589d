/*
 * Renders chat messages in a RecyclerView as two row kinds: one for the current user's messages
 * and one for everyone else's. The row kind is chosen by comparing each message's sender id with
 * the id given to the constructor. The adapter owns its list, and callers change it only through
 * addMessage, addMessages or clearMessages, each of which sends the matching RecyclerView
 * notification. Both view holders bind the same way: they hide the text, image and audio views,
 * show the one that matches the message type, format the creation time as a clock time, and set a
 * status icon.
 */
package com.obralia.exchangeofficial.Chatas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obralia.exchangeofficial.R;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Returned by getItemViewType and read back by onCreateViewHolder. The two values only need to
     * differ.
     */
    private static final int TYPE_SENDER = 1;
    private static final int TYPE_RECEIVER = 2;

    /**
     * Changed only through the add and clear methods below, so every change is paired with a
     * notify call.
     */
    private final List<ChatMessage> messageList = new ArrayList<>();
    private final int currentUserId;
    private final Context context;

    public ChatAdapter(int currentUserId, Context context) {
        this.currentUserId = currentUserId;
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        ChatMessage msg = messageList.get(position);
        // Example: with currentUserId 7, a message from sender 7 uses the sender layout, and one
        // from sender 9 uses the receiver layout.
        return msg.getSenderId() == currentUserId ? TYPE_SENDER : TYPE_RECEIVER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SENDER) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_message_sender, parent, false);
            return new SenderViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_message_receiver, parent, false);
            return new ReceiverViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChatMessage msg = messageList.get(position);
        // The holder class always matches the view type created for this position, so the cast in
        // the else branch holds.
        if (holder instanceof SenderViewHolder) {
            ((SenderViewHolder) holder).bind(msg);
        } else {
            ((ReceiverViewHolder) holder).bind(msg);
        }
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    public void addMessage(ChatMessage message) {
        messageList.add(message);
        // The new item sits at the last index, size minus one, so only that row is inserted and
        // the rest of the list is not redrawn.
        notifyItemInserted(messageList.size() - 1);
    }

    public void clearMessages() {
        messageList.clear();
        // A full refresh is used because every position is removed at once.
        notifyDataSetChanged();
    }

    public void addMessages(List<ChatMessage> messages) {
        int oldSize = messageList.size();
        messageList.addAll(messages);
        // The range starts at the old size: with 5 rows and 3 new messages, positions 5 to 7 are
        // inserted.
        notifyItemRangeInserted(oldSize, messages.size());
    }

    // =================== Sender ViewHolder ===================
    static class SenderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused for every message bound to this recycled
         * row.
         */
        TextView textMessage, textTime;
        ImageView imageMessage, imageStatus;
        LinearLayout audioContainer;
        TextView audioDuration;

        public SenderViewHolder(@NonNull View itemView) {
            super(itemView);
            textMessage = itemView.findViewById(R.id.text_message);
            textTime = itemView.findViewById(R.id.text_time);
            imageMessage = itemView.findViewById(R.id.image_message);
            imageStatus = itemView.findViewById(R.id.image_status);
            audioContainer = itemView.findViewById(R.id.audio_container);
            audioDuration = itemView.findViewById(R.id.audio_duration);
        }

        void bind(ChatMessage msg) {
            // Reset
            textMessage.setVisibility(View.GONE);
            imageMessage.setVisibility(View.GONE);
            audioContainer.setVisibility(View.GONE);

            // Types other than "text", "image" and "audio" match no case and leave all three
            // content views hidden.
            switch (msg.getType()) {
                case "text":
                    textMessage.setText(msg.getText());
                    textMessage.setVisibility(View.VISIBLE);
                    imageMessage.setVisibility(View.GONE);
                    audioContainer.setVisibility(View.GONE);
                    break;

                case "image":
                    // Glide loads the image asynchronously into this view, and a new load into the
                    // same view replaces the earlier request when the row is recycled.
                    Glide.with(itemView.getContext())
                            .load(msg.getMediaUrl())
                            .into(imageMessage);
                    imageMessage.setVisibility(View.VISIBLE);
                    textMessage.setVisibility(View.GONE);
                    audioContainer.setVisibility(View.GONE);
                    break;

                case "audio":
                    // The label is fixed text, so the message's audio_duration value is not shown
                    // here.
                    audioDuration.setText("Audio");
                    audioContainer.setVisibility(View.VISIBLE);
                    textMessage.setVisibility(View.GONE);
                    imageMessage.setVisibility(View.GONE);
                    break;
            }

            // Time
            try {
                // created_at must match "yyyy-MM-dd HH:mm:ss". A time part of 14:05:00 displays as
                // "02:05 PM" in an English locale. A null or unparseable value throws into the
                // catch, which leaves the time blank.
                SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                Date date = dbFormat.parse(msg.getCreatedAt());
                textTime.setText(displayFormat.format(date));
            } catch (Exception e) {
                textTime.setText("");
            }

            // Status
            switch (msg.getStatus()) {
                // Status 0 shows ic_send, 1 shows ic_tick and 2 shows ic_tick_double. Other values
                // set no icon.
                case 0:
                    imageStatus.setImageResource(R.drawable.ic_send);
                    break;
                case 1:
                    imageStatus.setImageResource(R.drawable.ic_tick);
                    break;
                case 2:
                    imageStatus.setImageResource(R.drawable.ic_tick_double);
                    break;
            }

            // A new listener is set on each bind, replacing the one from the row's previous
            // message. Tapping the row makes the time view visible.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textTime.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    // =================== Receiver ViewHolder ===================
    static class ReceiverViewHolder extends RecyclerView.ViewHolder {
        /**
         * Uses the same view ids as the sender row, so the receiver layout must define
         * image_status and the audio views as well, or findViewById returns null and bind fails.
         */
        TextView textMessage, textTime;
        ImageView imageMessage, image_status;
        LinearLayout audioContainer;
        TextView audioDuration;

        public ReceiverViewHolder(@NonNull View itemView) {
            super(itemView);
            textMessage = itemView.findViewById(R.id.text_message);
            textTime = itemView.findViewById(R.id.text_time);
            imageMessage = itemView.findViewById(R.id.image_message);
            image_status = itemView.findViewById(R.id.image_status);
            audioContainer = itemView.findViewById(R.id.audio_container);
            audioDuration = itemView.findViewById(R.id.audio_duration);
        }

        void bind(ChatMessage msg) {
            // Binding mirrors the sender holder step for step, including the time format and the
            // status icons.
            textMessage.setVisibility(View.GONE);
            imageMessage.setVisibility(View.GONE);
            audioContainer.setVisibility(View.GONE);

            switch (msg.getType()) {
                case "text":
                    textMessage.setText(msg.getText());
                    textMessage.setVisibility(View.VISIBLE);
                    imageMessage.setVisibility(View.GONE);
                    audioContainer.setVisibility(View.GONE);
                    break;

                case "image":
                    Glide.with(itemView.getContext())
                            .load(msg.getMediaUrl())
                            .into(imageMessage);
                    imageMessage.setVisibility(View.VISIBLE);
                    textMessage.setVisibility(View.GONE);
                    audioContainer.setVisibility(View.GONE);
                    break;

                case "audio":
                    audioDuration.setText("Audio");
                    audioContainer.setVisibility(View.VISIBLE);
                    textMessage.setVisibility(View.GONE);
                    imageMessage.setVisibility(View.GONE);
                    break;
            }

            // Time
            try {
                SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                Date date = dbFormat.parse(msg.getCreatedAt());
                textTime.setText(displayFormat.format(date));
            } catch (Exception e) {
                textTime.setText("");
            }

            // Status
            switch (msg.getStatus()) {
                case 0:
                    image_status.setImageResource(R.drawable.ic_send);
                    break;
                case 1:
                    image_status.setImageResource(R.drawable.ic_tick);
                    break;
                case 2:
                    image_status.setImageResource(R.drawable.ic_tick_double);
                    break;
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    textTime.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
