/*
 * Saved instance state for a detail view: view ids, hidden ids and child states ride alongside the
 * parent class's state, so they survive recreation through a Parcel. The Parcel constructor must
 * read in exactly the order writeToParcel writes. That order is the superclass state, then the two
 * id lists as serializables, then the child state list.
 */
package com.braletec.sig.android.view.detail;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class DetailViewState extends View.BaseSavedState {

	ArrayList<Integer> viewIds;
	ArrayList<Integer> hiddenIds;
    ArrayList<Parcelable> childStates;

    /**
     * The Parcelable contract requires this creator, and the platform calls it to rebuild the
     * state from a parcel.
     */
    public static final Parcelable.Creator<DetailViewState> CREATOR = new Parcelable.Creator() {

        public Object createFromParcel(Parcel in) {
            return new DetailViewState(in);
        }

        public Object[] newArray(int size) {
            return new DetailViewState[size];
        }
    };

    public DetailViewState(Parcelable superState, ArrayList<Integer> viewIds,
    		ArrayList<Integer> hiddenIds, ArrayList<Parcelable> childStates) {
        super(superState);
        this.viewIds = viewIds;
        this.hiddenIds = hiddenIds;
        this.childStates = childStates;
    }


    public DetailViewState(Parcel in) {
        super(in);
        viewIds = (ArrayList<Integer>) in.readSerializable();
        hiddenIds = (ArrayList<Integer>) in.readSerializable();
        // Passes this class's loader so that the parcelable child states in the list can be
        // unmarshalled.
        childStates = (ArrayList<Parcelable>) in.readArrayList(DetailViewState.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return this.getSuperState().describeContents();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeSerializable(viewIds);
        out.writeSerializable(hiddenIds);
        // Child states are written as a list, so null and parcelable states are both kept.
        // A failure to write them is logged and swallowed.
        try {
			out.writeList(childStates);
		} catch (Exception e) {
			Log.e("APPDEBUG", e.getMessage(), e);
		}
    }
}
