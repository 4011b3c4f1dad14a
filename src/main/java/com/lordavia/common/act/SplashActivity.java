/*
 * Runs the launch screen: it asks for runtime permissions, shows a splash or native ad, and loads
 * sound resources on a background executor, then opens MainActivity once both the app and the ad
 * side are done. Permission results and ad callbacks set the permission flags and mAdShowEnd, and
 * the worker sets isAppLoaded. Each of them then calls scheduleMainActivity, which reads these
 * flags to decide whether to post a delayed open or a delayed ad-end message. SplashHandler turns
 * those messages into state changes on the main thread, including a one-second countdown and a
 * 15-second native ad timeout. openMainActivity acts at most once per instance and does nothing
 * after onDestroy.
 */
package com.lordavia.common.act;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.lordavia.bass.MainActivity;
import com.lordavia.bass.R;
import com.lordavia.bass.sound.SoundManager;
import com.lordavia.common.MyApp;
import com.lordavia.common.service.NativeAdManager;
import com.lordavia.common.service.SplashAdLoader;
import com.lordavia.common.widget.PermissionDialog;
import com.lordavia.core.service.LogUtil;
import com.lordavia.core.service.NativeAdService;
import com.lordavia.core.service.NativeAdView;
import com.lordavia.core.service.SplashAdService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    /**
     * Wait used once the app is loaded but the ad has not ended, before the ad is forced to count
     * as ended; pro builds use 500 ms instead.
     */
    private static final long SPLASH_DELAY_MS = 3000;
    /**
     * Upper bound for a shown native ad: showAdView posts MSG_AD_FINISHED after it, and the
     * countdown starts at 15 (15000 / 1000).
     */
    private static final long AD_TIMEOUT_MS = 15 * 1000;
    /**
     * Message codes for SplashHandler; some are cancelled individually with removeMessages, so the
     * codes must stay distinct.
     */
    private static final int MSG_AD_FINISHED = 1;
    private static final int MSG_OPEN_MAIN = 2;
    private static final int MSG_AD_TICK = 3;
    private static final int MSG_HIDE_LOADING = 4;
    private View loadingLayout;
    private TextView countdown;
    private ShimmerFrameLayout shimmerLayout;
    private ViewGroup splashAdContainer;
    /**
     * Set in onDestroy; the handler, the native ad callbacks and the dialog paths check it so they
     * do not act on a finished activity.
     */
    private boolean destroyed = false;
    /**
     * Wall-clock start of the native ad countdown, read by MSG_AD_TICK to compute the seconds
     * left.
     */
    private long mAdStartTime = 0;
    /**
     * Lets openMainActivity act only once, even with repeated MSG_OPEN_MAIN messages or skip taps.
     */
    private boolean isMainStart = false;
    // Set on the loading worker and the main thread, and read on both.
    private volatile boolean isAppLoaded = false;
    /**
     * Becomes true when an ad ends, fails or times out; written from ad callbacks and the handler,
     * and read when the worker calls scheduleMainActivity.
     */
    private volatile boolean mAdShowEnd = false;
    private Context context;
    private View btnSkip;
    /**
     * Kept so onResume and later permission results can tell whether the denial dialog is already
     * showing and avoid stacking a second one.
     */
    private PermissionDialog mRequestFailedDialog;
    private SplashHandler handler;
    // 权限：电话状态已授权
    private boolean isPhonePermission = false;
    // 权限：文件写入已授权
    private boolean isStoragePermission = false;
    // 广告是否已发起加载
    private boolean isAdStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        context = this;
        // Records KEY_IS_COMMENTED when comments are enabled; the flag is only ever set to true
        // here.
        if (!getSharedPrefs().getBoolean("KEY_IS_COMMENTED", false) && MyApp.isCommentEnabled()) {
            SharedPreferences.Editor editor = getSharedPrefs().edit();
            editor.putBoolean("KEY_IS_COMMENTED", true);
            editor.apply();
        }

        ImageView ivIcon = (ImageView) findViewById(R.id.icon);
        if (MyApp.isProVersion()) {
            ivIcon.setImageResource(R.mipmap.ic_launcher);
        } else {
            ivIcon.setImageResource(R.mipmap.ic_launcher);
        }
        loadingLayout = findViewById(R.id.loading_ll);
        handler = new SplashHandler(this);
        btnSkip = findViewById(R.id.tv_skip);
        countdown = (TextView) findViewById(R.id.tv_count_time);

        // Skip works only after the sound resources are loaded; before that it shows a loading
        // toast.
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAppLoaded) {
                    openMainActivity();
                } else {
                    Toast.makeText(SplashActivity.this, R.string.loading, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The permission flow starts on the main thread while the sound load below runs in
        // parallel on the executor.
        requestPermissionsThenLoad();

        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Stored sound type defaults to 0, and load receives it plus one, so a stored 0 is
                // passed as 1.
                int type = prefs.getInt("type", 0);
                SoundManager.getInstance().load(SplashActivity.this, type + 1);
                // 等待声音资源加载完成
                while (!SoundManager.getInstance().isLoaded()) {
                }
                // isAppLoaded is set before scheduleMainActivity, so that call sees it as true,
                // never shows its toast from this worker thread, and can post the open or ad-wait
                // message.
                isAppLoaded = true;
                // The loading overlay is hidden through the handler, which was created on the main
                // thread, because views must be changed there.
                handler.sendEmptyMessage(MSG_HIDE_LOADING);
                scheduleMainActivity();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back with the denial dialog still open and no ad started, re-check the
        // permissions. If they are now granted, the dialog closes and the ad flow starts.
        // isAdStarted keeps a second ad from being started.
        if (!isAdStarted && mRequestFailedDialog != null && mRequestFailedDialog.isShowing()) {
            if (usesFullPermissionSet()) {
                checkFullPermissionsAndShowAd();
            } else {
                checkStoragePermissionAndShowAd();
            }
        }
        // Shimmer runs only while the activity is resumed; onPause stops it.
        if (shimmerLayout != null) {
            shimmerLayout.startShimmerAnimation();
        }
    }

    /**
     * Rechecks the full set without requesting it again; if anything is still missing it does
     * nothing and the denial dialog stays. Storage and location count only when the ad is not
     * full-screen.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkFullPermissionsAndShowAd() {
        List<String> permissionList = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!MyApp.isFullScreenAd() && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!MyApp.isFullScreenAd() && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionList.size() == 0) {
            isPhonePermission = true;
            if (mRequestFailedDialog != null && mRequestFailedDialog.isShowing()) {
                mRequestFailedDialog.dismiss();
            }
            showSplashAd();
        }
    }

    /**
     * Storage-only recheck: once storage is granted it closes the dialog and goes on, with ad-free
     * builds skipping the native ad and going straight to scheduleMainActivity.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkStoragePermissionAndShowAd() {
        List<String> permissionList = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionList.size() == 0) {
            isStoragePermission = true;
            if (mRequestFailedDialog != null && mRequestFailedDialog.isShowing()) {
                mRequestFailedDialog.dismiss();
            }
            if (MyApp.isAdFree()) {
                scheduleMainActivity();
            } else {
                showNativeAd();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shimmerLayout != null) {
            shimmerLayout.stopShimmerAnimation();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the first Back press so the user cannot leave the splash screen; repeated key
        // events from a held Back fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    /**
     * 启动权限请求流程：根据模块类型决定需要哪些权限。
     */
    private void requestPermissionsThenLoad() {
        if (MyApp.isPermissionFree()) {
            // 无需申请权限，直接显示开屏广告
            isPhonePermission = true;
            showSplashAd();
        } else if (usesFullPermissionSet()) {
            // Before Android M, permissions are granted at install time, so the flag is set
            // directly with no request.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestFullPermissions();
            } else {
                isPhonePermission = true;
                showSplashAd();
            }
        } else {
            // 只需要存储权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermission();
            } else {
                // M 以下直接授权
                isStoragePermission = true;
                showNativeAd();
            }
        }
    }

    /**
     * 模块是否使用完整权限集（READ_PHONE_STATE + WRITE_EXTERNAL_STORAGE + ACCESS_FINE_LOCATION）。
     */
    private boolean usesFullPermissionSet() {
        // The full set applies only when none of storage-only, pro, no-phone-state or ad-free
        // holds; any one of them switches to the storage-only native ad path.
        return !MyApp.isStorageOnlyBuild() && !MyApp.isProVersion() && !MyApp.isNoPhoneStateBuild() && !MyApp.isAdFree();
    }

    /**
     * Gate called by the worker, ad callbacks and the handler. It never opens MainActivity
     * directly; it posts delayed messages instead. It can safely be called many times because
     * openMainActivity guards itself.
     */
    private void scheduleMainActivity() {
        if (!isAppLoaded) {
            Toast.makeText(this, R.string.loading, Toast.LENGTH_SHORT).show();
        }
        if (usesFullPermissionSet() && !isPhonePermission) {
            // 还未获得电话权限，等待
            return;
        }
        // Evaluated as (comment enabled and not ad-free) or storage granted; otherwise this call
        // posts nothing.
        if (MyApp.isCommentEnabled() && !MyApp.isAdFree() || isStoragePermission) {
            LogUtil.debug("mAdShowEnd:" + mAdShowEnd + " ,isAPPLoaded:" + isAppLoaded);
            if (mAdShowEnd && isAppLoaded) {
                // Both sides are done, so MainActivity opens after 500 ms.
                handler.sendEmptyMessageDelayed(MSG_OPEN_MAIN, 500);
            }
            // app已加载好，但是广告还没显示出来
            if (isAppLoaded && !mAdShowEnd) {
                LogUtil.debug("app已加载好，广告还没加载完成");
                // 等待一段广告加载时间，再跳转到主页面
                if (!MyApp.isSkipAdWait() && !MyApp.isQuickStart()) {
                    // isQuickStart is already false inside this branch, so the ternary picks 500
                    // ms only for pro builds and 3000 ms otherwise. When MSG_AD_FINISHED fires, it
                    // sets mAdShowEnd and re-enters here, taking the 500 ms open path above.
                    handler.sendEmptyMessageDelayed(MSG_AD_FINISHED, MyApp.isProVersion() || MyApp.isQuickStart() ? 500 : SPLASH_DELAY_MS);
                }
            }
        }
    }

    private void openMainActivity() {
        // Returns quietly after the first call or once destroyed, so callers may invoke it freely.
        if (isMainStart || destroyed) {
            return;
        }
        isMainStart = true;
        finish();
        Intent intent = new Intent(this, MainActivity.class);
        LogUtil.debug("skip start MainActivity");
        startActivity(intent);
    }

    /**
     * 显示原生广告
     */
    private void showNativeAd() {
        // Marks the ad as started so onResume does not re-run the permission check and start a
        // second ad.
        isAdStarted = true;
        // getAdView may return a ready view at once, or return null and deliver a view later
        // through onAdLoaded; both paths show it and attach the click hook the same way.
        View adView = NativeAdManager.getInstance().getAdView(NativeAdManager.tallAdSize, new NativeAdService.Listener() {
            @Override
            public boolean onAdLoaded(View adView) {
                LogUtil.debug("showNativeAd onLoadAdView");
                if (destroyed) return false;
                showAdView(adView);
                attachAdListener(adView);
                return true;
            }

            @Override
            public void onAdsLoaded(View... adViews) {

            }

            @Override
            public void onAdFailed() {
                LogUtil.debug("showNativeAd onLoadFaildAdView");
                if (destroyed) return;
                // A failed native ad counts as ended, so startup goes on once the app is loaded.
                mAdShowEnd = true;
                scheduleMainActivity();
            }
        });
        if (adView != null) {
            showAdView(adView);
            attachAdListener(adView);
        }
    }

    private void attachAdListener(View adView) {
        // Only NativeAdView instances get the click hook; any other view is shown without it.
        if (adView instanceof NativeAdView) {
            ((NativeAdView) adView).setAdEventListener(new NativeAdView.AdEventListener() {
                @Override
                public void onAdClicked() {
                    // After a click the automatic exit is cancelled: pending tick, timeout and
                    // open messages are dropped and the skip button becomes the way out, unless a
                    // later scheduleMainActivity call posts new ones.
                    btnSkip.setVisibility(View.VISIBLE);
                    countdown.setVisibility(View.GONE);
                    handler.removeMessages(MSG_AD_TICK);
                    handler.removeMessages(MSG_AD_FINISHED);
                    handler.removeMessages(MSG_OPEN_MAIN);
                }

                @Override
                public void onAdShown() {

                }

                @Override
                public void onAdClosed() {

                }
            });
        }
    }

    /**
     * Replaces any previous ad in the placeholder, then restarts the ad timeout, because the
     * earlier MSG_AD_FINISHED is removed before the 15 s one is posted.
     */
    private void showAdView(View adView) {
        findViewById(R.id.ll_ad).setVisibility(View.VISIBLE);
        RelativeLayout flAdplaceholder = (RelativeLayout) findViewById(R.id.fl_adplaceholder);
        flAdplaceholder.setVisibility(View.VISIBLE);
        flAdplaceholder.removeAllViews();
        flAdplaceholder.addView(adView);
        // 给广告开始一个最大时长的倒计时，防止广告无法success或者失败没有回调，app一直停在欢迎页面
        handler.removeMessages(MSG_AD_FINISHED);
        handler.sendEmptyMessageDelayed(MSG_AD_FINISHED, AD_TIMEOUT_MS);
        // 开始倒计时
        mAdStartTime = System.currentTimeMillis();
        handler.sendEmptyMessageDelayed(MSG_AD_TICK, 1000);

        btnSkip.setVisibility(View.VISIBLE);
        countdown.setVisibility(View.VISIBLE);
        // The first label shows 15 (AD_TIMEOUT_MS / 1000); later values come from MSG_AD_TICK.
        countdown.setText(getString(R.string.skip_time, AD_TIMEOUT_MS / 1000));
    }

    /**
     * Splash ad path used when the phone permission is granted or not needed. It picks the
     * full-screen container or the ll_ad area. Dismissed, failed and finished are all handled
     * alike: the ad is marked ended and scheduleMainActivity is called.
     */
    private void showSplashAd() {
        isAdStarted = true;
        ViewGroup adContainer;
        if (MyApp.isFullScreenAd()) {
            adContainer = (ViewGroup) findViewById(R.id.full_ad);
        } else {
            adContainer = (ViewGroup) findViewById(R.id.ll_ad);
        }

        splashAdContainer = adContainer;

        adContainer.setVisibility(View.VISIBLE);
        SplashAdLoader.getInstance().show(adContainer, new SplashAdService.Listener() {
            @Override
            public void onAdPresent() {
                LogUtil.debug("onAdPresent");
            }

            @Override
            public void onAdClick() {
                LogUtil.debug("onAdClick");
            }

            @Override
            public void onAdDismissed() {
                LogUtil.debug("onAdDismissed");
                mAdShowEnd = true;
                scheduleMainActivity();
            }

            @Override
            public void onAdFailed(String message) {
                LogUtil.error("onAdFailed :" + message);
                mAdShowEnd = true;
                scheduleMainActivity();
            }

            @Override
            public void onAdFinished() {
                mAdShowEnd = true;
                scheduleMainActivity();
            }

            @Override
            public void onAdTick(long millisUntilFinished) {
                LogUtil.debug("onADTick");
            }
        });
    }

    /**
     * 申请存储权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermission() {
        List<String> permissionList = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionList.size() == 0) {
            if (mRequestFailedDialog != null && mRequestFailedDialog.isShowing()) {
                mRequestFailedDialog.dismiss();
            }
            isStoragePermission = true;
            showNativeAd();
        } else {
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            // Request code 2048 routes the result to the storage branch of
            // onRequestPermissionsResult.
            requestPermissions(permissions, 2048);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestFullPermissions() {
        List<String> permissionList = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (!MyApp.isFullScreenAd() && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!MyApp.isFullScreenAd() && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (permissionList.size() == 0) {
            isPhonePermission = true;
            if (mRequestFailedDialog != null && mRequestFailedDialog.isShowing()) {
                mRequestFailedDialog.dismiss();
            }
            showSplashAd();
        } else {
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            // Code 1024 gets its own branch in onRequestPermissionsResult only when all
            // permissions are granted; a denial falls through to the final branch, which builds
            // the multi-permission dialog.
            requestPermissions(permissions, 1024);
        }
    }

    /**
     * A single denial fails the check; an empty array passes, so an empty result counts as
     * granted.
     */
    private boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Full set granted: run any post-permission init, then start the splash ad.
        if (requestCode == 1024 && allGranted(grantResults)) {
            isPhonePermission = true;
            if (MyApp.needsPermissionInit()) {
                MyApp.initAfterPermission();
            }
            showSplashAd();
        } else if (requestCode == 2048) {
            // 存储权限专用 requestCode
            if (allGranted(grantResults)) {
                isStoragePermission = true;
                if (MyApp.needsPermissionInit()) {
                    MyApp.initAfterPermission();
                }
                showNativeAd();
            } else {
                // 权限被拒绝，显示提示
                if (mRequestFailedDialog != null && mRequestFailedDialog.isShowing()) return;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            sb.append(getString(R.string.desc_write_external_storage));
                        }
                        // Denied entries are joined with HTML line breaks; the separator follows
                        // each denied entry except one at the last index.
                        if (i < permissions.length - 1) {
                            sb.append(" <br> ");
                        }
                    }
                }
                // Cancel closes the splash; if the user returns while the dialog is still showing,
                // onResume rechecks storage.
                mRequestFailedDialog = new PermissionDialog(this);
                mRequestFailedDialog.setContent(Html.fromHtml(sb.toString()));
                mRequestFailedDialog.setOnActionListener(new PermissionDialog.OnActionListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        // 取消
                        finish();
                    }
                });
                // Skipped when destroyed, so no dialog is shown for a finished activity.
                if (destroyed) return;
                mRequestFailedDialog.show();
            }
        } else {
            // Reached for code 1024 with a denial, and for any other code; if everything is
            // granted here, it takes the storage path with a native ad.
            if (allGranted(grantResults)) {
                isStoragePermission = true;
                showNativeAd();
            } else {
                boolean storagepermissionFailed = false;
                if (mRequestFailedDialog != null && mRequestFailedDialog.isShowing()) return;
                StringBuilder sb = new StringBuilder();
                // Example: permissions [phone, storage, location] with results [denied, granted,
                // denied] give phone text, " <br> ", then location text, with no trailing break
                // because location is at the last index.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            sb.append(getString(R.string.desc_write_external_storage));
                            storagepermissionFailed = true;
                        }
                        if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                            sb.append(getString(R.string.desc_read_phone_state));
                        }
                        if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            sb.append(getString(R.string.desc_access_fine_location));
                        }
                        if (i < permissions.length - 1) {
                            sb.append(" <br> ");
                        }
                    }
                }
                // Copied to a final local so the anonymous listener below can read it.
                final boolean storageDenied = storagepermissionFailed;
                mRequestFailedDialog = new PermissionDialog(this);
                mRequestFailedDialog.setContent(Html.fromHtml(sb.toString()));
                mRequestFailedDialog.setOnActionListener(new PermissionDialog.OnActionListener() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                        // A storage denial ends the splash. A phone or location denial alone
                        // continues with the splash ad, setting isPhonePermission so
                        // scheduleMainActivity no longer waits for it.
                        if (storageDenied) {
                            finish();
                        } else {
                            isPhonePermission = true;
                            if (MyApp.needsPermissionInit()) {
                                MyApp.initAfterPermission();
                            }
                            showSplashAd();
                        }
                    }
                });
                if (destroyed) return;
                mRequestFailedDialog.show();
            }
        }
    }

    /**
     * Holds the activity weakly so queued delayed messages do not keep a finished activity alive;
     * each message is dropped once the activity is gone or destroyed.
     */
    private static class SplashHandler extends Handler {
        private WeakReference<SplashActivity> activityRef;

        public SplashHandler(SplashActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SplashActivity activity = activityRef.get();
            if (activity == null || activity.destroyed) {
                return;
            }
            if (msg.what == MSG_AD_FINISHED) {
                // Ad timeout or wait has expired: the ad is treated as ended and
                // scheduleMainActivity may post the open.
                activity.mAdShowEnd = true;
                activity.scheduleMainActivity();
            } else if (msg.what == MSG_OPEN_MAIN) {
                activity.openMainActivity();
            } else if (msg.what == MSG_HIDE_LOADING) {
                activity.loadingLayout.setVisibility(View.GONE);
            } else if (msg.what == MSG_AD_TICK) {
                // Whole seconds left: with 4.3 s elapsed, 15 - 4300 / 1000 = 15 - 4 = 11. From 15
                // s on it reaches 0, which hides the countdown and keeps skip visible.
                long remaining = AD_TIMEOUT_MS / 1000 - (System.currentTimeMillis() - activity.mAdStartTime) / 1000;
                if (remaining >= 1) {
                    activity.countdown.setText(activity.getString(R.string.skip_time, remaining));
                } else {
                    activity.countdown.setVisibility(View.GONE);
                    activity.btnSkip.setVisibility(View.VISIBLE);
                }
                // Re-posts itself every second, even after reaching zero; only removeMessages in
                // onAdClicked or the destroyed check above stops it.
                activity.handler.sendEmptyMessageDelayed(MSG_AD_TICK, 1000);
            }
        }
    }
}
