/*
 * Shows managed content in a WebView inside an authenticated screen. The intent extras choose a
 * document id, raw HTML or a web URL: either a background task fetches the document's HTML, or the
 * URL is stored and later loaded with cookies copied from the application's cookie store.
 * onAuthenticatedCreate builds the WebView and records what to show, and refreshContent loads the
 * stored URL or content while the WebView has no back history. A custom WebViewClient routes each
 * link: some open other screens, the dialer, mail or the external browser, attachments go through
 * a confirmation dialog and a download task, and only whitelisted URLs load in place. The fields
 * currentUrl, currentView, pageFinished and interceptingResponses are shared by the client, the
 * dialogs and the back-key handling.
 */
package com.braletec.sig.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.DownloadFileTask;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fragment.dialogs.JPActivityDialogUtil;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.content.ContentResponse;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.uicore.util.preferences.UserPreference;
import com.braletec.sig.android.uicore.util.preferences.UserPreferenceHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;
import android.net.MailTo;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.util.WhiteListUtil;
import com.braletec.sig.android.view.JPDialog;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayInputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 * getScreenName and getScreenAccess below return values derived from specifiedUri before falling
 * back to the inherited ones.
 */
@ScreenDetail(values = "contentviewer/detail")
public class ManagedContentActivity extends ConditionallyAuthenticatedActivity {


	/**
	 * Set true at the end of onAuthenticatedCreate; while true, shouldInterceptRequest fetches
	 * requests itself, and it turns false after the first fetch that returns a body, while a
	 * failed fetch leaves it true.
	 */
	private boolean interceptingResponses;
	/**
	 * Set in onAuthenticatedCreate from the specifiedUriForActivity extra, else the webUrl extra,
	 * else the documentId extra; getScreenAccess returns public when it equals
	 * legal-agreement/detail, ignoring case.
	 */
	private String specifiedUri = null;
	/**
	 * Language code of the default locale at creation; onConfigurationChanged finishes the
	 * activity when the new locale's language differs from it.
	 */
	private String language;
	/**
	 * Cleared in onPageStarted and set in onPageFinished; the -14 dialog's negative button shows
	 * the please-wait again only while it is false.
	 */
	private boolean pageFinished;
	/**
	 * URL to load or reload: set from the bundle in loadContentFromBundle and to the failing URL
	 * by showErrorPage, then loaded by refreshContent and checked by navigateBackOrFinish.
	 */
	private String currentUrl = null;
	/**
	 * Last view name that page scripts log to the console, parsed by the WebChromeClient; it stays
	 * null until such a message arrives.
	 */
	private String currentView;
  private FrameLayout contentFrame;
  protected WebView webView;
  /**
   * Raw HTML from the content extra; refreshContent loads it only when currentUrl is empty.
   */
  private String content;

	/**
	 * Fetches a document by id in the background and shows it in the activity's WebView, or shows
	 * an error text whose underlined parts retry the fetch.
	 */
	public static class RetrieveContentTask extends PleaseWaitTask {
		@Override
		protected final Object runInBackground(Object... parameters) {
			// executeTask hands the document id over as an Object[], not a String[].
			String docId = (String) parameters[0];
			// this.activity is the inherited task field; the cast assumes the task was started
			// from a ManagedContentActivity.
			ManagedContentActivity activity = (ManagedContentActivity) this.activity;
			JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication application = ChaseApplication.getInstance();
			// The content service is created lazily in the shared registry, and later tasks and
			// loadContentFromBundle reuse it.
			if (registry.contentService == null) {
				registry.contentService = new ContentService(applicationContext, application);
			}
			new AppFlavor();
			// The second argument is false only when the viewTitle extra is
			// managed_content_text_9; a missing extra gives -1 and so true.
			return registry.contentService.fetchContent(docId, activity.getIntent().getExtras().getInt("viewTitle", -1) != R.string.managed_content_text_9);
		}

