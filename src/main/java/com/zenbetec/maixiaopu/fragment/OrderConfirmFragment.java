/*
 * Puts a bare screen on the back stack: its view comes wholly from ApiFragment's onCreateView, and
 * it ignores every API reply.
 */
package com.zenbetec.maixiaopu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.api.ApiResponse;

public class OrderConfirmFragment extends ApiFragment {
    public static final String TAG = "OrderConfirmFragment";

    public static Fragment newInstance() {
        return new OrderConfirmFragment();
    }

    /**
     * Replaces fl_container without a tag and records the change on the back stack.
     * commitAllowingStateLoss allows this even after the activity has saved its state.
     */
    public static void show(AppCompatActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        Fragment fragment = newInstance();
        fragmentManager.beginTransaction().addToBackStack(null)
                .replace(R.id.fl_container, fragment).commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The success, failure and timeout callbacks are all empty, so any reply delivered here
     * changes nothing on screen.
     */
    @Override
    public void handleSuccess(ApiResponse response) {

    }

    @Override
    public void handleFailure(ApiResponse response) {

    }

    @Override
    public void handleTimeout(ApiResponse response) {

    }
}
