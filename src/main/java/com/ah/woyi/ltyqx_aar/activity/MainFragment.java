/*
 * Hosts a web page in a WebView and lets page scripts drive text-to-speech through the application
 * object. onCreateView binds the views and parses user and area JSON from the application's
 * WeatherListener. It then calls initWeb, which wires the loading overlay and error page, exposes
 * this fragment to scripts as "Android", and loads the page with area and user id in its query.
 * Page scripts call play, which speaks or stops through the application's ProxyVoiceWrapper and
 * creates the synthesizer on first use. onDestroy stops and destroys the wrapper.
 */
package com.ah.woyi.ltyqx_aar.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ah.woyi.ltyqx_aar.bean.AreaBean;
import com.ah.woyi.ltyqx_aar.bean.UserBean;
import com.ah.woyi.ltyqx_aar.util.WeatherListener;
import com.alibaba.fastjson.JSON;
import com.zenronix.lty.voicelib.ProxyVoiceWrapper;
import com.zenronix.lty.voicelib.ProxyVoiceWrapper.ProxyInitListener;
import com.zenronix.lty.voicelib.ProxyVoiceWrapper.ProxySynthesizerListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MainFragment extends Fragment {

	public WebView webview;
	private RelativeLayout loadingLayout, fail_layout;
	private ImageView loadingImage;
	private Animation animation;
	private AreaBean areaBean;
	/**
	 * Time of the last accepted play call in ms; starting at 0 lets the first call through.
	 */
	private long lastClickTime = 0;
	private UserBean user;
	private TextView fail_msg;
	/**
	 * Set only when synthesizer init reports code 0; until then each accepted speak request calls
	 * createSynthesizer again.
	 */
	private boolean initSuccess;
	private ProxyVoiceWrapper mWrapper;
	/**
	 * Only logs each synthesis callback under tag "debug"; it changes no fragment state.
	 */
	private ProxySynthesizerListener mSynthesizerListener = new ProxySynthesizerListener() {

		@Override
		public void onSpeakBegin() {
			Log.d("debug", "onSpeakBegin");
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			Log.d("debug", "onBufferProgress percent:" + percent + " beginPos:" + beginPos + " endPos:" + endPos
					+ " info:" + info);
		}

		@Override
		public void onSpeakPaused() {
			Log.d("debug", "onSpeakPaused");
		}

		@Override
		public void onSpeakResumed() {
			Log.d("debug", "onSpeakResumed");
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
			Log.d("debug", "onSpeakProgress percent:" + percent + " beginPos:" + beginPos + " endPos:" + endPos);
		}

		@Override
		public void onCompleted(Throwable error) {
			Log.d("debug", "onCompleted:" + (error == null ? "null" : error.toString()));
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
			Log.d("debug", "onEvent eventType:" + eventType + " arg1:" + arg1 + " arg2:" + arg2 + " obj:"
					+ (obj == null ? "null" : obj.toString()));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		webview = (WebView) view.findViewById(R.id.webview);
		loadingLayout = (RelativeLayout) view.findViewById(R.id.loading_layout);
		fail_layout = (RelativeLayout) view.findViewById(R.id.fail_layout);
		loadingImage = (ImageView) view.findViewById(R.id.loading_img);
		fail_msg = (TextView) view.findViewById(R.id.fail_msg);
		animation = AnimationUtils.loadAnimation(getActivity(), R.anim.mlyloading);

		// The application must implement both WeatherListener and ProxyVoiceWrapper; this cast is
		// not wrapped in a try, unlike the one below.
		WeatherListener mWeatherListener = ((WeatherListener) getActivity().getApplication());
		String userInfo = mWeatherListener.getUserInfo();
		user = JSON.parseObject(userInfo, UserBean.class);
		// Area info of type 1; a null or empty string leaves areaBean null, so initWeb falls back
		// to empty query values.
		String areaInfo = mWeatherListener.getAreaInfo(1);
		if (areaInfo != null && areaInfo.length() > 0) {
			areaBean = JSON.parseObject(areaInfo, AreaBean.class);
		}
		// Must run after user and areaBean are parsed, since initWeb reads both to build the page
		// url.
		initWeb();

		try {
			mWrapper = (ProxyVoiceWrapper) getActivity().getApplication();
		} catch (Exception e) {
			throw new RuntimeException("your application must implements " + ProxyVoiceWrapper.class.getName());
		}

		return view;
	}

	@SuppressLint("JavascriptInterface")
	private void initWeb() {

		WebSettings settings = this.webview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Exposes this fragment's @JavascriptInterface methods, such as play, to page scripts
		// under the name Android.
		this.webview.addJavascriptInterface(this, "Android");
		this.webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
		this.webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				loadingLayout.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				webview.setVisibility(View.GONE);
				fail_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the weather site's own pages load here, where the bridge is; other links go to
				// the browser.
				if ("weather.example".equals(Uri.parse(url).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true in both branches means the WebView never loads a url on its own;
				// same-host links are loaded explicitly above.
				return true;

			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				loadingLayout.setVisibility(View.VISIBLE);
				// loadtouch consumes every touch, so the page cannot be tapped while the overlay
				// is up.
				loadingLayout.setOnTouchListener(loadtouch);
				loadingImage.startAnimation(animation);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the overlay started in onPageStarted.
				loadingLayout.setVisibility(View.GONE);
				loadingImage.clearAnimation();

			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);

			}

		});

		String prov = "";
		String city = "";
		String name = "";
		String userid = "";
		// With no area or user, the matching query values stay empty strings.
		if (null != areaBean) {
			prov = areaBean.getProvince();
			city = areaBean.getCity();
			name = areaBean.getArea_name();

		}
		if (null != user) {
			userid = user.getUser_id();

		}
		try {
			// Form encoding keeps non-ASCII area names valid in the query; a space, for example,
			// becomes +.
			prov = URLEncoder.encode(prov, "utf-8");
			city = URLEncoder.encode(city, "utf-8");
			name = URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String url = "http://weather.example/WDPApp/app/weather/index1?flag=1&userid=" + userid + "&prov=" + prov
				+ "&city=" + city + "&name=" + name;
		webview.loadUrl(url);

	}

	@android.webkit.JavascriptInterface
	public void play(final String content, final String flag) {
		// A call within 1000 ms of the last accepted one is dropped, whether it asks to speak or
		// to stop.
		if (Math.abs(lastClickTime - System.currentTimeMillis()) > 1000) {
			lastClickTime = System.currentTimeMillis();
			// Null or empty content is ignored even for a stop request, though the debounce time
			// above is already reset.
			if (content != null && !content.equals("")) {
				if (flag.equals("1")) {
					if (initSuccess) {
						startSpeak(content);
					} else {
						// 初始化合成对象
						mWrapper.createSynthesizer(getActivity(), new ProxyInitListener() {

							@Override
							public void onInit(int code) {
								// Any code other than 0 leaves initSuccess false, so the next
								// speak request retries init.
								if (code == 0) {
									startSpeak(content);
									initSuccess = true;
								}
							}
						});
					}

				} else {
					if (mWrapper.isSpeaking()) {
						mWrapper.stopSpeaking();
					}
				}

			}
		}
	}

	private void startSpeak(String content) {
		mWrapper.startSpeaking(content, mSynthesizerListener);

	}

	/**
	 * Takes the text after the last dot, lowercased: "a/b.JPG" gives jpg and so image/jpeg; with
	 * no dot the whole url is compared, and anything but png or jpg maps to text/html.
	 */
	public String getMime(String url) {
		url = url.substring(url.lastIndexOf(".") + 1).toLowerCase();
		return url.equals("png") ? "image/png" : (url.equals("jpg") ? "image/jpeg" : "text/html");
	}

	@Override
	public void onDestroy() {
		// Stops any speech before destroying the wrapper, ahead of the superclass teardown.
		mWrapper.stopSpeaking();
		mWrapper.destroy();
		super.onDestroy();
	}

	// Swallows touches while the loading overlay is shown
	private OnTouchListener loadtouch = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning true marks each event as consumed.
			return true;
		}

	};
}
