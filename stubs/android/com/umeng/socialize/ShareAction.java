// Stand-in for the Umeng social SDK (share), an outside library that no registry serves. It
// reaches no service. open() stands for the user choosing the first platform of the board;
// share() reports onStart, then onResult, on the main thread.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	/** Test-only: what the last share() sent, once its callback has run (no service receives it). */
	public static UMWeb lastShared;

	private Activity activity;
	private SHARE_MEDIA[] displayList;
	private ShareBoardlistener boardListener;
	private UMShareListener listener;
	private SHARE_MEDIA platform;
	private UMWeb web;
	private String text;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction withMedia(UMWeb web) {
		this.web = web;
		return this;
	}

	/**
	 * The text is only stored: share() hands on just the web media, unlike the real SDK, which
	 * shares the text with it.
	 */
	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public void open() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boardListener.onclick(new SnsPlatform(), displayList[0]);
			}
		});
	}

	public void share() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onResult(platform);
				lastShared = web;
			}
		});
	}
}
