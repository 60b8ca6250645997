/*
 * Receives a finished ApiResponse as a success, a failure or an error.
 */
package com.zenbetec.maixiaopu.api;

public interface ResponseListener
{
	void dispatchSuccess(ApiResponse response);
	void dispatchFailure(ApiResponse response);
	void dispatchError(ApiResponse response);
}
