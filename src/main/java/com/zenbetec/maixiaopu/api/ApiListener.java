/*
 * Callbacks a request uses to toggle loading UI and report results, errors and progress.
 */
package com.zenbetec.maixiaopu.api;

public interface ApiListener
{
	void showLoading();
	void hideLoading();
	void onResponse(final Object obj);
	void onError(final Object obj);
	void onProgress(final Object obj);
}
