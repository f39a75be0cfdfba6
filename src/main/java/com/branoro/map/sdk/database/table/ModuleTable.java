/*
 * Holds the table name and the column-name strings for a module table, so code that builds queries
 * or maps rows can share one spelling instead of repeating literals. The class has no state and no
 * methods; every member is a public static final String initialized from a literal. Each is
 * therefore a compile-time constant copied into the code that uses it, so changing a value means
 * recompiling every user. Several constants differ from their stored text, for example FIELD_BADGE
 * is cornerPic and FIELD_ORDER is sort, so the string value, not the constant name, is what the
 * database sees.
 */
package com.branoro.map.sdk.database.table;

/**
 * @Desciption 表模块
 */

public class ModuleTable {
  
  /**
   * 模块表
   */
  public static final String TABLE_NAME = "ModuleTable";
  
  /**
   * 模块唯一标识
   */
  public static final String FIELD_IDENTIFIER = "identifier";
  
  /**
   * 名称
   */
  public static final String FIELD_NAME = "name";
  
  /**
   * h5入口
   */
  public static final String FIELD_BUNDLE = "bundle";
  
  /**
   * 图标
   */
  public static final String FIELD_ICON = "icon";
  
  /**
   * 角标图片
   */
  public static final String FIELD_BADGE = "cornerPic";
  
  /**
   * Stored under the key cornerPicAvailable, which shares the cornerPic prefix used by FIELD_BADGE
   * just above.
   */
  public static final String FIELD_SHOW_BADGE = "cornerPicAvailable";
  
  /**
   * 版本号
   */
  public static final String FIELD_VERSION = "version";
  
  /**
   * 构建号
   */
  public static final String FIELD_BUILD_NO = "buildNo";
  
  /**
   * 介绍
   */
  public static final String FIELD_SUMMARY = "summary";
  
  /**
   * 修改时间
   */
  public static final String FIELD_MODIFIED_TIME = "modifiedTime";
  
  /**
   * 大小
   */
  public static final String FIELD_SIZE = "size";
  
  /**
   * 序列
   */
  public static final String FIELD_SEQ = "seq";
  
  /**
   * 别名
   */
  public static final String FIELD_ALIAS = "alias";
  
  /**
   * 下载状态
   */
  public static final String FIELD_STATE = "state";
  
  /**
   * 是否收藏
   */
  public static final String FIELD_FAVORITE = "isFavorite";
  
  /**
   * 是否自动下载
   */
  public static final String FIELD_AUTO_DOWNLOAD = "autoDownload";
  
  /**
   * 个性化顺序排序
   */
  public static final String FIELD_ORDER = "sort";
  
  /**
   * 模块类型
   */
  public static final String FIELD_MODTYPE = "modType";
  
  /**
   * 显示方式
   */
  public static final String FIELD_DISPLAY_TYPE = "displayType";
  
  /**
   * 是否隐藏
   */
  public static final String FIELD_HIDDEN = "hidden";
  
  /**
   * 是否过期
   */
  public static final String FIELD_DEPRECATED = "deprecated";
  
  
  /**
   * 是否自动更新
   */
  public static final String FIELD_AUTO_UPDATE = "autoUpdate";
  
  /**
   * 分类名
   */
  public static final String FIELD_CATEGORY_NAME = "categoryName";
  
  /**
   * FREQUENT 是否常用应用
   */
  public static final String FIELD_FREQUENT = "frequent";
  
  /**
   * foreignUrl 外部url
   */
  public static final String FIELD_FOREIGN_URL = "foreignUrl";
  
  /**
   * 应用平台
   */
  public static final String FIELD_PLATFORM = "platform";
  
  /**
   * Android 包名
   */
  public static final String FIELD_ANDROID_PACKAGE = "androidPackage";
  
  /**
   * 统计数量及其统计地址
   */
  public static final String FIELD_TASK_COUNT = "taskCount";
  /**
   * Falls under the statistics comment above together with FIELD_TASK_COUNT; its column key is
   * taskCountUrl.
   */
  public static final String FIELD_TASK_COUNT_URL = "taskCountUrl";
  
  /**
   * 更新的旧版本号
   */
  public static final String FIELD_OLD_VERSION = "oldVersion";
  
  /**
   * 更新的旧构建号
   */
  public static final String FIELD_OLD_BUILD_NO = "oldBuildNo";
  
  /**
   * releasenote
   */
  public static final String FILED_RELEASE_NOTE = "releaseNote";
}
