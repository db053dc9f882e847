/*
 * Receives media and sharing page actions from dealUrl with wParam, the top page's tag and the
 * query map; getUpLoadImageAddParam supplies extra fields for each image upload.
 */
package com.zalravel.tzt.android.widget.webview;

import java.util.Map;

/**
 * 页面请求拍照、视频、分享、上传图片时的回调
 */
public interface TztWebViewAudioListener {
	public boolean onOpenVideo(int wParam, String pageTag, Map lpParam);

	public Map getUpLoadImageAddParam(byte[] buf);

	public boolean onPhotograph(int wParam, String pageTag, Map lpParam);

	public boolean onShareWeiXin(int wParam, String pageTag, Map lpParam);

	public boolean onShareSinaWeiBo(int wParam, String pageTag, Map lpParam);

	public boolean onShareQQSpace(int wParam, String pageTag, Map lpParam);
}
