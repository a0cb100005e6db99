package com.fenvoza.hsk.app;

import android.os.Environment;

/**
 * 路径常量
 */
public class Constant {

	/** 应用数据目录（结尾不带分隔符） */
	public static final String APP_DATA_PATH = Environment.getExternalStorageDirectory() + "/hsk";

	/** 数据库目录（结尾带分隔符） */
	public static final String APP_DB_PATH = APP_DATA_PATH + "/db/";
}
