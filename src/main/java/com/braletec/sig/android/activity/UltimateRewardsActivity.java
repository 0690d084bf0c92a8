/*
 * Shows a rewards website inside a WebView, hands matching session cookies over to it before the
 * first load, and restores or reloads pages after the activity is recreated. The inner client
 * handles the loading flow: it checks the connection by fetching the first request itself, shows a
 * retry dialog when a load fails, and sends mailto, tel, PDF and flagged links outside the
 * WebView. PDFs are downloaded by a background task that writes them to app storage and opens a
 * viewer. The activity, its client and its dialogs share several fields: pendingUrl, loadedUrl,
 * interceptRequests and speedbumpNeeded.
 */
package com.braletec.sig.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Html;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.SessionKeepAliveService;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;
import android.net.MailTo;
import com.braletec.sig.android.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

@EnglishOnlySupported(value = "speedbump")
public class UltimateRewardsActivity extends JPActivity
{
  /**
   * Created in onCreateScreen; the back key, retryUrl, the lifecycle callbacks and the client all
   * act on this one view.
   */
  private WebView webView;
  /**
   * Reset to the elapsed time since boot on every user interaction.
   */
  private long startTime;
  private UltimateRewardsActivity activity;
  /**
   * Failing URL recorded by onReceivedError, which the positive button of dialog 555 passes to
   * retryUrl.
   */
  private String pendingUrl;
  /**
   * While true, showPleaseWait shows nothing; the negative button of dialog 557 clears it.
   */
  private boolean speedbumpNeeded;
  /**
   * URL of the last finished page, saved with the instance state so that onCreateScreen can tell
   * whether the home page was showing.
   */
  private String loadedUrl;
  /**
   * True until a probed request returns content; after that the WebView fetches requests itself.
   */
  private boolean interceptRequests;
  /**
   * Start address taken from the "webUrl" extra; stays null if the extra is absent.
   */
  private String webUrl = null;

  @Override
  public final void onCreateScreen(Bundle bundle)
  {
    inflateContentWithToolbar(R.layout.activity_ultimate_rewards);
    Bundle extras = getIntent().getExtras();
    ChaseApplication.getInstance();
    // The speedbump is flagged only when the device language is not English and no speedbump is
    // active yet.
    if (!"PBD".equals("MOD") && !Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && !JPActivity.speedbumpActive)
    {
      this.speedbumpNeeded = true;
    }
    this.activity = this;
    getResources();
    setTitle(Html.fromHtml("Ultimate Rewards"));
    if (BundleUtil.hasKey(extras, "webUrl"))
    {
      this.webUrl = (String) BundleUtil.getValue(extras, "webUrl");
    }
    // Set before the client is attached so that the first request of the first load is probed.
    this.interceptRequests = true;
    this.webView = (WebView) findViewById(R.id.web_view);
    this.webView.setWebViewClient(new ChaseWebViewClient());
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.getSettings().setLoadWithOverviewMode(true);
    this.webView.getSettings().setUseWideViewPort(true);
    this.webView.getSettings().setDomStorageEnabled(true);
    if (BundleUtil.hasKey(extras, "userAgent"))
    {
      this.webView.getSettings().setUserAgentString((String) BundleUtil.getValue(extras, "userAgent"));
    }
    if (!this.webView.canGoBack())
    {
      if (bundle != null)
      {
        // After recreation the home page is loaded fresh, while any other page gets the WebView's
        // saved history back.
        if (bundle.containsKey("BUNDLE_LOADED_URL")
            && "https://m.urshop.braletec.com/rewards/partner/rewardsHome.do".equalsIgnoreCase(bundle.getString("BUNDLE_LOADED_URL")))
        {
          this.webView.loadUrl("https://m.urshop.braletec.com/rewards/partner/rewardsHome.do");
          return;
        }
        this.webView.restoreState(bundle);
        return;
      }
      String url = this.webUrl;
      // Hand the session cookies over to the WebView before the first load
      CookieSyncManager.createInstance(this);
      CookieManager cookieManager = CookieManager.getInstance();
      // With no start URL there is no host, so the loop below copies no cookies.
      String host = url != null ? Uri.parse(url).getHost() : null;
      for (HttpCookie cookie : ((ChaseApplication) getApplication()).cookieManager.getCookieStore().getCookies())
      {
        // Only cookies whose domain matches the start host are copied; for example, a domain with
        // a leading dot matches a host that is one label longer.
        if (host == null || cookie.getDomain() == null || !HttpCookie.domainMatches(cookie.getDomain(), host))
        {
          continue;
        }
        // Each cookie is written as name=value with its domain and expiry and is set under the
        // start URL.
        cookieManager.setCookie(url, new StringBuilder(String.valueOf(cookie.getName())).append("=").append(cookie.getValue())
            .append("; domain=").append(cookie.getDomain()).append("; expires=")
            .append(ManagedContentActivity.formatCookieExpiry(cookie)).toString());
      }
      this.webView.loadUrl(url);
      return;
    }
  }

