/*
 * Robolectric tests of account statements against a BankServer. The first test goes from an
 * account's activity screen through the document types and the yearly statement list. It ends when
 * the chosen statement is handed as a PDF to a viewer registered in the shadow package manager,
 * and it reads that file's bytes back from the app's cache. The second test checks that an account
 * with no documents hides the statements button. Shared helpers find a view by its id plus nearby
 * text, open the next started screen after checking its class, and locate the button in the
 * activity list's account row.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.braletec.sig.android.activity.AccountActivityActivity;
import com.braletec.sig.android.activity.AccountStatementListActivity;
import com.braletec.sig.android.activity.AccountStatementsDocumentTypeListActivity;
import com.braletec.sig.android.domain.StatementDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import bankserver.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class StatementsTest {

    private final BankServer server;

    public StatementsTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Depth-first search for a view with the given id whose parent's texts contain the given text.
     * Several account cards share the button id, so the card's mask text, such as "(1234)", tells
     * them apart. The matched view's parent must be a View for the cast to hold.
     */
    private static View find(View view, int id, String text) {
        if (view.getId() == id) {
            StringBuilder texts = new StringBuilder();
            AppStart.printTexts((View) view.getParent(), texts);
            if (texts.toString().contains(text)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Takes the intent the previous screen last started and asserts that it targets the expected
     * class. It then builds that activity through its full setup lifecycle and settles pending
     * work before returning it.
     */
    private static <T extends Activity> T open(Activity from, Class<T> expected) throws Exception {
        Intent next = LoginTest.nextScreen(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        T screen = Robolectric.buildActivity(expected, next).setup().get();
        AppStart.settle();
        return screen;
    }

    /** Signs jsmith in on a known device and opens the activity of the account with the mask from its card. */
    private AccountActivityActivity openAccount(String mask) throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        find(accounts.getWindow().getDecorView(), R.id.account_card_button, "(" + mask + ")").performClick();
        return open(accounts, AccountActivityActivity.class);
    }

    /** The statements button of the activity list's account header. */
    private static View statementsButton(Activity account) {
        ListView list = null;
        // Uses the first ListView child of the activity container. If there is none, list stays
        // null and the header lookup below fails.
        ViewGroup container = (ViewGroup) account.findViewById(R.id.account_activity_view);
        for (int i = 0; list == null && i < container.getChildCount(); i++) {
            list = container.getChildAt(i) instanceof ListView ? (ListView) container.getChildAt(i) : null;
        }
        // Asks the adapter for the item at position getHeaderViewsCount(), which is the first item
        // after the list's own header views. That item is the account header row that holds the
        // statements button.
        View header = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        return header.findViewById(R.id.single_account_header_oscar_statement_button_view);
    }

    /** The device has a PDF viewer. */
    static void pdfViewer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ComponentName viewer = new ComponentName("com.example.pdfviewer", "com.example.pdfviewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        // An implicit ACTION_VIEW intent only resolves to activities whose filter includes
        // CATEGORY_DEFAULT. The filter therefore needs both the category and the PDF MIME type for
        // the viewer to be found.
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW);
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        pdf.addDataType("application/pdf");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, pdf);
    }

    /** The PDF that the screen handed to the device's viewer (past permission requests): its file. */
    static File openedPdf(Activity screen) {
        Intent view;
        // Drains the started intents and skips those without a MIME type, stopping at the first
        // typed one. If none is typed, getNextStartedActivity returns null and the loop fails on
        // it.
        do {
            view = shadowOf(screen).getNextStartedActivity();
        } while (view.getType() == null);
        assertEquals("application/pdf", view.getType());
        return new File(view.getData().getPath());
    }

    /** Checking's activity → Statements → the statement types → Statements → the latest statement: the server's PDF opens in a viewer through the FileProvider. */
    @Test
    public void statementOfCheckingOpensServersPdf() throws Exception {
        // Registers the viewer before navigating, so the PDF intent has an activity to resolve to
        // when the statement is opened.
        pdfViewer();

        AccountActivityActivity account = openAccount("1234");

        // The activity header's statements button (the account has statements and tax documents).
        View button = statementsButton(account);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AccountStatementsDocumentTypeListActivity types = open(account, AccountStatementsDocumentTypeListActivity.class);

        ListView typeList = (ListView) types.findViewById(R.id.documentType_listView);
        // Two document types are expected, statements and tax documents. Row 0 must read exactly
        // the statements label followed by a newline.
        assertEquals(2, typeList.getAdapter().getCount());
        View statementsRow = typeList.getAdapter().getView(0, null, typeList);
        StringBuilder rowText = new StringBuilder();
        AppStart.printTexts(statementsRow, rowText);
        assertEquals(types.getString(R.string.statement_type_statement) + "\n", rowText.toString());
        statementsRow.findViewById(R.id.document_type_item_textView).performClick();
        AccountStatementListActivity statements = open(types, AccountStatementListActivity.class);

        // One group per year, the latest open with its statements; 2025's come when it is opened.
        ExpandableListView years = (ExpandableListView) statements.findViewById(R.id.ce_expandable_list);
        ExpandableListAdapter adapter = years.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        StatementDetails latest = (StatementDetails) adapter.getChild(0, 0);
        assertEquals("November 30, 2026", latest.getDisplayLabel());
        assertEquals("(4 pages)", latest.getNumPagesLabel());
        View yearRow = adapter.getGroupView(1, false, null, years);
        // Clicking the 2025 group header through its flat position loads that year's statements
        // into child slot (1, 0). Group 0 already has its two children from the start.
        years.performItemClick(yearRow, years.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
        AppStart.settle();
        assertEquals("December 31, 2025", ((StatementDetails) adapter.getChild(1, 0)).getDisplayLabel());
        // Collapsing 2025 and expanding 2026 again leaves group 0 as the only open group, so the
        // child flat position computed next points at the latest statement's row.
        years.collapseGroup(1);
        years.expandGroup(0);

        // Tapping the statement warns about sharing it first; the user goes on.
        View row = adapter.getChildView(0, 0, false, null, years);
        years.performItemClick(row, years.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        AppStart.settle();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.findViewById(android.R.id.button1).performClick();
        AppStart.settle();

        // The PDF goes to the device's viewer: an implicit intent, not one of the app's screens.
        Intent view = shadowOf(statements).getNextStartedActivity();
        assertNotNull("the PDF is opened", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        Uri uri = view.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.braletec.sig.android.statementprovider", uri.getAuthority());
        // The grant flag lets the receiving viewer read the content URI without any permission of
        // its own on the provider.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The provider's path pdf_statement/ is the cache folder (res/xml/statement_paths.xml).
        assertEquals("/pdf_statement/statement.pdf", uri.getPath());
        byte[] bytes = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), "pdf_statement/statement.pdf").toPath());
        // ISO-8859-1 maps each byte to exactly one char, so binary PDF bytes survive the decode.
        // The parentheses around the mask appear escaped because PDF string literals escape them
        // with a backslash.
        String pdfText = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(pdfText.startsWith("%PDF-"));
        assertTrue(pdfText, pdfText.contains("(Statement of November 30, 2026) Tj") && pdfText.contains("(TOTAL CHECKING \\(...1234\\)) Tj")
                && pdfText.trim().endsWith("%%EOF"));
    }

    /** An account without documents at the bank (savings) offers no statements. */
    @Test
    public void accountWithoutDocumentsHasNoStatementsButton() throws Exception {
        // Account 5678 is savings. Its header's statements button must be GONE, not merely
        // invisible.
        assertEquals(View.GONE, statementsButton(openAccount("5678")).getVisibility());
    }
}