		@Override
		protected final void onTaskComplete(Object result) {
			ContentResponse response = (ContentResponse) result;
			super.onTaskComplete(response);
			// A null result or a response with errors goes to the retry branch.
			if (response != null && !response.hasErrors()) {
				((ManagedContentActivity) activity).findViewById(R.id.error_text).setVisibility(View.GONE);
				((ManagedContentActivity) activity).webView.loadDataWithBaseURL(null, response.getContent(), "text/html", "utf-8", null);
			} else {
				// Show the error retry text
				final ManagedContentActivity contentActivity = (ManagedContentActivity) activity;
				TextView retryText = (TextView) contentActivity.findViewById(R.id.error_text);
				// The styled_text resource is parsed as HTML, so its underlined parts become
				// UnderlineSpans; each one gets a ClickableSpan over the same range with the same
				// flags.
				SpannableStringBuilder styledText = new SpannableStringBuilder(Html.fromHtml(contentActivity.getString(R.string.styled_text)));
				for (UnderlineSpan span : styledText.getSpans(0, styledText.length(), UnderlineSpan.class)) {
					int start = styledText.getSpanStart(span);
					int end = styledText.getSpanEnd(span);
					int flags = styledText.getSpanFlags(span);
					styledText.setSpan(new ClickableSpan() {
						@Override
						public void onClick(final View widget) {
							// The document id is read from the intent again at click time, so each
							// tap refetches the same document through a new task.
							Bundle extras = contentActivity.getIntent().getExtras();
							String docId = (String) BundleUtil.getValue(extras, "documentId");
							contentActivity.executeTask(RetrieveContentTask.class, docId);
						}
					}, start, end, flags);
				}
				retryText.setText(styledText);
				// LinkMovementMethod is what lets the clickable spans respond to taps inside a
				// TextView.
				retryText.setMovementMethod(LinkMovementMethod.getInstance());
				retryText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Decides for each navigation whether the WebView loads it, another component handles it, or
	 * the user is asked first, and keeps pageFinished and the please-wait dialog in step with page
	 * loads.
	 */
	private class ChaseWebViewClient extends WebViewClient {

		@Override
		public WebResourceResponse shouldInterceptRequest(final WebView view,
				String url) {
			// The fetched bytes are returned as the resource's response in place of a WebView
			// load; once interception is off, super lets the WebView load resources itself.
			if (interceptingResponses) {
				HttpUrlConnectionHelper httpHelper = new HttpUrlConnectionHelper(ChaseApplication.getInstance());
				HttpResponse httpResponse = null;
				try {
					httpResponse = httpHelper.sendGet(url, null, false);
				} catch (ChaseException e) {
					// A fetch whose inner cause is an SSLException gets the error page with a
					// code; any other failure gets the plain one.
					if (e.getInnerException() instanceof SSLException) {
						return buildErrorResponse(view, true);
					} else {
						return buildErrorResponse(view, false);
					}
				}
				if ((httpResponse != null) && (httpResponse.bytes != null)) {
					String responseMimeType = getResponseMimeType(httpResponse);
					String responseEncoding = getResponseEncoding(httpResponse);
					// Interception stops after the first successful fetch, so later requests go to
					// super.
					interceptingResponses = false;
					return new WebResourceResponse(responseMimeType,
							responseEncoding, new ByteArrayInputStream(
									httpResponse.bytes));
				} else {
					return buildErrorResponse(view, false);
				}
			} else {
				return super.shouldInterceptRequest(view, url);
			}
		}

		/**
		 * Builds one of two fixed HTML error pages, encoded as UTF-8, to stand as the intercepted
		 * resource.
		 */
		private WebResourceResponse buildErrorResponse(WebView view, boolean isSheetLoadError) {
			view.getContext().getResources();
			byte[] bytes;
			ByteArrayInputStream bais;
			HttpResponse response;
			if (isSheetLoadError) {
				response = new HttpResponse("<html><body><h1>We are temporarily unable to complete your request. Please try again later. Error code 1012</h1></body></html>");
			} else {
				response = new HttpResponse("<html><body><h1>We are temporarily unable to complete your request. Please try again later.</h1></body></html>");
			}
			bytes = response.content.getBytes(Charset.forName("UTF-8"));
			bais = new ByteArrayInputStream(bytes);
			return new WebResourceResponse("text/html", "UTF-8", bais);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Any load error replaces the page with the local error page and records the failing
			// URL.
			showErrorPage(view, failingUrl);
		}

		/**
		 * For example, a Content-Type of text/html; charset="utf-8" matches with group 1 utf-8 and
		 * gives UTF-8; with no charset parameter or no Content-Type the result is null.
		 */
		private String getResponseEncoding(HttpResponse httpResponse) {
			String contentType = httpResponse.getContentType();
			String charset = null;
			if (contentType != null) {
				final Pattern charsetPattern = Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");
				Matcher matcher = charsetPattern.matcher(contentType);
				if (matcher != null && matcher.find()) {
					charset = matcher.group(1).trim().toUpperCase();
				}

			}
			return charset;
		}

		/**
		 * For example, text/html; charset=utf-8 gives text/html; a missing Content-Type falls back
		 * to HttpResponse.defaultContentType before the same split.
		 */
		private String getResponseMimeType(HttpResponse httpResponse) {
			String contentType = httpResponse.getContentType();
			if (contentType == null) {
				contentType = HttpResponse.defaultContentType;
			}
			int semiIndex = contentType.indexOf(';');
			if (semiIndex >= 0) {
				return contentType.substring(0, semiIndex);
			}
			return contentType;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			pageFinished = false;
			// The please-wait is skipped once a language speedbump has been shown, so it does not
			// cover that dialog.
			if (!isFinishing() && !speedbumpShown) {
				showPleaseWait(false);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pageFinished = true;
			if (!isFinishing()) {
				UiHelper.dismissPleaseWaitDialog(ManagedContentActivity.this);
			}
			// When the page was first requested as about:blank, history and cache are cleared, so
			// going back cannot reach pages from before it.
			if ("about:blank".equalsIgnoreCase(webView.getOriginalUrl())) {
				webView.clearHistory();
				webView.clearCache(true);
			}

		}

		/**
		 * Returning true keeps the WebView from loading the URL; the branches are tried in order,
		 * so the first match wins.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The title is reset from the intent extras before any branch below may change it.
			applyViewTitle(getIntent().getExtras());
			String path = null;
			// A URL that fails to parse leaves path null, which skips both attachment branches.
			try {
				path = new URI(url).getPath();
			} catch (URISyntaxException e) {
				// Not a URI.
			}
			// shouldOpenPdfExternally returns false here, so this branch runs only in subclasses
			// that override it.
			if (shouldOpenPdfExternally() && path != null && path.toLowerCase().endsWith("pdf")) {
				executeTask(DownloadFileTask.class, url);
				return true ;
			}
			// Paths ending in the message download page, or in pdf ignoring case, show a
			// confirmation dialog unless the user dismissed it under the key below, in which case
			// the download starts at once.
			if (path != null && (path.endsWith("/smcPortal/ShowMsg.websafe") || path.toLowerCase().endsWith("pdf"))) {
				// SMC attachment download
				try {
					UserPreference pref = UserPreferenceHelper.getUserPreference();
					String key = "show_smc_message_attachment_dialog";
					boolean shouldHideDialog = false;
					// For this fixed key, the dismissed-keys set is what decides.
					if ("alertsEnrollmentDialogId".equals(key)) {
						shouldHideDialog = pref.alertsEnrollmentDialogHidden;
					} else {
						shouldHideDialog = pref.dismissedKeys.contains(key);
					}
					if (shouldHideDialog) {
						executeTask(DownloadFileTask.class, url);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("message_dialog_content_url", url);
						bundle.putBoolean("message_dialog_can_suppress", true);
						bundle.putString("message_dialog_id", "show_smc_message_attachment_dialog");
						bundle.putString("message_dialog_confirmation_message", getString(R.string.managed_content_text));
						bundle.putString("message_dialog_title",getString(R.string.managed_content_text_2));
						// Dialog 111 is built and refilled from this bundle by
						// populateMessageDialog.
						showDialog(111, bundle);
					}
				} catch (Exception ex) {
					ex.getMessage();
				}
				// A failure in the preference lookup or the dialog is dropped, and the URL is
				// still kept out of the WebView.
				return true;
			}
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse(url));
				// The dialer starts only if some activity handles ACTION_DIAL for this tel URI;
				// otherwise the link does nothing.
				boolean callable = getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
				if (callable) {
					startActivity(intent);
				}
				return true;
			} else if (url.startsWith("mailto:")) {
				try {
					// The recipient and the body and subject headers are carried into the send
					// intent. If no mail activity exists, the user sees an error dialog, and any
					// other failure is ignored.
					MailTo mailTo = MailTo.parse(url);
					Intent i = new Intent(Intent.ACTION_SEND);
					i.putExtra(Intent.EXTRA_TEXT, mailTo.getHeaders().get("body"));
					i.putExtra(Intent.EXTRA_SUBJECT, mailTo.getHeaders().get("subject"));
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
					i.setType("message/rfc822");
					startActivity(i);
				} catch (ActivityNotFoundException ex) {
					UiHelper.showErrorDialogWithTitleRes(ManagedContentActivity.this, R.string.error_managed_content_2, R.string.error_managed_content);
				} catch (Exception ex) {
				}
				return true;
			} else if (url.endsWith("/Public/Home/LogOff")) {
				// The log-off link is swallowed and nothing loads.
				return true;
			} else if (url.endsWith("/Public/FindUs")) {
				Intent intent = new Intent(getBaseContext(), FindBranchActivity.class);
				ManagedContentActivity.this.startActivity(intent);
				return true;
			} else if (url.endsWith("/Public/Docs/Faqs")) {
				// Opens a new instance of this screen for the FAQ document, passing its document
				// id and title as extras.
				Intent intent = new Intent(getBaseContext(), ManagedContentActivity.class);
				intent.putExtra("documentId",
						ManagedContentActivity.this.getString(R.string.account_preview_settings_text_4));
				intent.putExtra("viewTitle", R.string.account_preview_settings_text_2);
				ManagedContentActivity.this.startActivity(intent);
				return true;
			} else if (url.endsWith("/Public/Home/LogOn")) {
				Intent intent = new Intent(getBaseContext(), HomeActivity.class);
				startActivity(intent);
				return true;
			} else if ("www.partnerbank.example".equalsIgnoreCase(Uri.parse(url)
					.getHost())) {
				// Opened in the external browser.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			} else if (url.endsWith("/Public/Docs/PrivacyPolicy?json=1")) {
				// Only the title changes here; the URL then goes on to the whitelist checks below.
				setTitle(R.string.title_managed_content_2);
			}


			// App URLs are handled by path and never loaded: loadinbrowser opens its url parameter
			// externally, openpreview shows or skips the attachment dialog, and popcurrentview
			// goes back.
			if (WhiteListUtil.isAppUrl(url)) {
				Uri uri = Uri.parse(url);
				String pathname = uri.getPath();
				if (pathname.equals("/loadinbrowser")) {
					String link = uri.getQueryParameter("url");
					view.stopLoading();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					startActivity(intent);
				} else if (pathname.equals("/openpreview")) {
					String onClick = uri.getQueryParameter("content");
					String message = uri.getQueryParameter("confirmmsg");
					String id = uri.getQueryParameter("msgid");
					String isSuppressButton = uri.getQueryParameter("allowsuppress");
					// Only allowsuppress=true, ignoring case and surrounding spaces, lets the user
					// suppress the dialog.
					boolean canSuppress = isSuppressButton != null && isSuppressButton.trim().equalsIgnoreCase("true");
					Bundle bundle = new Bundle();

					bundle.putString("message_dialog_content_url", onClick);
					bundle.putBoolean("message_dialog_can_suppress", canSuppress);
					bundle.putString("message_dialog_id", id);

					// For the attachment security warning id, the text comes from a local string
					// resource instead of the confirmmsg parameter.
					if ("smcAttachmentSecurityWarning".equals(id)) {
						bundle.putString("message_dialog_confirmation_message", getString(R.string.managed_content_text));
					} else {
						bundle.putString("message_dialog_confirmation_message", message);
					}

					// With an id, the stored preference may skip the dialog and start the download
					// directly; without one, the dialog is always shown and populateMessageDialog
					// then shows the suppress checkbox.
					if (id != null) {
						UserPreference pref = UserPreferenceHelper.getUserPreference();
						boolean shouldHideDialog;
						if (id.equals("alertsEnrollmentDialogId")) {
							shouldHideDialog = pref.alertsEnrollmentDialogHidden;
						} else {
							shouldHideDialog = pref.dismissedKeys.contains(id);
						}
						if (shouldHideDialog) {
							executeTask(DownloadFileTask.class, onClick);
						} else {
							showDialog(111, bundle);
						}
					} else {
						showDialog(111, bundle);
					}
				} else if (pathname.equals("/popcurrentview")) {
					// The result is ignored; a page with no history stays as it is.
					navigateBackOrFinish();
				}
				return true;
			} else if (WhiteListUtil.isWhiteListed(url)) {
				// Links leaving the legacy secure message center are not loaded in place.
				String currentUrl = webView.getUrl();
				String legacySMCUrl = ChaseApplication.getInstance().getEnvironmentValue("legacy_secure_message_center");
				boolean isSMCUrl = false;
				// The link counts as leaving when the page shown starts with the configured legacy
				// message center URL and the target does not; such a link falls through to the
				// confirmation below.
				if (StringUtil.isNotEmpty(currentUrl) && currentUrl.startsWith(legacySMCUrl)
						&& StringUtil.isNotEmpty(url) && !url.startsWith(legacySMCUrl)) {
					isSMCUrl = true;
				}
				if (!isSMCUrl) {
					view.loadUrl(url);
					return false;
				}
			}
			// Anything not handled above is stopped; only http and https URLs get dialog 112,
			// which offers the external browser, and other schemes are dropped.
			view.stopLoading();
			if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				showDialog(112, bundle);
			}
			return true;
		}
	}

	/**
	 * Returns true only when the WebView went back a page, which lets onKeyDown consume the back
	 * key; otherwise the key goes to the default handling.
	 */
	private boolean navigateBackOrFinish() {
		if (StringUtil.isNotEmpty(currentUrl)) {
			// The suffix is the message-center index page with channelId=MOD, matched against the
			// end of currentUrl.
			String smcDocsURL = String.format(
					".bank.example/smc/app/index.html?channelId=%s",
					"MOD");
			// The screen finishes when currentUrl is that page and the last reported view is none,
			// message-view, nav-peek or message-reply, or when it is the contact-us page; the
			// back-history check still runs afterwards.
			if ((currentUrl.endsWith(smcDocsURL) && (currentView == null
					|| currentView.equals("message-view")
					|| currentView.equals("nav-peek")
					|| currentView.equals("message-reply")))
					|| currentUrl.endsWith("/Public/Docs/ContactUs?json=1")) {
				finish();
			}
		}
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

  /**
   * Loads a local HTML page made from two string resources around the HTML-escaped failing URL; a
   * null URL is written as the text null.
   */
  protected void showErrorPage(WebView view, String failingUrl) {
	  try {
      view.stopLoading();
    } catch (Exception ex) {
    }
	  // Storing the failing URL makes a later refreshContent retry it while the WebView has no
	  // history.
	  currentUrl = failingUrl;
	  if (!isFinishing()) {
		  StringBuilder strBuidler = new StringBuilder();
		  strBuidler.append(getString(R.string.managed_content_text_4));
		  strBuidler.append(TextUtils.htmlEncode(String.valueOf(currentUrl)));
		  strBuidler.append(getString(R.string.managed_content_text_5));
		  webView.loadDataWithBaseURL(null, strBuidler.toString(), "text/html", "utf-8", null);

	  }
  }

	@Override
	public final String getScreenAccess() {
		if (specifiedUri != null && specifiedUri.equalsIgnoreCase("legal-agreement/detail")) {
			return "public";
		}
		return super.getScreenAccess();
	}

	@Override
	public final String getScreenName() {
		if (specifiedUri != null) {
			return specifiedUri;
		}
		return super.getScreenName();
	}

  /**
   * Back-key hook for the base class; the result of navigateBackOrFinish is dropped.
   */
  protected final void handleBackKey() {
    navigateBackOrFinish();
  }

  @Override
  protected Dialog onCreateDialog(int id, final Bundle bundle) {
    // Ids other than 111 and 112 return whatever the base class creates.
    Dialog d = super.onCreateDialog(id, bundle);

    switch (id) {
      case 111:
        // Dialog 111 is the attachment confirmation, built from the bundle passed to showDialog.
        return populateMessageDialog(bundle, null);

      case 112:
        final JPDialog.Builder builder = new JPDialog.Builder(this);
        // The positive button, labelled cancel, only closes the dialog; the negative button opens
        // the bundle's url, trimmed, in an external activity.
        builder
            .setTitle(R.string.title_managed_content)
            .setMessage(R.string.message_chase_webview_client)
            .setCancelable(true)
            .setPositiveButton(R.string.button_cancel,
                null)
            .setNegativeButton(R.string.button_negative_3,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog,
                                      int which) {
                    BehaviorAnalyticsAspect.getInstance().trackAlertButtonClick(dialog, which);
                    dialog.dismiss();
                    Intent intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(bundle.getString(
                            "url").trim()));
                    ManagedContentActivity.this
                        .startActivity(intent);
                  }
                });
        d = builder.create();
        break;
      default:
    }
    return d;
  }

	/**
	 * Builds or refills the message dialog from the bundle: a new untitled Dialog when dialog is
	 * null, otherwise the passed one is reused, so onPrepareDialog can apply a new bundle to the
	 * cached instance.
	 */
	private Dialog populateMessageDialog(Bundle bundle, Dialog dialog) {
		final boolean hasMessageDialogId = bundle.containsKey("message_dialog_id");
		final String messageDialogId = bundle.getString("message_dialog_id");
		final Dialog dialogRef;
		if (dialog == null) {
			dialogRef = new Dialog(this);
		} else {
			dialogRef = dialog;
		}
		if (dialog == null) {
			dialogRef.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		// The layout is set again on reuse, so the views and listeners below are bound fresh for
		// the current bundle.
		dialogRef.setContentView(R.layout.activity_managed_content);

		if (bundle.containsKey("message_dialog_title")) {
			TextView titleText = (TextView) dialogRef.findViewById(R.id.messageDialogTitle);
			titleText.setText(bundle.getString("message_dialog_title"));

			dialogRef.findViewById(R.id.messageHeaderLayout).setVisibility(View.VISIBLE);
		}

		final String contentUrl = bundle.getString("message_dialog_content_url");

		// Without a message_dialog_id key the checkbox is always shown; with one, only when the
		// bundle allows it.
		final boolean canSuppress = bundle.getBoolean("message_dialog_can_suppress", false) || !hasMessageDialogId;

		int suppressCheckboxState = View.GONE;
		if (canSuppress) {
			suppressCheckboxState = View.VISIBLE;
		}

		final CheckBox checkBox = (CheckBox) dialogRef.findViewById(R.id.suppressMessageCheckBox);
		((View) checkBox.getParent()).setVisibility(suppressCheckboxState);

		dialogRef.findViewById(R.id.messageOkButton).setOnClickListener(new View.OnClickListener() {
			private ManagedContentActivity activity = ManagedContentActivity.this;
			@Override
			public void onClick(final View v) {
				BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
				UserPreference notViewed = UserPreferenceHelper.getUserPreference();
				// Both buttons store the opposite of the checkbox state under the dialog id and
				// save preferences before closing.
				notViewed.setKeyDismissed(messageDialogId, !checkBox.isChecked());
				UserPreferenceHelper.saveUserPreference();
				dialogRef.dismiss();
				// Only the OK button starts the download of the content URL.
				activity.executeTask(DownloadFileTask.class, contentUrl);
			}
		});
		dialogRef.findViewById(R.id.messageCancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
				UserPreference notViewed = UserPreferenceHelper.getUserPreference();
				notViewed.setKeyDismissed(messageDialogId, !checkBox.isChecked());
				UserPreferenceHelper.saveUserPreference();
				dialogRef.dismiss();
			}
		});
		TextView cloudContentCautionTextView = (TextView) dialogRef.findViewById(R.id.cloudContentCautionText);
		cloudContentCautionTextView.setText(bundle.getString("message_dialog_confirmation_message"));
		return dialogRef;
	}

  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog,
                                 final Bundle bundle) {
    super.onPrepareDialog(id, dialog, bundle);

    // onPrepareDialog runs on every showDialog, while onCreateDialog runs once per id, which is
    // why dialog 111 is refilled here.
    switch (id) {
      // For dialog -14, an AlertDialog, the negative button is rewired to show the please-wait
      // again while the page is still loading, then close.
      case -14:
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE)
            .setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(
                  final View v) {
                BehaviorAnalyticsAspect.getInstance().trackViewClick(v);
                if (!pageFinished) {
                  showPleaseWait(false);
                }
                dialog.dismiss();
              }
            });
        break;

