/*
 * Manages the map SDK's login session and its downloadable modules. It signs and sends login,
 * user-info, logout, favorite and sort requests through the REST client, and mirrors the category
 * and module lists into local DAOs. Module packages move through integer state codes in ModuleDao:
 * update enqueues a FileDownloader task, the shared listener reacts to its callbacks, install
 * extracts or registers the package, and fixState rewrites codes left mid-way. Progress and
 * results reach callers only as EventBus posts. init must run before any other call, and release
 * disposes every tracked subscription and drops the DAOs.
 */
package com.branoro.map.sdk.core;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.j256.ormlite.misc.TransactionManager;
import com.branoro.common.sdk.log.MLog;
import com.branoro.common.sdk.util.AlgorithmUtil;
import com.branoro.common.sdk.util.DeviceInfoUtil;
import com.branoro.common.sdk.util.FileCopeTool;
import com.branoro.utils.FileUtil;
import com.branoro.common.sdk.util.URL;
import com.branoro.common.sdk.util.ZipUtils;
import com.branoro.filedownloader.DownloadListenerBase;
import com.branoro.filedownloader.DownloadManager2;
import com.branoro.map.R;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.bean.AfterGetWidgets;
import com.branoro.map.sdk.bean.LogoutListener;
import com.branoro.map.sdk.bean.ModuleCore;
import com.branoro.map.sdk.database.MSSqliteOpenHelper;
import com.branoro.map.sdk.database.dao.CategoryDao;
import com.branoro.map.sdk.database.dao.ModuleDao;
import com.branoro.map.sdk.database.dao.UserDao;
import com.branoro.map.sdk.event.LoginEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.MapUserInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.model.UserInfoData;
import com.branoro.map.sdk.rest.result.GetWidgets;
import com.branoro.map.sdk.rest.result.MapObserver;
import com.branoro.map.sdk.rest.result.PwdLogin;
import com.branoro.map.sdk.rest.result.Result;
import com.branoro.map.sdk.rest.result.Retry;
import com.branoro.map.sdk.util.SystemUtil;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.SocketTimeoutException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

import org.greenrobot.eventbus.EventBus;
import org.reactivestreams.Subscription;

/**
 * Work here runs on io, single, download and caller threads. The counter is therefore an
 * AtomicInteger, and toasts are posted to the main thread.
 */
