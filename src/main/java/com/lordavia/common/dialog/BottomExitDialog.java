/*
 * Shows an exit confirmation as a full-width bottom dialog. onCreateView reads a "commented" flag
 * from the PRE_DEFAULT preferences. If that flag is set or MyApp asks for an exit ad, it inflates
 * an exit-only layout and requests an interstitial-sized native ad. Otherwise it inflates a layout
 * offering a rating or an exit, with the ad area hidden. onStart sizes and positions the window,
 * and getTheme supplies the dialog style.
 */
package com.lordavia.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lordavia.bass.R;
import com.lordavia.bass.sound.SoundManager;
import com.lordavia.common.MyApp;
import com.lordavia.common.service.NativeAdManager;
import com.lordavia.common.market.MarketUtils;
import com.lordavia.core.service.NativeAdService;
import com.lordavia.core.service.analytics.Analytics;

public class BottomExitDialog extends DialogFragment {

    /**
     * Kept as a field so the asynchronous ad listener can still reach the container after
     * onCreateView has returned.
     */
    LinearLayout adContainer;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 看是否评论过
        SharedPreferences preferences = getActivity().getSharedPreferences("PRE_DEFAULT", Activity.MODE_PRIVATE);
        // An absent key reads as false, so the rating layout is shown unless MyApp forces the exit
        // ad.
        boolean isCommented = preferences.getBoolean("KEY_IS_COMMENTED", false);

        if (isCommented || MyApp.shouldShowExitAd()) { // 已评论过或需显示退出广告时，只弹出有广告的对话框
            // 利用LayoutInflater获取View
            rootView = inflater.inflate(R.layout.dialog_bottom_exit_false, container, false);
            Button sureButton = (Button) rootView.findViewById(R.id.btn_sure);
            Button cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
            adContainer = (LinearLayout) rootView.findViewById(R.id.lvAds);

            // In this layout the confirm button is removed and the cancel button, relabelled,
            // becomes the only way out.
            sureButton.setVisibility(View.GONE);
            cancelButton.setText(R.string.sure_exit_app);
            // 设置按钮的点击事件
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sound resources are released before the dialog is dismissed and the host
                    // activity finished; the same three steps close the other layout.
                    SoundManager.getInstance().release();
                    dismiss();
                    getActivity().finish();
                }
            });

            //显示插屏广告
            View adView = NativeAdManager.getInstance().getAdView(NativeAdManager.interstitialAdSize, new NativeAdService.Listener() {
                // The ad can arrive in two ways: getAdView may return a view at once, or deliver
                // one later through onAdLoaded. getAdView returns null when ad removal was bought
                // or, for this non-banner size, while the no-ad period runs.
                @Override
                public void onAdsLoaded(View... views) {

                }

                // This is the late path. It returns false, and adds nothing, once the fragment is
                // detached; otherwise it adds the view, shows the container and returns true.
                @Override
                public boolean onAdLoaded(View adView) {
                    // 显示广告
                    if (isDetached()) return false;
                    adContainer.addView(adView);
                    adContainer.setVisibility(View.VISIBLE);
                    return true;
                }

                @Override
                public void onAdFailed() {

                }
            });
            //如果有插屏广告才显示
            if (adView != null) {
                // This is the immediate path; a null view leaves the container as inflated until
                // onAdLoaded possibly fills it.
                adContainer.setVisibility(View.VISIBLE);
                adContainer.addView(adView);
            }
        } else {
            // 利用LayoutInflater获取View
            rootView = inflater.inflate(R.layout.dialog_bottom_exit, container, false);
            Button sureButton = (Button) rootView.findViewById(R.id.btn_sure);
            Button cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
            adContainer = (LinearLayout) rootView.findViewById(R.id.lvAds);

            // 设置按钮的点击事件
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rating opens the market page and logs an analytics event, then dismisses
                    // only the dialog, so the activity keeps running.
                    MarketUtils.rateApp(getActivity());
                    Analytics.getInstance().trackEvent("点击", "去评论-退出", "");
                    dismiss();
                }
            });

            // 设置按钮的点击事件
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance().release();
                    dismiss();
                    getActivity().finish();
                }
            });
            // No ad is requested in the rating layout, so its ad area is simply hidden.
            adContainer.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        // getDialog can be null when the fragment is not shown as a dialog, hence the check before
        // the window is stretched to full width and pinned to the bottom.
        super.onStart();
        //设置宽度为屏宽、位置为底部
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }


    @Override
    public int getTheme() {
        // Style applied by DialogFragment when it builds the dialog.
        return R.style.ActionSheetDialogStyle;
    }
}
