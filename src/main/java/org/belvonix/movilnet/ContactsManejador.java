/*
 * Reads phone contacts through the contacts content provider. listaContactos builds the list the
 * contact adapters use, getContactName maps a number to a display name, and loadContactPhoto maps
 * a number to a contact photo. Each method closes the cursors it opens before returning.
 */
package org.belvonix.movilnet;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactsManejador {
	public static ArrayList<TitularContacts> listaContactos(ContentResolver cr){
		ArrayList<TitularContacts> t=new ArrayList<TitularContacts>();
		// Queries only contacts flagged as having a phone number, sorted by display name in the
		// device locale. Column 0 is the id and column 1 the name, in projection order.
		Cursor c=cr.query(ContactsContract.Contacts.CONTENT_URI, 
				new String[] {ContactsContract.Contacts._ID,ContactsContract.Contacts.DISPLAY_NAME}, "" + 
				ContactsContract.Contacts.HAS_PHONE_NUMBER + " = '1'",null, 
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		
		while (c.moveToNext()) {            
            long id=c.getLong(0);            
            String name=c.getString(1);
            
            // One phone query per contact, with the super-primary number listed first.
            Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                	new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE}
                	, ""+ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = '"+ id +"'", null, 
                	ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY+" DESC");
            while (pCur.moveToNext()) {
            	String num=pCur.getString(0);
            	String tipo=Utilidades.findTipo(pCur.getInt(1));
            	// A number is kept only if Utilidades.buscaExp accepts its digits-only form
            	// against a pattern ending in 416 or 426 plus seven digits; "+58 416-123-4567" is
            	// checked as "584161234567". Each accepted number adds its own entry, so a contact
            	// can appear more than once.
            	if(num!=null && Utilidades.buscaExp(num.replaceAll("\\D",""),"(416|426)[0-9]{7}$")){
            		t.add(new TitularContacts(id, name, num,tipo));
            	}
            }
            pCur.close();
            
        }c.close();
    	return t;
	}
	public static String getContactName(ContentResolver cr,String number){
		String name =null;
		String [] projection=new String[]{Contacts.DISPLAY_NAME,Phone.NUMBER};
		Uri contactUri = Uri.withAppendedPath(Phone.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor c=cr.query(contactUri, projection, null, null, null);
		
		// The name stays null when no contact matches the number.
		if(c.moveToFirst()){
			name=c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
		}
		c.close();
		return name;
	}
	public static Bitmap loadContactPhoto(ContentResolver cr,String phoneNumber) {
		Uri phoneUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor contact = cr.query(phoneUri, new String[] { PhoneLookup._ID }, null, null, null);
		Bitmap photo=null;
		// The photo stays null when no contact matches the number or the contact has no photo
		// stream.
		if (contact.moveToFirst()) {
			long userId = contact.getLong(contact.getColumnIndex(PhoneLookup._ID));
			Uri photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, userId);
			if (photoUri != null) {
				InputStream input = Contacts.openContactPhotoInputStream(cr, photoUri);
				if(input!=null){
					photo=BitmapFactory.decodeStream(input);
					try{input.close();}catch(IOException e){}
				}
			}
		}
		contact.close();
		return photo;
	} 
	
}
