/*
 * Two counters, a comment count and a score, both ints that stay 0 until set.
 */
package com.branoro.map.sdk.rest.result;

public class CommentAndScore {
    private int commentNum;
    private int score;

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
