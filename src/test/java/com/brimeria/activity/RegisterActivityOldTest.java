/*
 * Covers SMS sign-up in RegisterActivityOld, opened with the intro flag after the receive-SMS
 * permission is granted. A mobile number is submitted to the API server, which reveals the code it
 * sent. Incoming texts are broadcast as the system would deliver them, and only a text carrying
 * the server's code completes registration and opens home. The countdown that holds back a resend
 * and the refusal of a short number or a wrong code are also checked.
 */
package com.brimeria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brimeria.AppTestSupport;
import com.brimeria.R;
import com.brimeria.core.ServiceLocator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Job 13: SMS registration in RegisterActivityOld. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityOldTest extends AppTestSupport {

    /**
     * Eleven digits; 784 shows that a ten-digit number is refused.
     */
    private static final String MOBILE = "09123456789";
    private RegisterActivityOld activity;

    @Before
    public void open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECEIVE_SMS);
        activity = Robolectric.buildActivity(RegisterActivityOld.class, new Intent().putExtra("intro", true)).setup().get();
    }

    /**
     * Resetting the recorded toasts first keeps an older toast from satisfying a later assertion.
     */
    private void submitMobile(String mobile) {
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.activity_register_stepOne_mobile)).setText(mobile);
        activity.findViewById(R.id.activity_register_stepOne_submitButton).performClick();
    }

    private boolean codeStepShown() {
        return activity.findViewById(R.id.activity_register_stepTwo).getVisibility() == View.VISIBLE;
    }

    /** An incoming SMS as the system broadcasts it: a GSM SMS-DELIVER PDU with a UCS-2 text. */
    private static void receiveSms(String text) {
        // UTF-16BE spends two bytes per character. The length goes into one byte, so a text must
        // stay under 128 characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // A fixed 16-byte header whose last byte is the body length, followed by the text itself.
        pdu.write(new byte[]{0, 4, 4, (byte) 0x81, 0x55, 0x45, 0, 8, 0x42, 0x10, 0x10, 0, 0, 0, 0, (byte) body.length}, 0, 16);
        pdu.write(body, 0, body.length);
        // The pdus and format extras are what an SMS receiver reads. The 100 ms idle lets the
        // receiver fill the field before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));
        idleFor(100);
    }

    @Test
    public void theCodeFromAnIncomingSmsRegistersTheUserAndLoadsTheProfile() {
        // After the code step appears, five seconds of clock pass. The resend label then shows the
        // remaining seconds between 50 and 55, and it stays disabled.
        submitMobile(MOBILE);
        waitUntil(this::codeStepShown);
        idleFor(5000);
        TextView resend = activity.findViewById(R.id.activity_register_stepTwo_reSendActivationCode);
        assertTrue(resend.getText().toString().matches(activity.getString(R.string.resend_confirm_code) + "5[0-5]"));
        assertFalse(resend.isEnabled());

        // A text without the code-message prefix leaves the code field empty.
        receiveSms("Hello from the team");
        assertEquals("", ((EditText) activity.findViewById(R.id.activity_register_stepTwo_activationCode)).getText().toString());
        // Any digits after the prefix are copied into the field, but 01234 is not the server's
        // code, so the activity stays open until the real code arrives at 772.
        receiveSms(activity.getString(R.string.password_code_message) + "01234");
        assertEquals("01234", ((EditText) activity.findViewById(R.id.activity_register_stepTwo_activationCode)).getText().toString());
        String code = server.getSmsCode(MOBILE);
        receiveSms(activity.getString(R.string.password_code_message) + code);
        assertEquals(code, ((EditText) activity.findViewById(R.id.activity_register_stepTwo_activationCode)).getText().toString());
        waitUntil(activity::isFinishing);

        // The stored user id is the one the server gave the number. A new user has no profile
        // image, so the empty string is stored.
        assertEquals(server.getStore().findUser(MOBILE).id, ServiceLocator.getInstance().getPlayerSession().getUserId());
        assertEquals("", ServiceLocator.getInstance().getPlayerSession().getProfileImage());
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShortMobileIsRefusedResendWaitsAMinuteAndAWrongCodeFails() {
        // The short number is refused locally and the code step stays hidden.
        submitMobile("0912345678");
        assertEquals(activity.getString(R.string.incomplete_mobile), ShadowToast.getTextOfLatestToast());
        assertFalse(codeStepShown());

        submitMobile(MOBILE);
        waitUntil(this::codeStepShown);
        // The code is read before resending, so 797 can show the resend sends the same code again.
        String code = server.getSmsCode(MOBILE);
        TextView resend = activity.findViewById(R.id.activity_register_stepTwo_reSendActivationCode);
        // 61 seconds passes the one-minute wait, so resend is enabled. Clicking it disables it and
        // restarts the countdown at 59.
        idleFor(61000);
        assertTrue(resend.isEnabled());
        resend.performClick();
        assertFalse(resend.isEnabled());
        waitUntil(() -> resend.getText().toString().endsWith("59"));
        assertEquals(code, server.getSmsCode(MOBILE));

        ((EditText) activity.findViewById(R.id.activity_register_stepTwo_activationCode)).setText("1");
        // A wrong code fails on the server, shows send_code_failed, and leaves no user stored.
        activity.findViewById(R.id.activity_register_stepTwo_submitButton).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.send_code_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("", ServiceLocator.getInstance().getPlayerSession().getUserId());
    }
}
