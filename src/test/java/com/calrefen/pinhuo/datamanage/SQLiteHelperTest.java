package com.calrefen.pinhuo.datamanage;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrefen.pinhuo.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class SQLiteHelperTest {

	@Test
	public void createsModelsTable() {
		SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("modelid", 3);
		v.put("imgid", 7);
		v.put("modelname", "城际拼货");
		v.put("modelcontent", "a=b");
		db.insert("models", null, v);
		Cursor c = db.rawQuery("select modelname, imgid from models where modelid = ?", new String[] { "3" });
		assertTrue(c.moveToFirst());
		assertEquals("城际拼货", c.getString(0));
		assertEquals(7, c.getInt(1));
		c.close();
	}
}
