/*
 * Shows a rotating tip and a splash ad, and closes once the ad is dismissed. On API 23 and later
 * it first checks two permissions: if both are held it loads the ad at once, otherwise it requests
 * them. A denied request sends the user to the app's settings page and finishes. The ad SDK
 * reports back through the SplashADListener callbacks: dismissal leads to onSplashDone, and a
 * missing ad schedules SplashTimeoutTask after a minimum display time. The resumed flag, kept by
 * onPause, onResume and onSplashDone, defers finishing until the activity is in the foreground.
 */
package com.gallarex.camera;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import common.config.OnlineConfig;
import common.data.local.PrefsUtil;

public class SplashActivity extends Activity implements SplashADListener {
	private ViewGroup splashContainer;
	private ImageView splashHolder;
	private TextView skipView;
	private SplashAD splashAd;

	public boolean resumed = false;
	
	private boolean needStartDemoList = true;

	/**
	 * Minimum milliseconds between starting the ad fetch and leaving when no ad is found.
	 */
	private int minDisplayMs = 1000;
	private long startTime = 0;
	private Handler handler = new Handler(Looper.getMainLooper());

	@TargetApi(Build.VERSION_CODES.M)
	private void requestRequiredPermissions() {
		List<String> permissionList = new ArrayList<>();
		if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.READ_PHONE_STATE);
		}
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		if (permissionList.size() == 0) {
			loadSplashAd(this, splashContainer, skipView, HeartRateActivity.appIdOne, HeartRateActivity.appIdTwo, this, 0);
		} else {
			String[] permissions = new String[permissionList.size()];
			permissionList.toArray(permissions);
			// 1024 is the request code that onRequestPermissionsResult checks.
			requestPermissions(permissions, 1024);
		}
	}

	public static boolean splashShowing;

	/**
	 * Example: if the ad is dismissed while the activity is paused (resumed false), this only sets
	 * resumed; the next onResume sees true, calls back here and finishes. If it is dismissed in
	 * the foreground, it finishes at once.
	 */
	private void onSplashDone() {
		splashShowing = false;
		// 如果用户切换出应用，再切回来时，就不要继续跳转了。
		if (resumed) {
			finish();
		} else {
			resumed = true;
		}
	}

	@Override
	public void onADClicked() {
		// Logs the ext map's clickUrl, or an empty string when there is no ext map.
		Log.i("AD_DEMO", "SplashADClicked clickUrl: " + (splashAd.getExt() != null ? splashAd.getExt().get("clickUrl") : ""));
	}

	@Override
	public void onADDismissed() {
		Log.i("AD_DEMO", "SplashADDismissed");
		onSplashDone();
	}

	@Override
	public void onADExposure() {
		Log.i("AD_DEMO", "SplashADExposure");
	}

	@Override
	public void onADPresent() {
		Log.i("AD_DEMO", "SplashADPresent");
	}

	@Override
	public void onADTick(long millisUntilFinished) {
		Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
		if (skipView != null) {
			// Shows the rounded seconds left; for example, 2600 ms gives 3.
			skipView.setText(String.format("跳过\n%d", Math.round(millisUntilFinished / 1000f)));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		tips = OnlineConfig.getInstance(this).getValue(this, "splash_tips");
		// If the online config value is null or empty, a built-in default is used; its entries are
		// separated by ';'.
		if (tips == null || tips.length() == 0) {
			tips = "\u65e0\u9700\u501f\u52a9\u5176\u4ed6\u786c\u4ef6\uff0c\u7528\u624b\u673a\u5341\u4e94\u79d2\u6d4b\u7b97\u5fc3\u7387;\u901a\u8fc7\u624b\u673a\u6444\u50cf\u5934\u667a\u80fd\u8bc6\u522b\u6307\u5c16\u8109\u640f;\u8f7b\u677e\u8bc4\u4f30\u4f53\u8d28\u3001\u5fc3\u8840\u7ba1\u529f\u80fd\u3001\u953b\u70bc\u6548\u679c\u548c\u75b2\u52b3\u6062\u590d";
		}
		// 每次启动轮换显示一条提示
		int tipIndex = PrefsUtil.getInt(this, "splash_tips_idx", 0);
		String[] tipArray = tips.split(";");
		TextView tipView = (TextView) findViewById(R.id.splash_tip);
		if (tipArray != null && tipArray.length > 0) {
			// Example: with 3 tips and a stored index of 4, tip 1 is shown and 2 is stored for the
			// next launch.
			int index = tipIndex % tipArray.length;
			tipView.setText(tipArray[index]);
			PrefsUtil.putInt(this, "splash_tips_idx", (index + 1) % tipArray.length);
		}
		// These views are found before the permission check, because loadSplashAd may run inside
		// it and needs the container and skip view.
		splashContainer = (ViewGroup) findViewById(R.id.splash_container);
		skipView = (TextView) findViewById(R.id.skip_view);
		skipView.setVisibility(View.VISIBLE);
		splashHolder = (ImageView) findViewById(R.id.splash_holder);
		needStartDemoList = getIntent().getBooleanExtra("need_start_demo_list", true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestRequiredPermissions();
		} else {
			loadSplashAd(this, splashContainer, skipView, HeartRateActivity.appIdOne, HeartRateActivity.appIdTwo, this, 0);
		}
	}

	@Override
	public void onNoAD(AdError error) {
		Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(), error.getErrorMsg()));
		skipView.setText("跳过");
		/**
		 * 为防止无广告时造成视觉上类似于"闪退"的情况，设定无广告时页面跳转延迟一定时间。
		 */
		long alreadyDelayMills = System.currentTimeMillis() - startTime;//从拉广告开始到onNoAD已经消耗了多少时间
		// Example: 300 ms already spent gives a 700 ms delay; 1500 ms gives none.
		long shouldDelayMills = alreadyDelayMills > minDisplayMs ? 0 : minDisplayMs - alreadyDelayMills;//为防止加载广告速度过快，导致开屏一闪而过， 开屏至少展示时长
		// The delay goes through handler so that onDestroy can drop the pending task.
		handler.postDelayed(new SplashTimeoutTask(this),shouldDelayMills);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 设置resume标志，广点通开屏页消失后，当再出现时应当进入开发者主页。
		 * 当从开发者主页返回时，不应当出现开屏。
		 */
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * onResume时的判断要考虑广告落地页关闭后的情况。
		 */
		if (resumed) {
			onSplashDone();
		}
		resumed = true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty results array also counts as all granted.
		if (requestCode == 1024 && allGranted(grantResults)) {
			loadSplashAd(this, splashContainer, skipView, HeartRateActivity.appIdOne, HeartRateActivity.appIdTwo, this, 0);
		} else {
			Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.parse("package:" + getPackageName()));
			startActivity(intent);
			finish();
		}
	}

	private boolean allGranted(int[] grantResults) {
		for (int result : grantResults) {
			if (result == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/**
		 * 防止用户返回键退出APP，导致无法跳转到App主页
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			// Returning true consumes the key, so the default handling never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void loadSplashAd(Activity activity, ViewGroup adContainer, View skipContainer,
			 String appId, String posId, SplashADListener adListener,
			int fetchDelay) {
		// startTime is set before fetching so that onNoAD measures the wait from the start of the
		// fetch.
		startTime = System.currentTimeMillis();
		splashAd = new SplashAD(activity, skipContainer, appId, posId, adListener, fetchDelay);
		splashAd.fetchAndShowIn(adContainer);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes any pending SplashTimeoutTask so it cannot run after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private String tips;
}
