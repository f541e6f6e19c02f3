/*
 * Dismisses the dialog held by the AnimationDismissListener that posted this runnable.
 */
package app.musiclist.adapter;

class DismissRunnable implements Runnable {
    final AnimationDismissListener listener;

    DismissRunnable(AnimationDismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.dialog.dismiss();
    }
}
