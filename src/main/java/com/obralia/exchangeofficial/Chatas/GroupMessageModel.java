/*
 * Holds one group chat message in private fields that are read only through getters, and builds
 * such a message from a server JSON object. fromJson fills a default for every missing key, so
 * models made through it carry no null strings, which the adapter's checks also allow for.
 */
package com.obralia.exchangeofficial.Chatas;

import org.json.JSONObject;

public class GroupMessageModel {

    private int id;
    private int groupId;
    private int senderId;
    private String senderName;
    private String senderImage;
    private String type;
    private String text;
    private String mediaUrl;
    private String mediaMime;
    private long mediaSize;
    private String createdAt;

    public GroupMessageModel(int id, int groupId, int senderId, String senderName, String senderImage,
                             String type, String text, String mediaUrl, String mediaMime,
                             long mediaSize, String createdAt) {
        this.id = id;
        this.groupId = groupId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderImage = senderImage;
        this.type = type;
        this.text = text;
        this.mediaUrl = mediaUrl;
        this.mediaMime = mediaMime;
        this.mediaSize = mediaSize;
        this.createdAt = createdAt;
    }

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSenderImage() {
        return senderImage;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getMediaMime() {
        return mediaMime;
    }

    public long getMediaSize() {
        return mediaSize;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public static GroupMessageModel fromJson(JSONObject json) {
        // A null input gives a null result, so callers check it before adding the model to the
        // adapter's list.
        if (json == null) return null;
        // Missing or non-numeric ids become 0.
        int id = json.optInt("id", 0);
        int groupId = json.optInt("group_id", 0);
        int senderId = json.optInt("sender_id", 0);
        // Tries "username", then "userName", then "Unknown"; the inner optString is evaluated
        // first and serves as the outer call's fallback, so {"userName":"x"} gives "x".
        String senderName = json.optString("username", json.optString("userName", "Unknown"));
        // Same chain for the avatar: "image_url", then "userImage", then empty, which the adapter
        // treats as no image.
        String senderImage = json.optString("image_url", json.optString("userImage", ""));
        // A missing type becomes "text", so such a message is drawn as a text bubble whose text is
        // "" if that key is also missing.
        String type = json.optString("type", "text");
        String text = json.optString("text", "");
        String mediaUrl = json.optString("media_url", "");
        String mediaMime = json.optString("media_mime", "");
        long mediaSize = json.optLong("media_size", 0);
        String createdAt = json.optString("created_at", "");
        return new GroupMessageModel(id, groupId, senderId, senderName, senderImage,
                type, text, mediaUrl, mediaMime, mediaSize, createdAt);
    }
}
