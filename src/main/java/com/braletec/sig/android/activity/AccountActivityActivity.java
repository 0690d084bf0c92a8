/*
 * Shows one account: a header with hero balance text and a collapsible detail panel, above a paged
 * list of activity rows whose taps can open deposit details or check images. onAuthenticatedCreate
 * sets up the action bar title and builds the detail panel, either directly or through a
 * background task picked by the account's category. It then either rebuilds the list from saved
 * state or starts RetrieveAccountActivityTask. The static fields account, lastPage, hasMore and
 * the two value counts are shared with the static task classes, which read paging state from them
 * when they run and write the next page's state back when they finish. Each task's completion
 * casts its host back to this class to add rows, show errors or start the next screen.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.AccountActivity;
import com.braletec.sig.android.domain.ActionUrl;
import com.braletec.sig.android.domain.ActivityValue;
import com.braletec.sig.android.domain.CreditFacilityAccountDetail;
import com.braletec.sig.android.domain.CreditFacilityAccountLoanDetail;
import com.braletec.sig.android.domain.DepositTransactionDetailsResponse;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.IItem;
import com.braletec.sig.android.domain.Item;
import com.braletec.sig.android.domain.LatePaymentTitle;
import com.braletec.sig.android.domain.PaymentStatus;
import com.braletec.sig.android.domain.SimpleDialogInfo;
import com.braletec.sig.android.domain.Transactions;
import com.braletec.sig.android.domain.ui.Action;
import com.braletec.sig.android.service.AccountActivityResponse;
import com.braletec.sig.android.service.AccountActivityService;
import com.braletec.sig.android.service.AccountDetailResponse;
import com.braletec.sig.android.service.AccountDetailService;
import com.braletec.sig.android.service.CreditFacilityAccountDetailResponse;
import com.braletec.sig.android.service.CreditFacilityAccountDetailService;
import com.braletec.sig.android.service.DepositTransactionDetailsService;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ServiceRegistryBuilder;
import com.braletec.sig.android.service.SmartService;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.ImageBlurUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.view.AspectRatioImageView;
import com.braletec.sig.android.view.JPDialog;
import com.braletec.sig.android.view.NotifyingListView;
import com.braletec.sig.android.view.Treatment;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailRowWithSubItem;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.TogglableDetailRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class AccountActivityActivity extends AuthenticatedNavDrawerActivity
	implements TransparentActionBarActivity
{

	/**
	 * Whether the server has another page of activity. RetrieveAccountActivityTask sends it as the
	 * request-more flag and overwrites it from each response, and setupActivityList adds the
	 * load-more footer only when it is true. Reset to false on each create, then restored from the
	 * bundle when saved state holds a list.
	 */
	private static boolean hasMore;
	/**
	 * Stays null until setupActivityList runs. RetrieveAccountActivityTask checks it to decide
	 * between building the list from the first page and appending a later page to the existing
	 * adapter.
	 */
	AccountInfoAdapter adapter;
	/**
	 * Static so the static task classes and isCreditFacility can reach the selected account.
	 * Assigned in onAuthenticatedCreate from the session profile, using the selectedAccountId
	 * extra.
	 */
	static IAccount account;
    
	String			 accountId;
    /**
     * Largest and smallest number of value columns seen across all loaded activities.
     * RetrieveAccountActivityTask keeps them and copies them into the adapter, which uses them to
     * hide value slots a shorter row does not fill. A minValueCount of 0 means no activity has
     * been counted yet.
     */
    private static int				 maxValueCount					 = 0;
    private static int				 minValueCount					 = 0;
    /**
     * Paging cursor: the end marker of the last response, sent back as previousPage on the next
     * request and kept across recreation in the bundle.
     */
    private static String			 lastPage;

	/**
	 * Vertical holder for detailView and the divider under it. Created in onCreate or by the
	 * credit-facility task, moved into each new header by createHeaderLayout, and shown or hidden
	 * by toggleDetailRows.
	 */
	private LinearLayout	detailContainer;
	/**
	 * Bundle key under which showHeroInfoButton is saved and restored.
	 */
	private static String	heroInfoButtonVisibilityKey	= "heroHeaderInfoButtonVisibility";
	/**
	 * Header texts passed in the intent extras. heroHead also supplies the outstanding-balance row
	 * of credit-facility details and the info button's content description.
	 */
	private String heroHead;
	private String heroSubhead;
	/**
	 * Intent extra. When it is true but the account itself reports no balance, createHeaderLayout
	 * hides the balance views and the info button.
	 */
	private boolean	hasAccountBalance;
	DetailView		detailView;

	/**
	 * Set once the close button animation of dialog 2 starts; saved and restored with the instance
	 * state.
	 */
	boolean	hasAnimated	= false;
	/**
	 * Whether the detail panel is open. setupActivityList hides the panel when this is false, and
	 * toggleDetailRows flips it together with the panel's visibility so the two stay in step.
	 */
	private boolean	detailRowsShown;
	private boolean	hasProductTradeSummary = false;
	private boolean	showHeroInfoButton = true;
	/**
	 * Statement document types from the latest activity response. A non-null value makes the
	 * header row and the no-activity row show a statements button, and a single entry sends the
	 * user straight to the statement list.
	 */
	ArrayList<Item>	availableStatementTypes	= null;
	private NotifyingListView	listView;
	/**
	 * HTML detail text from GetAccountDetailTask. When non-blank on recreation it is shown as
	 * plain text in place of the detail panel, and no panel is built.
	 */
	private String	productTradedDetail;
	/**
	 * Load-more footer view, added only while hasMore is true and removed by
	 * RetrieveAccountActivityTask once the last page arrives.
	 */
	private View	activityFooter;

    /**
     * Replacement text for the no-activity row, set from one specific service error on the first
     * load; blank leaves the layout's own text.
     */
    private String	activityMessage;
    
    /**
     * Warning code taken from the account's payment status while alert rows are built. Dialog 1
     * uses it both as a LatePaymentTitle constant name and as the key for the session's warning
     * text.
     */
    private String warningMessage;
    
    /**
     * Wired to the hero info button in createHeaderLayout; records the click for analytics, then
     * opens or closes the detail panel.
     */
    private View.OnClickListener infoButtonListener = new View.OnClickListener()
	{
   		@Override
		public void onClick(final View v)
		{
			BehaviorAnalyticsAspect.aspectOf();
			BehaviorAnalyticsAspect.trackViewClick(v);
			toggleDetailRows();
		}
	};
	/**
	 * Receives toggle requests from TogglableDetailRow rows, whose message bundle carries the
	 * row's "action" and "ROW_ID". A row with no toggle data yet gets it fetched by
	 * GetExtraToggleDataTask, whose completion calls updateToggleRow; a row that already has its
	 * data toggles at once. Ids that match no row, and rows that are not togglable, are ignored,
	 * and the message still counts as handled.
	 */
	private Handler.Callback toggleCallback = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(final Message msg)
		{

			final Bundle data = msg.getData();
			final Action action = (Action) data.getSerializable("action");

			final String rowId = data.getString("ROW_ID");
			final AbstractDetailRow eventRow = detailView.getRowById(rowId);
			if (eventRow != null && eventRow instanceof TogglableDetailRow)
			{
				final TogglableDetailRow cardRow = (TogglableDetailRow) eventRow;
				if (!cardRow.hasDataToToggleToSet())
				{
					// The task reads the id back under "rowId", not "ROW_ID", so it is copied into
					// that key before the same bundle is handed over.
					data.putString("rowId", eventRow.getId());
					data.putSerializable("action", action);
					executeTask(GetExtraToggleDataTask.class, new Bundle[] { data });
				} else
				{
					cardRow.toggle();
					detailView.styleAllRows();
				}
			}
			return true;
		}
	};

	/**
	 * Steps run in a fixed order: the content layout is inflated before applyHeaderPadding reads
	 * its first child, and the static account is looked up before anything reads it. Detail rows
	 * are then built, unless saved product-traded text replaces them. Finally the activity list is
	 * either restored from the bundle or fetched. The selectedAccountId extra must name an account
	 * in the session profile, because the result is used right away without a null check.
	 */
	@Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        inflateContentWithToolbar(R.layout.single_account_content);
        applyHeaderPadding();
        refreshActionBar();
        Bundle bundle = getIntent().getExtras();
        accountId = getIntent().getExtras().getString(
                "selectedAccountId");
        account = ((ChaseApplication) this.getApplication()).getSession().profile.getAccountById(accountId);
        // When the account has a product trade summary, no activity is fetched on first create,
        // and the no-activity fallback on recreation is skipped.
        hasProductTradeSummary = StringUtil.isNotBlank(account
                .getProductTradeSummary());
        setTitle("");
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBar actionBar = getSupportActionBar();
        
    		IAccount account = AccountActivityActivity.account;
    		View view = getLayoutInflater().inflate(
    				R.layout.actionbar_collapsed_splash_title, null);
    		View logo = view.findViewById(R.id.actionbar_image);
    		TextView accountNickname = (TextView) view
    				.findViewById(R.id.acount_list_item_account_name);
    		TextView accountMask = (TextView) view
    				.findViewById(R.id.acount_list_item_account_number);

    		String nickname = account.getNickname().toUpperCase();
    		String mask = "";
    		// For an account where isBCCControl is true, the mask comes from the profile's
    		// getAccount lookup by the same id rather than from the account object itself.
    		if (account.isBCCControl())
    		{
    			mask = ((ChaseApplication) this
    					.getApplication()).getSession().profile.getAccount(account.getId())
    					.getMask().toUpperCase();
    		} else
    		{
    			mask = account.getMask().toUpperCase();
    		}

    		accountNickname.setText(createTypefaceTitle(nickname));

    			// Puts the mask in parentheses after a leading space, so a mask "X1" becomes "
    			// (X1)" next to the nickname.
    			mask = String.format(" (%s)", mask);
    			accountMask.setText(createTypefaceTitle(mask));

    		if (ChaseApplication.getInstance().isPrivateBanking())
    			getSupportActionBar().setIcon(R.drawable.fa_actionbar_logo);

    		accountNickname.setTypeface(customFontFactory.typefaces.get("OpenSans-Semibold"));
    		accountMask.setTypeface(customFontFactory.typefaces.get("OpenSans-Semibold"));
    		actionBar.setCustomView(logo);

        heroHead = bundle.getString("heroHead");

        heroSubhead = bundle.getString("heroSubhead");
        hasAccountBalance = bundle.getBoolean("has_account_balance");
        hasMore = false;

        // Empty on first create, so the detail panel path below always runs then; only a bundle
        // with saved text takes the plain-text branch.
        productTradedDetail = savedInstanceState == null ? ""
                : savedInstanceState.getString("productTradedDetail");

        if (StringUtil.isNotBlank(productTradedDetail))
        {
            // Html.fromHtml strips the markup before display. In this branch detailView and
            // detailContainer stay null, and createHeaderLayout skips attaching the panel.
            showProductTradedDetail(Html.fromHtml(productTradedDetail)
                    .toString());
        } else
        {
            float scale = getResources().getDisplayMetrics().density;
            detailView = new DetailView(this, null);
            // 15dp of vertical padding converted to pixels; at density 2.0 this is 30 pixels above
            // and below the rows.
            int padding = (int) (15 * scale);
            detailView.setPadding(0, padding, 0, padding);

            List<Item> details = account.getAccountDetailsList();

            // With no detail items the panel stays empty, though it is still wrapped and given a
            // divider below.
            if (details != null && details.size() > 0)
            {
                int category = account.getCategory();

                // The category selects how rows are made. Category 2 fetches them with
                // GetAccountDetailTask using the account's action URL, and credit facilities fetch
                // theirs with GetAccountDetailsForCreditFacility. Categories 10 and 4 have their
                // own builders, and every other account turns its detail items into rows right
                // away.
                if (category == 2)
                {
                    ActionUrl url = account.getActionUrl();
                    // GetAccountDetailTask reads these two keys back out of the first Hashtable it
                    // is given.
                    Hashtable request = new Hashtable();
                    request.put("action_url", url);
                    request.put("account_for_details", account);
                    executeTask(GetAccountDetailTask.class, new Hashtable[] { request });
                } else if (category == 10)
                {
                    // Directly display prepaid attributes if available.
                    buildPrepaidRows();
                } else if (category == 4)
                {
                    buildPostPetitionRows();
                } else if (isCreditFacility())
                {
                    executeTask(GetAccountDetailsForCreditFacility.class,
                            new String[] { account.getId() });
                } else
                {
                    detailView.setRows(buildDetailRows(details));
                }
            }
            
           // The container is built whenever detailView is, so toggleDetailRows and
           // createHeaderLayout find it.
           detailContainer = new LinearLayout(this);
           detailContainer.setOrientation(LinearLayout.VERTICAL);
           detailContainer.addView(detailView);

           // The divider is added after detailView so it sits at the bottom of the panel.
           addDivider();
        }

        if (savedInstanceState != null)
        {
            showHeroInfoButton = savedInstanceState.getBoolean(
                    heroInfoButtonVisibilityKey, true);
            hasAnimated = savedInstanceState.getBoolean("has_animated", false);
            // The "activity" key exists only when onSaveInstanceState found a built adapter, so
            // its presence means the list had been shown.
            if (savedInstanceState.containsKey("activity"))
            {
                List<AccountActivity> activity = (List<AccountActivity>) savedInstanceState
                        .getSerializable("activity");
                lastPage = savedInstanceState.getString("activity_last_page");
                hasMore = savedInstanceState.getBoolean("activity_has_more",
                        false);
                detailRowsShown = savedInstanceState.getBoolean(
                        "detailRowsShown", false);
                warningMessage = savedInstanceState
                        .getString("warningMessage");
                // setupActivityList creates listView, so the saved scroll state can only be
                // restored after it.
                setupActivityList(activity);

                listView.onRestoreInstanceState(savedInstanceState
                        .getParcelable("activity_last_position"));
            }
            else if (!hasProductTradeSummary
                    && !this.taskContext.getTask(RetrieveAccountActivityTask.class)
                    .isRunning())
            {
                // With no saved list and no fetch still running, the no-activity row is shown
                // again with its saved text. A running task builds the list itself when it
                // completes.
                activityMessage = savedInstanceState.getString("activityMessage");
                showNoActivityMessage();
            }

            // Restored after the list is built. The adapters read this field when they render
            // rows, not when they are created.
            availableStatementTypes = (ArrayList<Item>) savedInstanceState
                    .getSerializable("available_statement_types");
            }
        else
        {
            // First create: activity is requested only for accounts with a balance or mobile
            // activity. Other accounts get an empty list so the header and detail panel still
            // appear.
            if (!hasProductTradeSummary)
            {
                if (account.hasAccountBalance()
                        || account.hasMobileActivity())
                {
                    RetrieveAccountActivityTask task = taskContext
                            .getTask(RetrieveAccountActivityTask.class);
                    // AsyncTask.execute throws IllegalStateException when the task is already
                    // running, so the call is skipped in that state.
                    if (task.getStatus() != AsyncTask.Status.RUNNING)
                        task.execute(
                                accountId, isCreditFacility());
                }
                else
                {
                    setupActivityList(new ArrayList<AccountActivity>());
                }
            }
        }
    }

	@Override
    protected final void refreshContent()
    {
    	super.refreshContent();
    }

    /**
     * Offsets the content by the action bar height.
     */
    private void applyHeaderPadding()
    {
        // Resolves the theme's actionBarSize into pixels and uses it as the top padding of the
        // content's first child, so the content starts below the toolbar. Other padding is kept,
        // and an unresolved attribute leaves a top padding of 0.
        View contentLayout = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(R.attr.actionBarSize, typedValue, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data,
                    getResources().getDisplayMetrics());
        }
        contentLayout.setPadding(contentLayout.getPaddingLeft(), actionBarHeight,
                contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
    }

    /**
     * Adds a disclosures footer that opens PrivateBankingDisclosuresActivity. Does nothing for a
     * null list, or when the app is not in private-banking mode and the profile flag tested below
     * is also off.
     */
    private void addPrivateBankingFooter(ListView mainListView,
            int footerStatus)
    {
        if (mainListView == null)
        {
            return;
        }

        if (!ChaseApplication.getInstance().isPrivateBanking()
                && !((ChaseApplication) this.getApplication()).getSession().profile
                        .isQuickPayEnabled())
        {
            return;
        }

        // Prep views
        View footer = getLayoutInflater().inflate(R.layout.application_footer,
                null);
        // These padding values are raw pixels, not dp.
        footer.setBackgroundResource(R.color.List_View_Cell_BackgroundColor);
        footer.setPadding(5, 10, 5, 10);
        View footerTextView = (View) footer.findViewById(R.id.footer_text);

        // Attach views
        mainListView.addFooterView(footer);

        // Prep Footer anchor
        TextView linkTextView = (TextView) footer.findViewById(R.id.footer_text);

        // Assign Footer anchor
        String myStr;
		// In private-banking mode the footer keeps the layout's own text; otherwise the disclosure
		// link string replaces it. Whichever text is shown is also passed as the "title" extra.
		if (ChaseApplication.getInstance().isPrivateBanking())
            myStr = linkTextView.getText().toString();
        else
        {
            myStr = this.getString(R.string.pb_disclosures_link_text);
            linkTextView.setText(myStr);
        }
        StartActivityListener listener = createStartActivityListener(
                PrivateBankingDisclosuresActivity.class);
        listener.putExtra("title", myStr);
        // footerTextView and linkTextView are found by the same id, so the listener lands on the
        // text that was just set.
        footerTextView.setOnClickListener(listener);
    }

    /**
     * The list, paging state and scroll position are saved only once the adapter exists. The other
     * flags and texts are saved every time so onAuthenticatedCreate can restore them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
        if (adapter != null && adapter.activities != null)
        {
            // The cast needs the adapter's list to be Serializable; the lists built in this class
            // are ArrayLists.
            outState.putSerializable("activity",
                    (Serializable) adapter.activities);
            outState.putString("activity_last_page", lastPage);
            outState.putBoolean("activity_has_more", hasMore);
            outState.putInt("activity_last_position",
                    listView.getFirstVisiblePosition());
            outState.putParcelable("activity_last_position",
                    listView.onSaveInstanceState());
        }
        outState.putBoolean("detailRowsShown", detailRowsShown);
        outState.putString("productTradedDetail", productTradedDetail);
        outState.putString("activityMessage", activityMessage);
        outState.putString("warningMessage", warningMessage);
        outState.putBoolean(heroInfoButtonVisibilityKey, showHeroInfoButton);
        outState.putBoolean("has_animated", hasAnimated);
        outState.putSerializable("available_statement_types", availableStatementTypes);
    }

    /**
     * Shows a one-row placeholder list headed by a fresh header layout. The list is inserted as
     * the first child of the activity view, which is then made visible.
     */
    private void showNoActivityMessage()
    {
        ListView listView = new ListView(this);
        RelativeLayout headerView = createHeaderLayout();
        listView.addHeaderView(headerView);
        listView.setAdapter(new NoActivityMessageAdapter(this));
        ViewGroup mainView = (ViewGroup) findViewById(R.id.account_activity_view);
        mainView.addView(listView, 0);
        mainView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the header: a 140dp blurred image chosen by orientation, the hero texts, the info
     * button and the detail panel. Called by setupActivityList and showNoActivityMessage each time
     * a list is made.
     */
    private RelativeLayout createHeaderLayout()
    {
        RelativeLayout headerLayout = (RelativeLayout) getLayoutInflater()
                .inflate(R.layout.account_activity_header, null);
        AspectRatioImageView topImage = (AspectRatioImageView) headerLayout
                .findViewById(R.id.account_header_top_image);
        int currentOrientation = getResources().getConfiguration().orientation;
        float scale = getResources().getDisplayMetrics().density;
        // At density 3.0 the image height becomes 420 pixels.
        topImage.getLayoutParams().height = (int) (140 * scale);
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            topImage.setImageBitmap(ImageBlurUtil.loadBitmap(
                    "blurredDockPictureLandscape", getApplicationContext()));
            // In landscape, phones also show the result text.
            if (!isTablet())
                headerLayout.findViewById(R.id.account_activity_result_text)
                        .setVisibility(View.VISIBLE);
        } else
            topImage.setImageBitmap(ImageBlurUtil.loadBitmap(
                    "blurredDockPicturePortrait", getApplicationContext()));
        TextView textView = (TextView) headerLayout
                .findViewById(R.id.account_header_balance_header_text);
        textView.setText(heroHead);
        if (StringUtil.isNotBlank(account.getStandInAsofDate()))
        {
            // Appends the account's as-of date, after a space, to the heroSubhead field itself.
            heroSubhead += " " + account.getStandInAsofDate();
        }
        textView = (TextView) headerLayout
                .findViewById(R.id.account_header_balance_sub_text);
        textView.setText(heroSubhead);

        // The intent says the account has a balance but the account object reports none. All
        // balance views and the image are removed, the result text is shown, and the info button
        // is turned off; that setting is then also saved with the instance state.
        if (hasAccountBalance && !account.hasAccountBalance())
        {
            headerLayout.findViewById(R.id.account_header_balance_header_text)
                    .setVisibility(View.GONE);
            headerLayout.findViewById(R.id.account_header_balance_sub_text)
                    .setVisibility(View.GONE);
            headerLayout.findViewById(
            		R.id.account_header_balance_action_button_container)
                    .setVisibility(View.GONE);
            headerLayout.findViewById(R.id.account_header_top_image)
                    .setVisibility(View.GONE);
            headerLayout.findViewById(R.id.account_activity_result_text)
                    .setVisibility(View.VISIBLE);
            showHeroInfoButton = false;
        }

        if (showHeroInfoButton)
        {
            headerLayout.findViewById(
            		R.id.account_header_balance_action_button_container)
                    .setVisibility(View.VISIBLE);
            View infoButton = headerLayout
                    .findViewById(
                    		R.id.account_header_balance_action_button_discovery);
            String label = heroHead;
           // A currency string is turned into spoken text through Dollar; any other heading is
           // used as it stands. The button's description is that text, a comma, and the
           // view-details string.
           if (StringUtil.isCurrencyValue(heroHead))
           {
               Dollar balance = new Dollar(heroHead);
               label = balance.getContentDescriptionTextForView();
           }
           infoButton.setContentDescription(String.format("%s, %s", label,
               getString(R.string.content_description_view_details)));
            infoButton.setOnClickListener(infoButtonListener);
        } else
        {
            // INVISIBLE, unlike GONE, keeps the container's space in the header layout.
            headerLayout.findViewById(
            		R.id.account_header_balance_action_button_container)
                    .setVisibility(View.INVISIBLE);
        }
        if (detailContainer != null)
        {
            // A view can have only one parent, and addView throws IllegalStateException otherwise.
            // So the panel is detached from the header it was last placed in before it moves into
            // this one.
            if (detailContainer.getParent() != null)
            {
                ((ViewGroup) detailContainer.getParent())
                        .removeView(detailContainer);
            }
            ((RelativeLayout) headerLayout
                    .findViewById(R.id.account_header_balance_details))
                    .addView(detailContainer);
        }
        return headerLayout;
    }
    /**
     * Builds the activity list: a new adapter with the current column counts, a header from
     * createHeaderLayout, a load-more footer when hasMore is set, and the private-banking footer.
     * Header and footer views are added before setAdapter, as older ListView versions require.
     * Clicks on activity rows go to onActivityItemSelected.
     */
    private void setupActivityList(List<AccountActivity> activity)
    {
        adapter = new AccountInfoAdapter(activity, minValueCount,
                maxValueCount);
        listView = new NotifyingListView(this);
        // Row children cannot take focus, so taps reach the list's item-click listener.
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        RelativeLayout headerView = createHeaderLayout();
        listView.addHeaderView(headerView);
        // The panel starts hidden unless restored state says it was open.
        if (!detailRowsShown && detailContainer != null)
            detailContainer.setVisibility(View.GONE);
        if (hasMore)
        {
            activityFooter = getLayoutInflater().inflate(
                    R.layout.account_activity_footer, null);
            // The footer fetches the next page. The task reads lastPage and hasMore from the
            // static fields, so no paging arguments are passed here.
            activityFooter.setOnClickListener(new View.OnClickListener()
            {
                @Override
				public void onClick(View v)
                {
					BehaviorAnalyticsAspect.aspectOf();
					BehaviorAnalyticsAspect.trackViewClick(v);
                    RetrieveAccountActivityTask task = taskContext
                            .getTask(RetrieveAccountActivityTask.class);
                    if (task.getStatus() != AsyncTask.Status.RUNNING)
                        task.execute(
                                accountId, isCreditFacility());
                }
            });
            listView.addFooterView(activityFooter);
        }
        listView.setBackgroundResource(R.color.List_View_Cell_BackgroundColor);
        listView.setFooterDividersEnabled(true);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(getResources().getColor(
                R.color.List_View_Cell_BackgroundColor));
        listView.setVerticalFadingEdgeEnabled(false);
        listView.requestFocus();
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        ViewGroup accountLayout = (ViewGroup) findViewById(R.id.account_activity_view);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accountLayout.addView(listView, params);
        addPrivateBankingFooter(listView, 0);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
            	 try {
					BehaviorAnalyticsAspect.aspectOf();
					BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);
					// Positions count the list header too: 0 is the header layout, 1 is the
					// adapter's header row (view type 0), and 2 and up are activity rows (type 1).
					// getItemAtPosition goes through the header wrapper, so list position 2 maps
					// to adapter row 1, which is activities.get(0). Header and footer views report
					// other type values and are skipped.
					if ( ((Adapter)parent.getAdapter()).getItemViewType(position) == 1 )
                {
						AccountActivity cont;
					cont = (AccountActivity) parent
							.getItemAtPosition(position);
					onActivityItemSelected(cont);
				}
				} finally {
					// Runs in finally so the selection is tracked even if opening the item throws.
					BehaviorAnalyticsAspect.aspectOf();
					BehaviorAnalyticsAspect.trackAdapterItemSelection(parent, view, position);
				}
            }
        });

        refreshActionBar();

    }

    /**
     * Takes the row's sequence number and, from its values, the transaction date and the
     * debit/credit amount; later matches overwrite earlier ones. Nothing happens for a null row, a
     * blank link type, or an account without the check-image privilege. When the splash response
     * blocks check images, its message is shown instead of any request.
     */
    private void onActivityItemSelected(AccountActivity cont)
    {
		if (cont != null) {
			String detailSeqNumber = cont.getSeqNum();
			String udk = cont.getUdk();
			String amount = null;
			String date = null;
			ArrayList<ActivityValue> vals = cont.getValues();
			for (int i = 0; i < vals.size(); i++) {
				ActivityValue val = vals.get(i);
				if (val.isTransacionDate())
					date = val.value;
				else if (val.isDebitCredit())
					amount = new Dollar(val.value).getAmount()
							.toString();
			}
			if (!StringUtil.isBlank(cont.getLinkType()) && 
					account.hasViewCheckImagePrivilege()) {
				SplashResponse splashResponse = getSession().splashResponse;
				if (splashResponse != null && splashResponse.isCheckImagesBlocked()) {
					UiHelper.showSimpleDialog(this, splashResponse.getCheckImagesMessage());
					return;
				}
				// DEPOSIT_RETURN and RECONSTRUCT_DEPOSIT go through DepositDetailTask, which
				// decides between one image and a list screen, while IMAGE downloads the front
				// image at once. The download array is read by slot, so its order must match the
				// call in DepositDetailTask. That call puts account, routing and check numbers
				// where this one passes null, null and the description, and null where this one
				// passes the udk.
				if (cont.getLinkType().equals("DEPOSIT_RETURN"))
					executeTask(DepositDetailTask.class,
							new String[] { "DEPOSIT_RETURN", accountId, date,
									detailSeqNumber, amount });
				else if (cont.getLinkType().equals("IMAGE"))
					executeTask(DownloadCheckImageTask.class,
							new String[] { accountId, date,
									detailSeqNumber,
									cont.getImageType(), "FRONT",
									null,
									getString(R.string.view_image),
									amount, null, null, udk,
									cont.getDescription() });
				else if (cont.getLinkType().equals(
						"RECONSTRUCT_DEPOSIT"))
					executeTask(DepositDetailTask.class,
							new String[] { "RECONSTRUCT_DEPOSIT", accountId, date,
									detailSeqNumber, amount });
			}
		}
    }

    /**
     * Static so the static task classes can call it; reads the static account.
     */
    static boolean isCreditFacility()
    {
        return account.isCreditFacility();
    }

    /**
     * Flips the panel and the flag together, then refreshes the action bar. detailContainer must
     * be non-null when this is called.
     */
    final void toggleDetailRows()
    {
        if (detailRowsShown)
        {
            detailContainer.setVisibility(View.GONE);
        } else
        {
            detailContainer.setVisibility(View.VISIBLE);
        }
        detailRowsShown = !detailRowsShown;
        refreshActionBar();
    }

    /**
     * Appends a loan-details heading row, then six rows per loan. Each loan gets a subheading with
     * the loan number prefix and mask, followed by type, outstanding balance, accrued interest,
     * rate and maturity. An empty list leaves only the heading.
     */
    private void addLoanDetailRows(
            ArrayList<CreditFacilityAccountLoanDetail> list)
    {
        detailView.addRows(new DetailRow(
                getString(R.string.accounts_credit_facility_loan_details),
                null, R.layout.detail_row_header));
        for (CreditFacilityAccountLoanDetail row : list)
        {
            detailView
                    .addRows(new DetailRow(
                            getString(R.string.accounts_credit_facility_loan_number_prefix)
                                    + row.getLoanNumMask(), null,
                            R.layout.detail_row_subheader), new DetailRow(
                            getString(R.string.accounts_credit_facility_loan_type_label),
                            row.getLoanType(), R.layout.detail_row),
                            new DetailRow(
                                    getString(R.string.accounts_credit_facility_outstanding_balance),
                                    row.getOustandingValue(),
                                    R.layout.detail_row),
                            new DetailRow(
                                    getString(R.string.accounts_credit_facility_loan_accrued),
                                    row.getAccuredIntValue(),
                                    R.layout.detail_row),
                            new DetailRow(
                                    getString(R.string.accounts_credit_facility_loan_interest_rate),
                                    row.getIntRate(), R.layout.detail_row),
                            new DetailRow(
                                    getString(R.string.accounts_credit_facility_loan_maturity),
                                    row.getMaturityDate(),
                                    R.layout.detail_row));
        }

    }

    /**
     * Appends a bar 5dp high and as wide as the whole display rather than the container; at
     * density 2.0 it is 10 pixels tall.
     */
    private void addDivider()
    {
        detailContainer.setOrientation(LinearLayout.VERTICAL);
        ImageView iv = new ImageView(this);
        iv.setBackgroundColor(getResources().getColor(
                R.color.MediumSliver));
        float scale = getResources().getDisplayMetrics().density;

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                getWindowManager().getDefaultDisplay().getWidth(),
                (int) (5 * scale));
        detailContainer.addView(iv, params);
    }

    /**
     * Used for category 10. Only prepaid accounts get rows; for any other account the panel is set
     * to no rows. Plain items become label/value rows with currency and prepaid-date formatting.
     * SHOW_HIDE_LIST items become togglable rows whose ids count only those rows, so two such
     * items get extraDetailRow0 and extraDetailRow1 wherever they sit.
     */
    private void buildPrepaidRows()
    {
        String label, value;
        String valueType;

        List<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();

        if (account.isPrepaid() == true)
        {
            int extraRowIndex = 0;
            List<Item> detailsForPrepaid = null;

            detailsForPrepaid = account.getAccountDetailsList();

            for (IItem item : detailsForPrepaid)
            {
                // Unlike buildDetailRows, this check needs every item type to be non-null.
                if (!(item.getType().equals("SHOW_HIDE_LIST")))
                {
                    label = item.getLabel();
                    value = item.getValue().getText();
                    valueType = item.getValue().getType();

                    if ("CURRENCY".equals(valueType))
                        value = new Dollar(value).formatted();
                    else if ("DATE".equals(valueType))
                        value = StringUtil.formatPrepaidDate(value);
                    DetailRow row = new DetailRow(label, value,
                            R.layout.detail_row);
                    rows.add(row);
                } else
                {
                    // The first action gives the row its label and travels in the bundle as
                    // "action", which toggleCallback reads back to fetch the hidden data.
                    label = ((Action) item.getActions().get(0)).getLabel();
                    Bundle data = new Bundle();
                    data.putSerializable("action", (Serializable) item.getActions().get(0));
                    TogglableDetailRow row = new TogglableDetailRow(label, "",
                            toggleCallback, data);
                    row.setId("extraDetailRow" + extraRowIndex++);
                    rows.add(row);
                }
            }

        }

        AbstractDetailRow[] rowsArray = new AbstractDetailRow[rows.size()];
        rows.toArray(rowsArray);
        detailView.setRows(rowsArray);
    }

    /**
     * Used for category 4. For post-petition accounts, items whose formatted value is blank are
     * skipped and a multi-line text row is appended at the end. Any other account falls back to
     * buildDetailRows.
     */
    private void buildPostPetitionRows()
    {
        String label, value;

        if (account.isPostPetition() == true)
        {
            List<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();

            for (IItem item : account.getAccountDetailsList())
            {
                value = formatValue(item.getValue());

                // don't display an empty row
                if (StringUtil.isBlank(value))
                {
                    continue;
                }

                label = item.getLabel();
                DetailRow row = new DetailRow(label, value, R.layout.detail_row);
                rows.add(row);
            }

            // If post petition we need an extra bit of text at bottom
            String bottomStr = getString(R.string.credit_card_activity_bottom_id);
            DetailRow btmrow = new DetailRow("", bottomStr,
                    R.layout.detail_row_with_label_only);
            btmrow.allowMultiLineText(true);
            rows.add(btmrow);

            AbstractDetailRow[] rowsArray = new AbstractDetailRow[rows.size()];
            rows.toArray(rowsArray);
            detailView.setRows(rowsArray);
        } else
        {
            detailView.setRows(buildDetailRows(account
                    .getAccountDetailsList()));
        }
    }

    /**
     * Turns items into rows in order. SHOW_HIDE_LIST items get a togglable row, items with a
     * sub-label get a sub-item row, and all others get a plain row. A treatment colors the label;
     * the "alert" treatment also records the warning code in warningMessage and makes the row open
     * the payment warning. Separators are turned off on every row.
     */
    private AbstractDetailRow[] buildDetailRows(List<Item> items)
    {
        List<AbstractDetailRow> rows = new ArrayList<AbstractDetailRow>();
        String label, value, subLabel, treatment;

        int accountDetailsListSize = items.size();

        for (int i = 0; i < accountDetailsListSize; i++)
        {
            IItem item = items.get(i);
            label = item.getLabel();
            value = formatValue(item.getValue());
            subLabel = item.getSubLabel();
            treatment = item.getTreatment();

            AbstractDetailRow row;
            if ((item.getType() != null) && item.getType().equals("SHOW_HIDE_LIST"))
            {
                Bundle data = new Bundle();
                data.putSerializable("action", (Serializable) item.getActions().get(0));
                row = new TogglableDetailRow(label, "", toggleCallback, data);
                // Ids use the item's index in the whole list, so a toggle item third in the list
                // becomes extraDetailRow2.
                row.setId("extraDetailRow" + Integer.toString(i));
            } else if(StringUtil.isNotBlank(subLabel)){
                row = new DetailRowWithSubItem(label, subLabel, value, treatment, this.customFontFactory).withValueColor(R.color.BlueForth);
            } else
            {
                row = new DetailRow(label, value, R.layout.detail_row);
            }

            // set the hyperlink for PastDue
            if (treatment != null)
            {
                if (treatment.equals("alert"))
                {
                    PaymentStatus pStatus = null;
                    // Accounts where isBCCOfficer is true take the payment status of their control
                    // account.
                    if (account.isBCCOfficer())
                        pStatus = account.getControlAccount()
                                .getPaymentStatus();
                    else
                        pStatus = account.getPaymentStatus();
                    if (pStatus != null)
                    {
                        warningMessage = pStatus.getWarningCode();
                    }
                    row.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
    						BehaviorAnalyticsAspect.aspectOf();
    						BehaviorAnalyticsAspect.trackViewClick(v);
                            // When the session already holds warning messages, dialog 1 is shown;
                            // otherwise GetWarningMessageTask from AccountsActivity is started
                            // instead.
                            if (((ChaseApplication) getApplication())
                                    .getSession().hasWarningMessages())
                            {
                                showDialog(1);
                            }
                            else
                                taskContext.getTask(
                                        AccountsActivity.GetWarningMessageTask.class)
                                        .execute();
                        }
                    });
                }
                // set treatment Color
                Integer labelColor = Treatment.getLabelColor(treatment);
                // A treatment with no mapped color leaves the label's default color.
                if (labelColor != null)
                {
                    row.withLabelColor(labelColor);
                }
            }

            rows.add(row.withSeparator(false));
        }
        AbstractDetailRow[] rowsArray = new AbstractDetailRow[rows.size()];
        rows.toArray(rowsArray);
        return rowsArray;

    }

    /**
     * Null gives "". CURRENCY text goes through Dollar formatting and DATE text through
     * StringUtil.formatDate. Any other type, including the empty type GetAccountDetailTask sets,
     * returns the text unchanged.
     */
    private static String formatValue(Account.Value item)
    {
        if (item == null)
            return "";

        String valueType = item.getType();
        String value = item.getText();

        if ("CURRENCY".equals(valueType))
            value = new Dollar(value).formatted();
        else if ("DATE".equals(valueType))
            value = StringUtil.formatDate(value);

        return value;
    }

    /**
     * Completion step of GetExtraToggleDataTask: stores the fetched label and text on the row,
     * toggles it open and restyles the panel. An unknown id or a row that is not togglable is
     * ignored.
     */
    public final void updateToggleRow(String rowId, String toggleLabel,
            String toggleData)
    {
        final AbstractDetailRow eventRow = detailView.getRowById(rowId);
        if (eventRow != null && eventRow instanceof TogglableDetailRow)
        {
            final TogglableDetailRow cardRow = (TogglableDetailRow) eventRow;
            cardRow.setToggleData(toggleLabel, toggleData);
            cardRow.toggle();
            detailView.styleAllRows();
        }

    }

    /**
     * Managed dialogs: the framework calls this the first time showDialog is given an id and
     * reuses that dialog afterwards. Id 1 is the payment warning and id 2 the check-image overlay;
     * other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
        case 1:
            JPDialog.Builder builder = new JPDialog.Builder(this);
            // The title's resource is found by name from the LatePaymentTitle constant that
            // warningMessage names. Enum.valueOf throws for a null or unknown name, so
            // warningMessage must hold a valid constant name by now.
            String warningTitle = getString(getResources()
                    .getIdentifier(
                            LatePaymentTitle.valueOf(warningMessage).getTitle(),
                            "string",
                            getPackageName()));
            String warningText = ((ChaseApplication) getApplication())
                    .getSession().getWarningMessage(warningMessage);
            builder.setMessage(warningText).setTitle(
                    warningTitle).setCancelable(true).setPositiveButton(
                    R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                    		BehaviorAnalyticsAspect.aspectOf();
                    		BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);

                        }

                    }).setNegativeButton(R.string.contact_phone_call_text,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                    		BehaviorAnalyticsAspect.aspectOf();
                    		BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            Intent intent = new Intent(AccountActivityActivity.this, BillPayAddStartActivity.class);
                            
                            intent.putExtra("payee_account_number", accountId);
                            
                            startActivity(intent);
                        }
                    });
            return builder.create();
        case 2:
            // A full-screen, untitled dialog with a transparent background and no dimming behind
            // it.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(getLayoutInflater().inflate(
                    R.layout.dialog_check_image_oobe, null));

            Window window = dialog.getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            View detailButton = window
                    .findViewById(R.id.dialog_close_button);

            detailButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
            		BehaviorAnalyticsAspect.aspectOf();
            		BehaviorAnalyticsAspect.trackViewClick(v);

                    // Closing the overlay also opens the first activity row as if it had been
                    // tapped. A getCount() above 1 means at least one activity exists, and adapter
                    // row 1 is activities.get(0).
                    dialog.dismiss();
                    if (adapter != null && adapter.getCount() > 1)
                    {
                        AccountActivity item = (AccountActivity) adapter.getItem(1);
                        onActivityItemSelected(item);
                    }
                }
            });

            AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.anim_account_activity).setFillAfter(true);

            Animation closeButtonAnim = AnimationUtils.loadAnimation(
                    getApplicationContext(), R.anim.close_button_anim);

            closeButtonAnim.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    hasAnimated = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {

                }
            });
            detailButton.startAnimation(closeButtonAnim);
            View defaultButton = window
                    .findViewById(R.id.dialog_go_to_settings_button);
            defaultButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
            		BehaviorAnalyticsAspect.aspectOf();
            		BehaviorAnalyticsAspect
                    .trackViewClick(v);
                    dialog.dismiss();
                }
            });

            // On phones, when CoreUtil reports orientation 2, the overlay is shifted down. The top
            // margin is the action bar height plus 255 pixels with a statements button or 200
            // without, so a 56-pixel bar with statements gives 311. The cast needs the overlay's
            // parent to be a LinearLayout.
            if (!isTablet() && CoreUtil.getScreenOrientation(this) == 2)
            {
                int topMargin = availableStatementTypes != null ? 255 : 200;

                RelativeLayout relativeLayout = (RelativeLayout) window
                        .findViewById(R.id.oobe_overlay);

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) relativeLayout
                        .getLayoutParams();

                params.setMargins(getResources().getDimensionPixelSize(
                        R.dimen.oobe_overlay_margin_left), topMargin
                        + getSupportActionBar().getHeight(), 0, 0);
                relativeLayout.setLayoutParams(params);
            }

            // The flag is set when the dialog is built, so the checks in
            // RetrieveAccountActivityTask do not ask to show it again.
            PreferencesHelper.setFlag("shown_oobe_check_images");

            return dialog;
        default:
            return super.onCreateDialog(id);

        }
    }

    /**
     * Adapter for the activity list. Row 0 is a header row with the statements button, and rows 1
     * to n show activities 0 to n−1, each as a title plus a row of value slots. minColumnCount and
     * maxColumnCount bound the slots getView may hide. RetrieveAccountActivityTask updates them,
     * and the list, directly when it appends pages.
     */
    class AccountInfoAdapter extends BaseAdapter
    {
        List<AccountActivity>	activities;
        int minColumnCount = 0;
        int maxColumnCount = 0;

        public AccountInfoAdapter(List<AccountActivity> activities,
                int minColumnCount, int maxColumnCount)
        {
            super();
            this.activities = activities;
            this.minColumnCount = minColumnCount;
            this.maxColumnCount = maxColumnCount;
        }

        @Override
        public int getViewTypeCount()
        {
            // Two types let the ListView recycler hand back only views of the same type, so a
            // header view is never reused as an activity row.
            return 2;
        }

        @Override
        public int getItemViewType(int position)
        {
            if (position == 0)
                return 0;
            else
                return 1;
        }

        @Override
        public int getCount()
        {
            // One extra row for the header; three activities give a count of 4.
            return activities.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            // Position 0 would index -1 and throw, so callers pass activity positions only.
            return activities.get(position - 1);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Inflates or reuses a view and its ViewHolder per type, then fills activity rows. The
         * parent's context must be a JPActivity for the inflater cast. A recycled view keeps the
         * last row's state, so value text, title icon and divider are reset before binding.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder vh;
            LayoutInflater inflater = ((JPActivity) parent
                    .getContext()).getLayoutInflater();

            View view = convertView;
            int type = getItemViewType(position);
            if (convertView == null)
            {
                switch (type)
                {
                case 0:
                    vh = new ViewHolder();
                    view = inflater.inflate(R.layout.single_account_header,
                            null);
                    vh.actionButton = (Button) view
                            .findViewById(R.id.single_account_header_oscar_statement_button_view);
                    // Whether the statements button shows is decided when the header view is
                    // inflated; a reused header view keeps that state.
                    if (availableStatementTypes != null)
                    {
                        vh.actionButton.setVisibility(View.VISIBLE);
                        view.findViewById(R.id.row3)
                                .setVisibility(View.VISIBLE);
                        vh.actionButton.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                        		BehaviorAnalyticsAspect.aspectOf();
                        		BehaviorAnalyticsAspect.trackViewClick(v);
                                Intent intent;
                                // A single statement type goes straight to the statement list with
                                // docType STATEMENTS; several go to a type chooser along with the
                                // types and the account. Both screens get account_id.
                                if (availableStatementTypes.size() == 1)
                                {
                                    intent = new Intent(AccountActivityActivity.this,
                                            AccountStatementListActivity.class);
                                    intent.putExtra("docType", "STATEMENTS");
                                } else
                                {
                                    intent = new Intent(
                                            AccountActivityActivity.this,
                                            AccountStatementsDocumentTypeListActivity.class);
                                    intent.putExtra(
                                            "available_statement_types",
                                            availableStatementTypes);
                                    intent.putExtra("selected_account", account);
                                }
                                intent.putExtra("account_id", accountId);
                                AccountActivityActivity.this.startActivity(intent);

                            }
                        });
                    }
                    break;
                case 1:
                    view = inflater.inflate(R.layout.activity_row, null);
                    vh = new ViewHolder();
                    vh.valueContainer = (ViewGroup) view
                            .findViewById(R.id.account_activity_value_container);
                    vh.titleView = (TextView) view
                            .findViewById(R.id.account_activity_title);
                    vh.divider = view
                            .findViewById(R.id.account_activity_value_divider);
                    break;
                default:
                    vh = null;
                    break;
                }
                view.setTag(vh);
            } else
            {
                vh = (ViewHolder) convertView.getTag();
            }
            if (type != 0)
            {

                AccountActivity activity = activities.get(position - 1);
                ArrayList<ActivityValue> values = activity.getValues();
                int size = values.size();

                String linkType = activity.getLinkType();
                // Value slots are matched by index. Slot i of the container is reused when
                // present; otherwise a new slot is inflated and appended, so a container only
                // grows.
                for (int i = 0; i < size; i++)
                {
                    RelativeLayout itemView = (RelativeLayout) vh.valueContainer
                            .getChildAt(i);
                    ActivityValue value = values.get(i);
                    if (itemView == null)
                    {
                        itemView = (RelativeLayout) inflater.inflate(
                                R.layout.account_activity_value_item, null);
                        vh.valueContainer.addView(itemView);
                    } else
					{
						TextView valueText = (TextView) itemView
								.findViewById(R.id.account_activity_value_item_editText);
						// Reused slots are cleared back to 13sp, with no text or description,
						// before the new value is bound.
						valueText.setText("");
						valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						valueText.setContentDescription(null);
					}

					TextView labelText = (TextView) itemView
							.findViewById(R.id.account_activity_value_item_label_text);
					TextView valueText = (TextView) itemView
							.findViewById(R.id.account_activity_value_item_editText);
                    // Unlabeled values show in the label view, with dates in gray. Labeled values
                    // show both label and value. For categories 4, 5 and 6 the value is blue; for
                    // the others it is 24sp, pink when negative and blue otherwise, and a valid
                    // negative amount also gets a spoken description.
                    if (value.label == null)
                    {
                        if (value.isTransacionDate())
                            labelText.setTextColor(getResources().getColor(
                                    R.color.DarkSliverPlus));
                        bindValue(value, labelText);
                    } else
                    {
                        int color;
                        if (account.getCategory() == 4 ||  account.getCategory() == 6 || account.getCategory() == 5)
                        {
                            color = getResources().getColor(R.color.BlueForth);
                        } 
                        else
						{
                            valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
							color = getResources().getColor(
									value.isNegativeValue() ? R.color.PinkMain
											: R.color.BlueForth);
							if (value.isNegativeValue() == true)
							{
							      Dollar balance = new Dollar(value.value);
							        if(balance.isValid()) 
							        {
							        	balance.setContentDescriptionForView(valueText);
							        }
							}
						}

                        valueText.setTextColor(color);

                        labelText.setText(value.label);

                        bindValue(value, valueText);
                    }
                }
                // If there are less values for this activity than other
                // activities, hide them
                for (int i = minColumnCount - 1; i < maxColumnCount; i++)
                {
                    RelativeLayout itemView = (RelativeLayout) vh.valueContainer
                            .getChildAt(i);
                    if (itemView != null)
                    {
                        if (i >= size)
                        {
                            itemView.setVisibility(View.GONE);
                        } else
                        {
                            itemView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                vh.titleView.setText(StringUtil.formatTitle(activity
                        .getDescription()));
                // The icon is cleared and the divider hidden first, then set again only for linked
                // rows.
                vh.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                vh.divider.setVisibility(View.GONE);
                
                if (StringUtil.isNotBlank(linkType))
                {
                    // A linked row shows a divider when the account can view check images, and
                    // DEPOSIT_RETURN rows also get the broken-link icon at the end of the title.
                    if(account.hasViewCheckImagePrivilege())
                        vh.divider.setVisibility(View.VISIBLE);
                    if (linkType.equals("DEPOSIT_RETURN"))
                        vh.titleView
                                .setCompoundDrawablesWithIntrinsicBounds(
                                        null,
                                        null,
                                        getResources().getDrawable(R.drawable.broken_link),
                                        null);
                }
            }
            return view;
        }

        private void bindValue(ActivityValue val, TextView tv)
        {
			// A no-balance value shows the no-balance string, format "date" goes through
			// formatActivityDate, and anything else shows the raw value. getFormat() must be
			// non-null here.
			tv.setText(val.hasNoBalance() ? getString(R.string.no_balance_message)
					: ((val.getFormat().equals("date")) ? StringUtil
							.formatActivityDate(val.value) : val.value));
        }
    }

    /**
     * Fetches account details for category 2 through the shared service registry, creating the
     * service on first use. On success, product-traded HTML replaces the panel with text;
     * otherwise payment-status entries become the first rows and the account's own detail items
     * follow. Errors are shown and the panel is left as built; cancelling closes the screen.
     */
    public static class GetAccountDetailTask extends
            CancelablePleaseWaitTask {
        private IAccount	account;

        @Override
        protected final Object runInBackground(Object... params)
        {
            Hashtable request;
            request = ((Hashtable[]) params)[0];
            // Kept in a field so onTaskComplete can append this account's detail rows.
            account = (Account) request.get("account_for_details");

            ((AccountActivityActivity) activity).getApplication();
            JPServiceRegistry registry = ServiceRegistryBuilder.getRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (registry.accountDetailService == null)
            {
                registry.accountDetailService = new AccountDetailService(applicationContext, application);
            }
            return registry.accountDetailService.getAccountDetail(
                    (ActionUrl) request.get("action_url"));
        }

        @Override
        protected final void onTaskComplete(
                Object responseObject)
        {
            AccountDetailResponse response = (AccountDetailResponse) responseObject;

            if (response.hasErrors())
            {
                ((AccountActivityActivity) activity).showServiceErrors(response
                        .getErrorMessages());
                return;
            }

            if (StringUtil.isNotBlank(response
                    .getProductTradedDetailContent()))
            {
                ((AccountActivityActivity) activity).productTradedDetail = response
                        .getProductTradedDetailContent();
                ((AccountActivityActivity) activity)
                        .showProductTradedDetail(Html.fromHtml(
                                ((AccountActivityActivity) activity).productTradedDetail)
                                .toString());

            } else
            {

                List<PaymentStatus> listAccountStatus = response
                        .getPaymentStatus();
                List<Item> itemList = null;
                if (listAccountStatus != null)
                {	
					itemList = new ArrayList<Item>();
                    for (PaymentStatus statusItem : listAccountStatus)
                    {
                        // Each payment status becomes an Item with an empty value type, so
                        // formatValue leaves its text as is. Its treatment is carried over, so
                        // "alert" entries become clickable warning rows.
                        Item item = new Item();
                        item.setLabel(statusItem.getLabel());
                        item.setSubLabel(statusItem.getSubLabel());
                        item.setTreatment(statusItem.getTreatment());
                        Account.Value val = new Account.Value();
                        val.setText(statusItem.getValue());
                        val.setType("");
                        item.setValue(val);
                        itemList.add(item);
                    }
                }
                // setRows replaces the panel with status rows only when the response has a status
                // list; addRows then appends the account's items in either case.
                if (itemList != null)
                    ((AccountActivityActivity) activity).detailView
                            .setRows(((AccountActivityActivity) activity)
                                    .buildDetailRows(itemList));
                ((AccountActivityActivity) activity).detailView
                        .addRows(((AccountActivityActivity) activity)
                                .buildDetailRows(account
                                        .getAccountDetailsList()));
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            ((AccountActivityActivity) activity).finish();
        }
    }

    /**
     * Fetches credit-facility details for the account id. On success the panel is rebuilt: the
     * container is cleared or created, and four summary rows are added (type, limit, available,
     * and outstanding taken from heroHead), followed by loan rows and a divider. Errors leave the
     * panel as it was; cancelling closes the screen.
     */
    public static class GetAccountDetailsForCreditFacility extends
            CancelablePleaseWaitTask
    {
        @Override
        protected final Object runInBackground(Object... params)
        {
            String accountId = ((String[]) params)[0];

            ((AccountActivityActivity) activity).getApplication();
            JPServiceRegistry registry = ServiceRegistryBuilder.getRegistry();
            if (registry.creditFacilityAccountDetailService == null)
            {
                registry.creditFacilityAccountDetailService = new CreditFacilityAccountDetailService(
                        ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            }
            return registry.creditFacilityAccountDetailService.fetchAccountDetail(accountId);
        }

        @Override
        protected final void onTaskComplete(
                Object responseObject)
        {
            CreditFacilityAccountDetailResponse response = (CreditFacilityAccountDetailResponse) responseObject;

            if (response.hasErrors())
            {
                ((AccountActivityActivity) activity).showServiceErrors(response
                        .getErrorMessages());

            } else
            {
                CreditFacilityAccountDetail detail = response.getDetail();
                AccountActivityActivity activity = (AccountActivityActivity) this.activity;

                if (activity.detailContainer != null)
                {
                    // Clearing removes the detailView and divider added in onCreate, so detailView
                    // can be added again without a second parent and only one divider remains.
                    activity.detailContainer.removeAllViews();
                } else
                {
                    activity.detailContainer = new LinearLayout(
                            activity);
                    activity.detailContainer
                            .setOrientation(LinearLayout.VERTICAL);
                }

                float scale = activity.getResources().getDisplayMetrics().density;
                int padding = (int) (15 * scale);
                activity.detailView.setPadding(0, padding, 0, padding);

                activity.detailView.addRows(new DetailRow(activity
                        .getString(R.string.accounts_credit_facility_account_label),
                        detail.getDisplayType(), R.layout.detail_row), new DetailRow(
                        activity.getString(R.string.accounts_credit_facility_credit_limit),
                        detail.getCreditLimit(), R.layout.detail_row),
                        new DetailRow(activity
                                .getString(R.string.accounts_credit_facility_available_credit),
                                detail.getAvailable(), R.layout.detail_row), new DetailRow(
                                activity.getString(R.string.accounts_credit_facility_outstanding_balance),
                                activity.heroHead,
                                R.layout.detail_row));

                // Loan rows are appended to detailView after it is placed in the container, and
                // the divider goes last.
                activity.detailContainer.addView(activity.detailView);

                activity.addLoanDetailRows((ArrayList<CreditFacilityAccountLoanDetail>) detail
                        .getLoanDetails());

                activity.addDivider();
            }
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            ((AccountActivityActivity) activity).finish();
        }
    }

    /**
     * Looks up deposit details for an activity row. The string array is read by position: type,
     * account id, post date, sequence number and amount, as onActivityItemSelected builds it. The
     * result leads either to one image download or to a screen listing the deposited items.
     */
    public static class DepositDetailTask extends PleaseWaitTask
    {
        @Override
        protected final Object runInBackground(Object... params)
        {
        	String type = ((String[]) params)[0];
            String accountId = ((String[]) params)[1];
            String	postDate = ((String[]) params)[2];
            String	sequenceNumber = ((String[]) params)[3];
            String	amount = ((String[]) params)[4];
            ((AccountActivityActivity) activity).getApplication();
            JPServiceRegistry registry = ServiceRegistryBuilder.getRegistry();
            if (registry.depositTransactionDetailsService == null)
            {
                registry.depositTransactionDetailsService = new DepositTransactionDetailsService(
                        ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            }
            return registry.depositTransactionDetailsService.fetchDepositTransactionDetails(type, accountId, postDate,
                    sequenceNumber, amount);
        }

        @Override
        protected final void onTaskComplete(
                Object responseObject)
        {
            DepositTransactionDetailsResponse response = (DepositTransactionDetailsResponse) responseObject;
            AccountActivityActivity activity = (AccountActivityActivity) this.activity;
            if (response == null)
            {
                activity.showGenericError(R.string.generic_error);
                return;
            }

            if (response.hasErrors())
            {
                activity.showServiceErrors(response
                        .getErrorMessages());
                return;
            }

            if (response != null)
            {

                Transactions[] transactions = response.getTransactions();

                // DEPOSIT_RETURN always opens the list screen. Otherwise, with a deposit slip a
                // single image is used only when there are no transactions, and without one when
                // there are zero or one. So one transaction and no slip downloads that check, a
                // slip with two transactions opens the list, and a slip with none downloads the
                // slip.
                boolean downloadSingleImage = false;
                if (response.getTransactionType().equals("DEPOSIT_RETURN"))
                {
                    downloadSingleImage = false;
                } else
                {
                    Transactions[] transactionz = response.getTransactions();
                    boolean transactionsAvailable = false;
                    if (transactionz != null && transactionz.length > 0)
                        transactionsAvailable = true;
                    if (response.isDepositSlipAvailable())
                    {
                        downloadSingleImage = transactionsAvailable ? false : true;
                    } else
                    {
                        if (!transactionsAvailable || transactionz.length <= 1)
                        {
                            downloadSingleImage = true;
                        }
                    }
                }

                if (downloadSingleImage)
                {
                    String title = null;
                    String postDate = null;
                    String depositSequenceNumber = null;
                    String imageType = null;
                    String totalAmount = null;
                    String accountNum = null, routingNum = null, checkNum = null;

                    title = activity.getString(R.string.view_image);
                    // Exactly one transaction supplies all fields, including account, routing and
                    // check numbers. Otherwise the response's own date, sequence number, image
                    // type and total are used, and the title becomes the deposit-slip string when
                    // a slip exists.
                    if (transactions != null && transactions.length == 1)
                    {
                        postDate = transactions[0].getPostDate();
                        depositSequenceNumber = transactions[0].getSeqNum();
                        imageType = transactions[0].getImageType();
                        totalAmount = transactions[0].getAmount().toPlainString();
                        accountNum = transactions[0].getAccountNumber();
                        routingNum = transactions[0].getRoutingNumber();
                        checkNum = transactions[0].getCheckNumber();
                    } else
                    {
                        if (response.isDepositSlipAvailable())
                            title = activity
                                    .getString(R.string.view_deposit_slip);

                        postDate = response.getPostDate();
                        depositSequenceNumber = response.getDepositSeqNum();
                        imageType = response.getImageType();
                        totalAmount = response.getTotalAmount();

                    }
                    // Uses the same slot order as the IMAGE call in onActivityItemSelected; slot
                    // 10 is left null here.
                    activity.executeTask(DownloadCheckImageTask.class,
                            new String[] { activity.accountId, postDate,
                            depositSequenceNumber, imageType,
                            "FRONT", null, title, totalAmount, accountNum, routingNum, null, checkNum });

                } else
                {
                    Intent intent = new Intent(
                            activity,
                            DepositedChecksDetailsActivity.class);
                    // The details screen receives the account id this screen was opened with, the
                    // full response, and whether the deposit was returned.
                    intent.putExtra("selectedAccountId", activity
                            .getIntent().getExtras()
                            .getString("selectedAccountId"));
                    intent.putExtra("deposit_transaction_details", response);

                    if (response.getTransactionType().equals("DEPOSIT_RETURN"))
                    {
                        intent.putExtra("is_returned_transaction", true);

                    } else
                    {
                        intent.putExtra("is_returned_transaction", false);
                    }

                    activity.startActivity(intent);
                }
            }
        }
    }

    /**
     * Once the base task has loaded an image's metadata, opens the check viewer with it.
     */
    static class DownloadCheckImageTask extends CheckImageDownloader.DownloadImageTask
    {
        @Override
        protected final void onImageLoaded(
                CheckImageDownloader.CheckImageMetaData meta)
        {
            Intent intent = new Intent(activity, DepositedCheckViewActivity.class);
            intent.putExtra("image_meta_data", meta);
            activity.startActivity(intent);
        }
    }

    /**
     * Header rows use only actionButton; activity rows use the other three fields.
     */
    private static class ViewHolder
    {
        TextView	titleView;
        ViewGroup	valueContainer;
        Button		actionButton;
        View		divider;
    }

    /**
     * Loads the hidden content of a togglable row from its action's URL, keeping the bundle in a
     * field so completion can find the row by "rowId". The toggle text is each item label of the
     * first section prefixed by a newline, so labels A and B give "\nA\nB". The title is the first
     * section's first action label, so the response must hold at least one section with an action.
     */
    public static class GetExtraToggleDataTask extends
            CancelablePleaseWaitTask
    {
        private Bundle	arguments;

        @Override
        protected final Object runInBackground(
                Object... data)
        {
            arguments = ((Bundle[]) data)[0];
            Action toggleAction = (Action) arguments.getSerializable("action");
            ((AccountActivityActivity) activity).getApplication();
            JPServiceRegistry registry = ServiceRegistryBuilder.getRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (registry.smartService == null)
            {
                registry.smartService = new SmartService(applicationContext, application);
            }
            return registry.smartService.getSmartResponse(
                    toggleAction.getUrl());
        }

        @Override
        protected final void onTaskComplete(
                Object responseObject)
        {
            SmartService.SmartResponse response = (SmartService.SmartResponse) responseObject;
            if (response.hasErrors())
            {
                ((AccountActivityActivity) activity).showServiceErrors(response
                        .getErrorMessages());
                return;
            }

            SmartService.SmartSection[] sections = response.getContent().getSections();
            SmartService.SmartSection section = sections[0];
            Item[] items = section.getItems();
            String toggleTitle = sections[0].getActions()[0].getLabel();

            String itemList = "";

            for (int i = 0; i < items.length; i++)
            {
                itemList += (String.format("\n%s", items[i].getLabel()));
            }

            ((AccountActivityActivity) activity).updateToggleRow(
                    arguments.getString("rowId"), toggleTitle, itemList);
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
            ((AccountActivityActivity) activity).finish();
        }
    }

    /**
     * Loads one page of activity. The request reads the static lastPage and hasMore when it runs,
     * so the first call after create asks from the start and each load-more continues from the
     * previous end marker. Completion either fills a new list, appends to the existing adapter, or
     * shows the no-activity row.
     */
    public static class RetrieveAccountActivityTask extends
            CancelablePleaseWaitTask
    {
        @Override
        protected final Object runInBackground(Object... params)
        {
            Object[] activityParams = (Object[]) params;
            String accountId = (String) activityParams[0];
            Boolean isCreditFacility = (Boolean) activityParams[1];
            ((AccountActivityActivity) this.activity).getApplication();
            JPServiceRegistry registry = ServiceRegistryBuilder.getRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (registry.accountActivityService == null)
            {
                registry.accountActivityService = new AccountActivityService(applicationContext, application);
            }
            AccountActivityService service = registry.accountActivityService;
            String previousPage = lastPage;
            boolean requestMore = hasMore;
            isCreditFacility.booleanValue();
            return service.getAccountActivity(accountId, previousPage, requestMore);
        }

        @Override
        protected final void onTaskComplete(Object responseObject)
        {
            AccountActivityResponse response = (AccountActivityResponse) responseObject;
            AccountActivityActivity activity = (AccountActivityActivity) this.activity;
            if (response == null)
            {
                activity.showGenericError(R.string.generic_error);
                return;
            }

            if (response.hasErrors())
            {
                // Only the first error is checked for its code. During load-more (hasMore true)
                // errors are shown and the list is kept. On the first load they are shown and the
                // no-activity row follows, except that for category 11 with code "3805" the
                // error's message becomes the no-activity text instead of a dialog.
                List<IServiceError> errors = response.getErrorMessages();
                IServiceError error = errors.get(0);
                if (hasMore)
                {
                    activity.showServiceErrors(errors);
                } else
                {
                    if (account.getCategory() == 11  && "3805".equals(error.getCode()))
                    {
                        activity.activityMessage = error.getMessage();
                    }
                    else
                    {
                        activity.showServiceErrors(errors);
                    }
                    activity.showNoActivityMessage();
                }
            } else
            {
                // Credit facilities always take this branch, even with no activity, so their list
                // and header are built.
                if (isCreditFacility()
                        || (response.getActivity() != null && response
                                .getActivity().size() > 0))
                {

                    int category = account.getCategory();

                    // Shows the check-image overlay only for categories 7 and 10, only with the
                    // privilege, and only until the preference flag has been set.
                    if (account.hasViewCheckImagePrivilege()
                            && !PreferencesHelper
                                    .isFlagSet("shown_oobe_check_images")
                            && (category == 7 || category == 10)
                            && (category == 7 || category == 10))
                        activity.showDialog(2);
    
                    // Paging state is updated before the list is built or extended, so
                    // setupActivityList and the footer removal below see the new hasMore.
                    lastPage = response.getEnd();
                    hasMore = response.isHasMore();
    
                    int acvitiesLength = response.getActivity() == null ? 0
                            : response.getActivity().size();
                    List<AccountActivity> activities = new ArrayList<AccountActivity>();
                    for (int i = 0; i < acvitiesLength; i++)
                    {
                        AccountActivity accountActivity = (AccountActivity) response.getActivity()
                                .get(i);
       
                        ArrayList<ActivityValue> values = accountActivity.getValues();
                        int valuesSize = values.size();
                        // For categories other than 4, 5 and 6, every value's label is cleared.
                        // When a row has both a debit/credit value and a balance-or-type value
                        // (the last of each wins), the balance text becomes the amount's label and
                        // the balance entry is removed. Values [date, amount, balance] become
                        // [date, amount labeled with the balance], size 3 to 2, and the adapter
                        // then shows that amount in its large colored style.
                        if (!(account.getCategory() == 4
                                || account.getCategory() == 6 || account
                                .getCategory() == 5))
                        {
                           int creditIndex = -1;
                           int balanceIndex = -1;
                           for (int j = 0; j < valuesSize; j++) {
	                            if (values.get(j).isDebitCredit())
	                            	creditIndex = j;
	                            else if(values.get(j).isBalanceOrType())
	                            	balanceIndex = j;
	                        	values.get(j).label = null;
	                    	}
                           if(creditIndex >= 0 && balanceIndex >= 0){
	                        	values.get(creditIndex).label = values.get(balanceIndex).value;
	                        	values.remove(balanceIndex);
	                        	valuesSize = values.size();
                           }
                        }
            			
                        activities.add(accountActivity);
                        // Column counts cover every activity fetched so far, with 0 meaning unset:
                        // sizes 3, 2 and 3 give min 2 and max 3.
                        if (minValueCount == 0)
                            minValueCount = valuesSize;
                        else
                            minValueCount = Math.min(minValueCount, valuesSize);
                        maxValueCount = Math.max(maxValueCount, valuesSize);
                        
                    }
                    // First page: the list is created. An account with neither a balance nor
                    // mobile activity gets an empty list and hasMore false, so no load-more footer
                    // is added. Later pages are appended to the existing adapter instead.
                    if (activity.adapter == null)
                    {
                        if(!account.hasAccountBalance() && !account.hasMobileActivity()) {
            		            hasMore = false;
            		            activity.setupActivityList(new ArrayList<AccountActivity>());
                        } else {
                                activity.setupActivityList(activities);
                        }
                    }
                    else
                    {

                        // Adapter has already been created
                        AccountInfoAdapter adapter = activity.adapter;
                        int activityHolderMinCount = minValueCount;
                        int activityHolderMaxCount = maxValueCount;
                        // Appends to the adapter's own list and refreshes its column bounds before
                        // notifyDataSetChanged, so old and new rows are laid out with the same
                        // bounds.
                        adapter.activities.addAll(activities);
                        adapter.minColumnCount = activityHolderMinCount;
                        adapter.maxColumnCount = activityHolderMaxCount;
                        adapter.notifyDataSetChanged();

                        // The footer goes away once the server reports no further page.
                        if (!hasMore)
                            activity.listView
                                    .removeFooterView(activity.activityFooter);
                        activity.refreshActionBar();
                    }
                    
                    activity.availableStatementTypes = response.getStatementDocumentTypes();
    
                    // A credit facility with no activity toggles the detail panel, which
                    // setupActivityList leaves closed unless it was restored open. It also hides
                    // and unbinds the info button, so the panel cannot be toggled back.
                    if (isCreditFacility() && activity.adapter.activities.size() == 0)
                    {
                        activity.toggleDetailRows();
                        activity.findViewById(R.id.account_header_balance_action_button_container).setVisibility(View.INVISIBLE);
                        activity.findViewById(R.id.account_header_balance_action_button_discovery).setOnClickListener(null);
                        activity.showHeroInfoButton = false;
                    }
                } else
                {
                    int category = account.getCategory();

                    if (account.hasViewCheckImagePrivilege()
                            && !PreferencesHelper
                                    .isFlagSet("shown_oobe_check_images")
                            && (category == 7 || category == 10)
                            && (category == 7 || category == 10))
                        activity.showDialog(2);

                    // Empty response for an account that is not a credit facility: statement types
                    // are still refreshed. A list that already has rows loses its load-more
                    // footer; otherwise the no-activity row is shown.
                    activity.availableStatementTypes = response.getStatementDocumentTypes();

                    if(activity.listView != null && activity.listView.getCount() > 0)
                    {
                        activity.listView
                            .removeFooterView(activity.activityFooter);                        
                    }
                    else
                    {
                        activity.showNoActivityMessage();
                    }
                }
            }
        }

        @Override
        protected void onCancelled()
        {
            ((AccountActivityActivity) this.activity).finish();
        }
    }

    /**
     * Single-row adapter for the no-activity state. It shows activityMessage when set and a
     * statements button when types are known. Account action buttons appear when the account has
     * an entitlement and the screen was not opened from a notification. The row is inflated anew
     * on each getView call.
     */
    class NoActivityMessageAdapter extends ArrayAdapter
    {
        public NoActivityMessageAdapter(Context context)
        {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent)
        {
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(
                    R.layout.activity_no_message, null);
            TextView noActivity = (TextView) layout
                    .findViewById(R.id.account_activity_no_value_message);
            if (StringUtil.isNotBlank(activityMessage))
            {
                noActivity.setText(activityMessage);
            }
            if (availableStatementTypes != null)
            {
                Button actionButton = (Button) layout
                        .findViewById(R.id.single_account_header_oscar_statement_button_view);
                actionButton.setVisibility(View.VISIBLE);
                layout.findViewById(R.id.row3).setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                		BehaviorAnalyticsAspect.aspectOf();
                		BehaviorAnalyticsAspect.trackViewClick(arg0);
                        Intent intent;
                        if (availableStatementTypes.size() == 1)
                        {
                            intent = new Intent(AccountActivityActivity.this,
                                    AccountStatementListActivity.class);
                            intent.putExtra("docType", "STATEMENTS");
                        } else
                        {
                            intent = new Intent(AccountActivityActivity.this,
                                    AccountStatementsDocumentTypeListActivity.class);
                            intent.putExtra("available_statement_types",
                                    availableStatementTypes);
                            intent.putExtra("selected_account", account);
                        }
                        intent.putExtra("account_id", accountId);
                        startActivity(intent);
                    }
                });
            }
           if (canShowActionButtons() && !isActionButtonsSuppressed())
            {
                ViewGroup buttonContainer = (ViewGroup) layout.findViewById(R.id.button_container);
                buttonContainer.setVisibility(View.VISIBLE);
                AccountActivityActivity.this.addActionButtons(buttonContainer);
            }
            return layout;
        }

        @Override
        public int getCount()
        {
            return 1;
        }
    }
    
    /** The account offers a payment or transfer (an AccountEntitlementHandler) from this screen. */
    private boolean canShowActionButtons()
    {
        // True as soon as any AccountEntitlementHandler matches the account.
        for (AccountEntitlementHandler handler : AccountEntitlementHandler.values())
        {
            if (handler.matches(account))
                return true;
        }
        return false;
    }

    /** A screen opened from a push notification shows the message only, as AccountsActivity does. */
    private boolean isActionButtonsSuppressed()
    {
        // Only the extra's presence counts, not its value.
        return getIntent().hasExtra("notification_flow");
    }

    /**
     * One button per entitlement of the account, opening its screen with the extras the account
     * cards pass (AccountCardAdapter).
     */
    private void addActionButtons(ViewGroup buttonContainer)
    {
        // Adds one button per matching handler, each with its own intent built up front. Credit
        // cards and accounts with the pay-loan feature pass their id as payee_account_number,
        // others as selectedAccountId. isDebitAccount is true only for DEBIT_TRANSFER.
        for (final AccountEntitlementHandler handler : AccountEntitlementHandler.values())
        {
            if (!handler.matches(account))
                continue;
            Button button = new Button(this);
            button.setText(handler.label());
            final Intent intent = new Intent(this, handler.onClickActivity());
            if (!account.isCreditCard() && !account.hasFeaturePayLoan())
                intent.putExtra("selectedAccountId", account.getId());
            else
                intent.putExtra("payee_account_number", account.getId());
            intent.putExtra("isDebitAccount", handler == AccountEntitlementHandler.DEBIT_TRANSFER);
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    startActivity(intent);
                }
            });
            buttonContainer.addView(button);
        }
    }

    /**
     * The transactions list's search bar (AccountTransactionsAdapter): opens the search screen with
     * the list response and filter this screen was given.
     */
    final View.OnClickListener searchBarClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackViewClick(v);
            Intent intent = new Intent(AccountActivityActivity.this, AccountSearchActivity.class);
            // Copies every extra of this screen's intent into the search screen's intent.
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    };

    /** Drops the search filter: opens the account's activity again without it. */
    final void clearSearch(IAccount account)
    {
        // The copy keeps all other extras and carries the given account's id as selectedAccountId.
        // Finishing before starting it makes the new screen replace this one rather than sit above
        // it.
        Intent intent = new Intent(getIntent());
        intent.removeExtra("account_activity_filter");
        intent.putExtra("selectedAccountId", account.getId());
        finish();
        startActivity(intent);
    }

    private void showProductTradedDetail(String productTradedDetailText)
    {
        TextView tv = (TextView) findViewById(R.id.productTradedDetail);
        // Pre-Honeycomb devices need manual padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
        {
            // Side padding is the standard padding, the top is the default action bar height plus
            // the small gap, and the bottom is the small gap.
            int resedeStandardPadding = (int) getResources().getDimension(
                    R.dimen.reside_standard_padding);
            int smallGapHeight = (int) getResources().getDimension(
                    android.support.v7.appcompat.R.dimen.abc_action_bar_default_height_material)
                    + (int) getResources().getDimension(
                            R.dimen.reside_standard_padding_small_gap);
            tv.setPadding(resedeStandardPadding, smallGapHeight,
                    resedeStandardPadding, (int) getResources().getDimension(
                            R.dimen.reside_standard_padding_small_gap));
        }
        tv.setVisibility(View.VISIBLE);
        tv.setText(productTradedDetailText);
    }

	/**
	 * After the superclass teardown, the check-image downloader's cache is cleared and its state
	 * reset.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CheckImageDownloader.clearCache();
		CheckImageDownloader.reset();
	}
}
