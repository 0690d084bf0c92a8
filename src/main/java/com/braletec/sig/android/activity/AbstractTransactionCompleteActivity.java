/*
 * Serves as the base for screens shown after a money movement completes. On first creation it
 * counts a significant event and may show the rate-app dialog. It offers footer buttons that start
 * other activities carrying the drawer state. It also has a save-receipt action that renders the
 * screen to a JPEG in a cache subdirectory and shares it through a FileProvider. When the activity
 * finishes, the saved receipt and that subdirectory are deleted. The back key opens
 * AccountsActivity through Navigator unless it first collapses a panel.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.fragment.dialogs.JPActivityDialogUtil;
import com.braletec.sig.android.navigation.Navigator;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

@MoveMoneyFlow
public abstract class AbstractTransactionCompleteActivity<T extends Transaction> extends AbstractTransactionDisplayActivity<T> {

    /**
     * Static, so it holds the name of the last receipt saved by any instance. onDestroy deletes
     * the file with this name.
     */
    private static String receiptFileName = "confirmation_receipt.jpg";

    @Override
    public void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        // Skipped after recreation, so a rotation neither counts the event twice nor shows the
        // prompt again.
        if (savedInstanceState == null) {
            PreferencesHelper.incrementSignificantEvents();

            AppFlavor appFlavor = new AppFlavor();
            if (appFlavor.shouldShowRatingPrompt()) {
                ChaseDialogFragment.show(JPActivityDialogUtil.rateAppDialog(this), this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleanup runs only when finishing, so the receipt survives a configuration-change
        // destroy. The file is deleted first because File.delete removes a directory only when it
        // is empty.
        if (isFinishing()) {
            File file = new File(getApplicationContext().getCacheDir(), "pdf_statement");
            File fileToBeDeleted = new File(file, receiptFileName);
            fileToBeDeleted.delete();
            file.delete();
        }
    }

    public final void setupPrimaryButton(Class<? extends JPActivity> actToOpen) {
        Button button1 = (Button) findViewById(R.id.footer_button_primary);
        button1.setVisibility(View.VISIBLE);
        button1.setText(R.string.btn_done);
        StartActivityListener listener = new StartActivityListener(this, actToOpen);
        // The primary button is labelled Done and opens the given activity with the drawer state
        // attached.
        button1.setOnClickListener(attachDrawerState(listener, this.drawerKey, getNavChildKey(true)));
    }

    protected final void setupSecondaryButton(Class<? extends JPActivity> actToOpen) {
        Button button1 = (Button) findViewById(R.id.footer_button_secondary);
        button1.setVisibility(View.VISIBLE);
        button1.setText(R.string.btn_make_another_transfer);
        StartActivityListener listener = new StartActivityListener(this, actToOpen);
        // Only the secondary button sets clearTop when starting its activity.
        listener.clearTop = true;
        button1.setOnClickListener(attachDrawerState(listener, this.drawerKey, getNavChildKey(true)));
    }

    protected final void setupSaveReceiptButton() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.footer_button_save_receipt_container);
        TextView saveReceiptButton = (TextView) findViewById(R.id.footer_button_save_receipt);
        saveReceiptButton.setText(R.string.btn_save_receipts);
        saveReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.aspectOf().trackViewClick(view);
                RelativeLayout content = (RelativeLayout) findViewById(R.id.screen_container);
                // The bitmap matches the container's current size, so the screen must already be
                // laid out; createBitmap rejects a zero width or height.
                Bitmap b = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
                b.setHasAlpha(false);
                Canvas c = new Canvas(b);
                // Painting white first gives transparent areas a white background, since JPEG
                // stores no alpha.
                c.drawColor(ContextCompat.getColor(AbstractTransactionCompleteActivity.this, R.color.white));
                content.draw(c);
                FileOutputStream fos = null;
                try {
                    File file = new File(getApplicationContext().getCacheDir(), "pdf_statement");
                    file.mkdirs();
                    // Each save uses a fresh name from the first 8 characters of a random UUID,
                    // such as receipt_1a2b3c4d.jpg.
                    receiptFileName = String.format("receipt_%s.%s", UUID.randomUUID().toString().subSequence(0, 8), "jpg");
                    File fileToBeSaved = new File(file, receiptFileName);
                    fos = new FileOutputStream(fileToBeSaved);
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos); //Bitmap压缩
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.braletec.sig.android.statementprovider", fileToBeSaved);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    // The share chooser opens only when some app handles ACTION_SEND for images,
                    // and the chosen app gets read permission on the URI.
                    if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(intent, null));
                    } else {
                        UiHelper.showErrorDialog(AbstractTransactionCompleteActivity.this, R.string.no_sharing_app);
                    }

                } catch (FileNotFoundException e) {
                    showGenericError(R.string.technical_difficulties_generic_message);
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            e.getMessage();
                        }
                    }
                    // The bitmap is recycled after compress, whether or not the share succeeded.
                    b.recycle();
                }

            }
        });
        layout.setVisibility(View.VISIBLE);
    }

    protected final void setupPayeeButton(Class<? extends JPActivity> actionToOpen, String payeeAdded) {
        Button button1 = (Button) findViewById(R.id.footer_button_primary);
        button1.setVisibility(View.VISIBLE);
        button1.setText(R.string.btn_pay_payee);
        StartActivityListener listener = new StartActivityListener(this, actionToOpen);
        // Passes the newly added payee to the opened screen as "payee_to_select".
        listener.extras.putString("payee_to_select", payeeAdded);
        button1.setOnClickListener(attachDrawerState(listener, this.drawerKey, getNavChildKey(true)));
    }

    public final void setupButton(int buttonTextId, Class<? extends JPActivity> actionToOpen) {
        Button button = (Button) findViewById(R.id.footer_button);
        button.setVisibility(View.VISIBLE);
        button.setText(buttonTextId);
        StartActivityListener listener = new StartActivityListener(this, actionToOpen);
        // The bill-pay add and edit completion screens also send "is_managing_payee" set to false.
        if ((this instanceof BillPayAddCompleteActivity) || (this instanceof BillPayEditCompleteActivity)) {
            Boolean isManagingPayee = false;
            listener.extras.putSerializable("is_managing_payee", isManagingPayee);
        }
        button.setOnClickListener(attachDrawerState(listener, this.drawerKey, getNavChildKey(false)));
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first collapses an open panel and consumes the key; otherwise Navigator handles the
        // key toward AccountsActivity before the default handling runs.
        if (collapsePanelOnBack(keyCode)) {
            return true;
        }
        Navigator.openActivity(keyCode, this, AccountsActivity.class);
        return super.onKeyDown(keyCode, event);
    }
}
