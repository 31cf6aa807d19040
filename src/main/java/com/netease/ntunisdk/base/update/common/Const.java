/*
 * Shared constants for updates: result codes for whether and how to update, field names, the
 * lifetime of a resume record, keys for the range values passed to NetUtil, and the name parts of
 * dynamic jar files.
 */
package com.netease.ntunisdk.base.update.common;

/**
 * 各种常量值
 *
 */
public class Const {

	/**
	 * 更新情况
	 */
	/** 不更新*/
	public static final int CODE_NO_DOWNLOAD = 0;
	/** 一般更新*/
	public static final int CODE_NORMAL_UPDATE = 1;
	/** 强制更新*/
	public static final int CODE_MUST_UPDATE = 2;

	/**
	 * 各个字段名
	 */
	public static final String KEY_ANY = "any";
	public static final String KEY_STATUS = "status";
	public static final String KEY_UNI_APP_NAME = "uni_app_name";
	public static final String KEY_DOWNLOAD_URL = "download_url";
	/**
	 * CommonUpdater appends these two to a file path to form that file's SharedPreferences keys
	 * for the last-write time and the bytes written.
	 */
	public static final String KEY_TIME = "time";
	public static final String KEY_SIZE = "size";
	public static final String KEY_HASH_VALUE = "hash_value";
	public static final String KEY_HASH_TYPE = "hash_type";
	public static final String KEY_GAMEID = "game_id";
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_UNISDK_VER = "unisdk_ver";
	public static final String KEY_APP_VER = "app_ver";

	public static final String KEY_UNIBASE_VER = "unibase_ver";
	public static final String KEY_PACKAGE_NAME = "package_name";
	public static final String KEY_UNI_SDK_NAME = "uni_sdk_name";
	public static final String KEY_CHECK_URL = "check_url";
	public static final String KEY_APK_NAME = "apk_name";
	public static final String KEY_DIFF = "diff";
	public static final String KEY_MUST = "must";

	/**
	 * 断点续传记录的最长有效时间（毫秒）
	 */
	public static final long VALUE_MAX_DOWNLOAD_INTERVAL = 86400000L;

	/**
	 * http header中的字段
	 */
	public static final String KEY_HEADER_RANGE_START = "START";
	/**
	 * Key for the range end, paired with KEY_HEADER_RANGE_START in the map passed to NetUtil.
	 */
	public static final String KEY_HEADER_RANGE_END = "END";

	/**
	 * Prefix and suffix for the names of dynamic jar files.
	 */
	public static final String JAR_FILE_NAME_PRE = "unisdk_dynamic";
	public static final String JAR_FILE_NAME_SUF = ".jar";
}
