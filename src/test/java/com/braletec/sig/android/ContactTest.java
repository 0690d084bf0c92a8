/*
 * Walks the contact, help, legal and locator screens against an in-process BankServer and checks
 * what the bank's content made them show. Each next screen is opened with WireTest.open from the
 * intent the previous screen started. Several screens render the bank's HTML in a WebView; web
 * finds it, and Robolectric's shadow reads back what was loaded. Link handling is tested by
 * calling the WebView client directly. Helpers from other test classes sign in, drive the drawer,
 * read list texts and register a contacts provider or a PDF viewer.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.android.activity.*;
import com.braletec.sig.android.domain.Position;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import bankserver.BankServer;
import device.DeviceContacts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contact us, FAQ, disclosures, legal agreements and privacy; the branch and ATM locator. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ContactTest {

    /**
     * One server per test instance, so each test starts from the bank's initial data.
     */
    private final BankServer server;

    public ContactTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        // Screens opened during the test are paused through WireTest.pauseOpened while the server
        // is still running.
        WireTest.pauseOpened();
        server.stop();
    }

    private static WebView web(Activity content) {
        // Returns the first WebView in the activity's view tree.
        return SettingsTest.find(content.getWindow().getDecorView(), WebView.class);
    }

    /** Contact us on the login screen → more contact information from the bank → one category's dial links. */
    @Test
    public void contactUsShowsBanksContactCategories() throws Exception {
        Activity home = AppStart.launch(server);
        home.findViewById(R.id.contactUsLink).performClick();
        Activity contact = WireTest.open(ContactUsActivity.class, LoginTest.nextScreen(home));
        contact.findViewById(R.id.get_more_info_layout).performClick();
        Activity more = WireTest.open(GetMoreContactUsActivity.class, LoginTest.nextScreen(contact));
        ListView list = more.findViewById(R.id.contacts_list);
        // Only rows laid out on screen are searched. A row's whole text must be the category name
        // alone, and every matching row is clicked, because the loop does not stop at the first
        // match.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.contactRow);
            if (AlertsTest.texts(row).equals("Lost or Stolen Cards\n")) {
                row.performClick();
            }
        }
        Activity category = WireTest.open(ManagedContentActivity.class, LoginTest.nextScreen(more));
        assertEquals("Lost or Stolen Cards", category.getTitle().toString());
        // The category's page is loaded with loadDataWithBaseURL; the check covers the whole HTML,
        // including its dial link.
        assertEquals("<html><a href=\"tel:1-800-555-0111\">1-800-555-0111</a><br/>Any time, day or night</html>",
                shadowOf(web(category)).getLastLoadDataWithBaseURL().data);
    }

    /** My Team: the bank's advisors; one already in the device's contacts opens that contact to edit. */
    @Test
    public void teamAdvisorInContactsOpensThatContactToEdit() throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        // Registers DeviceContacts as the provider for the contacts authority; add returns the new
        // contact's id, which builds the expected URI below.
        long id = Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY)
                .add("Maria L. Gomez", Collections.<String>emptyList(), Collections.<String>emptyList());
        Activity team = WireTest.open(TeamInfoActivity.class, new Intent(accounts, TeamInfoActivity.class));
        ListView rows = team.findViewById(R.id.team_list);
        // The advisor's row comes first with name, role and phone; that advisor is the contact
        // just added.
        assertTrue(AlertsTest.texts(rows).startsWith("Maria L. Gomez\nInvestment Advisor\n212-555-0142"));
        // Clicking an advisor who is already in the contacts starts ACTION_EDIT on that contact's
        // URI.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent edit = shadowOf(team).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), edit.getData());
    }

    /** Drawer FAQ: the bank's page, its mail and locator links. Legal → Disclosures → one of them. */
    @Test
    public void faqLinksAndDisclosuresFromDrawer() throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        Activity faq = WireTest.open(ManagedContentActivity.class,
                WireTest.drawer(accounts, accounts.getString(R.string.navigationdrawer_faq), null));
        WebView web = web(faq);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Frequently asked questions"));
        // Calls the client's URL hook as a tapped link would. A mailto link becomes ACTION_SEND,
        // with the subject decoded (%20 becomes a space) and the address in EXTRA_EMAIL.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@bank.example?subject=Mobile%20app");
        Intent mail = shadowOf(faq).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " Mobile app", mail.getAction() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[] { "help@bank.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // A link to the bank's FindUs page opens the app's own locator screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.address() + "/Public/FindUs");
        assertEquals(FindBranchActivity.class.getName(), LoginTest.nextScreen(faq).getComponent().getClassName());

        Activity list = WireTest.open(DisclosuresActivity.class, WireTest.drawer(accounts,
                accounts.getString(R.string.navigationdrawer_legal), "[disclosures/list]"));
        ListView rows = list.findViewById(R.id.list_view_2);
        assertTrue(AlertsTest.texts(rows).startsWith("FDIC insurance\nMobile banking\nInvestment products\n"));
        // Row 1 is the mobile banking disclosure.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        Activity detail = WireTest.open(DisclosuresDetailActivity.class, LoginTest.nextScreen(list));
        assertTrue(AlertsTest.texts(detail.getWindow().getDecorView()).contains("*Mobile banking\nMobile banking is available"));
    }

    /** Drawer Legal → Agreements: the combined terms → the bank's PDF opens in the device's viewer. */
    @Test
    public void legalAgreementsFromDrawerOpenBanksPdf() throws Exception {
        // External storage reports mounted for the PDF's file, and pdfViewer readies a viewer to
        // open it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StatementsTest.pdfViewer();
        Activity accounts = LoginTest.signInToAccounts(server);
        Activity legal = WireTest.open(LegalAgreementsHomeActivity.class, WireTest.drawer(accounts,
                accounts.getString(R.string.navigationdrawer_legal), "[legal-agreement/list]"));
        ListView rows = legal.findViewById(R.id.agreements_listview);
        assertEquals("Combined Terms and Conditions\nCombined Terms and Conditions Amendment\n", AlertsTest.texts(rows));
        // Row 1 is the amendment.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        AppStart.settle();
        // ISO-8859-1 maps each byte to one character, so the PDF's binary parts read without error
        // and the text-showing operator Tj can be searched as plain text.
        String text = new String(Files.readAllBytes(StatementsTest.openedPdf(legal).toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text, text.contains("(Amendment to the Combined Terms and Conditions) Tj"));
    }

    /** Investment position → private-banking disclosures → Terms of use: the bank's agreements; Privacy policy → options → the notice, the opt-out page. */
    @Test
    public void privateBankingDisclosuresTermsAndPrivacy() throws Exception {
        AccountPreviewTest.allow(server, "mobile_combined_terms");
        Activity accounts = LoginTest.signInToAccounts(server);
        ArrayList<View> shown = new ArrayList<>();
        // Collects the views whose text contains "(9012)", the account whose card is opened.
        accounts.getWindow().getDecorView().findViewsWithText(shown, "(9012)", View.FIND_VIEWS_WITH_TEXT);
        View card = shown.get(0);
        while (card.findViewById(R.id.account_card_button) == null) card = (View) card.getParent();
        card.findViewById(R.id.account_card_button).performClick();
        AppStart.settle();
        Activity positions = WireTest.open(PositionsActivity.class, LoginTest.nextScreen(accounts));
        ListView list = positions.findViewById(R.id.list);
        int row = 0;
        while (!(list.getAdapter().getItem(row) instanceof Position)) row++;
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Activity detail = WireTest.open(PositionDetailActivity.class, LoginTest.nextScreen(positions));
        Activity pb = WireTest.click(detail, R.id.pbdLink, PrivateBankingDisclosuresActivity.class);
        // This page is loaded without a base URL, so it is read through getLastLoadData.
        assertTrue(shadowOf(web(pb)).getLastLoadData().data.contains("Investment products are not FDIC insured"));
        ListView rows = pb.findViewById(R.id.main_list);
        // Row 5 leads to the terms of use.
        rows.performItemClick(rows.getChildAt(5), 5, 5);
        Activity legal = WireTest.open(LegalAgreementsHomeActivity.class, LoginTest.nextScreen(pb));
        assertTrue(AlertsTest.texts(legal.findViewById(R.id.agreements_listview)).startsWith("Deposit Account Agreement\nOnline Service Agreement\nCombined"));

        // The same disclosures list is still usable after the agreements opened; row 4 leads to
        // the privacy options.
        rows.performItemClick(rows.getChildAt(4), 4, 4);
        Activity privacy = WireTest.open(PrivacyOptionsActivity.class, LoginTest.nextScreen(pb));
        Activity notice = WireTest.click(privacy, R.id.menu_item_1, ManagedContentActivity.class);
        assertTrue(shadowOf(web(notice)).getLastLoadDataWithBaseURL().data.contains("<h3>Mobile privacy notice</h3>"));
        Activity optOut = WireTest.click(privacy, R.id.menu_item_0, ManagedContentActivity.class);
        // The opt-out page is loaded by URL, so HybridTest.page supplies its content for the
        // check.
        assertTrue(HybridTest.page(shadowOf(web(optOut)).getLastLoadedUrl()).contains("Information sharing choices"));
    }

    /** On the login screen, the bank's locations near the device, nearest first → one; then by a typed address. */
    @Test
    public void locatorNearDeviceAndByAddress() throws Exception {
        Activity home = AppStart.launch(server);
        home.findViewById(R.id.findbranches_textview).performClick();
        Activity locator = WireTest.open(FindBranchActivity.class, LoginTest.nextScreen(home));
        ListView list = locator.findViewById(R.id.branch_list);
        String rows = AlertsTest.texts(list);
        // Nearest first: City Hall at 0.1 mi, then Wall Street. A location in Jersey City is
        // listed, but the Chicago location is not.
        assertTrue(rows, rows.startsWith("City Hall\n250 Broadway, New York\nATM\n0.1 mi\nWall Street\n60 Wall St")
                && rows.contains("Jersey City") && !rows.contains("Michigan Avenue"));
        // Child 1 is the Wall Street row.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity info = WireTest.open(LocationInfoActivity.class, LoginTest.nextScreen(locator));
        assertEquals("Wall Street", info.getTitle().toString());
        assertTrue(AlertsTest.texts(info.getWindow().getDecorView()).contains(
                "60 Wall St\nNew York, NY 10005\n212-555-0160\nLobby hours\nMon-Fri 9:00 AM - 5:00 PM\nSat 9:00 AM - 1:00 PM\n"));

        EditText input = locator.findViewById(R.id.find_branch_input);
        // Each address is searched with the Enter key on the input. The list starts with the
        // Chicago location only for Chicago, so the check expects true and then false.
        for (String address : new String[] { "Chicago, IL", "Atlantis" }) {
            input.setText(address);
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            AppStart.settle();
            assertEquals(address.startsWith("Chicago"), AlertsTest.texts(list).startsWith("Michigan Avenue\n401 N Michigan Ave"));
        }
        // After the unknown place, the screen shows the no-results message.
        assertEquals(locator.getString(R.string.atm_no_results), ((TextView) locator.findViewById(R.id.find_location_message)).getText().toString());
    }
}
