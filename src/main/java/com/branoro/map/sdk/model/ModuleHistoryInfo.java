/*
 * Maps one usage-history row for a module to ModuleHistoryTable through ORMLite annotations. The
 * row has a generated history_id key, a foreign ModuleInfo reference stored in the identifier
 * column and refreshed automatically on load, a use count, and a last-use Date. Extending
 * BaseDaoEnabled lets an instance create or update itself once its DAO has been set. lastTime
 * defaults to the moment the object is constructed.
 */
package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.misc.BaseDaoEnabled;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * @Desciption 应用历史记录表
 */
@SuppressWarnings("serial")
@DatabaseTable(tableName = "ModuleHistoryTable")
public class ModuleHistoryInfo extends BaseDaoEnabled<ModuleHistoryInfo, Integer> implements
        Serializable {

  //主键ID
  @DatabaseField(columnName = "history_id", generatedId = true)
  private int id;

  /**
   * 应用ID
   */
  @DatabaseField(columnName = "identifier", foreign = true, foreignAutoRefresh = true)
  private ModuleInfo module;

  /**
   * 统计数量
   */
  @DatabaseField(columnName = "count")
  private int count;

  /**
   * 最后使用时间
   */
  @DatabaseField(columnName = "lastTime")
  private Date lastTime = new Date();

  public int getCount() {
    return count;
  }

  public ModuleInfo getModule() {
    return module;
  }

  public void setModule(ModuleInfo module) {
    this.module = module;
  }

  public void setCount(int count) {
    this.count = count;
  }

  public int getId() {
    return id;
  }

  public Date getLastTime() {
    return lastTime;
  }

  public void setLastTime(Date lastTime) {
    this.lastTime = lastTime;
  }
}
