package com.priralio.smarttag.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 임의의 Object를 감싸는 Parcelable. 복원 시 parcel에 쓴 값을 읽어 새 인스턴스로 감싼다.
 */
public class ParcelableObject implements Parcelable
{
	private Object mData;
	private static ParcelableObject mThis;

	public static final Parcelable.Creator<ParcelableObject> CREATOR = new Parcelable.Creator<ParcelableObject>()
	{
		public ParcelableObject createFromParcel( Parcel in )
		{
			// Reads back the value writeToParcel wrote, so later values in the parcel stay in
			// place.
			return new ParcelableObject( in.readValue( ParcelableObject.class.getClassLoader() ) );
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
