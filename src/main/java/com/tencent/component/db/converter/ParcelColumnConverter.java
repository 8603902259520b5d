/*
 * Stores a Parcelable field as a BLOB by marshalling it through ParcelUtil. On read it unmarshals
 * the bytes with the caller's class loader. Text defaults always parse to null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;
import android.os.Parcelable;

import com.tencent.component.utils.ParcelUtil;

public class ParcelColumnConverter implements
		ColumnConverter<byte[], Parcelable>
{
	@Override
	public Parcelable parseValue(String value)
	{
		return null;
	}

	@Override
	public String sqlType()
	{
		return "BLOB";
	}

	@Override
	public Parcelable toFieldValue(byte[] dbValue, ClassLoader loader)
	{
		// The blob and the loader both go straight to ParcelUtil, with no null check here.
		return ParcelUtil.unmarshallParcelable(dbValue, loader);
	}

	@Override
	public byte[] toDbValue(Parcelable fieldValue)
	{
		return ParcelUtil.marshallParcelable(fieldValue);
	}

	@Override
	public byte[] readValue(Cursor cursor, int index)
	{
		return cursor.getBlob(index);
	}

}
