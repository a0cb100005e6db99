/*
 * Shared integer codes, used as Message.what values and as kind flags that tell paper, video,
 * coach class, practice and other items apart. Several names share one value, so a single switch
 * cannot tell them apart.
 */
package com.fenvoza.hsk.app.utilty;

public class ActivityConstant {
	public static final int MSG_CLOSE_DIALOG = 1;
	public static final int MSG_SUBMIT_OK = 101;
	public static final int MSG_SUBMIT_FAIL = 102;
	public static final int MSG_SHOW_WAIT_FAILE_UNALLOW = 103;
	public static final int MSG_SHOW_WAIT_FAILE_AND_AGAINAFTER = 104;
	public static final int MSG_COURSEWARE_VIDEO_LOADED = 2;
	/**
	 * Same value as MSG_COURSEWARE_VIDEO_LOADED. Likewise MSG_PAPER_LOADED and
	 * MSG_DOWNLOAD_COURSEWARE are both 3, and MSG_COURSEWARE_DELETE_OK and MSG_MESSAGE_LOADED are
	 * both 4.
	 */
	public static final int MSG_COACHCLASS_LOADED = 2;
	public static final int MSG_SHOW_WAIT_FAILE_NONET = 197;
	public static final int MSG_SHOW_WAIT_OK = 198;
	public static final int MSG_SHOW_WAIT_FAILE = 199;
	public static final int MSG_SHOW_WAITING = 200;
	public static final int MSG_SHOW_DOWNLOADING = 201;
	public static final int MSG_SHOW_SUBMITTING = 202;
	public static final int MSG_PAPER_ACTIVIATED_ASYNC = 301;
	public static final int FLAG_PAPER = 2;
	public static final int FLAG_VIDEO = 1;
	/**
	 * FLAG_VIDEO and FLAG_COACH_CLASS are both 1, and FLAG_PAPER and FLAG_PRACTICE are both 2.
	 */
	public static final int FLAG_COACH_CLASS = 1;
	public static final int FLAG_PRACTICE = 2;
	public static final int FLAG_JY = 3;
	public static final int MSG_PAPER_LOADED = 3;
	public static final int MSG_DOWNLOAD_COURSEWARE = 3;
	public static final int MSG_COURSEWARE_DELETE_OK = 4;
	public static final int MSG_MESSAGE_LOADED = 4;
	public static final int MSG_PAPER_OR_COURSEWARE_DOWNLOADED = 5;
	public static final int MSG_PAPER_OR_COURSEWARE_NOT_EXIST = 6;
	public static final int FLAG_ORGAN_PAPER = 7;
	public static final int MSG_ORGANPAPER_LOADED = 7;
}
