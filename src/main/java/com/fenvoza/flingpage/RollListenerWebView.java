/*
 * A WebView subclass that wraps HTML fragments in a fixed stylesheet-and-script page, sorts each
 * touch into swipe, vertical move or tap from its down and up points, and relays image taps from
 * page JavaScript back to Java. Every constructor runs init, which turns on JavaScript and
 * registers this object under the name "android". init also installs a page-finished hook whose
 * script jumps to the "#bottom" anchor and hands every img src to getList, filling mImgPath. In
 * the built pages, seeImage and bigImage call tosh and toshowImageName, which forward to the
 * ImageClickListener. Gesture results go to the RightLeftSlitherListener on each finger lift.
 */
package com.fenvoza.flingpage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class RollListenerWebView extends WebView {
	/**
	 * downX/downY record the pointer at ACTION_DOWN and upX/upY at ACTION_UP; only the difference
	 * between the two pairs decides the gesture, and intermediate moves are ignored.
	 */
	private float downX = 0;
	private float downY = 0;
	private float upX = 0;
	private float upY = 0;

	private Context context;
	/**
	 * Dereferenced without a null check in onTouchEvent, so it must be set through
	 * setOnRightLeftListener before the first finger lift.
	 */
	private RightLeftSlitherListener leftRightListener;
	/**
	 * Callbacks for image taps coming from page script: onClickImage gets the id passed to
	 * seeImage as a decimal string, and onClickBigImage gets the collected path matching the name
	 * passed to bigImage, or an empty string when nothing matches.
	 */
	public interface ImageClickListener{
		void onClickImage(String imgageId);
		void onClickBigImage(String bigImagePath);
	}
	
	/**
	 * Dereferenced without a null check in tosh and toshowImageName, so it must be set before page
	 * script calls seeImage or bigImage.
	 */
	private ImageClickListener imageClickListener;
	private ProgressBar bar;
	/**
	 * Replaced in init by the screen width in dp; for example, 1080 px at density 3.0 gives 360.
	 */
	private int maxWidth = 100;
	/**
	 * Image source URLs of the current page, replaced as a whole each time getList runs after a
	 * load finishes; toshowImageName searches it by substring.
	 */
	private ArrayList<String> mImgPath = new ArrayList<String>();

	public RollListenerWebView(Context context) {
		// Passes null attributes to the two-argument constructor, so every construction path runs
		// init exactly once.
		this(context, null);
	}

	public RollListenerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Stored before init because init and px2dip read display metrics through this field.
		this.context = context;
		init();
	}

	public RollListenerWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public void setOnRightLeftListener(
			RightLeftSlitherListener rightLeftSlitherListener) {
		this.leftRightListener = rightLeftSlitherListener;
	}

	/**
	 * 左右滑动监听，上下滑动监听 图片显示效果控制
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getAction is not masked, so only single-pointer DOWN and UP match; MOVE and the
		// secondary-pointer actions go straight to super.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			break;

		case MotionEvent.ACTION_UP:

			// 获取手指离开时的横坐标与纵坐标
			upX = event.getX();
			upY = event.getY();

			// 获取X与Y方向上的偏移量
			float mOffsetX = upX - downX;
			float mOffsetY = upY - downY;

			// The absolute vertical drift limits how far a horizontal swipe may wander up or down.
			float absMoveY = Math.abs(mOffsetY);
			float absMoveDis = Math.abs(upX - upY);

			// 判断此时网页是否处于顶部
			if (getScrollY() == 0) {
				// 已经到达顶端
			}
			// 判断此时网页是否处于底部
			if (getScrollY() != 0
					&& Math.floor(Math.abs(getContentHeight() * getScale()
							- (getHeight() + getScrollY()))) != 0
					&& Math.floor(Math.abs(getContentHeight() * getScale()
							- (getHeight() + getScrollY()))) == 1) {
				// 已经处于底端
			}

			// 横向移动超过180且纵向偏移小于200时视为左右滑动
			if ((mOffsetX > 180) && (absMoveY < 200)) {
				// A rightward move of more than 180 px with under 200 px of vertical drift counts
				// as left-to-right; for example, down (100,500) and up (320,560) give offsets 220
				// and 60, so leftToRight fires.
				leftRightListener.leftToRight();

			}

			else if ((mOffsetX < -180) && (absMoveY < 200)) {
				// The mirror case: the horizontal offset is below -180 with the same drift limit.
				leftRightListener.rightToLeft();
			}

			// The vertical checks run independently of the horizontal ones, so one gesture can
			// fire two callbacks; with offsets 220 and 60, leftToRight fires and then UpToDown,
			// because 60 exceeds 50. Movement beyond 50 px in either direction calls UpToDown.
			if ((mOffsetY > 50)) {
				leftRightListener.UpToDown();

			} else if ((mOffsetY < -50)) {
				leftRightListener.UpToDown();
			}
			
			// 移动距离很小时视为点击
			if(Math.abs(downX - upX)<=20){
				// A tap needs both |dx| and |dy| of at most 20 px. Since 20 is below both the 50
				// and 180 thresholds, a tap never also fires a swipe or UpToDown.
				if(Math.abs(downY - upY)<=20){
					leftRightListener.webViewOnClick();
				}
			}

			break;
		}
		// Returns the platform result, so scrolling and link clicks still work; the gesture
		// callbacks only observe the touch and never consume it.
		return super.onTouchEvent(event);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public void init() {

		WebSettings settings = this.getSettings();
		// JavaScript must be on both for the page-finished script and for the seeImage/bigImage
		// functions that the load methods embed.
		settings.setJavaScriptEnabled(true);
		/** 自适应一行显示，但是只能显示字 */
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);// 自适应屏幕

		/** 设置网页文字大小 */
		settings.setDefaultFontSize(17);

		/** 允许JavaScript自动打开窗口 */
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setDomStorageEnabled(true);

		/** 允许垂直显示滚动条 */
		setVerticalScrollBarEnabled(true);
		setVerticalScrollbarOverlay(true);
		/** 设置横向滚动不可用 */
		setHorizontalScrollBarEnabled(false);
		setHorizontalScrollbarOverlay(false);

		/** 设置 可否回弹 */
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		setWebChromeClient(new WebChromeClient());
		// After each load, the injected script sets location.hash to #bottom, which scrolls to the
		// empty anchor div that only the Bottom load variants emit. It then gathers every img src
		// into an array and passes it to window.android.getList, so toshowImageName can match
		// names later.
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 页面加载完毕后跳到底部锚点，并收集页面中所有图片的地址
				loadUrl("javascript:(function(){"
						+ "\t\t\t\t\tlocation.hash=\"#bottom\";"
						+ "                var objs = document.getElementsByTagName(\"img\");"
						+ "                         var arr=[];"
						+ "                                                for(var i=0;i<objs.length;i++){"
						+ "            arr[i]= objs[i].src;                   }"
						+ "                 window.android.getList(arr)})()");

			}

		});
		
		// Page script reaches this view as window.android; on API 17 and later, only the methods
		// annotated @JavascriptInterface (tosh, toshowImageName, getList) are exposed.
		addJavascriptInterface(this, "android");
		DisplayMetrics dm = new DisplayMetrics();
		// Converts the screen width from pixels to dp through px2dip.
		maxWidth = px2dip(context.getResources().getDisplayMetrics().widthPixels);
	}

	/**
	 * Whatever listener is passed, the one actually registered returns true. Long presses are
	 * therefore always consumed, and the WebView's own long-press handling never starts.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener l) {
		// 忽略传入的监听器，长按事件一律被消费
		super.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
	}

	/**
	 * Rounds to the nearest dp by adding 0.5 before the int cast; for example, 1080 px at density
	 * 2.75 gives 392.73 + 0.5, which truncates to 393.
	 */
	public int px2dip(float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/** 设置网络数据 */
	public void loadText(String data) {
		// Goes through the overriding loadDataWithBaseURL, so the fragment gets the phone
		// stylesheet; a null base URL leaves relative links unresolved against any site.
		loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	/** 设置网络数据 */
	public void loadTextPad(String data) {
		// Tablet-sized styling without the bottom anchor.
		loadDataPadWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	/** 设置网络数据 */
	public void loadTextBottom(String data) {
		// Phone-sized styling plus the bottom anchor that the page-finished script scrolls to.
		loadDataBottomWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	/**
	 * Tablet-sized styling plus the bottom anchor.
	 */
	public void loadTextPadBottom(String data) {
		loadDataPadBottomWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	/**
	 * Overrides the platform call, so every load through this name, including calls from outside
	 * the class, wraps data in the phone stylesheet. That means a 16px body, classes h1 to h15
	 * shrinking from 21px to 17px, and images capped at 80% width. The data is inserted verbatim
	 * inside a div, so it must be an HTML fragment rather than a whole document.
	 */
	@Override
	public void loadDataWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String failUrl) {
		StringBuffer s2 = new StringBuffer();
		s2.append("<html><head>").append("\n");
		// height:auto keeps each image's aspect ratio while the width cap shrinks it.
		s2.append(
				"<style type=\"text/css\"> img {max-width:80%;")
				.append("height:auto;position:relative;margin-left:2em;}").append("\n");
		s2.append(
				".h1{font-size: 21px;color: #000000;line-height: 45px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h2{font-size: 19px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h3{font-size: 19px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h4{font-size: 19px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h5{font-size: 19px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h6{font-size: 19px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h7{font-size: 19px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h8{font-size: 18px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h9{font-size: 18px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h10{font-size: 18px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h11{font-size: 17px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h12{font-size: 17px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h13{font-size: 17px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h14{font-size: 17px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h15{font-size: 17px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		// The two p rules combine, so paragraphs get both the indent and the 16px size on 32px
		// lines.
		s2.append("p{text-indent:2em}").append("\n");
		s2.append("p{font-size: 16px;line-height:32px;}").append("\n");
		s2.append("</style>").append("\n");
		// These functions are the page-side hooks for image taps: content markup calls
		// seeImage(id) or bigImage(name), and the calls reach tosh and toshowImageName through the
		// "android" interface.
		s2.append(
				"<script>function seeImage(imaId){window.android.tosh(imaId);} </script>");
		s2.append(
				"<script>function bigImage(imaName){window.android.toshowImageName(imaName)  } </script>");
		s2.append("</head>").append("\n");
		s2.append("<body>");
		s2.append(
				"<div style=\"color:#000000;font-size: 16px;")
				.append("\">").append(data).append("</div>");
		s2.append("</body>");
		s2.append("</html>");

		// Calls the superclass directly; calling this class's loadDataWithBaseURL here would wrap
		// the page a second time.
		super.loadDataWithBaseURL(baseUrl, s2.toString(), mimeType, encoding,
				failUrl);
	}

	/**
	 * Same page structure with tablet sizes: h1 at 27px on 60px lines, and paragraphs and body
	 * text at 20px, paragraphs on 40px lines.
	 */
	public void loadDataPadWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String failUrl) {
		StringBuffer s2 = new StringBuffer();
		s2.append("<html><head>").append("\n");
		s2.append(
				"<style type=\"text/css\"> img {max-width:80%;")
				.append("height:auto; position:relative;margin-left:2em;}").append("\n");
		s2.append(
				".h1{font-size: 27px;color: #000000;line-height: 60px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h2{font-size: 25px;color: #000000;line-height: 45px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h3{font-size: 24px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h4{font-size: 23px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h5{font-size: 24px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h6{font-size: 24px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h7{font-size: 24px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h8{font-size: 22px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h9{font-size: 22px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h10{font-size: 22px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h11{font-size: 21px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h12{font-size: 21px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h13{font-size: 21px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h14{font-size: 21px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h15{font-size: 21px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append("p{text-indent:2em}").append("\n");
		s2.append("p{font-size: 20px;line-height:40px;}").append("\n");
		s2.append("</style>").append("\n");
		s2.append(
				"<script>function seeImage(imaId){window.android.tosh(imaId);} </script>");
		s2.append(
				"<script>function bigImage(imaName){window.android.toshowImageName(imaName)  } </script>");
		s2.append("</head>").append("\n");
		s2.append("<body>");
		s2.append(
				"<div style=\"color:#000000;font-size: 20px;")
				.append("\">").append(data).append("</div>");
		s2.append("</body>");
		s2.append("</html>");

		super.loadDataWithBaseURL(baseUrl, s2.toString(), mimeType, encoding,
				failUrl);
	}

	/**
	 * Phone sizes as in loadDataWithBaseURL, plus an empty div with id bottom after the content.
	 */
	public void loadDataBottomWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String failUrl) {
		StringBuffer s2 = new StringBuffer();
		s2.append("<html><head>").append("\n");
		s2.append(
				"<style type=\"text/css\"> img {max-width:80%;")
				.append("height:auto; position:relative;margin-left:2em;}").append("\n");
		s2.append(
				".h1{font-size: 21px;color: #000000;line-height: 45px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h2{font-size: 19px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h3{font-size: 19px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h4{font-size: 19px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h5{font-size: 19px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h6{font-size: 19px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h7{font-size: 19px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h8{font-size: 18px;color: #000000;line-height: 30px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h9{font-size: 18px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h10{font-size: 18px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h11{font-size: 17px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h12{font-size: 17px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h13{font-size: 17px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h14{font-size: 17px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h15{font-size: 17px;color: #000000;line-height: 25px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append("p{text-indent:2em}").append("\n");
		s2.append("p{font-size: 16px;line-height:32px;}").append("\n");
		s2.append("</style>").append("\n");
		s2.append(
				"<script>function seeImage(imaId){window.android.tosh(imaId);} </script>");
		s2.append(
				"<script>function bigImage(imaName){window.android.toshowImageName(imaName)  } </script>");
		s2.append("</head>").append("\n");
		s2.append("<body>");
		s2.append(
				"<div style=\"color:#000000;font-size: 16px;")
				.append("\">").append(data).append("</div>");
		// Placing the anchor after the content means the #bottom jump in onPageFinished scrolls to
		// the end of the page.
		s2.append("<div id=\"bottom").append("\">").append("</div>");
		s2.append("</body>");
		s2.append("</html>");

		super.loadDataWithBaseURL(baseUrl, s2.toString(), mimeType, encoding,
				failUrl);
	}

	/**
	 * Tablet sizes as in loadDataPadWithBaseURL, plus the same bottom anchor.
	 */
	public void loadDataPadBottomWithBaseURL(String baseUrl, String data,
			String mimeType, String encoding, String failUrl) {
		StringBuffer s2 = new StringBuffer();
		s2.append("<html><head>").append("\n");
		s2.append(
				"<style type=\"text/css\"> img {max-width:80%;")
				.append("height:auto; position:relative;margin-left:2em;}").append("\n");
		s2.append(
				".h1{font-size: 27px;color: #000000;line-height: 60px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h2{font-size: 25px;color: #000000;line-height: 45px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h3{font-size: 24px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h4{font-size: 23px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h5{font-size: 24px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h6{font-size: 24px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h7{font-size: 24px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h8{font-size: 22px;color: #000000;line-height: 40px;text-align:center;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h9{font-size: 22px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h10{font-size: 22px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h11{font-size: 21px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h12{font-size: 21px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h13{font-size: 21px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h14{font-size: 21px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append(
				".h15{font-size: 21px;color: #000000;line-height: 35px;text-indent:2em;font-weight:bold;}")
				.append("\n");
		s2.append("p{text-indent:2em}").append("\n");
		s2.append("p{font-size: 20px;line-height:40px;}").append("\n");
		s2.append("</style>").append("\n");
		s2.append(
				"<script>function seeImage(imaId){window.android.tosh(imaId);} </script>");
		s2.append(
				"<script>function bigImage(imaName){window.android.toshowImageName(imaName)  } </script>");

		s2.append("</head>").append("\n");
		s2.append("<body>");
		s2.append(
				"<div style=\"color:#000000;font-size: 20px;")
				.append("\">").append(data).append("</div>");
		// The anchor is the target of the location.hash jump done after loading.
		s2.append("<div id=\"bottom").append("\">").append("</div>");
		s2.append("</body>");
		s2.append("</html>");

		super.loadDataWithBaseURL(baseUrl, s2.toString(), mimeType, encoding,
				failUrl);
	}

	/**
	 * Reached from page script through seeImage. The bridge converts the script argument to int,
	 * and the id is forwarded as a decimal string. Bridge calls arrive on a WebView background
	 * thread, so a listener that touches views must post to the UI thread.
	 */
	@JavascriptInterface
	public void tosh(int imaStr) {
		imageClickListener.onClickImage(imaStr+"");
		System.out.println("imageClickListener    "+imaStr);
		
	}

	@JavascriptInterface
	public void toshowImageName(String imaName) {
		System.out.println("bigImage    "+imaName);
		// The loop keeps the last match, not the first, taking any collected path that contains
		// imaName as a substring. For example, "a.jpg" matches both ".../a.jpg" and
		// ".../data.jpg", and whichever comes later in mImgPath wins. With no match, the empty
		// string is passed on.
		String temp = "";
		for (String path : mImgPath) {
			if (path.indexOf(imaName) >= 0) {
				temp = path;
			}
		}
		imageClickListener.onClickBigImage(temp + "");
		
	}

	@JavascriptInterface
	public void getList(String[] urls) {
		// Cleared first so paths from a previous page never remain; this runs each time
		// onPageFinished injects its script.
		mImgPath.clear();
		for (int i = 0; i < urls.length; i++) {
			mImgPath.add(urls[i]);
		}

	}

	/**
	 * The listener that tosh and toshowImageName forward to; it needs setting before any image in
	 * the page is tapped.
	 */
	public void setOnImageClickListener(ImageClickListener listener) {
		this.imageClickListener = listener;
	}

	/**
	 * Gesture callbacks, invoked from onTouchEvent only on ACTION_UP. webViewOnClick is called for
	 * moves of at most 20 px on both axes.
	 */
	public interface RightLeftSlitherListener {
		void leftToRight();

		void rightToLeft();

		void UpToDown();
		
		void webViewOnClick();

		void is2Top();

		void is2Down();
	}

}
