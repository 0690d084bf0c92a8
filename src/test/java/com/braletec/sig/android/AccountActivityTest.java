package com.braletec.sig.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.braletec.sig.android.activity.AccountActivityActivity;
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

import static org.junit.Assert.assertEquals;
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

    /** J10: the checking card opens its activity: the card's balance, then the first 25 of the bank's transactions, the amount and balance on each row; 'more' loads the rest. */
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
}
