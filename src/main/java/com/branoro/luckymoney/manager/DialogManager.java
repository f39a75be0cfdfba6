/*
 * Keeps at most one loading dialog on screen for the whole app through a lazily created singleton.
 * showDialog and dismissDialog post their work to a main-looper Handler, so callers may use them
 * from any thread and the steps run in posting order on the UI thread. Both share the single
 * dialog field, which the dismiss listener clears when that same dialog goes away.
 */
package com.branoro.luckymoney.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.branoro.commonui.util.DialogUtil;

public class DialogManager{
  
  private Dialog dialog;
  private static DialogManager instance;
  /**
   * Bound to the main looper, so every dialog call below runs on the UI thread whichever thread
   * posted it.
   */
  private static final Handler handler = new Handler(Looper.getMainLooper());

  private DialogManager(){

  }

  public static DialogManager getInstance(){
    if (instance == null){
      instance = new DialogManager();
    }
    return instance;
  }

  /**
   * A dialog already showing is dismissed and replaced by a new one tied to this activity. A
   * dialog held but not showing is reused and shown. A finishing activity gets nothing.
   */
  public void showDialog(final Activity activity){
    handler.post(new Runnable() {
      @Override
      public void run(){
        try{
          if (!activity.isFinishing()){
            if (null != dialog && dialog.isShowing()){
              dialog.dismiss();
              dialog = null;
            }
            if (null == dialog){
              dialog = DialogUtil.showDialog(activity);
              dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog){
                  // Clears the field only if it still points at the dialog being dismissed, so the
                  // late dismissal of a replaced dialog cannot drop the newer one.
                  if (DialogManager.this.dialog == dialog){
                    DialogManager.this.dialog = null;
                  }
                }
              });
            }
            // Shown as cancelable by back press and by touches outside, so the user can close it
            // without dismissDialog.
            if (null != dialog && !dialog.isShowing()){
              dialog.setCancelable(true);
              dialog.setCanceledOnTouchOutside(true);
              dialog.show();
            }
          }
        }catch (Exception e){
          Log.e("Mlog", e.getMessage());
        }
      }
    });
  }

  /**
   * Does nothing when no dialog is held or it is already hidden.
   */
  public void dismissDialog(){
    handler.post(new Runnable() {
      @Override
      public void run(){
        try{
          if (null != dialog && dialog.isShowing()){
            dialog.dismiss();
            dialog = null;
          }
        }catch (Exception e){
          Log.e("Mlog", e.getMessage());
        }
      }
    });

  }
}
