/*
 * Holds the settings for a date-picking dialog (title, bounds, preselected date, allowed dates and
 * selection flags) in public fields, and carries them across an Android Parcel. writeToParcel and
 * the Parcel constructor must handle the fields in the same order. CREATOR is how the platform
 * rebuilds an instance from a Bundle or Intent.
 */
package com.braletec.sig.android.uicore.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class CalendarDialogBuilder implements Parcelable {
    public String title;
    public List<String> options;
    public String label;
    public boolean minDateEnabled;
    public boolean maxDateEnabled;
    public Calendar minDate;
    public Calendar maxDate;
    public GregorianCalendar selectedDate;
    public boolean multiSelect;
    public boolean futureOnly;
    // only the dates in options can be picked
    public boolean limitToAvailableDates;

    public CalendarDialogBuilder() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format. Any field added or moved must be mirrored at the
        // same position in the Parcel constructor, or every later value is read into the wrong
        // field.
        dest.writeString(this.title);
        dest.writeByte(minDateEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(maxDateEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(futureOnly ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.minDate);
        dest.writeSerializable(this.selectedDate);
        dest.writeSerializable(this.maxDate);
        dest.writeStringList(this.options);
        dest.writeString(this.label);
        dest.writeByte(multiSelect ? (byte) 1 : (byte) 0);
        dest.writeByte(limitToAvailableDates ? (byte) 1 : (byte) 0);
    }

    protected CalendarDialogBuilder(Parcel in) {
        this.title = in.readString();
        // Each boolean comes back from a single byte, and any non-zero value reads as true.
        this.minDateEnabled = in.readByte() != 0;
        this.maxDateEnabled = in.readByte() != 0;
        this.futureOnly = in.readByte() != 0;
        this.minDate = (GregorianCalendar) in.readSerializable();
        this.selectedDate = (GregorianCalendar) in.readSerializable();
        this.maxDate = (GregorianCalendar) in.readSerializable();
        this.options = in.createStringArrayList();
        this.label = in.readString();
        this.multiSelect = in.readByte() != 0;
        this.limitToAvailableDates = in.readByte() != 0;
    }

    public static final Creator<CalendarDialogBuilder> CREATOR = new Creator<CalendarDialogBuilder>() {
        @Override
        public CalendarDialogBuilder createFromParcel(Parcel source) {
            return new CalendarDialogBuilder(source);
        }

        @Override
        public CalendarDialogBuilder[] newArray(int size) {
            return new CalendarDialogBuilder[size];
        }
    };
}
