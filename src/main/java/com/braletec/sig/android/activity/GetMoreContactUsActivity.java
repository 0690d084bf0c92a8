/*
 * Loads a contact list from the content file "contactus.txt" in a background task and shows one
 * row per category. The task parses the JSON object's "ContactList" array and turns each
 * single-key entry into a category name plus an HTML body with line breaks, spacing and tel:
 * links. It stores the result in the activity's contactMap before calling showContacts. The map is
 * saved in the instance state, so a re-created screen shows it without fetching again, and tapping
 * a row opens ManagedContentActivity with that category's HTML.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.content.ContentResponse;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.internal.Primitives;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

@EnglishOnlySupported(value = "speedbump")
public class GetMoreContactUsActivity extends ConditionallyAuthenticatedActivity {

    /**
     * Key under which contactMap is saved and restored.
     */
    private String contactsBundleKey = "CONTACTS_BUNDLE_KEY";
    /**
     * Map < String categoryName, String contactHTML >
     */
    Map<String, String> contactMap = null;

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.get_more_contact_us_activity_main);
        setTitle(R.string.contact_information);

        // Only a fresh start fetches; a restored screen reuses the saved map, and if the map was
        // still null when saved the list stays empty and no new fetch starts.
        if (savedInstanceState == null) {
            executeTask(GetMoreContactsData.class, new String[0]);
        } else {
            contactMap = (Map) savedInstanceState.get(contactsBundleKey);
            if (contactMap != null) {
                showContacts();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The task stores a HashMap, which is Serializable; null is saved when no fetch has
        // finished.
        outState.putSerializable(contactsBundleKey, (Serializable) contactMap);
    }

    /**
     * Show available contacts as a list
     */
    private void showContacts() {
        ListView listView = (ListView) findViewById(R.id.contacts_list);
        // Rows follow HashMap key order, which need not match the order in the file.
        ContactsAdapter adapter = new ContactsAdapter(this, new ArrayList<String>(contactMap.keySet()));
        listView.setAdapter(adapter);
    }

    /**
     * Inner adapter class that is used to bind to list.
     */
    public class ContactsAdapter extends ArrayAdapter<String> {
        private GetMoreContactUsActivity activity;
        private ArrayList contacts = null;
        private LayoutInflater inflater;

        public ContactsAdapter(Context context, ArrayList<String> contacts) {
            super(context, R.layout.contact_row, contacts);
            activity = GetMoreContactUsActivity.this;
            this.contacts = contacts;
            // The context must be a JPActivity, or this cast throws.
            inflater = ((JPActivity) context).getLayoutInflater();
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {

            final ViewHolder holder;
            View view = null;

            final String aContact = (String) contacts.get(position);

            // A recycled row reuses the holder kept in its tag; a new row is inflated and given a
            // holder.
            if (convertView == null) {
                view = inflater.inflate(R.layout.contact_row, null);
                holder = new ViewHolder();
                holder.textView = (TextView) view.findViewById(R.id.contactRow);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textView.setText(aContact);
            final ContactsAdapter adapter = this;
            // The listener is set on every bind, so a recycled row opens the category it now
            // shows.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    // The row's displayed text is the key into contactMap, so each row opens the
                    // HTML saved under its name.
                    final CharSequence text = ((TextView) v).getText();
                    final Intent intent = new Intent(adapter.activity, ManagedContentActivity.class);
                    intent.putExtra("viewTitleString", text.toString());
                    intent.putExtra("content", adapter.activity.contactMap.get(text.toString()));
                    adapter.activity.startActivity(intent);
                }
            });
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            // All rows share one layout, so there is one view type.
            return 1;
        }

        class ViewHolder {
            TextView textView;

            private ContactsAdapter adapter = ContactsAdapter.this;
        }
    }

    /**
     * Internal task for getting contact data.
     */
    public static class GetMoreContactsData extends CancelablePleaseWaitTask {

        @Override
        protected final Object runInBackground(Object... objects) {
            ((GetMoreContactUsActivity) activity).getApplication();
            final JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
            final Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            final ChaseApplication application = ChaseApplication.getInstance();
            // The content service is created lazily and kept in the shared registry.
            if (serviceRegistry.contentService == null) {
                serviceRegistry.contentService = new ContentService(applicationContext, application);
            }
            final ContentService contentService = serviceRegistry.contentService;
            GetMoreContactUsActivity.getFlavor();
            // The response, or null, goes to onTaskComplete.
            return contentService.fetchContent("contactus.txt", true);
        }

        @Override
        protected final void onTaskComplete(final Object result) {
            ContentResponse response = (ContentResponse) result;
            super.onTaskComplete(response);
            // A null response goes to the connection error dialog.
            if (response != null) {
                if (response.hasErrors()) {
                    UiHelper.showServiceErrorsDialog((GetMoreContactUsActivity) activity, response.getErrorMessages());
                } else {
                    // Actual CR LF pairs are removed before parsing.
                    String content = removeMatches(response.getContent(), "\\r\\n");
                    Map contactMap = new HashMap();
                    Gson gson = new Gson();
                    Object object = content == null ? null : gson.fromJson(new StringReader(content), (Type) JsonElement.class);
                    // The top level must be a JSON object; if its ContactList is missing or not an
                    // array, the IllegalStateException propagates out of onTaskComplete.
                    JsonElement oContactList = ((JsonElement) Primitives.wrap(JsonElement.class).cast(object)).getAsJsonObject().get("ContactList");
                    if (!(oContactList instanceof JsonArray)) {
                        throw new IllegalStateException("This is not a JSON Array.");
                    }
                    JsonArray jAry = (JsonArray) oContactList;
                    int size = jAry.size();
                    for (int a = 0; a < size; a++) {
                        JsonElement jAryTmp = (JsonElement) jAry.get(a);
                        // Each entry's JSON text loses its braces and every double quote and is
                        // split at the first colon, so colons in the value stay; for
                        // {"Cards":"Call 1-800-555-0100\nDaily"} the name is Cards and the value
                        // is Call 1-800-555-0100\nDaily. Every entry must contain a colon, since
                        // the second part is indexed.
                        String contact = removeMatches(jAryTmp.toString(), "\\{", "\\}", "\"");
                        String[] nameValuePair = contact.split(":", 2);
                        String name = nameValuePair[0];
                        // Escapes stay as backslash-letter pairs in the JSON text, so these
                        // patterns match a literal backslash followed by n or t: \n becomes <br/>
                        // and \t becomes five non-breaking spaces.
                        String number = nameValuePair[1].replaceAll("\\\\n", "<br/>").replaceAll("\\\\t", "&nbsp&nbsp&nbsp&nbsp&nbsp");
                        number = linkifyPhoneNumbers(number);
                        // A repeated name overwrites the earlier entry, leaving one row for it.
                        contactMap.put(name, "<html>" + number + "</html>");
                    }
                    ((GetMoreContactUsActivity) activity).contactMap = contactMap;
                    ((GetMoreContactUsActivity) activity).showContacts();
                }
            } else {
                // A null response shows the connection error in a dialog that finishes the
                // activity.
                UiHelper.showErrorFinishActivityResDialog((GetMoreContactUsActivity) activity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
            }
        }

        /**
         * Each regex is applied in turn and all of its matches are removed.
         */
        private static String removeMatches(String input, String... regEx) {
            String ret = input;
            for (String re : regEx) {
                ret = ret.replaceAll(re, "");
            }
            return ret;
        }

        /**
         * Splits the text on spaces, commas, colons, parentheses, plus signs, angle brackets and
         * backslashes, and wraps every token matching the phone pattern in a tel: link. Each
         * distinct token is replaced once, everywhere it appears. Tokens come from the original
         * text, so inserted anchors are never re-scanned. For example, 1-800-555-0100 matches as
         * 1-, 800, 555-0100, but (800) 555-0100 splits into 800 and 555-0100, and neither matches
         * alone. The seven-character alternative also admits letters, so 1-800-CALLNOW matches.
         */
        private static String linkifyPhoneNumbers(String input) {
            String pattern = "^([0-9]( |-)?)?(\\(?[0-9]{3}\\)?|[0-9]{3})( |-)?([0-9]{3}( |-)?[0-9]{4}|[a-zA-Z0-9]{7})$";
            StringTokenizer tokenizer = new StringTokenizer(input, " ,:()+<>\\");
            ArrayList numberList = new ArrayList();
            while (tokenizer.hasMoreElements()) {
                String tok = (String) tokenizer.nextToken();
                if (Pattern.compile(pattern).matcher(tok).matches() && !numberList.contains(tok)) {
                    String anchor = "<a href=\"tel:" + tok + "\">" + tok + "</a>";
                    input = input.replace(tok, anchor);
                    numberList.add(tok);
                }
            }
            return input;
        }

    }
}