  @Override
  protected final void applySpeedbump()
  {
    ChaseApplication.getInstance();
    if (!"PBD".equals("MOD") && !Locale.getDefault().getLanguage().equalsIgnoreCase("EN") && !JPActivity.speedbumpActive)
    {
      this.speedbumpShown = true;
      showDialog(557);
    }
    JPActivity.speedbumpActive = true;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    this.webView.saveState(outState);
    outState.putString("BUNDLE_LOADED_URL", this.loadedUrl);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // A collapsible panel takes the back key before the page history does.
    if (collapsePanelOnBack(keyCode))
    {
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      if (this.webView.getUrl() != null && this.webView.getUrl().contains("rewardsHome.do"))
      {
        this.activity.finish();
      }
      WebBackForwardList history = this.webView.copyBackForwardList();
      // Skip over the blank page shown after a load error
      if (history.getCurrentIndex() > 1 && "about:blank".equals(history.getItemAtIndex(history.getCurrentIndex() - 1) != null
          ? history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl() : null))
      {
        String url = history.getItemAtIndex(history.getCurrentIndex() - 2).getUrl();
        this.webView.loadUrl(url);
        return true;
      }
      if (this.webView.canGoBack())
      {
        this.webView.goBack();
        return true;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * For example, "x?a=1&chasewebview=false" becomes "x?a=1" and "x?chasewebview=false&a=1" becomes
   * "x?&a=1".
   */
  private static String removeChaseWebViewParam(String url)
  {
    return url.replace("?chasewebview=false", "?").replace("&chasewebview=false", "");
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
    switch (id)
    {
    case 555:
    {
      String title = getResources().getString(R.string.ultimate_rewards_text_2);
      localBuilder.setMessage(getResources().getString(R.string.ultimate_rewards_text)).setTitle(title).setIcon(0).setCancelable(false).setPositiveButton(R.string.button_positive_5, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          BehaviorAnalyticsAspect.getInstance();
          BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
          // Retries the URL recorded by the last onReceivedError.
          retryUrl(UltimateRewardsActivity.this, pendingUrl);
          dialog.dismiss();
        }
      }).setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          BehaviorAnalyticsAspect.getInstance();
          BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
          dialog.dismiss();
          activity.finish();
        }
      });
      return localBuilder.create();
    }
    case 556:
    {
      localBuilder.setMessage(getResources().getString(R.string.ultimate_rewards_text_3)).setTitle(null).setIcon(null).setCancelable(true).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          BehaviorAnalyticsAspect.getInstance();
          BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
          dialog.dismiss();
        }
      });
      return localBuilder.create();
    }
    case 557:
    {
      localBuilder.setTitle(getString(R.string.title_ultimate_rewards));
      localBuilder.setMessage(getString(R.string.message_ultimate_rewards)).setCancelable(true);
      localBuilder.setPositiveButton(R.string.button_positive_6, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          BehaviorAnalyticsAspect.getInstance();
          BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
          // Choosing to leave clears the global flag, so a later screen can raise the speedbump
          // again.
          JPActivity.speedbumpActive = false;
          UltimateRewardsActivity.this.finish();
        }
      });
      localBuilder.setNegativeButton(R.string.button_negative_8, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          BehaviorAnalyticsAspect.getInstance();
          BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
          // Staying on the page lets showPleaseWait display the progress dialog again.
          speedbumpNeeded = false;
          dialog.dismiss();
        }
      });
      return localBuilder.create();
    }
    default:
      return super.onCreateDialog(id);
    }
  }

  /**
   * Runs on the task's background thread. It names the file after the last path segment of the
   * URL, copies the body into the app's external files directory, and starts a PDF viewer; an
   * exception here turns into the task's error code.
   */
  private static void downloadAndOpenPdf(UltimateRewardsActivity activity, String pdfUrl) throws IOException
  {
    URL url;
    String fileName;
    try
    {
      url = new URL(pdfUrl);
      String path = url.getFile();
      if (path == null)
      {
        return;
      }
      String cleanedPath = path.replace("?chasewebview=false", "?").replace("&chasewebview=false", "");
      // Everything after the last slash becomes the file name; for example "/docs/terms.pdf" gives
      // "terms.pdf".
      fileName = cleanedPath.substring(cleanedPath.lastIndexOf("/") + 1, cleanedPath.length());
    }
    catch (MalformedURLException e)
    {
      e.getMessage();
      return;
    }
    // The connection is opened before the storage check, so the unwritable branch must close the
    // stream itself.
    InputStream inputStream = url.openConnection().getInputStream();
    String externalStorageState = Environment.getExternalStorageState();
    boolean mediaWritable;
    boolean mediaAvailable;
    // "mounted" means read-write and "mounted_ro" means read-only; only the read-write state leads
    // to a write.
    if ("mounted".equals(externalStorageState))
    {
      mediaWritable = true;
      mediaAvailable = true;
    }
    else if ("mounted_ro".equals(externalStorageState))
    {
      mediaAvailable = true;
      mediaWritable = false;
    }
    else
    {
      mediaWritable = false;
      mediaAvailable = false;
    }
    File file = new File(activity.getExternalFilesDir(null), fileName);
    if (mediaAvailable && mediaWritable)
    {
      try
      {
        FileOutputStream stream = new FileOutputStream(file);
        try
        {
          // Copies the body in 5120-byte chunks until read returns -1.
          byte[] buffer = new byte[5120];
          int read;
          while ((read = inputStream.read(buffer)) != -1)
          {
            stream.write(buffer, 0, read);
          }
          stream.flush();
        }
        finally
        {
          stream.close();
        }
      }
      finally
      {
        inputStream.close();
      }
    }
    else
    {
      inputStream.close();
      // DownloadAndOpenPdfTask reports this as a download error.
      throw new IOException("External storage is not writable");
    }
    // When no app can show the PDF, startActivity throws ActivityNotFoundException, which the task
    // maps to dialog 556.
    Intent intent = new Intent("android.intent.action.VIEW");
    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
  }

  // Goes back if the url is the previous history entry, otherwise loads it again
  private static void retryUrl(UltimateRewardsActivity activity, String url)
  {
    // A null or empty URL does nothing. Going back instead of loading keeps the history from
    // adding the same entry again.
    if (StringUtil.isNotEmpty(url))
    {
      WebBackForwardList history = activity.webView.copyBackForwardList();
      if (url.equals(history != null && history.getCurrentIndex() > 0
          ? history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl() : null))
      {
        activity.webView.goBack();
        return;
      }
      activity.webView.loadUrl(url);
    }
  }

  @Override
  public final void showPleaseWait(boolean show)
  {
    // Holds back the progress dialog while the speedbump is still pending.
    if (!this.speedbumpNeeded)
    {
      super.showPleaseWait(show);
    }
  }

  @Override
  public void onUserInteraction()
  {
    this.startTime = SystemClock.elapsedRealtime();
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.webView != null)
      this.webView.destroy();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    // JavaScript stays off while the activity is paused, and onResume turns it back on.
    this.webView.getSettings().setJavaScriptEnabled(false);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    this.webView.getSettings().setJavaScriptEnabled(true);
  }

  @Override
  public final void onKeepAlive()
  {
    // Creates the shared keep-alive service the first time it is needed and then runs a new
    // keep-alive task on every call.
    getApplication();
    JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
    Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
    ChaseApplication application = ChaseApplication.getInstance();
    if (registry.sessionKeepAliveService == null)
    {
      registry.sessionKeepAliveService = new SessionKeepAliveService(applicationContext, application);
    }
    SessionKeepAliveService keepAliveService = registry.sessionKeepAliveService;
    new SessionKeepAliveService.KeepAliveTask(keepAliveService).execute();
  }

  /**
   * Created once in onCreateScreen, so its pageStarted flag lasts for the life of the WebView.
   */
  private class ChaseWebViewClient extends WebViewClient
  {
    private UltimateRewardsActivity activity;
    /**
     * Makes sure the progress dialog is shown only for the first page start.
     */
    private boolean pageStarted = false;

    private ChaseWebViewClient()
    {
      this.activity = UltimateRewardsActivity.this;
    }

    // Probes the connection with the first request only; later requests load normally
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
      if (!this.activity.interceptRequests)
      {
        return super.shouldInterceptRequest(view, url);
      }
      // The app's HTTP helper fetches the URL itself. An SSL failure gives the error page with the
      // error code, and any other failure, or a missing body, gives the plain error page. On
      // success the fetched body is dropped and the WebView loads the URL as normal.
      HttpUrlConnectionHelper connection = new HttpUrlConnectionHelper(ChaseApplication.getInstance());
      HttpResponse response;
      try
      {
        response = connection.sendGet(url, null, false);
      }
      catch (ChaseException e)
      {
        if (e.getInnerException() instanceof SSLException)
        {
          return errorResponse(view, true);
        }
        return errorResponse(view, false);
      }
      if (response != null && response.content != null)
      {
        response.getContentType();
        String contentType = response.getContentType();
        if (contentType != null)
        {
          // Captures the value after "charset="; for example "text/html; charset=UTF-8" yields
          // "UTF-8".
          Pattern pattern = Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");
          if (contentType != null)
          {
            Matcher matcher = pattern.matcher(contentType);
            if (matcher.find())
            {
              matcher.group(1);
            }
          }
        }
        // Cleared only on success, so after an error page the next request is probed again.
        this.activity.interceptRequests = false;
        return super.shouldInterceptRequest(view, url);
      }
      return errorResponse(view, false);
    }

    /**
     * Builds a fixed UTF-8 HTML page that the WebView shows in place of the requested resource.
     */
    private WebResourceResponse errorResponse(WebView view, boolean isSSLError)
    {
      HttpResponse res;

      if (isSSLError)
      {
        view.getContext().getResources();
        res = new HttpResponse("<html><body><h1>We are temporarily unable to complete your request. Please try again later. Error code 1012</h1></body></html>");
      }
      else
      {
        view.getContext().getResources();
        res = new HttpResponse("<html><body><h1>We are temporarily unable to complete your request. Please try again later.</h1></body></html>");
      }
      byte[] byteArray = res.content.getBytes(Charset.forName("UTF-8"));
      ByteArrayInputStream in = new ByteArrayInputStream(byteArray);

      return new WebResourceResponse("text/html", "UTF-8", in);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
      // PDF links are downloaded by the task, so their load errors do not trigger a retry. Other
      // failures record the URL, blank the page (which onKeyDown later skips) and offer a retry.
      if (!failingUrl.contains(".pdf"))
      {
        this.activity.pendingUrl = failingUrl;
        this.activity.webView.loadUrl("about:blank");
        this.activity.showDialog(555);
      }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
      super.onPageStarted(view, url, favicon);
      if (!this.pageStarted)
      {
        this.activity.showPleaseWait(true);
        this.pageStarted = true;
      }
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
      super.onPageFinished(view, url);
      // Closes the progress dialog and records the URL so that onSaveInstanceState can store it.
      UiHelper.dismissPleaseWaitDialog(this.activity);
      this.activity.loadedUrl = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
      Uri uri = Uri.parse(url);
      if (url.startsWith("mailto:"))
      {
        try
        {
          // Opens an email composer with the address, subject and body. No matching app brings up
          // an error dialog, other exceptions are ignored, and the link is always consumed.
          MailTo mailTo = MailTo.parse(url);
          Intent intent = new Intent("android.intent.action.SEND");
          intent.putExtra("android.intent.extra.EMAIL", new String[] { mailTo.getTo() });
          intent.putExtra("android.intent.extra.TEXT", mailTo.getHeaders().get("body"));
          intent.putExtra("android.intent.extra.SUBJECT", mailTo.getHeaders().get("subject"));
          intent.setType("message/rfc822");
          this.activity.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
          UiHelper.showErrorDialogWithTitleRes(this.activity, R.string.error_managed_content_2, R.string.error_managed_content);
        }
        catch (Exception e)
        {
        }
        return true;
      }
      // Any URL containing ".pdf", query included, goes to the background download task.
      if (url.contains(".pdf"))
      {
        try
        {
          this.activity.executeTask(DownloadAndOpenPdfTask.class, new String[] { url });
        }
        catch (Exception e)
        {
          e.getMessage();
        }
        return true;
      }
      if (url.startsWith("tel:"))
      {
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(uri);
        // The dialer intent starts only if at least one app can handle it; the link is consumed
        // either way.
        if (this.activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0)
        {
          this.activity.startActivity(intent);
        }
        return true;
      }
      // Links flagged with chasewebview=false open outside the app
      if ((uri.isHierarchical() ? !uri.getBooleanQueryParameter("chasewebview", true) : true)
          && !url.contains("redirect.html"))
      {
        try
        {
          Uri externalUri = Uri.parse(removeChaseWebViewParam(url));
          Intent intent = new Intent("android.intent.action.VIEW", externalUri);
          this.activity.startActivity(intent);
          return true;
        }
        catch (Exception e)
        {
          return false;
        }
      }
      return false;
    }
  }

  /**
   * Runs the download through PleaseWaitTask. A null result means success; otherwise the error
   * code chooses between dialog 556 and a connection error.
   */
  public static class DownloadAndOpenPdfTask extends PleaseWaitTask
  {
    @Override
    protected final Object runInBackground(Object... params)
    {
      return downloadPdf((String[]) params);
    }

    @Override
    protected final void onTaskComplete(Object result)
    {
      String error = (String) result;
      if (error != null)
      {
        if ("PDF_READER_ERROR".equals(error))
        {
          ((UltimateRewardsActivity) this.activity).showDialog(556);
          return;
        }
        UiHelper.showErrorDialog((UltimateRewardsActivity) this.activity,
            com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
      }
    }

    /**
     * Only the first URL is used. The activity-not-found case is mapped to a reader error, and
     * every other exception to a download error.
     */
    private String downloadPdf(String... urls)
    {
      String url = urls[0];
      try
      {
        downloadAndOpenPdf((UltimateRewardsActivity) this.activity, url);
        return null;
      }
      catch (ActivityNotFoundException e)
      {
        e.getMessage();
        return "PDF_READER_ERROR";
      }
      catch (Exception e)
      {
        e.getMessage();
        return "PDF_DOWNLOAD_ERROR";
      }
    }
  }
}
