/*
 * Stores a JceStruct as a BLOB by marshalling it to bytes through ParcelUtil. On read it
 * unmarshals those bytes with the supplied class loader. Text defaults always parse to null.
 */
package com.tencent.component.db.converter;

import android.database.Cursor;

import com.qq.taf.jce.JceStruct;
import com.tencent.component.utils.ParcelUtil;

public class JceColumnConverter implements
		ColumnConverter<byte[], JceStruct>
{

	@Override
	public JceStruct parseValue(String value)
	{
		return null;
	}

	@Override
	public String sqlType()
	{
		return "BLOB";
	}

	@Override
	public JceStruct toFieldValue(byte[] dbValue, ClassLoader loader)
	{
		// A null blob returns a null field directly, without reaching the unmarshaller.
		if(dbValue != null)
			return ParcelUtil.unmarshallJce(dbValue, loader);
		return null;
	}

	@Override
	public byte[] toDbValue(JceStruct fieldValue)
	{
		return ParcelUtil.marshallJce(fieldValue);
	}

	@Override
	public byte[] readValue(Cursor cursor, int index)
	{
		return cursor.getBlob(index);
	}

}
