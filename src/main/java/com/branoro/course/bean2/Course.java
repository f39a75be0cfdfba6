/*
 * Maps a course to a CourseTable row whose child file entities come from a foreign collection. The
 * list field is not persisted: getList fills it once from that collection unless setList supplied
 * one.
 */
package com.branoro.course.bean2;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Course对象
 */
@DatabaseTable(tableName = "CourseTable")
public class Course extends BaseDaoEnabled<Course, Integer> implements Serializable {

    /**
     * The database assigns this id; courseID is the separate business key.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private int id;

    /**
     * eager=true loads all child entities whenever the course row is read.
     */
    @ForeignCollectionField(eager = true)
    private ForeignCollection<CourseEntity> courseEntityInfos;

    /** 课程id */
    @DatabaseField(columnName = "courseID")
    private String courseID;

    @DatabaseField(columnName = "sid")
    private String sid;

    @DatabaseField(columnName = "uid")
    private String uid;

    /** 名称 */
    @DatabaseField(columnName = "name")
    private String name;

    /** 课程文件列表 */
    private List<CourseEntity> list;

    @DatabaseField(columnName = "extra")
    private String extra;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ForeignCollection<CourseEntity> getCourseEntityInfos() {
        return courseEntityInfos;
    }

    public void setCourseEntityInfos(ForeignCollection<CourseEntity> courseEntityInfos) {
        this.courseEntityInfos = courseEntityInfos;
    }

    public void setCourseID(String courseID) {
        this.courseID = courseID;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setList(List<CourseEntity> list) {
        this.list = list;
    }

    public String getCourseID() {
        return courseID;
    }

    public String getSid() {
        return sid;
    }

    public String getName() {
        return name;
    }

    /**
     * Copies the collection only on the first call; changes to the collection after that are not
     * seen. A list set with setList is returned as it is.
     */
    public List<CourseEntity> getList() {
        if(list == null && courseEntityInfos != null){
            list = new ArrayList<>(courseEntityInfos);
        }
        return list;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
