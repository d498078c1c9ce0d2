/*
 * Wraps one int commentShow value. There is no range check, so any int, including negative ones,
 * is stored as given.
 */
package com.talvinex.photos.android.app.models.reply;

public class CommentShow {



    private int commentShow;

    public CommentShow(int commentShow) {
        this.commentShow = commentShow;
    }

    public int getCommentShow() {
        return commentShow;
    }

    public void setCommentShow(int commentShow) {
        this.commentShow = commentShow;
    }
}