      case 111:
        populateMessageDialog(bundle, dialog);
        break;

    }
  }

	@Override
	protected void onPause() {
		super.onPause();
		// WebView.onPause exists from Honeycomb on and pauses the WebView while the activity is
		// paused.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && webView != null) {
			webView.onPause();
		}
		// Cookie syncing stops while paused and restarts in onResume.
		CookieSyncManager cookieSyncMngr = CookieSyncManager.getInstance();
		cookieSyncMngr.stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// CookieSyncManager.createInstance must run before getInstance, which otherwise throws.
		CookieSyncManager.createInstance((ChaseApplication) getApplication());
		CookieSyncManager.getInstance().startSync();
	}

	@Override
	protected void refreshContent() {
		super.refreshContent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.onResume();
		}
		// A WebView with back history is left alone, so returning to the screen does not reload
		// over the user's navigation; otherwise currentUrl takes priority over content.
		boolean needToLoadPage = webView != null && !webView.canGoBack();
		if (needToLoadPage) {
			Bundle originIntentExtras = getIntent().getExtras();
			if (StringUtil.isNotEmpty(currentUrl)) {
				applyViewTitle(originIntentExtras);
				showLanguageSpeedbump();
				loadUrlWithCookies(currentUrl);
			} else if (StringUtil.isNotEmpty(content)) {
				applyViewTitle(originIntentExtras);
				showLanguageSpeedbump();
				// Raw content loads with an empty base URL.
				webView.loadDataWithBaseURL("", content, "text/html", "utf-8", null);
			}
		}
	}

  /**
   * WebView cookie manager, set in onAuthenticatedCreate; loadUrlWithCookies writes the copied
   * cookies into it.
   */
  private CookieManager cookieManager;

	/**
	 * Returns a GMT expiry string for a cookie header: max-age -1 becomes now plus 999 seconds,
	 * 3600 becomes one hour from now, and Integer.MAX_VALUE or more, or Integer.MIN_VALUE or less,
	 * gives an empty string.
	 */
	protected static String formatCookieExpiry(final HttpCookie cookie) {
		final Calendar calendar = Calendar.getInstance();

		String expires = "";

		if (cookie.getMaxAge() == -1) {
			// Session cookie: give it an expiry 999 seconds from now.
			calendar.add(Calendar.SECOND, 999);
			expires = calendar.getTime().toGMTString();
		} else if (cookie.getMaxAge() > Integer.MIN_VALUE && cookie.getMaxAge() < Integer.MAX_VALUE) {
			calendar.add(Calendar.SECOND, (int) cookie.getMaxAge());
			expires = calendar.getTime().toGMTString();
		}

		return expires;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The button bar and the WebView are torn down only when the activity is finishing.
		if (isFinishing() && webView != null) {
			((ViewGroup) findViewById(R.id.button_bar)).removeAllViews();
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// An open panel consumes the back key first, then the WebView's history; only when both
		// decline does the default handling run.
		if (collapsePanelOnBack(keyCode)) return true;
		if (keyCode == KeyEvent.KEYCODE_BACK && navigateBackOrFinish()) {
			return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A language change finishes the screen; refreshContent is still called afterwards.
		if (!newConfig.locale.getLanguage().equalsIgnoreCase(language)) {
			finish();
		}
		refreshContent();
	}

  @Override
  public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
    setContentLayout();

    // The WebView is created only once, so a later call keeps the existing one with its client and
    // settings.
    if (this.webView == null) {
      this.webView = new WebView(this);
      this.webView.setLayoutParams(new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      this.webView.setWebViewClient(new ChaseWebViewClient());
      webView.getSettings().setJavaScriptEnabled(true);

      webView.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onConsoleMessage(final ConsoleMessage cm) {
          String message = cm.message();

          // The prefix is 18 characters long, so the message current view is - message-view stores
          // message-view.
          if (message != null && message.startsWith("current view is - ")) {
            currentView = message.substring(18);
          }

          cm.lineNumber();
          cm.sourceId();
          // Returning true marks the console message as handled.
          return true;
        }
      });

      // don't cache the app files in the WebView
      webView.getSettings().setAppCacheEnabled(false);
    }

    Bundle extras = getIntent().getExtras();
    applyViewTitle(extras);
		specifiedUri = extras.getString("specifiedUriForActivity");
		if (StringUtil.isEmpty(specifiedUri)) {
			String webUrl = extras.getString("webUrl");
			// A web URL containing /smc/ sets flagU on the application session, creating a session
			// first when none exists.
			if( StringUtil.isNotEmpty(webUrl) && webUrl.contains("/smc/")) {
				//setup session for possible U flag to access SMC app.
				ChaseApplication application = (ChaseApplication) getApplication();
				if (application.session == null) {
					application.session = new Session();
				}
				application.session.flagU = true;
			}
			specifiedUri = webUrl!=null?webUrl: extras.getString("documentId");
		}

    showLanguageSpeedbump();

    // Cookies are accepted so that loadUrlWithCookies can install them.
    cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    contentFrame = (FrameLayout) findViewById(R.id.parentPanel);

    if (BundleUtil.getBoolean(getIntent().getExtras(), "pinchZoom")) {
      webView.getSettings().setBuiltInZoomControls(true);
    }

    if (BundleUtil.hasKey(extras, "userAgent")) {
      webView.getSettings().setUserAgentString((String) BundleUtil.getValue(extras, "userAgent"));
    }

    // Records the URL or content to show, or starts the fetch task, before the WebView is added to
    // the frame.
    loadContentFromBundle(extras);

    contentFrame.addView(webView);

    // Remember the current language so we can determine when it changes in the onConfigurationChanged handler
    language = Locale.getDefault().getLanguage();

    // Interception starts only here, after all setup.
    this.interceptingResponses = true;
  }


    /**
     * Subclasses may override this to inflate a different layout.
     */
    protected void setContentLayout() {
        inflateContentWithToolbar(R.layout.activity_managed_content_2);
    }

    /**
     * Chooses what to show by key, first match wins: documentId with EXTRA_ANCHOR builds a content
     * URL, then content, then webUrl, and a documentId alone starts RetrieveContentTask; the first
     * three only store values here.
     */
    protected void loadContentFromBundle(Bundle extras) {
		if (BundleUtil.hasKey(extras, "documentId") && BundleUtil.hasKey(extras, "EXTRA_ANCHOR")) {
			String docId = (String) BundleUtil.getValue(extras, "documentId");
			String anchor = (String) BundleUtil.getValue(extras, "EXTRA_ANCHOR");
			JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
			Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
			ChaseApplication application = ChaseApplication.getInstance();
			if (registry.contentService == null) {
				registry.contentService = new ContentService(applicationContext, application);
			}
			ContentService contentService = registry.contentService;
			// For example, docId 42 with anchor top gives <gwo
			// url><path_content>?type=raw&channelId=<channel id>&documentId=42#top. The anchor
			// is appended only when it is non-empty.
			StringBuilder url = new StringBuilder();
			new AppFlavor();
			url.append(contentService.getGwoUrl(true)).append(
			UrlProperties.getInstance(contentService.context)
			    .properties.getProperty(String.format("environment.URL.%s",
					"path_content")));
		url.append(String.format("?type=%s", "raw"));
		url.append(String.format("&channelId=%s",
			contentService.applicationInfo.getChannelId()));
		url.append(String.format("&documentId=%s", docId));
		if (StringUtil.isNotEmpty(anchor)) {
			url.append(String.format("#%s", anchor));
		}
		currentUrl = url.toString();
		} else if (BundleUtil.hasKey(extras, "content")) {
			content = extras.getString("content");
		} else if (BundleUtil.hasKey(extras, "webUrl")) {
			currentUrl = (String) BundleUtil.getValue(extras, "webUrl");
		} else {
			if (BundleUtil.hasKey(extras, "documentId")) {
				executeTask(RetrieveContentTask.class, (String) BundleUtil.getValue(extras, "documentId"));
			}
		}
	}

