/*
 * Describes one mention inside a comment: which comment and photo it belongs to, the mentioned
 * user's name and id, and the comment's position. All values come through the constructor and can
 * later be changed one by one through the setters.
 */
package com.talvinex.photos.android.app.models.reply;

public class MentionModel {

    /**
     * commentId, photoId and commentPosition are primitives and can never be null; the two String
     * fields can be null if passed as null.
     */
    private int commentId;
    private int photoId;
    private String mentionUsername;
    private String mentionUserId;
    private int commentPosition;

    /**
     * Assigns each argument to its field in the same order as the parameters. For example, (5, 12,
     * "ana", "u7", 3) gives commentId 5, photoId 12 and commentPosition 3.
     */
    public MentionModel(int commentId, int photoId, String mentionUsername,String mentionUserId,int commentPosition) {
        this.commentId = commentId;
        this.photoId = photoId;
        this.mentionUsername = mentionUsername;
        this.mentionUserId = mentionUserId;
        this.commentPosition = commentPosition;

    }

    public int getCommentId() {
        return commentId;
    }

    /**
     * Returns the position passed in or last set; nothing here checks that it fits a real list.
     */
    public int getCommentPosition() {
        return commentPosition;
    }

    public String getMentionUserId() {
        return mentionUserId;
    }

    public String getMentionUsername() {
        return mentionUsername;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public void setCommentPosition(int commentPosition) {
        this.commentPosition = commentPosition;
    }

    public void setMentionUserId(String mentionUserId) {
        this.mentionUserId = mentionUserId;
    }

    public void setMentionUsername(String mentionUsername) {
        this.mentionUsername = mentionUsername;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }
}
