/*
 * Plain data holder for one comment: commenter, avatar, time, text, the hpId it refers to, reply
 * link and counts, a comment URL and its floor. All fields are strings that start empty, and the
 * only derived value is the comment count as an int.
 */
package com.talvalio.model.entity;

import com.drarinor.applib.utils.CastUtil;

public class ViolationHotPointComment {
    /**
     * Every field starts as "" so getters return an empty string rather than null until a setter
     * runs; the setters store their argument as given, so passing null replaces that default with
     * null.
     */
    private String id = "";
    private String headImgUrl = "";
    private String commentator = "";
    private String commentTime = "";
    private String comment = "";
    /**
     * Counts are kept as text; getCommentCountInt converts this one, while commentReplyCount has
     * no numeric getter.
     */
    private String commentCount = "";
    private String hpId = "";
    private String commentReplyURL = "";
    private String commentReplyCount = "";
    private String commentURL = "";
    /**
     * Floor is stored as text, like the counts, with no numeric accessor.
     */
    private String commentFloor = "";

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeadImgUrl() {
        return this.headImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {

        this.headImgUrl = headImgUrl;
    }

    public String getCommentator() {
        return this.commentator;
    }

    public void setCommentator(String commentator) {

        this.commentator = commentator;
    }

    public String getCommentTime() {
        return this.commentTime;
    }

    public void setCommentTime(String commentTime) {

        this.commentTime = commentTime;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {

        this.comment = comment;
    }

    public String getCommentCount() {
        return this.commentCount;
    }

    /**
     * Converts the text count with CastUtil.cast, passing 0 as the default argument; the stored
     * text itself is left unchanged.
     */
    public int getCommentCountInt() {
        return CastUtil.cast(this.commentCount, 0);
    }

    public void setCommentCount(String commentCount) {

        this.commentCount = commentCount;
    }

    public String getHpId() {
        return this.hpId;
    }

    public void setHpId(String hpId) {

        this.hpId = hpId;
    }

    public String getCommentReplyURL() {
        return this.commentReplyURL;
    }

    public void setCommentReplyURL(String commentReplyURL) {

        this.commentReplyURL = commentReplyURL;
    }



    public String getCommentReplyCount() {
        return this.commentReplyCount;
    }

    public void setCommentReplyCount(String commentReplyCount) {

        this.commentReplyCount = commentReplyCount;
    }

    public String getCommentURL() {
        return this.commentURL;
    }

    public void setCommentURL(String commentURL) {

        this.commentURL = commentURL;
    }

    public String getCommentFloor() {
        return this.commentFloor;
    }

    public void setCommentFloor(String commentFloor) {

        this.commentFloor = commentFloor;
    }

    /**
     * Prints every field in quotes, the counts included, since all of them are strings.
     */
    @Override
    public String toString() {
        return "ViolationHotPointComment{" +
                "id='" + id + '\'' +
                ", headImgUrl='" + headImgUrl + '\'' +
                ", commentator='" + commentator + '\'' +
                ", commentTime='" + commentTime + '\'' +
                ", comment='" + comment + '\'' +
                ", commentCount='" + commentCount + '\'' +
                ", hpId='" + hpId + '\'' +
                ", commentReplyURL='" + commentReplyURL + '\'' +
                ", commentReplyCount='" + commentReplyCount + '\'' +
                ", commentURL='" + commentURL + '\'' +
                ", commentFloor='" + commentFloor + '\'' +
                '}';
    }
}
