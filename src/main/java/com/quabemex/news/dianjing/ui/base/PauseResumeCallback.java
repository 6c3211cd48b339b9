package com.quabemex.news.dianjing.ui.base;

/**
 * Callbacks to stop and restart an action. The implementer decides what each one stops or starts.
 */
public interface PauseResumeCallback {
	
	/**
	 * 停止动作
	 */
	void onPause();
	
	/**
	 * 开始动作
	 */
	void onResume();

}
