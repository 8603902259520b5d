/*
 * Stores a Serializable field as a BLOB by marshalling it to bytes through ParcelUtil and
 * restoring it from those bytes on read. Text defaults always parse to null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

import com.tencent.component.utils.ParcelUtil;

import java.io.Serializable;

public class SerializableColumnConverter implements ColumnConverter<byte[], Serializable>
{

	@Override
	public Serializable parseValue(String value)
	{
		return null;
	}

	@Override
	public byte[] readValue(Cursor cursor, int index)
	{
		return cursor.getBlob(index);
	}

	@Override
	public Serializable toFieldValue(byte[] dbValue, ClassLoader loader)
	{
		// Unlike the List and Parcelable converters, this does not pass the class loader on; only
		// the bytes reach ParcelUtil.
		return ParcelUtil.unmarshallSerializable(dbValue);
	}

	@Override
	public String sqlType()
	{
		return "BLOB";
	}

	@Override
	public byte[] toDbValue(Serializable fieldValue)
	{
		return ParcelUtil.marshallSerializable(fieldValue);
	}

}
