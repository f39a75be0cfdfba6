/*
 * Maps one downloadable course file to a CourseEntityTable row with a foreign link to its Course.
 * fileID is the key used for lookups and local file names, zipurl is the download source, and
 * extra holds the download progress JSON.
 */
package com.branoro.course.bean2;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Course Entity 对象
 **/
@DatabaseTable(tableName = "CourseEntityTable")
public class CourseEntity extends BaseDaoEnabled<CourseEntity, Integer> implements Serializable {

    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    /** 所属课程 **/
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Course courseInfo;

    /** 下载地址 */
    @DatabaseField(columnName = "zipurl")
    private String zipurl;

    @DatabaseField(columnName = "filename")
    private String filename;

    /** 文件id */
    @DatabaseField(columnName = "fileID")
    private String fileID;

    /** 类型 */
    @DatabaseField(columnName = "type")
    private String type;

    /** url */
    @DatabaseField(columnName = "url")
    private String url;


    /**
     * Holds the progress JSON written by DownloadBean.updateState (size, down_length, state
     * ordinal, date).
     */
    @DatabaseField(columnName = "extra")
    private String extra;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Course getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(Course courseInfo) {
        this.courseInfo = courseInfo;
    }

    public void setZipurl(String zipurl) {
        this.zipurl = zipurl;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getZipurl() {
        return zipurl;
    }

    public String getFilename() {
        return filename;
    }

    public String getFileID() {
        return fileID;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Lowercases the stored type in place, or sets it to an empty string when it is empty, so
     * "Video/MP4" matches. Returns true when the type contains video or audio.
     */
    public boolean isVideoType(){
        if(!TextUtils.isEmpty(type)){
            type = type.toLowerCase();
        }else{
            type = "";
        }
        return type.contains("video") || type.contains("audio");
    }
}
