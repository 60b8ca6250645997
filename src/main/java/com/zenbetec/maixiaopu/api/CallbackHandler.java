/*
 * Moves network callbacks onto the handler's thread. ApiListener callbacks post the ApiResponse
 * tag as message 3 for results and errors alike, or as message 6 for progress. handleMessage
 * routes message 3 to the ResponseListener as an error, failure or success according to the
 * recorded response code. Loading dialogs are shown and hidden through the shared LoadingDialog,
 * using the stored Context.
 */
package com.zenbetec.maixiaopu.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.util.LoadingDialog;
import com.zenbetec.maixiaopu.util.RepeatingToast;

public class CallbackHandler extends Handler implements ApiListener {

    private Context context;
    private ResponseListener listener;

    public CallbackHandler(Context context, ResponseListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        // Only message 3 is handled; progress messages (6) fall through to default and are
        // dropped.
        switch (msg.what)
        {
			case 3:
                // ApiResponse passes itself as the tag, so msg.obj is the whole response object.
                ApiResponse response = (ApiResponse) msg.obj;
                if (response == null || listener == null)
                {
                    return;
                }
                // A code of 0 means no HTTP status was recorded, such as after a timeout, and is
                // reported as a network error. Only the toasts need showProgress; the listener
                // hears of every error and failure.
                if(response.getResponseCode()==0){
                    Log.e("-=-request2", "" + response.getResponseCode());
                    if (response.isShowProgress())
                        RepeatingToast.showToast(context.getResources().getString(R.string.network_error));
                    listener.dispatchError(response);
                }
                else if (200 != response.getResponseCode()){
                    if (response.isShowProgress())
                        RepeatingToast.showToast(context.getResources().getString(R.string.server_failed));
                    Log.e("-=-request2", "" + response.getResponseCode());
                    listener.dispatchFailure(response);
                }
                else if (200 == response.getResponseCode())
                    listener.dispatchSuccess(response);
                break;
			default:
                break;
        }
    }

    public ResponseListener getListener()
    {
        return listener;
    }

    public void setListener(ResponseListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void showLoading()
    {
        LoadingDialog.getInstance().showDefaultLoading(true,context);
    }

    @Override
    public void hideLoading()
    {
		LoadingDialog.getInstance().dismissLoading(context);
	}

    @Override
    public void onResponse(Object tag)
    {
        sendMessage(obtainMessage(3, tag));
    }

    @Override
    public void onProgress(Object tag)
    {
        sendMessage(obtainMessage(6, tag));
    }

	@Override
    public void onError(Object tag)
    {
        sendMessage(obtainMessage(3, tag));
    }

}
