/*
 * Shows a single-choice list as a dialog fragment. ChoiceDialogBuilder gathers the settings, and
 * its show() copies them into a new ChoiceDialog and hands it to the fragment manager. The dialog
 * then passes taps and its closing to the listener it was given.
 */
package app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A single-choice list with one button. Tapping an item reports its position at once; the button
 * closes the dialog. The listener hears onClosed when the dialog goes, with true when the button
 * closed it.
 */
public class ChoiceDialog extends DialogFragment {
    public static String TAG = "ChoiceDialog";

    String buttonText;
    String[] items = new String[0];
    ChoiceDialogListener listener;
    /**
     * -1 tells setSingleChoiceItems to check no row at first; each tap then stores the tapped
     * position.
     */
    int selected = -1;
    /**
     * Set only by the button's click handler, which runs before the AlertDialog dismisses itself,
     * so onDismiss already sees true; closing by back or an outside tap leaves it false.
     */
    boolean closedByButton;

    public static ChoiceDialogBuilder newBuilder(Context context, FragmentManager fragmentManager) {
        return new ChoiceDialogBuilder(fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setSingleChoiceItems(items, selected, (dialog, which) -> {
                    // Fires on every tap, a tap on the row already checked included, and the list
                    // tap alone does not close the dialog.
                    selected = which;
                    if (listener != null)
                        listener.onItemSelected(this, which);
                })
                .setPositiveButton(buttonText, (dialog, which) -> closedByButton = true)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs for a cancel as well as for the button, so closedByButton is what tells the two
        // apart.
        if (listener != null)
            listener.onClosed(this, closedByButton);
    }

    public interface ChoiceDialogListener {
        void onItemSelected(ChoiceDialog dialog, int pos);

        void onClosed(ChoiceDialog dialog, boolean byButton);
    }

    /**
     * Keeps the settings, so each show() opens a new dialog with them.
     */
    public static class ChoiceDialogBuilder {
        FragmentManager fragmentManager;
        String buttonText;
        String[] items = new String[0];
        boolean cancelable = true;
        ChoiceDialogListener listener;

        ChoiceDialogBuilder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public ChoiceDialogBuilder setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        public ChoiceDialogBuilder setItems(String... items) {
            // Stores the array itself, not a copy; show() passes that same array on to the dialog.
            this.items = items;
            return this;
        }

        public ChoiceDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ChoiceDialogBuilder setListener(ChoiceDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public ChoiceDialog show() {
            ChoiceDialog dialog = new ChoiceDialog();
            dialog.buttonText = buttonText;
            dialog.items = items;
            dialog.listener = listener;
            // Set on the fragment rather than on the AlertDialog, since DialogFragment applies its
            // own cancelable flag to the dialog it creates.
            dialog.setCancelable(cancelable);
            // Commits a fragment transaction, so onCreateDialog has not run yet when the dialog is
            // returned.
            dialog.show(fragmentManager, TAG);
            return dialog;
        }
    }
}
