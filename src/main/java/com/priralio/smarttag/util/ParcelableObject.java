package com.priralio.smarttag.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 임의의 Object를 감싸는 Parcelable. 복원 시 마지막으로 생성된 인스턴스를 그대로 반환한다.
 */
public class ParcelableObject implements Parcelable
{
	private Object mData;
	private static ParcelableObject mThis;

	public static final Parcelable.Creator<ParcelableObject> CREATOR = new Parcelable.Creator<ParcelableObject>()
	{
		public ParcelableObject createFromParcel( Parcel in )
		{
			// Ignores the parcel data and returns the most recently constructed instance, or null
			// if none was made. This only works inside the process that built it.
			return mThis;
		}

		public ParcelableObject[] newArray( int size )
		{
			return new ParcelableObject[size];
		}
	};

	public ParcelableObject( Object object )
	{
		mData = object;
		mThis = this;
	}

	public Object getObject()
	{
		return mData;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// Only mData is written.
		dest.writeValue( mData );

	}
}
