/*
 * Shows an HTML help panel from the app's assets in a transparent WebView placed at the right of
 * the help layout. showTutorial creates the view on demand, setTutorialGroup loads one page into
 * it, and hideTutorial removes and drops it. Each public method only posts its work to the UI
 * thread and takes the instance monitor again there. A page can only be loaded into an existing
 * view, so setTutorialGroup needs a prior showTutorial, and after hideTutorial the next show
 * builds a fresh view with no page.
 */
package com.bravador.dinhunter.managers;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.bravador.dinhunter.Constants;
import com.bravador.dinhunter.DinHunterAndroid;

public final class HelpManager extends ManagerBase implements Constants {

    private static final float HELP_H_PERCENT = 1.f;

    /**
     * The panel takes 65% of the GL frame's width and all of its height; for example, a 1920x1080
     * frame gives a 1248x1080 view.
     */
    private static final float HELP_W_PERCENT = 0.65f;

    private WebView mHelpView;

    public HelpManager(@NonNull final Managers managers) {
        super(managers);
    }

    /**
     * Sizes are read from the GL frame once, at creation, and do not follow later size changes. If
     * either layout is missing, no view is made and mHelpView keeps its previous value.
     */
    private void createTutorialView(final DinHunterAndroid activity) {
        try {
                final FrameLayout glLayout = activity.getGlViewFrameLayout();
                final RelativeLayout helpLayout = activity.getHelpLayout();
                if (glLayout != null && helpLayout != null) {
                    int gameWidth = glLayout.getWidth();
                    int gameHeight = glLayout.getHeight();
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                            (int) (gameWidth * HELP_W_PERCENT), (int) (gameHeight * HELP_H_PERCENT)
                    );
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    mHelpView = new WebView(activity);
                    mHelpView.setBackgroundColor(Color.TRANSPARENT);
                    mHelpView.setLayoutParams(rlp);
                    // Keeps only the existing right padding and sets the other three sides to
                    // zero.
                    mHelpView.setPadding(
                            0,
                            0,
                            mHelpView.getPaddingRight(),
                            0);
                    // Added hidden; showTutorial makes it visible right after creation.
                    mHelpView.setVisibility(View.GONE);
                    helpLayout.addView(mHelpView);
                }
        } catch (final Exception cause) {
            mHelpView = null;
        }
    }

    public synchronized void hideTutorial() {
        mManagers.runOnUiThread(() -> {
            synchronized (HelpManager.this) {
                final DinHunterAndroid activity = mManagers.getMainActivity();
                if (activity == null) {
                    return;
                }
                if (mHelpView != null) {
                    // Removing the view and clearing the field means the next showTutorial builds
                    // a new WebView, so the loaded page must be set again.
                    activity.getHelpLayout().removeView(mHelpView);
                    mHelpView.setVisibility(View.GONE);
                    mHelpView.destroyDrawingCache();
                    mHelpView.destroy();
                    mHelpView = null;
                }
            }
        });
    }

    public synchronized void setTutorialGroup(@NonNull final String groupId) {
        mManagers.runOnUiThread(() -> {
            synchronized (HelpManager.this) {
                if (mHelpView != null) {
                    // groupId becomes a file name under the assets Help folder; for example,
                    // "intro" loads Help/intro.html. Nothing happens while no view exists.
                    mHelpView.loadUrl(String.format("file:///android_asset/Help/%s.html", groupId));
                }
            }
        });
    }

    public synchronized void showTutorial() {
        mManagers.runOnUiThread(()-> {
            synchronized (HelpManager.this) {
                final DinHunterAndroid activity = mManagers.getMainActivity();
                if (activity == null) {
                    return;
                }
                // Also recreates the view when it is no longer a child of the help layout.
                if (mHelpView == null
                        || activity.getHelpLayout().indexOfChild(mHelpView) == -1) {
                    createTutorialView(activity);
                }
                if (mHelpView != null) {
                    mHelpView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
