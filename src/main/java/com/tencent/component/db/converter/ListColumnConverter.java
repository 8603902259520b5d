/*
 * Stores a List field as a BLOB by marshalling it through ParcelUtil, and rebuilds it with the
 * caller's class loader on read. Text defaults always parse to null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

import com.tencent.component.utils.ParcelUtil;

import java.util.List;

public class ListColumnConverter implements ColumnConverter<byte[], List>
{

	@Override
	public List parseValue(String value)
	{
		return null;
	}

	@Override
	public String sqlType()
	{
		return "BLOB";
	}

	@Override
	public List toFieldValue(byte[] dbValue, ClassLoader loader)
	{
		// Unlike the Jce converter, this passes a null blob to ParcelUtil as it is.
		return ParcelUtil.unmarshallList(dbValue, loader);
	}

	@Override
	public byte[] toDbValue(List fieldValue)
	{
		return ParcelUtil.marshallList(fieldValue);
	}

	@Override
	public byte[] readValue(Cursor cursor, int index)
	{
		return cursor.getBlob(index);
	}

}
