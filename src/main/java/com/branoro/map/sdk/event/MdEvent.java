/*
 * Groups plain event payload classes as static nested types. Several carry no data, and the others
 * hold a Status, a progress value with a tag or path, or a jid string. None of them are
 * Parcelable, unlike the AidlBroadcastEvent subclasses in the same package, but LoginEvent reuses
 * the Status enum declared here.
 */
package com.branoro.map.sdk.event;

public class MdEvent {

  public static class LanguageChangedEvent {
  }

  /**
   * 应用删除事件
   */
  public static class ModuleDeleteEvent {
  }

  public static class RefreshModuleEvent {
  }

  public static class RefreshLanguageEvent {
  }

  public static class GetUserInfoEvent {
    private Status status;

    public GetUserInfoEvent(Status status) {
      this.status = status;
    }

    public Status getState() {
      return status;
    }
  }

  public static class RefreshProgressEvent {
    private String tag;

    private int progress;

    public RefreshProgressEvent(String t, int p) {
      tag = t;
      progress = p;
    }

    public int getProgress() {
      return progress;
    }

    public String getTag() {
      return tag;
    }
  }

  //更新进度
  public static class RefreshAppUpdateProgressEvent {
    int progress;

    String path;

    public RefreshAppUpdateProgressEvent(int progress) {
      this.progress = progress;
    }

    /**
     * The path stays null when the single-argument constructor is used instead.
     */
    public RefreshAppUpdateProgressEvent(int progress,String path) {
      this.progress = progress;
      this.path = path;
    }

    public int getProgress() {
      return progress;
    }

    public String getPath(){
      return path;
    }
  }

  /**
   * LoginEvent parcels this enum by ordinal, so Success is 0 and Fail is 1; adding or reordering
   * constants changes what those numbers decode to.
   */
  public static enum Status {
    Success, Fail
  }

  /**
   * 清空聊天记录的事件对象
   */
  public static class MessageClearEvent {

    private String jid;

    public MessageClearEvent(String jid) {
      this.jid = jid;
    }

    public String getJid() {
      return jid;
    }

  }
  
  public static class GestureTrainEvent {
    private Status status;
    
    public GestureTrainEvent(Status state) {
      this.status = state;
    }
    
    public void setStatus(Status status) {
      this.status = status;
    }
    
    public Status getStatus() {
      return this.status;
    }
  }
}
