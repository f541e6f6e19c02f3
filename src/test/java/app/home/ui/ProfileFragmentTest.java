/*
 * Checks the home activity's profile page: editing and saving details, picking and cropping a
 * picture, and the terms, privacy and logout buttons. openProfile registers a user through the
 * app's API, logs in with the returned result, opens home on the profile tab and waits for the
 * email field to show, so each test starts on a filled profile page. The stub store's user record
 * is kept in user and read back to see what the app sent. save clicks done and waits for a given
 * toast, which is how each save's outcome is observed.
 */
package app.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.activity.HomeActivity;
import com.brimeria.activity.HtmlActivity;
import com.brimeria.core.PlayerSession;
import com.brimeria.core.ServiceLocator;
import com.brimeria.model.SearchHistoryModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Store;

/** Job 14: the profile page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest extends AppTestSupport {

    /**
     * Kept so a test can run the activity through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    /**
     * The view of pager page 3, the profile fragment.
     */
    private View page;
    private Store.User user;

    @Before
    public void openProfile() {
        // The birth date registered here is the value the first test reads back from the birthday
        // field.
        login(ServiceLocator.getInstance().getMusicApi().register("ann@example.org", "abcd", "1990-01-02", null).first.result);
        user = server.getStore().findUser("ann@example.org");
        home = (controller = Robolectric.buildActivity(HomeActivity.class).setup()).get();
        ((BottomNavigationView) home.findViewById(R.id.navigation)).setSelectedItemId(R.id.profile);
        page = pageAt(3).getView();
        // The profile loads after setup; the email field showing the registered address marks it
        // as ready.
        waitUntil(() -> text(R.id.edt_email).equals("ann@example.org"));
    }

    private Fragment pageAt(int index) {
        return ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewpager)).getAdapter()).getItem(index);
    }

    private String text(int id) {
        return ((EditText) page.findViewById(id)).getText().toString();
    }

    private void save(String expectedToast) {
        // Reset first so a toast from an earlier save cannot satisfy the wait; the wait is then
        // for exactly the expected text.
        ShadowToast.reset();
        page.findViewById(R.id.img_done).performClick();
        waitUntil(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void editedDetailsAreSentAndShownAgain() {
        assertEquals("1990-01-02", text(R.id.edt_birthday));
        // The fields stay read-only until the edit button is clicked.
        assertFalse(page.findViewById(R.id.edt_name).isEnabled());
        page.findViewById(R.id.img_edit).performClick();
        assertTrue(page.findViewById(R.id.edt_name).isEnabled());

        ((EditText) page.findViewById(R.id.edt_name)).setText("Ann Lee");
        page.findViewById(R.id.edt_gender).performClick();
        idleFor(100);
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the gender list is chosen; it is stored as 2 and later shown as the female
        // label.
        shadowOf(choice.getListView()).performItemClick(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page.findViewById(R.id.edt_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so 10 is November and the saved date becomes
        // 1991-11-20.
        picker.updateDate(1991, 10, 20);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idleFor(100);
        ((EditText) page.findViewById(R.id.edt_phone_number)).setText("0912345");
        // A seven-digit number is refused with the count message and nothing reaches the store, so
        // fName stays null; the eleven-digit number that follows is accepted.
        save(home.getString(R.string.phone_number_count_invalid));
        assertEquals(null, user.fName);

        ((EditText) page.findViewById(R.id.edt_phone_number)).setText("09123456789");
        save(home.getString(R.string.submitted));
        // The entered name is split at the space into first name and last name, so the joined
        // fields read name, name, gender 2, date, phone.
        assertEquals("Ann Lee 2 1991-11-20 09123456789",
                user.fName + " " + user.lName + " " + user.gender + " " + user.birthDate + " " + user.mobile);
        assertFalse(page.findViewById(R.id.edt_name).isEnabled());
        // Gives the page time to show the saved values again before they are read.
        idleFor(500);
        assertEquals("Ann Lee " + home.getString(R.string.female), text(R.id.edt_name) + " " + text(R.id.edt_gender));
    }

    @Test
    public void aPickedPictureIsCroppedAndUploaded() throws Exception {
        page.findViewById(R.id.img_edit).performClick();
        page.findViewById(R.id.img_profile).performClick();
        // With edit mode on, clicking the picture starts the cropper; this request intent is later
        // used to hand the crop result back to home.
        Intent cropRequest = shadowOf(home).getNextStartedActivity();
        // The cropper is built from that request and starts its own picker, which is answered with
        // a 600 by 300 PNG written to the cache folder.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        File picture = new File(home.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file goes back to the cropper as its picker result; the cropper's result is
        // then delivered to home under the original request.
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        shadowOf(home).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(home.getString(R.string.pic_updated), ShadowToast.getTextOfLatestToast());
        // The first upload is expected at upload/user-<id>-1.jpg on the stub server.
        assertEquals(server.getUrl() + "upload/user-" + user.id + "-1.jpg", user.image);

        ShadowToast.reset();
        // A second pick is delivered and the activity is then destroyed; the latest dialog must
        // close and no toast may appear.
        page.findViewById(R.id.img_profile).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        controller.pause().stop().destroy();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsAndPrivacyShowTheStoredTextsAndLogoutClearsTheSession() {
        PlayerSession session = ServiceLocator.getInstance().getPlayerSession();
        // The texts are stored on the session, and the buttons pass them on to HtmlActivity
        // through extras.
        session.setTerms("<p>terms</p>");
        session.setTermsName("Terms of use");
        session.setPrivacy("<p>privacy</p>");
        page.findViewById(R.id.btn_terms).performClick();
        Intent terms = shadowOf(home).getNextStartedActivity();
        assertEquals(HtmlActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("Terms of use <p>terms</p>", terms.getStringExtra("EXTRA_TITLE") + " " + terms.getStringExtra("EXTRA_HTML"));
        page.findViewById(R.id.btn_privacy).performClick();
        assertEquals("<p>privacy</p>", shadowOf(home).getNextStartedActivity().getStringExtra("EXTRA_HTML"));

        // A saved search is expected to be cleared by logout.
        new SearchHistoryModel("saved").save();
        // Logout asks for confirmation, and the positive button confirms it.
        page.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);

        assertEquals("", session.getUserId());
        assertEquals(0, SearchHistoryModel.getAllFromDB().size());
        // After logout both the my-music and profile pages become NoLoginFragment, and the pager
        // stays on page 3.
        assertTrue(pageAt(1) instanceof NoLoginFragment);
        assertTrue(pageAt(3) instanceof NoLoginFragment);
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
