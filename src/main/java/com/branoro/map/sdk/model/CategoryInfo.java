/*
 * ORMLite row for one app category, keyed by name, with its alias and seq as columns. The modules
 * list has no column, so it holds data only on objects built from the catalogue and is null on
 * rows loaded from CategoryTable.
 */
package com.branoro.map.sdk.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * @Desciption 应用分类表
 */
@DatabaseTable(tableName = "CategoryTable")
public class CategoryInfo {

  /**
   * name is the primary key, so createOrUpdate with a name already stored overwrites that row.
   */
  @DatabaseField(columnName = "name", id = true)
  private String name;

  @DatabaseField(columnName = "alias")
  private String alias;

  @DatabaseField(columnName = "seq")
  private int seq;

  /**
   * Comes with the catalogue only; each module is stored in ModuleTable under this category's name.
   */
  private List<ModuleInfo> modules;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public int getSeq() {
    return seq;
  }

  public void setSeq(int seq) {
    this.seq = seq;
  }

  public List<ModuleInfo> getModules() {
    return modules;
  }

  public void setModules(List<ModuleInfo> modules) {
    this.modules = modules;
  }
}
