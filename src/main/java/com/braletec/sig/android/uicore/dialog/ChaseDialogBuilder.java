/*
 * Describes one dialog for ChaseDialogFragment: its texts, layout, flags that choose the kind of
 * dialog, and an optional payload or Intent that the positive button hands on. Callers fill the
 * public fields, and the object travels inside the fragment's arguments as a Parcelable. For that
 * reason writeToParcel and the private Parcel constructor must agree on field order.
 */
package com.braletec.sig.android.uicore.dialog;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ChaseDialogBuilder implements Parcelable {
    public String tag;
    public String title;
    public String message;
    public String positiveButtonText;
    public String negativeButtonText;
    public String neutralButtonText;
    public int layoutResId;
    /**
     * Package-private, like indeterminateProgress, so only classes in this package, such as
     * CoreDialogUtil, can set it directly.
     */
    int iconResId;
    public boolean cancelable;
    public boolean buttonsInLayout;
    boolean indeterminateProgress;

    public boolean customLayout;
    public boolean lockOrientation;
    public boolean customizeView;
    /**
     * When this is non-null it takes precedence over intent in the event that the positive button
     * posts.
     */
    public Serializable payload;
    public Intent intent;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the Parcel layout that the private constructor reads back,
        // so changing one side alone shifts every later field.
        dest.writeString(this.tag);
        dest.writeString(this.title);
        dest.writeString(this.message);
        dest.writeString(this.positiveButtonText);
        dest.writeString(this.negativeButtonText);
        dest.writeString(this.neutralButtonText);
        dest.writeInt(this.layoutResId);
        dest.writeInt(this.iconResId);
        dest.writeByte((byte) (this.cancelable ? 1 : 0));
        dest.writeByte((byte) (this.buttonsInLayout ? 1 : 0));
        dest.writeByte((byte) (this.indeterminateProgress ? 1 : 0));
        dest.writeByte((byte) (this.customLayout ? 1 : 0));
        dest.writeByte((byte) (this.lockOrientation ? 1 : 0));
        dest.writeByte((byte) (this.customizeView ? 1 : 0));
        dest.writeSerializable(this.payload);
        dest.writeParcelable(this.intent, flags);
    }

    public ChaseDialogBuilder() {
    }

    private ChaseDialogBuilder(Parcel in) {
        this.tag = in.readString();
        this.title = in.readString();
        this.message = in.readString();
        this.positiveButtonText = in.readString();
        this.negativeButtonText = in.readString();
        this.neutralButtonText = in.readString();
        this.layoutResId = in.readInt();
        this.iconResId = in.readInt();
        this.cancelable = in.readByte() != 0;
        this.buttonsInLayout = in.readByte() != 0;
        this.indeterminateProgress = in.readByte() != 0;
        this.customLayout = in.readByte() != 0;
        this.lockOrientation = in.readByte() != 0;
        this.customizeView = in.readByte() != 0;
        this.payload = (Serializable) in.readSerializable();
        // Uses the Intent class loader so the nested Parcelable can be rebuilt from the parcel.
        this.intent = in.readParcelable(Intent.class.getClassLoader());
    }

    public static final Creator<ChaseDialogBuilder> CREATOR = new Creator<ChaseDialogBuilder>() {
        public ChaseDialogBuilder createFromParcel(Parcel source) {
            return new ChaseDialogBuilder(source);
        }

        public ChaseDialogBuilder[] newArray(int size) {
            return new ChaseDialogBuilder[size];
        }
    };
}