/**
 * Clears the title, then uses the viewTitle resource, else a non-empty viewTitleString, else a
 * fixed default unless no_title is true, which leaves it empty; a viewHeader extra also sets and
 * shows the header text.
 */
protected void applyViewTitle(Bundle extras) {
    setTitle("");
    int viewTitle = extras.getInt("viewTitle", -1);
	String viewTitleString = extras.getString("viewTitleString");
	if (viewTitle != -1) {
      setTitle(extras.getInt("viewTitle"));
	}
	else if (StringUtil.isNotEmpty(viewTitleString)) {
	  setTitle(viewTitleString);
	}
	else {
      boolean hideTitle = extras.getBoolean("no_title", false);
      if (!hideTitle) {
        setTitle("Bank");
      }
    }
    int viewHeader = extras.getInt("viewHeader", -1);
    if (viewHeader != -1) {
      TextView header = (TextView) findViewById(R.id.viewHeaderTitle);
      header.setText(viewHeader);
      header.setVisibility(View.VISIBLE);
    }
  }

	/**
	 * Shows at most one language dialog, and only when the default locale is not English; once
	 * speedbumpShown is set both lookups stop, and the viewTitle extra is checked before
	 * speedbump_id.
	 */
	private void showLanguageSpeedbump() {
		Bundle extras = getIntent().getExtras();
		new AppFlavor();
		if (!Locale.getDefault().getLanguage().equalsIgnoreCase("EN")) {
			int viewTitleInt = extras.getInt("viewTitle", -1);
			if (viewTitleInt != -1 && !speedbumpShown) {
				switch (viewTitleInt) {
					case R.string.managed_content_text_3:
						ChaseDialogFragment.show(JPActivityDialogUtil.languageSpeedbumpLinkDialog(this), this);
						speedbumpShown = true;
						break;
					case R.string.managed_content_text_8:
					case R.string.managed_content_text_9:
					case R.string.managed_content_text_10:
						ChaseDialogFragment.show(JPActivityDialogUtil.languageSpeedbumpLinkDialog(this), this);
						speedbumpShown = true;
						break;
					case R.string.managed_content_text_7:
						ChaseDialogFragment.show(JPActivityDialogUtil.languageSpeedbumpDialog(this), this);
						speedbumpShown = true;
						break;
					default:
				}
			}
			// Reached with speedbumpShown still false only when the viewTitle lookup showed
			// nothing.
			int speedId = extras.getInt("speedbump_id", -1);
			if (speedId != -1 && !speedbumpShown) {
				switch (speedId) {
					case R.string.managed_content_text_3:
						ChaseDialogFragment.show(JPActivityDialogUtil.languageSpeedbumpLinkDialog(this), this);
						speedbumpShown = true;
						break;
					case R.string.managed_content_text_6:
						ChaseDialogFragment.show(JPActivityDialogUtil.languageSpeedbumpLinkDialog(this), this);
						speedbumpShown = true;
						break;
					default:
				}
			}
		}
	}

	/**
	 * Loads a whitelisted URL after copying the application's cookies into the WebView; other http
	 * or https URLs show dialog 112 instead, and the finally block tracks the requested URL on
	 * every path.
	 */
	protected final void loadUrlWithCookies(String url) {
		final String requestedUrl = url;
		try {
			if (!WhiteListUtil.isWhiteListed(url)) {
				if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					showDialog(112, bundle);
				}
				return;
			}
			ChaseApplication application = (ChaseApplication) getApplication();
			CookieStore cookieStore = application.cookieManager.getCookieStore();
			List<HttpCookie> cookies = cookieStore.getCookies();
			Bundle extras = getIntent().getExtras();
			boolean fromSMC = false;
			if (BundleUtil.hasKey(extras, "FROM_SMC")) {
				fromSMC = extras.getBoolean("FROM_SMC");
			}
			String domain;
			// Each cookie becomes a header such as name=value; path=/; domain=d; expires=...;
			// secure; set for the target URL, and FROM_SMC replaces every domain with one fixed
			// domain.
			for (HttpCookie cookie : cookies) {
				if (fromSMC) {
					domain = ".bank.example";
				} else {
					domain = cookie.getDomain();
				}
				String cookieString = String.format("%s=%s; path=%s; domain=%s%s%s%s;",
						cookie.getName(),
						cookie.getValue(),
						cookie.getPath(),
						domain,
						String.format("; expires=%s", formatCookieExpiry(cookie)),
						"",
						"; secure"
				).trim();
				cookieManager.setCookie(url, cookieString);
			}
			// Add a test cookie
			String testCookieString = String.format("testCookie=value; path=/; domain=.bank.example");
			cookieManager.setCookie(url, testCookieString);
			// A sync of the cookies set above is requested before the page load starts.
			CookieSyncManager.getInstance().sync();
			// For FROM_SMC loads the three-letter language code of the default locale is appended
			// as a lang parameter, for example &lang=eng for English.
			if (fromSMC) {
				if (!"PBD".equals("MOD")) {
					url += String.format("&lang=%s", Locale.getDefault().getISO3Language());
				}
			}
			webView.loadUrl(url);
		} finally {
			BehaviorAnalyticsAspect.getInstance().trackEvent(requestedUrl);
		}
	}

	@Override
	public void onUserInteraction() {
		// Records the time of the last interaction on the elapsed-realtime clock, which ignores
		// wall-clock changes.
		lastUserInteractionTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Subclasses return true to download pdf links directly with DownloadFileTask, ahead of the
	 * confirmation branch.
	 */
	protected boolean shouldOpenPdfExternally() { return false; }

	/**
	 * Confirming either language speedbump clears the shared active flag and closes the screen.
	 */
	@Subscribe
	public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
		String dialogId = event.id;
		if (dialogId.contentEquals("dialogLanguageSpeedbumpLink") || dialogId.contentEquals("dialogLanguageSpeedbump")) {
			JPActivity.speedbumpActive = false;
			finish();
		}
	}

	@Subscribe
	public void onNeutralButtonClick(AlertDialogNeutralEvent event) {
		String dialogId = event.id;
		if (dialogId.contentEquals("dialogLanguageSpeedbumpLink")) {
			int viewTitleInt = getIntent().getExtras().getInt("viewTitle", -1);
			String viewTitle = getIntent().getExtras().getString("viewTitleString", "");
			if (viewTitleInt == R.string.managed_content_text_8 || viewTitleInt == R.string.managed_content_text_9) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(getString(R.string.managed_content_text_13))));
			} else if (viewTitleInt == R.string.managed_content_text_10 || viewTitle.contentEquals(getString(R.string.managed_content_text_11))) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(JPService.getEspanolColProperty(ChaseApplication.getInstance(), getBaseContext()) + getString(R.string.managed_content_text_14))));

			} else if (viewTitle.contentEquals(getString(R.string.managed_content_text_12))) {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(JPService.getEspanolColProperty(ChaseApplication.getInstance(), getBaseContext())
								+ getString(com.braletec.sig.android.quickpay.R.string.url_path_quick_pay_legal_agreement_es))));

			} else {
				startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse(JPService.getEspanolColProperty(ChaseApplication.getInstance(), getBaseContext()) + getString(R.string.disclosures_detail_text))));
			}
		}
	}

}
