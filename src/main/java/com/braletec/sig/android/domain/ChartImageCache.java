/*
 * Wraps a raw HashMap so it can travel in an Android Parcel: writeToParcel writes the map, and
 * CREATOR rebuilds an instance through the Parcel constructor, which reads it back.
 */
package com.braletec.sig.android.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class ChartImageCache implements android.os.Parcelable
{

    public static final Parcelable.Creator<ChartImageCache> CREATOR = new Parcelable.Creator() {

        public Object createFromParcel(Parcel parcel)
        {
            return new ChartImageCache(parcel);
        }

        public Object[] newArray(int i)
        {
            return new ChartImageCache[i];
        }
    };

    private HashMap map;

    public ChartImageCache()
    {
        map = new HashMap();
    }

    public ChartImageCache(Parcel parcel)
    {
        // Runs the no-argument constructor first so the map exists before readMap fills it; values
        // are loaded with this class's class loader.
        this();
        parcel.readMap(map, ChartImageCache.class.getClassLoader());
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeMap(map);
    }
}
