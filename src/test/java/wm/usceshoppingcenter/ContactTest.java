/*
 * Drives the contact screen as a user would. click runs the looper briefly after each tap. started
 * reads the next intent launched. submit fills the three fields and returns the toast the submit
 * button caused. The test checks the dial and browse intents, then validation that sends nothing,
 * then a successful post seen by the server. Last comes a failed post with the servers stopped,
 * which must keep the typed text.
 */
package wm.usceshoppingcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.LocalServers;
import stubserver.MallService;

/** The contact screen's buttons and its form (validation order, post, failure). */
public class ContactTest extends AppTestBase {

    /**
     * Set by the test before any helper runs; every helper reads it.
     */
    private MainActivity activity;

    private void click(int id) {
        activity.findViewById(id).performClick();
        settle(100);
    }

    private String started() {
        // Each call consumes one queued intent; if no activity was started, the intent is null and
        // this throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getAction() + " " + intent.getData();
    }

    private String submit(String name, String email, String text) {
        ((EditText) activity.findViewById(R.id.contact_form_name)).setText(name);
        ((EditText) activity.findViewById(R.id.contact_form_email)).setText(email);
        ((EditText) activity.findViewById(R.id.contact_form_text)).setText(text);
        // Clearing first means an earlier toast cannot pass for this submit's answer.
        ShadowToast.reset();
        click(R.id.contact_form_submit);
        return ShadowToast.getTextOfLatestToast();
    }

    private String fields() {
        return ((EditText) activity.findViewById(R.id.contact_form_name)).getText() + "|"
                + ((EditText) activity.findViewById(R.id.contact_form_email)).getText() + "|"
                + ((EditText) activity.findViewById(R.id.contact_form_text)).getText();
    }

    @Test
    public void buttonsAndFormValidatePostAndKeepTextOnFailure() throws Exception {
        // The server's message list is static, so it is cleared to make index 0 this test's post.
        MallService.CONTACT_MESSAGES.clear();
        activity = startApp();
        activity.onBackPressed();
        settle(100);
        shadowOf(activity).clickMenuItem(R.id.menu_contact);
        settle(100);

        click(R.id.contact_phone_button);
        assertEquals(Intent.ACTION_DIAL + " tel:+381110000000", started());
        click(R.id.contact_info_phone_button);
        assertEquals(Intent.ACTION_DIAL + " tel:888", started());
        click(R.id.contact_web_button);
        assertEquals(Intent.ACTION_VIEW + " http://www.mall-center.example", started());

        // the empty check comes before the e-mail format check
        assertEquals(activity.getString(R.string.contact_form_empty), submit("Ana", "", "Zdravo"));
        assertEquals(activity.getString(R.string.contact_form_email_invalid), submit("Ana", "ana@", "Zdravo"));
        // Validation must stop before anything is posted.
        assertEquals(0, MallService.CONTACT_MESSAGES.size());

        submit("Ana", "ana@example.com", "Zdravo");
        assertTrue(until(() -> activity.getString(R.string.contact_form_send_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("{name=Ana, email=ana@example.com, text=Zdravo, tls=true}", MallService.CONTACT_MESSAGES.get(0).toString());
        // Success empties all three fields.
        assertEquals("||", fields());

        LocalServers.stop();
        // The finally block restarts the servers whatever the outcome.
        try {
            submit("Ana", "ana@example.com", "Opet");
            assertTrue(until(() -> activity.getString(R.string.contact_form_send_failed).equals(ShadowToast.getTextOfLatestToast())));
            assertEquals("Ana|ana@example.com|Opet", fields());
        } finally {
            LocalServers.start();
        }
    }
}
