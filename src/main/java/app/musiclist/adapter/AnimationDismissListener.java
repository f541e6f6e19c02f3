/*
 * Closes a dialog half a second after a Lottie animation ends, by posting a DismissRunnable on the
 * animation view. The runnable reads the dialog back from this listener.
 */
package app.musiclist.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;

import com.airbnb.lottie.LottieAnimationView;

class AnimationDismissListener extends AnimatorListenerAdapter {
    final LottieAnimationView view;
    final Dialog dialog;

    AnimationDismissListener(LottieAnimationView view, Dialog dialog) {
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        view.postDelayed(new DismissRunnable(this), 500);
    }
}
