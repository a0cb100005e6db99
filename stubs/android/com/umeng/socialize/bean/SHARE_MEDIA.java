// Stand-in for the Umeng social SDK, an outside library that no registry serves.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only six platforms here; the real enum lists many more.
	 */
	QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE
}
