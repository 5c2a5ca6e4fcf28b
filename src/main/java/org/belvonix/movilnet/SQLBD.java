/*
 * Stores SMS conversations and their messages in a local SQLite database, with one conversation
 * row per phone number and many message rows linked to it by id_conver. Every public method opens
 * a writable handle through the helper, runs its statements and closes the handle before
 * returning. newConver gives the conversation id that newMsg needs. getListMain and getTitulares
 * read the tables back into arrays for the screens, and getListMain also resolves a contact name
 * and photo for each conversation.
 */
package org.belvonix.movilnet;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

public class SQLBD {
	
	SQLiteHelper dbHelper;
	
	public SQLBD(Context contx) {
		dbHelper = new SQLiteHelper(contx, "DBMovilnetSms", null, 1);
	}
	
	public SQLiteDatabase open() {
		return dbHelper.getWritableDatabase();
	}
	
	/**
	 * insert returns -1 when the row can't be added. The id is then looked up by number, so a
	 * number already stored gives its existing conversation id instead of a new row. The result is
	 * -1 only when both steps fail or no handle opens.
	 */
	public long newConver(String num_conver) {
		SQLiteDatabase db = open();
		long ind=-1;
		if(db != null) {
			ContentValues iv = new ContentValues();
			iv.put("num_conver", num_conver);
			ind = db.insert("conversacion", null, iv);
			if(ind<0) ind = findIdConver(num_conver);
			db.close();
		}
		return ind;
	} 
	private long findIdConver(String num_conver) {
		SQLiteDatabase db = open();
		long ind=-1;
		if(db != null) {
			Cursor c = db.rawQuery("SELECT id_conver FROM conversacion WHERE num_conver = ?",
					new String[]{String.valueOf(num_conver)});
			// Only the first match is taken, and -1 stays when no conversation has this number.
			if(c.moveToFirst()) ind = c.getLong(0);
			c.close();
			db.close();
		}
		return ind;
	}
	private int numMsj(long idc){
		SQLiteDatabase db = open();
		if(db != null) {
			Cursor c = db.rawQuery("SELECT id_msj FROM mensaje WHERE id_conver = '"+idc+"'",null);
			// The helper hands out one shared handle, which getListMain is still reading, so
			// only the cursor is closed when there are messages.
			if(c.moveToFirst()){
				int n=c.getCount();
				c.close();
				return n;
			}
			c.close();
		db.close();
		}
		return 0;
	}
	public void newMsg(long ind, String body) {
		SQLiteDatabase db = open();
		// A negative id, such as the -1 from a failed newConver, stores nothing. The date comes
		// from SQLite's clock in local time, not from the caller.
		if (ind >= 0 && db != null) {
			db.execSQL("INSERT INTO mensaje (id_conver, body_msj, fecha_msj) " +
					"VALUES (?, ?, datetime(current_timestamp, 'localtime'))",
					new Object[]{String.valueOf(ind), String.valueOf(body)});
			db.close();
		}
	}
	public void delMsg(long id){
		SQLiteDatabase db = open();
		if(db != null) {
			db.execSQL("DELETE FROM mensaje WHERE id_msj='" +id+"'");
			db.close();
		}
	}
	public void delConv(long id){
		SQLiteDatabase db = open();
		if(db != null) {
			// Messages are removed before their conversation row, so none is left pointing at a
			// missing id.
			db.execSQL("DELETE FROM mensaje WHERE id_conver='" +id+"'");
			db.execSQL("DELETE FROM conversacion WHERE id_conver='" +id+"'");
			db.close();
		}
	}
	
	public Titular[] getTitulares(long id_conver) {
		
		SQLiteDatabase db = open();
		Titular[] t = new Titular[0];
		if(db != null) {
			Cursor c = db.rawQuery("SELECT m.id_msj, m.body_msj, m.fecha_msj " +
									"FROM mensaje m INNER JOIN conversacion c ON m.id_conver = c.id_conver "+ 
									"WHERE c.id_conver = '"+id_conver+ "'" , null);
			// With no messages, the zero-length array made above is returned. Each row becomes a
			// Titular whose date is reformatted by fotmatfechaL.
			if(c.moveToFirst()){
			
				int count = c.getCount();
				t = new Titular[count];
			
				for(int i=0; i<count; i++){
					long id = c.getLong(0);
					String body_msj = c.getString(1);
					String fecha_msj = c.getString(2);
					t[i] = new Titular(id, body_msj, Utilidades.fotmatfechaL(fecha_msj));
					c.moveToNext();
				}
			}
			c.close();
			db.close();
		}
		return t;
	}
	
	public TitularMain[] getListMain(ContentResolver cr) {
		
		SQLiteDatabase db = open();
		TitularMain[] t = new TitularMain[0];
		if(db != null) {
			Cursor c = db.rawQuery("SELECT c.id_conver, c.num_conver, m.body_msj, m.fecha_msj "+
									"FROM conversacion c INNER JOIN mensaje m ON c.id_conver = m.id_conver "+
									"WHERE m.id_msj IN ( SELECT MAX(id_msj) FROM mensaje GROUP BY id_conver ) "+
									"ORDER BY m.fecha_msj DESC" , null);
			
			if(c.moveToFirst()){
				
				int count = c.getCount();
				t = new TitularMain[count];
				
				for(int i=0; i<count; i++){
					long idc = c.getLong(0);
					String num = c.getString(1);
					String lbody = c.getString(2);
					String lfecha = Utilidades.fotmatfechaC(c.getString(3));
					// A contact lookup and a message count run for every row.
					String nom = ContactsManejador.getContactName(cr, num);
					Bitmap foto = ContactsManejador.loadContactPhoto(cr, num);
					
					t[i] = new TitularMain(idc, nom, num, numMsj(idc), lbody, lfecha, foto);
					c.moveToNext();
				}
			}
			c.close();
			db.close();
		}
		return t;
	}
}
