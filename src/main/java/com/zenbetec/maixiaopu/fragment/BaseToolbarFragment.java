/*
 * Base class for fragments that share MainActivity's toolbar, title view and bottom navigation
 * layout instead of owning their own. onAttach keeps the host activity and casts it to
 * MainActivity when it is one. onCreate then copies that activity's views into fields. onResume
 * shows the toolbar and restores its colours, and the setters change the shared views only when
 * the copied references are present.
 */
package com.zenbetec.maixiaopu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.activity.MainActivity;

public abstract class BaseToolbarFragment extends Fragment {

    /**
     * Set only when the host is a MainActivity; otherwise it stays null.
     */
    public MainActivity mainActivity;
    public Activity activity;
    public RelativeLayout bottomLayout;
    public Toolbar toolbar;
    private TextView titleText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        if (activity instanceof MainActivity) {
            this.mainActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after onAttach, so mainActivity has already been assigned by this point.
        bindActivityViews();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void bindActivityViews() {
        // The references are copied only while null, so a second onCreate keeps the ones already
        // held.
        if (this.toolbar == null) {
            this.toolbar = mainActivity.toolbar;
            this.titleText = mainActivity.titleView;
        }

        if (this.bottomLayout == null) {
            this.bottomLayout = mainActivity.bottomNavLayout;


        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the shared toolbar gets this look each time a subclass comes
        // back to the front.
        mainActivity.setToolbarVisible(true);
        mainActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        mainActivity.titleView.setTextColor(getResources().getColor(R.color.gray_good_name2));
    }

    /**
     * Sets the Toolbar's own title, which is a separate view from the titleView that setTitleText
     * changes.
     */
    public void setTitleRes(int titleRes) {
        if (toolbar != null) {
            toolbar.setTitle(titleRes);
        }
    }

    public void setTitleText(String title) {
        if (toolbar != null) {
            titleText.setText(title);
        }
    }

    public void setTitle(String title) {
        setTitleText(title);
    }

    /**
     * Returns an empty string when no toolbar was bound.
     */
    public String getTitleText() {
        if (toolbar != null) {
            return titleText.getText().toString();
        }
        return "";
    }

    public void setSpannableTitle(SpannableString spannableString) {
        if (toolbar != null) {
            toolbar.setTitle(spannableString);
        }
    }

    public void setBottomVisible(boolean visible) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Disabling removes the icon but leaves the click listener on the toolbar.
     */
    public void setBackEnabled(boolean enable) {
        if (enable) {
            addBackButton();
        } else {
            if (toolbar != null) {
                toolbar.setNavigationIcon(null);
            }
        }
    }

    private void addBackButton() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.mipmap.ic_back2);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops only the top back-stack entry, returning to the previous screen.
                    getFragmentManager().popBackStack();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
