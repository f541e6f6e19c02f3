/*
 * Shows the base list unchanged except that isNumbered returns true, so each row shows its 1-based
 * position in list_number, which the layout must contain.
 */
package app.musiclist.adapter;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

import com.brimeria.model.ItemResultModel;

import java.util.List;

public class NumberedAdapter extends MusicListAdapter {

    public NumberedAdapter(Activity activity, List<ItemResultModel> items, FragmentManager fragmentManager) {
        super(activity, items, fragmentManager);
    }

    @Override
    protected boolean isNumbered() {
        return true;
    }
}