public class ModuleCoreImpl
    implements ModuleCore {

  Context context;
  CategoryDao mCategoryDao;
  ModuleDao mModuleDao;
  /**
   * Number of install or unzip pipelines currently running. It is raised in doOnSubscribe, lowered
   * through decreaseZipCount, and is null after release.
   */
  AtomicInteger mZipCount;
  /**
   * One listener shared by every download task. Each callback recovers its module from the task
   * tag that update sets.
   */
  DownloadListenerBase mMideaFileDownloadListener;
  /**
   * Every request observer and pipeline started here is added, so release can dispose them in one
   * call.
   */
  private CompositeDisposable mCompositeDisposable;

  /**
   * Only stores the context. init must run before any other method, since the others dereference
   * the fields init sets.
   */
  public ModuleCoreImpl(Context context) {
    this.context = context;
  }

  @Override
  public void init() {
    // A new container is made on each init. A disposed CompositeDisposable would immediately
    // dispose anything added to it, so release followed by init needs a fresh one.
    this.mCompositeDisposable = new CompositeDisposable();
    this.mZipCount = new AtomicInteger(0);
    mModuleDao = ModuleDao.getInstance(context);
    mCategoryDao = CategoryDao.getInstance(context);
    mMideaFileDownloadListener = getModuleDownloadListener();
  }

  /**
   * Turns download callbacks into DAO state writes and RefreshModuleProgressEvent posts. The
   * constructor taking an int first carries a state code; the one taking the identifier first
   * carries a percentage.
   */
  private DownloadListenerBase getModuleDownloadListener() {
    return new DownloadListenerBase() {

      @Override
      protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        final ModuleInfo info = (ModuleInfo) task.getTag();
        MLog.i(info.getName() + " download pending");
        EventBus.getDefault()
            .post(new RefreshModuleProgressEvent(6, info.getIdentifier()));
        // The DAO write is skipped only when the tagged object already holds 6, as after
        // addFavorite sets it. update writes the DAO but leaves the object's own state unchanged.
        if (info.getState() != 6) {
          mModuleDao.setState(info.getIdentifier(), 6);
        }
      }

      @Override
      protected void started(BaseDownloadTask task) {
        ModuleInfo info = (ModuleInfo) task.getTag();
        MLog.i(info.getName() + " download started");
        String path, oldPath;
        // Native and zip packages use different path builders. update and isDownloadedPackExits
        // make the same choice, so all three must agree.
        if (info.isNative()) {
          path = URL.getModuleNativePath(info.getIdentifier(), info.getVersion());
          oldPath = URL.getModuleNativePath(info.getIdentifier(), info.getOldVersion());
        } else {
          path = URL.getModuleZipPath(info.getIdentifier(), info.getVersion());
          oldPath = URL.getModuleZipPath(info.getIdentifier(), info.getOldVersion());
        }
        // Removes the previous version's package once the new download starts. For example,
        // version 2 and old version 1 give two paths, and the old file is deleted. When the paths
        // are equal the file is kept, since it is the one being written.
        if (!TextUtils.equals(path, oldPath)) {
          deleteFile(oldPath);
        }
        EventBus.getDefault()
            .post(new RefreshModuleProgressEvent(info.getIdentifier(), 0));
        mModuleDao.setState(info.getIdentifier(), 5);
      }

      @Override
      protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        ModuleInfo info = (ModuleInfo) task.getTag();
        // The 100L makes the product a long, so 30,000,000 bytes times 100 does not overflow int.
        // For example, 512 of 2048 bytes gives 25. A total of zero or less reports 0.
        EventBus.getDefault().post(
            new RefreshModuleProgressEvent(info.getIdentifier(),
                totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0));
      }

      @Override
      protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        ModuleInfo info = (ModuleInfo) task.getTag();
        MLog.i(info.getName() + " download paused");
        // Pausing writes code 0, the same code the error callback and the failure path in update
        // use.
        mModuleDao.setState(info.getIdentifier(), 0);
        EventBus.getDefault()
            .post(new RefreshModuleProgressEvent(0, info.getIdentifier()));
      }

      @Override
      protected void completed(BaseDownloadTask task) {
        super.completed(task);
        ModuleInfo info = (ModuleInfo) task.getTag();
        MLog.i(info.getName() + " download completed");
        // Code 1 is written before install runs, and both install failure paths write 1 again. A
        // failed install therefore leaves the module at its post-download code.
        mModuleDao.setState(info.getIdentifier(), 1);
        // install runs on this callback's thread. With the sync callback set in update, that is
        // FileDownloader's thread, and unZipH5's trampoline keeps the unzip on it.
        install(info);
      }

      @Override
      public void error(BaseDownloadTask task, Throwable e) {
        MLog.e(e);
        ModuleInfo info = (ModuleInfo) task.getTag();
        // Hidden modules get no toast, but the state reset and event below still happen.
        if (!info.isHidden()) {
          toast(context.getString(R.string.tips_module_download_failed,
              info.getName()));
        }
        mModuleDao.setState(info.getIdentifier(), 0);
        EventBus.getDefault().post(
            new RefreshModuleProgressEvent(0, info.getIdentifier()));
        // Only timeouts are handed back to DownloadManager2 as paused tasks: an SSLException whose
        // message contains "time out", or a SocketTimeoutException. Other errors end at code 0
        // with nothing more done.
        if ((e instanceof SSLException && e.getMessage() != null
            && e.getMessage().contains("time out"))
            || e instanceof SocketTimeoutException) {
          DownloadManager2.getInstance().addPausedTask(task);
        }
      }
    };
  }

  /**
   * Best-effort delete. Empty paths and missing files are skipped, the delete result is not
   * checked, and exceptions are only logged.
   */
  final void deleteFile(@NonNull String path) {
    if (!TextUtils.isEmpty(path)) {
      try {
        File file = new File(path);
        if (file.exists()) {
          file.delete();
        }
      } catch (Exception e) {
        MLog.e(e);
      }
    }
  }

  private void toast(@StringRes int res) {
    toast(context.getString(res));
  }

  /**
   * Callers run on io, single and download threads, so the toast is moved to the main thread
   * before it is shown with the application context.
   */
  private void toast(String message) {

    Observable.just(message)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String>() {
          @Override
          public void accept(String s)
              throws Exception {
            Toast.makeText(context.getApplicationContext(), s, Toast.LENGTH_SHORT)
                .show();
          }
        });
  }

  @Override
  public void release() {
    // The DAOs and counter become null, so init must run again before any method that reads them,
    // hasLongTimeTask included.
    mModuleDao = null;
    mCategoryDao = null;
    mZipCount = null;
    if (mCompositeDisposable != null) {
      mCompositeDisposable.dispose();
      mCompositeDisposable.clear();
      mCompositeDisposable = null;
    }
    // Also shuts down the shared download manager that update and the error callback use.
    DownloadManager2.getInstance().destroy();
  }

  /**
   * Shared by both logins and getUserInfo. It publishes the user, roles and update time to MapSDK,
   * stamps the login time, upserts the user row, then posts a sticky success LoginEvent. An
   * SQLException from the upsert propagates before that event is posted.
   */
  final void storeUserInfo(UserInfoData result)
      throws SQLException {
    MapUserInfo user = result.getUserInfo();
    MapSDK.setCurrentUser(user);
    // Roles are stored as the text of the privileges object's toString.
    MapSDK.setRolesTag(result.getPrivileges().toString());
    MapSDK.setLastUpdateTime(System.currentTimeMillis());
    user.setLastLoginTime(System.currentTimeMillis());
    UserDao.getInstance(context).createOrUpdate(user);
    EventBus.getDefault().postSticky(new LoginEvent(MdEvent.Status.Success));
  }

  @Override
  public void pwdLogin(final String username, final String password) {
    // A failure posts a sticky failed LoginEvent, so subscribers that register later still receive
    // the outcome.
    MapObserver<Result<PwdLogin>> observer = new MapObserver<Result<PwdLogin>>() {

      @Override
      public void onSuccess(Result<PwdLogin> result)
          throws Exception {
        // The helper for this username is obtained before storeUserInfo writes through UserDao.
        MSSqliteOpenHelper.getHelperWithUid(context, username);

        // The stored password uses MdCipher. The request below instead sends a DES encryption
        // keyed by the base app key.
        MapSDK.setPassword(AlgorithmUtil.MdCipher.encryptString(password));

        MapSDK.setSecretKey(result.getData().getSecretKey());
        MapSDK.setAccessToken(result.getData().getAccessToken());

        storeUserInfo(result.getData());
      }

      @Override
      public void onFailed(Throwable t) {
        EventBus.getDefault().postSticky(new LoginEvent(MdEvent.Status.Fail));
      }
    };

    // subscribeOn moves both the parameter building and the REST call onto the io thread.
    Observable.just(username)
        .subscribeOn(Schedulers.io())
        .map(new Function<String, Map<String, String>>() {
          @Override
          public Map<String, String> apply(String s)
              throws Exception {

            // A TreeMap in natural key order, so MapSDK.sign always receives the parameters
            // alphabetically, whatever order they are put in.
            Map<String, String> map = new TreeMap<>(new Comparator<String>() {
              @Override
              public int compare(String source, String target) {
                return source.compareTo(target);
              }
            });

            map.put("appKey", MapSDK.getBaseAppKey());
            map.put("appVersion", URL.APP_VERSION);
            map.put("deviceId", DeviceInfoUtil.getDeviceId(context));
            map.put("encrypt", String.valueOf(true));
            map.put("osVersion", Build.VERSION.RELEASE);
            map.put("deviceName", Build.MODEL);
            map.put("password", AlgorithmUtil.DES
                .encryptString(MapSDK.getBaseAppKey(), password));
            map.put("platform", String.valueOf(2));
            map.put("username", s);
            // sign is computed before it is put, so the signature covers every other field but not
            // itself.
            map.put("sign", MapSDK.sign(map));
            return map;
          }
        })
        .flatMap(new Function<Map<String, String>, ObservableSource<Result<PwdLogin>>>() {
          @Override
          public ObservableSource<Result<PwdLogin>> apply(Map<String, String> map)
              throws Exception {
            return MapSDK.provideMapRestClient(context)
                .pwdLogin(map);
          }
        })
        .subscribe(observer);
    // The observer is tracked so release can dispose a login that is still in flight.
    mCompositeDisposable.add(observer);
  }

  @Override
  public Observable<Result<PwdLogin>> getAutoLoginObservable() {
    Map<String, String> map = new TreeMap<>(new Comparator<String>() {
      @Override
      public int compare(String source, String target) {
        return source.compareTo(target);
      }
    });
    map.put("appVersion", URL.APP_VERSION);
    map.put("osVersion", Build.VERSION.RELEASE);
    map.put("secretKey", MapSDK.getSecretKey());
    // Signed over the three keys put above: appVersion, osVersion and secretKey.
    map.put("sign", MapSDK.sign(map));

    Observable<Result<PwdLogin>> observable =
        MapSDK.provideMapRestClient(context)
            .autoLogin(map)
            .doOnNext(new Consumer<Result<PwdLogin>>() {
              @Override
              public void accept(Result<PwdLogin> result)
                  throws Exception {
                if (result.isSuccess()) {
                  MapSDK.setSecretKey(result.getData().getSecretKey());
                  MapSDK.setAccessToken(result.getData().getAccessToken());
                  storeUserInfo(result.getData());
                }
              }
            });

    return observable;
  }

  @Override
  public void getUserInfo() {
    // On success, the helper for the returned username is obtained and the position name from the
    // user's extras is copied onto the user. storeUserInfo then runs, so subscribers receive a
    // sticky LoginEvent and a sticky GetUserInfoEvent.
    MapObserver<Result<UserInfoData>> observer = new MapObserver<Result<UserInfoData>>() {

      @Override
      public void onSuccess(Result<UserInfoData> result)
          throws Exception {
        MapUserInfo user = result.getData().getUserInfo();

        MSSqliteOpenHelper.getHelperWithUid(context, user.getUsername());

        MapUserInfo.UserExtras extra = user.getExtras(MapUserInfo.UserExtras.class);
        // Copied before storeUserInfo, so both the stored row and MapSDK's current user include
        // it.
        user.setPositionName(extra.getPositionName());

        storeUserInfo(result.getData());
        EventBus.getDefault()
            .postSticky(new MdEvent.GetUserInfoEvent(MdEvent.Status.Success));
      }

      @Override
      public void onFailed(Throwable t) {
        MLog.e(t);
        EventBus.getDefault()
            .postSticky(new MdEvent.GetUserInfoEvent(MdEvent.Status.Fail));
      }
    };

    MapSDK.provideMapRestClient(context)
        .getUserInfo()
        .subscribeOn(Schedulers.io())
        .compose(new Retry<Result<UserInfoData>>())
        .subscribe(observer);
    mCompositeDisposable.add(observer);
  }

  @Override
  public void logout(final LogoutListener listener) {
    // The listener runs first, and auth is cleared only after a successful logout response. A
    // failed call reports to the listener and leaves the session as it was.
    MapObserver<Result> observer = new MapObserver<Result>() {
      @Override
      public void onSuccess(Result result)
          throws Exception {
        if (listener != null) {
          listener.afterLogout(result);
        }
        MapSDK.clearAuth();
      }

      @Override
      public void onFailed(Throwable t) {
        if (listener != null) {
          listener.onFailed(t);
        }
      }
    };

    MapSDK.provideMapRestClient(context)
        .logout()
        .subscribeOn(Schedulers.io())
        .subscribe(observer);
    mCompositeDisposable.add(observer);
  }

  /**
   * 是否有长时间任务，如 下载更新
   */
  @Override
  public boolean hasLongTimeTask() {
    // True while MapSDK reports a download task, or while any install or unzip job keeps mZipCount
    // above 0.
    return MapSDK.hasDownloadTask() || mZipCount.get() > 0;
  }

  /**
   * Lowers the count of running unzips by one, never below 0, in one atomic step.
   */
  private void decreaseZipCount() {
    // Compare-and-set loop that retries if another thread changes the count between get and set.
    // For example, 2 becomes 1, and 0 stays 0, so a surplus decrement cannot make the count
    // negative.
    int count = mZipCount.get();
    while (!mZipCount.compareAndSet(count, Math.max(count - 1, 0))) {
      count = mZipCount.get();
    }
  }

  @Override
  public void getWidgets() {
    // Both shortcuts default to auto download with no callback. The WithoutToken forms take the
    // branch below that passes platform, app key and version.
    getWidgets(null, true);
  }

  @Override
  public void getWidgets(AfterGetWidgets afterGetWidgets, boolean isAutoDownload) {
    getWidgets(afterGetWidgets, isAutoDownload, false);
  }

  @Override
  public void getWidgetsWithoutToken() {
    getWidgets(null, true, true);
  }

  @Override
  public void getWidgetsWithoutToken(AfterGetWidgets afterGetWidgets,
      boolean isAutoDownload) {
    getWidgets(afterGetWidgets, isAutoDownload, true);
  }

  /**
   * While a long task runs, nothing is fetched. Only a RefreshModuleEvent is posted, and neither
   * the callback nor auto download runs.
   */
  private void getWidgets(final AfterGetWidgets afterGetWidgets,
      final boolean isAutoDownload, boolean withoutToken) {
    if (hasLongTimeTask()) {
      MdEvent.RefreshModuleEvent event = new MdEvent.RefreshModuleEvent();
      EventBus.getDefault().post(event);
    } else {
      MapObserver<Result<GetWidgets>> observer = new MapObserver<Result<GetWidgets>>() {
        @Override
        public void onSuccess(Result<GetWidgets> result)
            throws Exception {
          final List<CategoryInfo> data = result.getData().getCategories();

          // One ORMLite transaction: all modules are deprecated first, then each category and
          // module in the response is upserted, so modules absent from the response stay
          // deprecated. If any write throws, the whole batch rolls back, the deprecation included.
          TransactionManager.callInTransaction(mModuleDao.getDao().getConnectionSource(),
              new Callable<Boolean>() {
                @Override
                public Boolean call()
                    throws Exception {
                  mModuleDao.deprecateAll();
                  // A null or empty category list still commits deprecateAll, which leaves every
                  // module deprecated.
                  if (data != null && !data.isEmpty()) {
                    for (CategoryInfo category : data) {
                      mCategoryDao.createOrUpdate(category);
                      for (ModuleInfo module : category.getModules()) {
                        // Each module takes its category's name before the upsert, so the stored
                        // row carries it.
                        module.setCategoryName(category.getName());
                        mModuleDao.insertOrUpdate(module);
                      }
                    }
                  }
                  return true;
                }
              });
        }

        @Override
        public void onFailed(Throwable t) {
          MLog.e(t);
        }
      };

      Observable<Result<GetWidgets>> observable;

      if (withoutToken) {
        // The value 2 is the same one pwdLogin sends as platform.
        observable = MapSDK.provideMapRestClient(context)
            .getWidgets(2, MapSDK.getBaseAppKey(), URL.APP_VERSION);
      } else {
        observable = MapSDK.provideMapRestClient(context)
            .getWidgets();
      }

      observable
          .subscribeOn(Schedulers.io())
          .compose(new Retry<Result<GetWidgets>>())
          .doOnTerminate(new Action() {
            @Override
            public void run()
                throws Exception {
              EventBus.getDefault().post(new MdEvent.RefreshModuleEvent());
              if (afterGetWidgets != null) {
                afterGetWidgets.doAfter();
              }
              if (isAutoDownload) {
                executeAutoDownload();
              }
            }
          }).subscribe(observer);
      mCompositeDisposable.add(observer);
    }
  }

  /**
   * The auto-update modules are queried first; nothing more happens unless Wi-Fi is connected.
   * Each module that reports itself updatable then goes through update. Any exception, including a
   * failed query, is only logged.
   */
  final void executeAutoDownload() {
    try {
      List<ModuleInfo> list = mModuleDao.queryForAutoUpdate();
      if (SystemUtil.isWifiConnected(context)) {
        for (ModuleInfo info : list) {
          if (info.isUpdatable()) {
            update(info);
          }
        }
      }
    } catch (Exception e) {
      MLog.e(e);
    }
  }

  @Override
  public boolean isDownloadedPackExits(ModuleInfo info) {
    String path;
    if (info.isNative()) {
      path = URL.getModuleNativePath(info.getIdentifier(), info.getVersion());
    } else {
      path = URL.getModuleZipPath(info.getIdentifier(), info.getVersion());
    }
    return FileUtil.isExist(path);
  }

  /**
   * Mod type 0 is downloaded, and the listener installs it on completion. Any other mod type skips
   * the download and goes straight to install. The work hops from io to the single scheduler for
   * task creation, then to DownloadManager2's queue. A failure before enqueue resets the code to
   * 0.
   */
  @Override
  public void update(final ModuleInfo module) {
    if (module.getModType() == 0) {
      Disposable disposable = Observable.just(module).subscribeOn(Schedulers.io())
          .filter(new Predicate<ModuleInfo>() {
            @Override
            public boolean test(ModuleInfo info)
                throws Exception {
              // A module with no bundle is dropped here: no event, no state change, no download.
              if (TextUtils.isEmpty(info.getBundle())) {
                return false;
              }
              return true;
            }
          })
          .doOnNext(new Consumer<ModuleInfo>() {
            @Override
            public void accept(ModuleInfo module)
                throws Exception {
              EventBus.getDefault()
                  .post(new RefreshModuleProgressEvent(6, module.getIdentifier()));
              mModuleDao.setState(module.getIdentifier(), 6);
            }
          })
          .observeOn(Schedulers.single())
          .map(new Function<ModuleInfo, BaseDownloadTask>() {
            @Override
            public BaseDownloadTask apply(ModuleInfo module)
                throws Exception {
              String path;
              if (module.isNative()) {
                path = URL.getModuleNativePath(module.getIdentifier(), module.getVersion());
              } else {
                path = URL.getModuleZipPath(module.getIdentifier(), module.getVersion());
              }

              // The module goes in as the tag, which every listener callback casts back. The sync
              // callback makes FileDownloader call the listener on its own thread rather than the
              // main thread.
              BaseDownloadTask task = FileDownloader.getImpl().create(URL.getDownloadUrl(module.getBundle()))
                  .setPath(path)
                  .setTag(module).setSyncCallback(true)
                  .setListener(mMideaFileDownloadListener);
              return task;
            }
          })
          .subscribe(new Consumer<BaseDownloadTask>() {
            @Override
            public void accept(BaseDownloadTask task)
                throws Exception {
              DownloadManager2.getInstance().enqueue(task);
            }
          }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable)
                throws Exception {
              MLog.e(throwable);
              EventBus.getDefault().post(
                  new RefreshModuleProgressEvent(0, module.getIdentifier()));
              mModuleDao.setState(module.getIdentifier(), 0);
            }
          });
      mCompositeDisposable.add(disposable);
    } else {
      install(module);
    }
  }

  @Override
  public void addFavorite(final ModuleInfo module) {
    // With a long task running, the module gets code 6 both in memory and in the DAO, but the
    // favorite request still goes out. The in-memory code lets the pending callback skip its own
    // DAO write later.
    if (hasLongTimeTask()) {
      MLog.i(module.getName() + " waiting because has long time task");
      EventBus.getDefault().post(
          new RefreshModuleProgressEvent(6, module.getIdentifier()));
      module.setState(6);
      mModuleDao.setState(module.getIdentifier(), 6);
    }
    MapObserver<Result> observer = new MapObserver<Result>() {
      @Override
      public void onSuccess(Result result)
          throws Exception {
        MLog.i(module.getName() + " add to favorite success");
        mModuleDao.addFavorite(module);
        module.setDisplayType(2);
        MdEvent.RefreshModuleEvent event = new MdEvent.RefreshModuleEvent();
        EventBus.getDefault().post(event);
        // Starts the download or install once the favorite is stored and displayType is set to 2.
        update(module);
      }

      @Override
      public void onFailed(Throwable t) {
        MLog.e(t);
        if (!module.isHidden()) {
          toast(context.getString(R.string.tips_module_favorite_fail,
              module.getName()));
        }
        EventBus.getDefault().post(
            new RefreshModuleProgressEvent(0, module.getIdentifier()));
        mModuleDao.setState(module.getIdentifier(), 0);
      }

      @Override
      public boolean showToast(Throwable e) {
        return !module.isHidden();
      }
    };
    MapSDK.provideMapRestClient(context)
        .addFavorite(new String[]{module.getIdentifier()})
        .subscribeOn(Schedulers.io())
        .compose(new Retry<>())
        .subscribe(observer);
    mCompositeDisposable.add(observer);
  }

  @Override
  public void removeFavorite(final ModuleInfo module) {
    MapObserver<Result> observer = new MapObserver<Result>() {
      @Override
      public void onSuccess(Result result)
          throws Exception {
        // Local favorite data and files are removed only after the server accepts the request. On
        // failure, nothing local changes.
        mModuleDao.removeFavorite(module);
        MdEvent.RefreshModuleEvent event = new MdEvent.RefreshModuleEvent();
        EventBus.getDefault().post(event);
        EventBus.getDefault().post(new MdEvent.ModuleDeleteEvent());
        unInstall(module);
      }

      @Override
      public void onFailed(Throwable t) {
        MLog.e(t);
      }
    };

    MapSDK.provideMapRestClient(context)
        .removeFavorite(new String[]{module.getIdentifier()})
        .subscribeOn(Schedulers.io())
        .compose(new Retry<>())
        .subscribe(observer);
    mCompositeDisposable.add(observer);
  }

  /**
   * Deletes on the io thread, and only for non-native modules: the extracted folder and the zip of
   * the current version. A null module does nothing.
   */
  final void unInstall(ModuleInfo module) {
    if (module != null) {
      Disposable disposable = Flowable.just(module)
          .subscribeOn(Schedulers.io())
          .subscribe(new Consumer<ModuleInfo>() {
            @Override
            public void accept(ModuleInfo info)
                throws Exception {
              if (!info.isNative()) {
                FileCopeTool.delAllFile(URL.getModulePath(info.getIdentifier()));
                FileCopeTool.deleteFile(
                    URL.getModuleZipPath(info.getIdentifier(), info.getVersion()));
              }
            }
          }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable)
                throws Exception {
              MLog.e(throwable);
            }
          });
      mCompositeDisposable.add(disposable);
    }
  }

  @Override
  public void install(final ModuleInfo module) {
    // Code 2 is posted before the branch, so every install path starts with the same event.
    EventBus.getDefault().post(
        new RefreshModuleProgressEvent(2, module.getIdentifier()));
    if (module.getModType() == 0) {
      if (module.isNative()) {
        unZipNative(module);
      } else {
        unZipH5(module);
      }
    } else {
      installOther(module);
    }
  }

  @Deprecated
  private void unZipNative(ModuleInfo module) {

  }

  /**
   * Trampoline runs the work synchronously on the caller's thread, for example the download thread
   * when called from completed. mZipCount is raised on subscribe and lowered on terminate or
   * cancel, so hasLongTimeTask holds back getWidgets while the unzip runs.
   */
  private void unZipH5(final ModuleInfo module) {
    Disposable disposable = Flowable.just(module)
        .subscribeOn(Schedulers.trampoline())
        .doOnNext(new Consumer<ModuleInfo>() {
          @Override
          public void accept(ModuleInfo info)
              throws Exception {
            MLog.i(info.getName() + " unzipping");
            mModuleDao.setState(info.getIdentifier(), 2);
            String srcFile = URL.getModuleZipPath(info.getIdentifier(),
                info.getVersion());
            String destDir = URL.getModulePath(info.getIdentifier());
            // The previous extraction is removed first, so files from an older version cannot
            // remain beside the new ones.
            FileUtil.deleteFile(destDir);
            try {
              ZipUtils.unZipFile(srcFile, destDir);
              // copyFile, convertVersion and the code 3 write run only after a successful unzip,
              // in this order. Any throw jumps to the catch and skips the remaining steps.
              FileCopeTool.copyFile(info.getIdentifier());
              mModuleDao.convertVersion(info);
              mModuleDao.setState(info.getIdentifier(), 3);
              if (!info.isHidden()) {
                toast(context.getString(R.string.tips_module_install_success,
                    info.getName()));
              }
              EventBus.getDefault().post(
                  new RefreshModuleProgressEvent(3,
                      info.getIdentifier()));
            } catch (Exception e) {
              MLog.e(e);
              // The partial extraction is removed and the code returns to 1, the value completed
              // wrote. The zip itself is not deleted here.
              FileUtil.deleteFile(destDir);
              mModuleDao.setState(info.getIdentifier(), 1);
              if (!info.isHidden()) {
                toast(context.getString(R.string.tips_module_install_fail,
                    info.getName()));
              }
              EventBus.getDefault().post(new RefreshModuleFailEvent(info));
            }
          }
        })
        .doOnSubscribe(new Consumer<Subscription>() {
          @Override
          public void accept(Subscription subscription)
              throws Exception {
            mZipCount.incrementAndGet();
          }
        })
        .doOnCancel(new Action() {
          @Override
          public void run()
              throws Exception {
            decreaseZipCount();
          }
        })
        .doOnTerminate(new Action() {
          @Override
          public void run()
              throws Exception {
            decreaseZipCount();
          }
        })
        .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable)
              throws Exception {
            MLog.e(throwable);
          }
        });
    mCompositeDisposable.add(disposable);
  }

  /**
   * Same pipeline shape as unZipH5 but with no file work: the version is converted and code 3
   * written, or code 1 on failure. It still counts in mZipCount while it runs.
   */
  private void installOther(final ModuleInfo module) {
    Disposable disposable = Flowable.just(module)
        .subscribeOn(Schedulers.trampoline())
        .doOnNext(new Consumer<ModuleInfo>() {
          @Override
          public void accept(ModuleInfo info)
              throws Exception {
            try {
              mModuleDao.convertVersion(info);
              mModuleDao.setState(info.getIdentifier(), 3);
              if (!info.isHidden()) {
                toast(context.getString(R.string.tips_module_install_success,
                    info.getName()));
              }
              EventBus.getDefault().post(
                  new RefreshModuleProgressEvent(3,
                      info.getIdentifier()));
            } catch (Exception e) {
              MLog.e(e);
              mModuleDao.setState(info.getIdentifier(), 1);
              if (!info.isHidden()) {
                toast(context.getString(R.string.tips_module_install_fail,
                    info.getName()));
              }
              EventBus.getDefault().post(new RefreshModuleFailEvent(info));
            }
          }
        })
        .doOnSubscribe(new Consumer<Subscription>() {
          @Override
          public void accept(Subscription subscription)
              throws Exception {
            mZipCount.incrementAndGet();
          }
        })
        .doOnCancel(new Action() {
          @Override
          public void run()
              throws Exception {
            decreaseZipCount();
          }
        })
        .doOnTerminate(new Action() {
          @Override
          public void run()
              throws Exception {
            decreaseZipCount();
          }
        })
        .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable)
              throws Exception {
            MLog.e(throwable);
          }
        });
    mCompositeDisposable.add(disposable);
  }

  @Override
  public void fixState() {
    try {
      List<ModuleInfo> modules = mModuleDao.getDao().queryForAll();
      for (ModuleInfo module : modules) {
        if (isExits(module)) {
          mModuleDao.setState(module.getIdentifier(), 3);
        } else if (module.getState() == 2) {
          mModuleDao.setState(module.getIdentifier(), 1);
        } else if (module.getState() == 5) {
          mModuleDao.setState(module.getIdentifier(), 0);
        } else if(module.getState() == 6) {
          mModuleDao.setState(module.getIdentifier(), 0);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Mod types other than 0 count as present without any file check. Native type-0 modules report
   * false. Other type-0 modules need index.html in their module folder.
   */
  @Override
  public boolean isExits(ModuleInfo module) {
    if (module.getModType() == 0) {
      if (module.isNative()) {
        return false;
      }
      return FileCopeTool
          .isFileExist(URL.getModulePath(module.getIdentifier()), "index.html");
    }
    return true;
  }

  @Override
  public void updateSort(String[] identifiers) {
    // Fire-and-forget: a success changes nothing locally, and failures are only logged.
    MapObserver<Result> observer = new MapObserver<Result>() {
      @Override
      public void onSuccess(Result result)
          throws Exception {
      }

      @Override
      public void onFailed(Throwable t) {
        MLog.e(t);
      }
    };

    MapSDK.provideMapRestClient(context)
        .sort(identifiers)
        .subscribeOn(Schedulers.io())
        .compose(new Retry<>())
        .subscribe(observer);
    mCompositeDisposable.add(observer);
  }

  @Override
  public ModuleInfo getModuleByIdentifier(String identifier) {
    // Returns null when the query throws; otherwise it returns whatever the DAO gives for the
    // identifier.
    ModuleInfo module = null;
    try {
      module = mModuleDao.queryForIdentifier(identifier);
    } catch (SQLException e) {
      MLog.e(e);
    }
    return module;
  }

  @Override
  public void unzipApp() {
    Disposable disposable = Flowable.just(0)
        .subscribeOn(Schedulers.trampoline())
        .doOnNext(new Consumer<Integer>() {
          @Override
          public void accept(Integer integer)
              throws Exception {
            long startTime = System.currentTimeMillis();
            final String destFile = URL.WWW_PATH + "/www.zip";
            File zipFile = new File(destFile);
            File destFolder = new File(URL.CORDOVA_PATH);

            // Drop the extracted web folder unless the "v6" marker is present
            if (!destFolder.exists() || !Arrays.asList(destFolder.list()).contains("v6")) {
              FileCopeTool.delFolder(URL.WWW_PATH);
            }

            File wwwFolder = new File(URL.WWW_PATH);
            if (!wwwFolder.exists()) {
              wwwFolder.mkdirs();
            }

            if (!zipFile.exists()) {
              // A failed copy or unzip only toasts and logs. The pipeline still completes
              // normally, and mZipCount is lowered as usual.
              boolean success = FileCopeTool.copyAssetsFile(context,
                  "www.zip", destFile);
              if (success) {
                try {
                  ZipUtils.unZipFile(destFile, URL.CORDOVA_PATH);
                  long execTime = System.currentTimeMillis() - startTime;
                  MLog.d("run cost:" + execTime + "ms");
                } catch (Exception e) {
                  toast(R.string.tips_initialize_fail);
                  MLog.e(e);
                }
              } else {
                toast(R.string.tips_initialize_fail);
              }
            }
          }
        })
        .doOnSubscribe(new Consumer<Subscription>() {
          @Override
          public void accept(Subscription subscription)
              throws Exception {
            mZipCount.incrementAndGet();
          }
        })
        .doOnCancel(new Action() {
          @Override
          public void run()
              throws Exception {
            decreaseZipCount();
          }
        })
        .doOnTerminate(new Action() {
          @Override
          public void run()
              throws Exception {
            decreaseZipCount();
          }
        })
        .subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable)
              throws Exception {
            MLog.e(throwable);
          }
        });
    mCompositeDisposable.add(disposable);
  }

}
