/*
 * Holds one chat message as Gson fills it from JSON, with each field mapped to a snake_case key
 * through @SerializedName. It exposes getters plus a check of the media size.
 */
package com.obralia.exchangeofficial.Chatas;

import com.google.gson.annotations.SerializedName;

public class ChatMessage {

    @SerializedName("id") private int id;
    @SerializedName("sender_id") private int senderId;
    @SerializedName("receiver_id") private int receiverId;

    @SerializedName("type") private String type;
    @SerializedName("text") private String text;

    @SerializedName("media_url") private String mediaUrl;
    @SerializedName("media_mime") private String mediaMime;
    /**
     * Boxed so that an absent or null media_size stays null, which isMediaSizeAllowed treats as
     * allowed.
     */
    @SerializedName("media_size") private Integer mediaSize;

    @SerializedName("status") private int status;
    @SerializedName("created_at") private String createdAt;
    @SerializedName("audio_duration")
    private String audioDuration;

    // --------- Getters ----------
    public int getId() { return id; }
    public int getSenderId() { return senderId; }
    public int getReceiverId() { return receiverId; }
    public String getType() { return type; }
    public String getText() { return text; }
    public String getMediaUrl() { return mediaUrl; }
    public String getMediaMime() { return mediaMime; }
    public Integer getMediaSize() { return mediaSize; }
    public int getStatus() { return status; }
    public String getCreatedAt() { return createdAt; }

    /**
     * Falls back to "0:00" when audio_duration was absent or null.
     */
    public String getAudioDuration() { return audioDuration != null ? audioDuration : "0:00"; }

    public void setAudioDuration(String audioDuration) { this.audioDuration = audioDuration; }

    // --------- Utility ----------
    public boolean isMediaSizeAllowed() {
        // Text messages pass regardless of size, and the type match ignores case.
        if ("text".equalsIgnoreCase(type)) return true;
        // The limit is 25 MiB, or 26,214,400 bytes: exactly that size passes, and one byte more
        // fails.
        if (mediaSize != null && mediaSize > 25 * 1024 * 1024) return false;
        return true;
    }
}
