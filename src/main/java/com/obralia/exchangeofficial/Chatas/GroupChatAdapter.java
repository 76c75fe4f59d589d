/*
 * Renders a group chat in a RecyclerView, picking one of two row layouts for each message.
 * Messages whose sender id equals the id given at construction use the outgoing layout, and all
 * others use the incoming one. getItemViewType picks the type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder passes the message to that holder's bind. The adapter
 * keeps a reference to the caller's list, not a copy, so the caller edits that list and tells the
 * adapter about each change.
 */
package com.obralia.exchangeofficial.Chatas;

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

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SENDER = 1;
    private static final int TYPE_RECEIVER = 2;

    /**
     * Positions from RecyclerView index straight into this list, so any change to it needs a
     * matching notify call before the next layout pass.
     */
    private final List<GroupMessageModel> messages;
    private final int currentUserId;

    public GroupChatAdapter(List<GroupMessageModel> messages, int currentUserId) {
        this.messages = messages;
        this.currentUserId = currentUserId;
    }

    @Override
    public int getItemViewType(int position) {
        GroupMessageModel message = messages.get(position);
        // Example: with currentUserId 42, a message from sender 42 gets TYPE_SENDER (1) and one
        // from sender 7 gets TYPE_RECEIVER (2); a sender id of 0, which fromJson uses for a
        // missing field, counts as incoming unless the current id is also 0.
        return message.getSenderId() == currentUserId ? TYPE_SENDER : TYPE_RECEIVER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than TYPE_SENDER falls through to the incoming layout.
        if (viewType == TYPE_SENDER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_sender, parent, false);
            return new SenderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_message_receiver, parent, false);
            return new ReceiverViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GroupMessageModel message = messages.get(position);

        // The holder's class follows from the view type chosen in getItemViewType, so the cast in
        // the else branch matches what onCreateViewHolder built.
        if (holder instanceof SenderViewHolder) {
            ((SenderViewHolder) holder).bind(message);
        } else {
            ((ReceiverViewHolder) holder).bind(message);
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    // Sender ViewHolder
    static class SenderViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are looked up once in the constructor and reused on every bind, because
         * RecyclerView recycles holders across positions.
         */
        TextView textMessage, textTime, audioDuration;
        LinearLayout audioContainer;
        ImageView imageMessage, imageStatus;

        public SenderViewHolder(@NonNull View itemView) {
            super(itemView);
            textMessage = itemView.findViewById(R.id.text_message);
            textTime = itemView.findViewById(R.id.text_time);
            imageMessage = itemView.findViewById(R.id.image_message);
            imageStatus = itemView.findViewById(R.id.image_status);
            audioContainer = itemView.findViewById(R.id.audio_container);
            audioDuration = itemView.findViewById(R.id.audio_duration);
        }

        void bind(GroupMessageModel message) {
            // Hide all views first
            textMessage.setVisibility(View.GONE);
            imageMessage.setVisibility(View.GONE);
            audioContainer.setVisibility(View.GONE);

            // Show content based on message type
            switch (message.getType()) {
                // Type strings match exactly and are case-sensitive; a type not listed here leaves
                // all three content views hidden, so the row shows only the time.
                case "text":
                    textMessage.setText(message.getText());
                    textMessage.setVisibility(View.VISIBLE);
                    break;
                case "image":
                    imageMessage.setVisibility(View.VISIBLE);
                    // Glide loads asynchronously into this view and gets the URL exactly as the
                    // model holds it, with no placeholder.
                    Glide.with(itemView.getContext())
                            .load(message.getMediaUrl())
                            .into(imageMessage);
                    break;
                case "audio":
                    // The label is always the fixed word "Audio"; no duration is read from the
                    // message.
                    audioDuration.setText("Audio");
                    audioContainer.setVisibility(View.VISIBLE);
                    break;
            }

            // Format time
            try {
                // Parses a UTC timestamp that has milliseconds and a literal Z, then formats it as
                // 12-hour time in the device's default zone; for example, a time part of
                // 14:05:00.000Z shows as 02:05 PM on a UTC device in an English locale, and as
                // 04:05 PM at UTC+2.
                SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                Date date = inputFormat.parse(message.getCreatedAt());
                textTime.setText(outputFormat.format(date));
            } catch (Exception e) {
                textTime.setText("");
            }

            // Set status icon (if needed)
            if (imageStatus != null) {
                imageStatus.setImageResource(R.drawable.ic_tick_double);
            }
        }
    }

    // Receiver ViewHolder
    static class ReceiverViewHolder extends RecyclerView.ViewHolder {
        TextView textMessage, textTime, audioDuration, senderName;
        CircleImageView senderImage;
        LinearLayout audioContainer;
        ImageView imageMessage;

        public ReceiverViewHolder(@NonNull View itemView) {
            super(itemView);
            textMessage = itemView.findViewById(R.id.text_message);
            textTime = itemView.findViewById(R.id.text_time);
            senderName = itemView.findViewById(R.id.sender_name);
            senderImage = itemView.findViewById(R.id.sender_image);
            imageMessage = itemView.findViewById(R.id.image_message);
            audioContainer = itemView.findViewById(R.id.audio_container);
            audioDuration = itemView.findViewById(R.id.audio_duration);
        }

        void bind(GroupMessageModel message) {
            // Sender name
            String name = message.getSenderName();
            // Models built directly through the constructor may carry a null or empty name;
            // fromJson already substitutes "Unknown" when both name keys are missing.
            senderName.setText(name != null && !name.isEmpty() ? name : "Unknown");

            // Sender image
            String imgUrl = message.getSenderImage();
            if (imgUrl != null && !imgUrl.isEmpty()) {
                // The placeholder shows while the URL loads.
                Glide.with(itemView.getContext())
                        .load(imgUrl)
                        .placeholder(R.drawable.customer_support)
                        .into(senderImage);
            } else {
                // With no URL, the default drawable is still loaded through Glide rather than set
                // directly, so it also replaces any request still pending on this recycled view.
                Glide.with(itemView.getContext())
                        .load(R.drawable.customer_support)
                        .into(senderImage);
            }

            // Hide all content first
            textMessage.setVisibility(View.GONE);
            imageMessage.setVisibility(View.GONE);
            audioContainer.setVisibility(View.GONE);

            // Show based on type
            switch (message.getType()) {
                case "text":
                    textMessage.setText(message.getText() != null ? message.getText() : "");
                    textMessage.setVisibility(View.VISIBLE);
                    break;
                case "image":
                    // An image message without a URL keeps the image view hidden, leaving only the
                    // sender and the time.
                    if (message.getMediaUrl() != null && !message.getMediaUrl().isEmpty()) {
                        imageMessage.setVisibility(View.VISIBLE);
                        Glide.with(itemView.getContext())
                                .load(message.getMediaUrl())
                                .placeholder(R.drawable.profile_image)
                                .into(imageMessage);
                    }
                    break;
                case "audio":
                    audioDuration.setText("Audio");
                    audioContainer.setVisibility(View.VISIBLE);
                    break;
            }

            // Format time safely
            try {
                SimpleDateFormat dbFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                dbFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // Treat server time as UTC
                SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

                // An empty or malformed string throws ParseException and a null one throws as
                // well; both land in the catch below and blank the time.
                Date date = dbFormat.parse(message.getCreatedAt());
                if (date != null) {
                    textTime.setText(displayFormat.format(date)); // Shows in 12-hour format with AM/PM
                } else {
                    textTime.setText("");
                }
            } catch (Exception e) {
                textTime.setText("");
            }
        }
    }
}
