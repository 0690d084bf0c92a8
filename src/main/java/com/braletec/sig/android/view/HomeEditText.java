/*
 * Login-screen text field that lets the back key restore a login section that was moved while
 * typing. Two fields are linked so that restoring from either one clears the moved flag on both.
 * Callers must set the original bottom margin and the link before a restore runs.
 * setLoginMovedAndAdjustSlider also decides whether the host HomeActivity shows its preview
 * slider.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.braletec.sig.android.activity.HomeActivity;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;

public class HomeEditText extends EditText {

    private HomeActivity homeActivity;
    private int inputFlags = 143;
    private int originalBottomMargin;
    private HomeEditText linkedEditText;
    public boolean loginMoved;

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Handled on key-up before the IME sees the key; returning false lets the back press still
        // reach the keyboard, so it closes as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                restoreLoginPosition();
                return false;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public final void restoreLoginPosition() {

        // Does nothing unless the login section was moved, so repeated back presses have no
        // further effect.
        if (loginMoved) {
            ImageView topLogoImageView = (ImageView) homeActivity.findViewById(R.id.top_logo);
            if (topLogoImageView != null) {
                JPActivity.getFlavor();
                topLogoImageView.setVisibility(View.VISIBLE);
            }
            // Move login buttons back to original position
            RelativeLayout loginLayout = (RelativeLayout) homeActivity.findViewById(R.id.login_section_layout);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) loginLayout.getLayoutParams();
            // Anchors the section above the footer again and restores the saved bottom margin,
            // which is 0 if setOriginalBottomMargin was never called.
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.footer_layout);
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                    originalBottomMargin);
            loginLayout.setLayoutParams(layoutParams);
            this.loginMoved = false;
            // linkedEditText must be set by now or this throws.
            this.linkedEditText.setLoginMoved(false);
        }
    }

    public HomeEditText(Context context) {
        super(context);
        // Each constructor casts its context, so this field only works inside a HomeActivity.
        homeActivity = (HomeActivity) context;
    }

    public HomeEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        homeActivity = (HomeActivity) context;
    }

    public HomeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        homeActivity = (HomeActivity) context;
    }

    public void setOriginalBottomMargin(int margin) {
        this.originalBottomMargin = margin;
    }

    public void setLoginMoved(boolean value) {
        loginMoved = value;
    }

    public void setLoginMovedAndAdjustSlider(boolean loginMoved) {
        this.loginMoved = loginMoved;
        // The slider shows only when the quick balance preview has not yet been shown and
        // enrollment reads exactly 1.
        homeActivity.loginSliderShown = !PreferencesHelper.isYourQuickBalancePreviewShown()
            && PreferencesHelper.getQbEnrolled() == 1;
        if (homeActivity.loginSliderShown) {
            homeActivity.showPreviewSlider();
        }
    }

    public void setLinkedEditText(HomeEditText linkedEditText) {
        this.linkedEditText = linkedEditText;

    }
}
