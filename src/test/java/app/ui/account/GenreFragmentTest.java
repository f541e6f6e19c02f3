/*
 * Robolectric test that shows the genre page for genre id 1 and checks its six item titles in
 * order. It then taps the fourth item and expects the music player to start for track 102.
 */
package app.ui.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.MusicPlayerActivity;
import com.brimeria.core.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the genre page. */
@RunWith(RobolectricTestRunner.class)
public class GenreFragmentTest extends AppTestSupport {

    @Test
    public void listsTheGenresItemsAndOpensOne() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup().get();
        // as GenreGridAdapter opens a genre: its id and title, shown through the navigator
        GenreFragment genre = new GenreFragment();
        Bundle args = new Bundle();
        args.putString("id", "1");
        args.putString("title", "Pop");
        genre.setArguments(args);
        ServiceLocator.getInstance().getNavigator().showFragment(genre, "genre", home.getSupportFragmentManager());
        idleFor(100);
        RecyclerView items = genre.getView().findViewById(R.id.fragment_genre_data_recyclerView);
        // The adapter is set once the genre's items have loaded, so after this wait the rows can
        // be counted and read.
        waitUntil(() -> items.getAdapter() != null);

        String[] titles = {"Morning Light", "Evening Light", "Sunrise Song", "Open Window", "Coffee Steam", "Last Light"};
        assertEquals(titles.length, items.getAdapter().getItemCount());
        // row() returns the view for an adapter position, and each title is read from that row's
        // text view.
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((TextView) row(items, i).findViewById(R.id.evrato_competition_row_text)).getText().toString());
        // Index 3 is the fourth title, Open Window, and the started player intent must carry its
        // track id, 102.
        row(items, 3).findViewById(R.id.row_mainLayout).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("102", player.getStringExtra("id"));
    }
}
