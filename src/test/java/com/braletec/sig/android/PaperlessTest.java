/*
 * Robolectric tests of paperless statements against an in-process BankServer. They cover the
 * settings screen that lists delivery per account and saves a change, the sample statement PDF,
 * and the promotion after sign-in that enrolls the remaining paper account and stops after enough
 * views. The paperless field points into the server's data tree, so the assertions read the
 * server's state directly after the app saves. The constructor removes the savings account from
 * that list, so each test starts with savings on paper. stopServer shuts the server down after
 * each test.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.os.Environment;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.braletec.sig.android.activity.InterceptorActivity;
import com.braletec.sig.android.activity.InterceptorConfirmationActivity;
import com.braletec.sig.android.activity.PaperlessLegalAgreementActivity;
import com.braletec.sig.android.activity.PaperlessSettingsActivity;
import com.braletec.sig.android.uicore.view.LinearListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PaperlessTest {

    /**
     * JUnit 4 builds a new instance for each test method, so each test gets its own server and
     * data.
     */
    private final BankServer server = new BankServer();
    /**
     * A reference to the user's paperlessAccounts array inside the server data, not a copy. The
     * later contains checks see the app's save only while the server edits this same array in
     * place.
     */
    private final JsonArray paperless = LoginEndpoints.user(server.data, "jsmith").getAsJsonArray("paperlessAccounts");

    /**
     * Runs before every test because each test has its own instance. Removing A2002 leaves one
     * account that the tests can switch to paperless.
     */
    public PaperlessTest() throws Exception {
        // Savings still gets paper statements.
        paperless.remove(new JsonPrimitive("A2002"));
    }

    @After
    public void stopServer() {
        WireTest.pauseOpened();
        server.stop();
    }

    /**
     * The switch is the second child (index 1) of the row's paperless_check_layout, so reordering
     * that layout's children breaks this cast.
     */
    private static SwitchCompat switchOf(View row) {
        return (SwitchCompat) ((ViewGroup) row.findViewById(R.id.paperless_check_layout)).getChildAt(1);
    }

    /** Settings → Paperless shows the bank's delivery per account; switching savings on and saving makes it paperless. */
    @Test
    public void settingsShowDeliveryAndSaveChange() throws Exception {
        // Signs in against this server and opens the Paperless entry of settings.
        PaperlessSettingsActivity settings = AccountPreviewTest.openSetting(server, R.string.settings_paperless, PaperlessSettingsActivity.class);
        String shown = WireTest.texts(settings);
        // The trailing newline makes each account label match as a whole line of the dumped text,
        // not as the start of a longer one.
        assertTrue(shown, shown.contains("john.smith@example.com") && shown.contains("TOTAL CHECKING (1234)\n")
                && shown.contains("PREMIER SAVINGS (5678)\n"));
        LinearListView list = settings.findViewById(R.id.paperless_personal_accounts_list);
        // A change of the adapter's data rebuilds the rows under the group's header.
        View header = list.getChildAt(0);
        ((BaseAdapter) list.adapter).notifyDataSetChanged();
        // The same header object must still be first after the refresh, so the rebuild keeps the
        // header instead of recreating it.
        assertEquals(header, list.getChildAt(0));
        // Checking, savings, then the investment account.
        SwitchCompat savings = switchOf(list.getChildAt(list.getChildCount() - 2));
        // Rows are counted from the end, so the header at the top doesn't shift them: childCount-3
        // is checking and childCount-2 is savings. Checking starts paperless, and savings starts
        // on paper because of the constructor's removal.
        assertTrue(switchOf(list.getChildAt(list.getChildCount() - 3)).isChecked() && !savings.isChecked());
        savings.setChecked(true);
        settings.findViewById(R.id.fragment_paperless_submit_button).performClick();
        AppStart.settle();
        // The save reached the server: A2002 is back in the shared array.
        assertTrue(paperless.toString(), paperless.contains(new JsonPrimitive("A2002")));
    }

    /** Settings → Paperless → "See a sample statement": the bank's sample PDF opens in the device's viewer. */
    @Test
    public void sampleStatementOpensInViewer() throws Exception {
        // External storage is reported as mounted and a PDF viewer is made ready before the sample
        // link is tapped.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StatementsTest.pdfViewer();
        PaperlessSettingsActivity settings = AccountPreviewTest.openSetting(server, R.string.settings_paperless, PaperlessSettingsActivity.class);
        // This view id is the sample-statement link on this screen.
        settings.findViewById(R.id.jpAnalyticsLearnMoreTextView).performClick();
        AppStart.settle();
        File pdf = StatementsTest.openedPdf(settings);
        assertTrue(pdf.getPath(), pdf.getName().endsWith(".pdf"));
        // ISO-8859-1 maps each byte to one char, so the PDF's binary bytes decode without errors
        // and its plain text can be searched.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.contains("Paperless statements look like this one."));
    }

    /** After sign-in the bank's promotion lists the paper account; its agreement page, then enroll → confirmation. */
    @Test
    public void promotionAfterSignInEnrollsPaperAccount() throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        // The promotion is the screen that follows the accounts screen after sign-in.
        InterceptorActivity intercept = WireTest.open(InterceptorActivity.class, LoginTest.nextScreen(accounts));
        String shown = WireTest.texts(intercept);
        // Only savings is offered, because checking is already paperless.
        assertTrue(shown, shown.contains("PREMIER SAVINGS (5678)\n") && !shown.contains("TOTAL CHECKING"));
        // Showing the promotion once records 1 view for the user on the server.
        assertEquals(1, server.data.getAsJsonObject("paperless").getAsJsonObject("views").get("jsmith").getAsInt());

        PaperlessLegalAgreementActivity agreement = WireTest.click(intercept, R.id.paperless_intercept_agreement, PaperlessLegalAgreementActivity.class);
        // The agreement screen gets its page through the webUrl extra, and the test loads that URL
        // itself to check the text.
        String url = agreement.getIntent().getStringExtra("webUrl");
        assertTrue(url, HybridTest.page(url).contains("Paperless Statements Agreement."));

        // Enroll is clicked on the promotion screen, which is still the activity passed here.
        InterceptorConfirmationActivity done = WireTest.click(intercept, R.id.paperless_intercept_enroll, InterceptorConfirmationActivity.class);
        assertTrue(paperless.toString(), paperless.contains(new JsonPrimitive("A2002")));
        assertTrue(WireTest.texts(done), WireTest.texts(done).contains("john.smith@example.com"));
    }

    /** The promotion stops once the user has seen it as often as the bank offers it. */
    @Test
    public void promotionStopsAfterItsViews() throws Exception {
        // Replaces the views map with one where the user has already seen the promotion 3 times.
        server.data.getAsJsonObject("paperless").add("views", new com.google.gson.JsonObject());
        server.data.getAsJsonObject("paperless").getAsJsonObject("views").addProperty("jsmith", 3);
        // With 3 views, nothing follows the accounts screen, so nextScreen is null.
        assertNull(LoginTest.nextScreen(LoginTest.signInToAccounts(server)));
    }
}
