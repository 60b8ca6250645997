/*
 * Runs a face capture round trip. Creating the fragment launches the acquisition activity for a
 * result, and a returned image is Base64-encoded and uploaded through ApiClient using the base
 * class's apiHandler and requestQueue. A cancel, a capture error, an upload failure or timeout, or
 * a success of the upload-token response type each pop the fragment off the back stack.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.facetrack.FaceTrackOption;
import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.activity.FaceImageAcquisitionActivity;
import com.zenbetec.maixiaopu.api.ApiResponse;
import com.zenbetec.maixiaopu.model.ApiClient;
import com.zenbetec.maixiaopu.util.RepeatingToast;

/**
 * 人脸录入：打开人脸采集页，拿到人脸图片后上传，完成后返回上一页
 */
public class FaceFragment extends ApiFragment {
    public static final String TAG = "FaceFragment";
    private static final int REQUEST_FACE_IMAGE = 1300;

    /**
     * Replaces the contents of fl_container and records the transaction on the back stack, which
     * is what the later popBackStack calls undo to return to the previous screen.
     */
    public static void show(AppCompatActivity activity) {
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.fl_container, new FaceFragment(), TAG).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launching only on a fresh create keeps a recreated fragment, e.g. after rotation, from
        // opening a second capture screen while the first result is still pending.
        if (savedInstanceState == null) {
            Intent intent = new Intent(getActivity(), FaceImageAcquisitionActivity.class);
            intent.putExtra(FaceImageAcquisitionActivity.OPTION_EXTRA, new FaceTrackOption());
            startActivityForResult(intent, REQUEST_FACE_IMAGE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent counts as no image, the same as a missing "image" extra.
        byte[] image = data == null ? null : data.getByteArrayExtra("image");
        if (resultCode == Activity.RESULT_OK && image != null) {
            // NO_WRAP keeps the Base64 text on a single line with no inserted newlines. Returning
            // here leaves the fragment on screen until one of the handlers below pops it.
            ApiClient.uploadFace(apiHandler, requestQueue, Base64.encodeToString(image, Base64.NO_WRAP));
            return;
        }
        // Only a non-empty errorMessage extra is shown; otherwise the fragment closes silently.
        String message = data == null ? null : data.getStringExtra("errorMessage");
        if (!TextUtils.isEmpty(message)) {
            RepeatingToast.getInstance().show(message);
        }
        getFragmentManager().popBackStack();
    }

    @Override
    public void handleSuccess(ApiResponse r) {
        // Responses of any other type are ignored and leave the fragment in place.
        if (r.getType() == ApiClient.TAG_GET_UPLOAD_IMAGE_TOKEN) {
            RepeatingToast.getInstance().show(r.getDesc());
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void handleFailure(ApiResponse r) {
        // Failure here only pops the fragment; no message is shown by this class.
        getFragmentManager().popBackStack();
    }

    @Override
    public void handleTimeout(ApiResponse r) {
        getFragmentManager().popBackStack();
    }
}
