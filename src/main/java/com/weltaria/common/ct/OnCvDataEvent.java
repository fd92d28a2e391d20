package com.weltaria.common.ct;

/**
 * What a screen hears of a CvHelper load: afterFetchData on the loading thread, the rest on the
 * main thread.
 */
public interface OnCvDataEvent {
	/**
	 * Called on the loading thread, so views must not be touched here.
	 */
	void afterFetchData();

	void onDataCanceled();

	void onDataError(String errorMsg);

	void onDataLoaded(CvHelper cvHelper);
}
