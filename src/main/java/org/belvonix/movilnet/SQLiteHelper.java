/*
 * Creates the SQLite schema behind the SMS history: one conversacion row per phone number, and
 * mensaje rows that point to it by id_conver. onUpgrade is empty, so a higher version number
 * leaves the existing tables as they are.
 */
package org.belvonix.movilnet;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context contx, String name, CursorFactory factory, int version) {
		super(contx, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// num_conver is unique: SQLBD.newConver relies on the insert failing for a known number.
		db.execSQL("CREATE TABLE conversacion (id_conver INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "num_conver TEXT UNIQUE)");
		db.execSQL("CREATE TABLE mensaje (id_msj INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id_conver INTEGER, body_msj TEXT, fecha_msj TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
