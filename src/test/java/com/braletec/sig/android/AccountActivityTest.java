package com.braletec.sig.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braletec.sig.android.activity.AccountActivityActivity;
import com.braletec.sig.android.activity.DepositedCheckViewActivity;
import com.braletec.sig.android.activity.DepositedChecksDetailsActivity;
import com.braletec.sig.android.domain.AccountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import bankserver.BankServer;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AccountActivityTest {

    private final BankServer server;

    public AccountActivityTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs jsmith in on a known device, opens the accounts screen and taps the card of the account with the mask. */
    private Activity openAccount(String mask) throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        View card = cardButton(accounts.getWindow().getDecorView(), "(" + mask + ")");
        assertNotNull("a card for " + mask, card);
        card.performClick();
        Intent toAccount = LoginTest.nextScreen(accounts);
        assertEquals(AccountActivityActivity.class.getName(), toAccount.getComponent().getClassName());
        Activity account = Robolectric.buildActivity(AccountActivityActivity.class, toAccount).setup().get();
        AppStart.settle();
        return account;
    }

    /** The card's button (account_card_button) inside the card whose texts show the mask. */
    private static View cardButton(View view, String mask) {
        if (view.getId() == R.id.account_card_button) {
            StringBuilder texts = new StringBuilder();
            AppStart.printTexts((View) view.getParent(), texts);
            if (texts.toString().contains(mask)) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cardButton(((ViewGroup) view).getChildAt(i), mask);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ListView activityList(Activity account) {
        ViewGroup container = (ViewGroup) account.findViewById(R.id.account_activity_view);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ListView) {
                return (ListView) container.getChildAt(i);
            }
        }
        throw new AssertionError("no activity list");
    }

    private static List<String> descriptions(ListView list) {
        List<String> shown = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 1) {
                shown.add(((AccountActivity) adapter.getItem(i)).getDescription());
            }
        }
        return shown;
    }

    /** The bank's transactions of the account, newest first, as bank-data.json holds them. */
    private List<String> bankDescriptions(String accountId) {
        List<String> descriptions = new ArrayList<>();
        server.data.getAsJsonObject("transactions").getAsJsonArray(accountId)
                .forEach(t -> descriptions.add(t.getAsJsonObject().get("description").getAsString()));
        return descriptions;
    }

    /** The checking card opens its activity: the card's balance, then the first 25 of the bank's transactions, the amount and balance on each row; 'more' loads the rest. */
    @Test
    public void checkingCardListsServersTransactionsPagedWithMore() throws Exception {
        Activity account = openAccount("1234");
        ListView list = activityList(account);
        View header = list.getAdapter().getView(0, null, list);
        StringBuilder headerTexts = new StringBuilder();
        AppStart.printTexts(header, headerTexts);
        // The header repeats the card's balance and its label (the card's extras heroHead/heroSubhead).
        assertTrue(headerTexts.toString(), headerTexts.toString().contains("$2,400.75\nAvailable balance"));
        List<String> bank = bankDescriptions("A2001");
        assertEquals(bank.subList(0, 25), descriptions(list));

        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(row, texts);
        // Description, date, the balance after it (as the amount's label), amount, type.
        assertEquals("STARBUCKS STORE 1042\n12/14/2026\n$2,450.75\n-$4.85\nDEBIT\n", texts.toString());

        // The footer ('more') asks for the next page from where the first ended; then the footer goes.
        ListAdapter adapter = list.getAdapter();
        View more = adapter.getView(adapter.getCount() - 1, null, list);
        StringBuilder moreText = new StringBuilder();
        AppStart.printTexts(more, moreText);
        assertTrue(moreText.toString(), moreText.toString().contains(account.getString(R.string.account_activity_load_more)));
        more.performClick();
        AppStart.settle();
        assertEquals(bank, descriptions(list));
        assertEquals(0, list.getFooterViewsCount());
    }

    /** Taps the list row at this position and opens the screen it starts. */
    private static <T extends Activity> T tapRow(Activity from, ListView list, int position, Class<T> next) throws Exception {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppStart.settle();
        Intent intent = LoginTest.nextScreen(from);
        assertEquals(next.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(next, intent).setup().get();
        AppStart.settle();
        return screen;
    }

    private static int frontColour(Activity image) {
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) image.findViewById(R.id.deposited_check_image)).getDrawable();
        return shown.getBitmap().getPixel(0, 0) & 0xFFFFFF;
    }

    /** A check row opens the check's image from the server; a deposit row lists its checks, each opening its image. */
    @Test
    public void checkAndDepositRowsOpenTheirImagesFromTheServer() throws Exception {
        Activity checking = openAccount("1234");
        ListView list = activityList(checking);
        int check = list.getHeaderViewsCount() + bankDescriptions("A2001").indexOf("CHECK # 1050") + 1;
        assertEquals(0xE8F0FF, frontColour(tapRow(checking, list, check, DepositedCheckViewActivity.class)));

        // The savings account's activity, opened as clearSearch reopens a screen for another account.
        Activity savings = Robolectric.buildActivity(AccountActivityActivity.class,
                new Intent(checking.getIntent()).putExtra("selectedAccountId", "A2002")).setup().get();
        AppStart.settle();
        list = activityList(savings);
        DepositedChecksDetailsActivity deposit = tapRow(savings, list, list.getHeaderViewsCount() + 1, DepositedChecksDetailsActivity.class);
        ListView checks = (ListView) deposit.findViewById(R.id.deposited_checks_list);
        assertEquals("Check 301 $200.00", checks.getAdapter().getItem(0));
        assertEquals("Check 7718 $150.00", checks.getAdapter().getItem(1));
        checks.performItemClick(null, 1, 1);
        AppStart.settle();
        Intent toImage = LoginTest.nextScreen(deposit);
        Activity image = Robolectric.buildActivity(DepositedCheckViewActivity.class, toImage).setup().get();
        AppStart.settle();
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(image.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.toString().contains("$150.00"));
    }

    private static String headerTexts(Activity account) {
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(activityList(account).getAdapter().getView(0, null, activityList(account)), texts);
        return texts.toString();
    }

    /** The account's detail rows of the profile (accountDetailList) stay folded under the balance until its info button opens them. */
    @Test
    public void detailRowsOfTheProfileOpenFromTheInfoButton() throws Exception {
        AccountsOverviewTest.accountsOfJsmith(server).get(0).getAsJsonObject().add("accountDetailList", new Gson().fromJson("[{label: 'Opened', value: {text: '20190315', type: 'DATE'}},"
                + " {label: 'Overdraft limit', value: {text: '500', type: 'CURRENCY'}}]", JsonArray.class));
        Activity account = openAccount("1234");
        assertFalse(headerTexts(account).contains("Overdraft limit"));
        activityList(account).getAdapter().getView(0, null, null).findViewById(R.id.account_header_balance_action_button_discovery).performClick();
        assertTrue(headerTexts(account), headerTexts(account).contains("Opened\n03/15/2019\nOverdraft limit\n$500.00\n"));
    }

    /** A credit-facility card opens its screen with the facility's summary and loans (by loan number) from the bank under the info button. */
    @Test
    public void creditFacilityShowsTheBanksSummaryAndLoans() throws Exception {
        AccountsOverviewTest.accountsOfJsmith(server).add(new Gson().fromJson("{id: 'A2009', type: 'CRF', mask: '7700', nickname: 'CREDIT FACILITY', BCCControl: false, BCCEmployee: false, BCCOfficer: false,"
                + " details: {values: {outstanding: '35000.00'}},"
                + " accountDetailList: [{label: 'Facility', value: {text: 'Credit Facility'}}], accountPrivileges: [{name: 'mobile_activity'}]}", JsonObject.class));
        Activity account = openAccount("7700");
        // The facility has no activity: its details open by themselves and the info button goes.
        assertEquals(View.INVISIBLE, account.findViewById(R.id.account_header_balance_action_button_container).getVisibility());
        assertTrue(headerTexts(account), headerTexts(account).contains("$50,000.00"));
        activityList(account).getAdapter().getView(0, null, null).findViewById(R.id.account_header_balance_action_button_discovery).performClick();
        String shown = headerTexts(account);
        assertTrue(shown, shown.contains("$50,000.00") && shown.contains("$15,000.00"));
        assertTrue(shown, shown.indexOf("0017") < shown.indexOf("0042") && shown.contains("$30,000.00") && shown.contains("06/30/2029"));
    }
}
