/*
 * Callback that receives discover rows, flagged fresh or cached, or an error.
 */
package com.dratero.videobox.discover;

public interface DiscoverCallback<T> {

	void onResult(T result, boolean freshData);

	void onError();

}
