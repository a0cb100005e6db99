/*
 * The Application instance stores itself in onCreate, so getInstance returns null before the
 * application has been created. Static fields carry exam and list state between screens and last
 * only as long as the process. The menu position is 0 until set, and MenuFragmentAdapter reads it
 * to pick its highlighted row.
 */
package com.fenvoza.hsk.app;

import android.app.Application;
import android.os.Handler;

import com.fenvoza.framework.data.DataTable;
import com.fenvoza.hsk.app.adapter.MenuFragmentAdapter;
import com.fenvoza.hsk.app.model.UserInfo;

/**
 * Application singleton. Holds the logged-in user, the selected left-menu row and the state the
 * screens share through static fields.
 */
public class AppContext extends Application {

	private static AppContext instance;

	/** 接口账号，每次请求都作为username/password发送 */
	public static String adminUsername = "hskapp";
	public static String adminPassword = "hskapp2016";

	/** listening / reading / writing / paper */
	public static String type;
	/** 考试级别 "1".."6" */
	public static String level;
	/** ExamStart返回的isBuy，"N"时只能练习前10题 */
	public static String isBuy;
	public static String goodsID;
	public static boolean isFeedBack;
	public static boolean isWrong;
	public static boolean isSpecial;
	public static boolean isLeft;
	/** 当前题目界面的handler */
	public static Handler questionHandler;
	/**
	 * After setMunePosition, call setPositionAndNotify on this adapter to make it re-read the
	 * position and redraw.
	 */
	public static MenuFragmentAdapter mAdapterMenu;
	public static DataTable paperList;
	public static DataTable paperDtL, paperDtR, paperDtW;
	public static DataTable paperDtWrongL, paperDtWrongR, paperDtWrongW;

	private UserInfo user;
	private int munePosition;
	private String fragmentFlag;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static AppContext getInstance() {
		return instance;
	}

	public UserInfo getUserInfo() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public int getMunePosition() {
		return munePosition;
	}

	public void setMunePosition(int munePosition) {
		this.munePosition = munePosition;
	}

	public void setFragmentFlag(String fragmentFlag) {
		this.fragmentFlag = fragmentFlag;
	}

	/** 屏幕宽度(px) */
	public int getSCREEN_WIDTH() {
		// Read on every call, so the value follows rotation.
		return getResources().getDisplayMetrics().widthPixels;
	}
}
