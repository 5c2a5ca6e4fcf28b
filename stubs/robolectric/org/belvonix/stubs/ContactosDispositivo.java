// Stand-in for a device's contacts provider, which Robolectric lacks. It answers the queries that
// ContactsManejador makes from the contacts in stubs/contactos.txt, kept in an SQLite database in
// memory. Numbers match loosely, as on a phone, through SQLite's PHONE_NUMBERS_EQUAL().
package org.belvonix.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;

public class ContactosDispositivo extends ContentProvider {

	private static final int CONTACTOS = 1, FOTO = 2, TELEFONOS = 3, FILTRO = 4, BUSQUEDA = 5;
	private static final UriMatcher RUTAS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		RUTAS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTOS);
		RUTAS.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", FOTO);
		RUTAS.addURI(ContactsContract.AUTHORITY, "data/phones", TELEFONOS);
		RUTAS.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", FILTRO);
		RUTAS.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", BUSQUEDA);
	}
	private SQLiteDatabase db;

	/** Registers this provider under the contacts authority of the running Robolectric phone. */
	public static void instalar() {
		Robolectric.setupContentProvider(ContactosDispositivo.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, "
				+ "has_phone_number INTEGER DEFAULT 0, photo BLOB)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, "
				+ "data1 TEXT, data2 INTEGER, is_super_primary INTEGER)");
		db.execSQL("CREATE VIEW phones AS SELECT d._id AS _id, d.contact_id AS contact_id, "
				+ "d.data1 AS data1, d.data2 AS data2, d.is_super_primary AS is_super_primary, "
				+ "c.display_name AS display_name FROM data d JOIN contacts c ON c._id = d.contact_id");
		db.execSQL("CREATE VIEW lookup AS SELECT c._id AS _id, c.display_name AS display_name, "
				+ "d.data1 AS number FROM data d JOIN contacts c ON c._id = d.contact_id");
		try {
			// id;name;number;type;super-primary;photo colour (may be empty)
			for (String linea : Files.readAllLines(Paths.get("stubs/contactos.txt"), StandardCharsets.UTF_8)) {
				if (linea.isEmpty() || linea.startsWith("#")) continue;
				String[] c = linea.split(";", -1);
				ContentValues contacto = new ContentValues();
				contacto.put("_id", Long.parseLong(c[0]));
				contacto.put("display_name", c[1]);
				contacto.put("has_phone_number", 1);
				if (!c[5].isEmpty()) contacto.put("photo", foto(Color.parseColor(c[5])));
				db.insertWithOnConflict("contacts", null, contacto, SQLiteDatabase.CONFLICT_IGNORE);
				db.execSQL("INSERT INTO data (contact_id, data1, data2, is_super_primary) VALUES (?, ?, ?, ?)",
						new Object[] {c[0], c[2], c[3], c[4]});
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}

	/** A small PNG of one colour, as a contact photo. */
	private static byte[] foto(int color) {
		Bitmap bm = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String orden) {
		switch (RUTAS.match(uri)) {
		case CONTACTOS:
			return db.query("contacts", projection, selection, args, null, null, orden);
		case TELEFONOS:
			return db.query("phones", projection, selection, args, null, null, orden);
		case FILTRO:
			// The caller's selection and arguments are dropped and only the number in the path
			// filters, while the device's contacts provider applies them as well.
			return db.query("phones", projection, "PHONE_NUMBERS_EQUAL(data1, ?)",
					new String[] {uri.getLastPathSegment()}, null, null, orden);
		case BUSQUEDA:
			return db.query("lookup", projection, "PHONE_NUMBERS_EQUAL(number, ?)",
					new String[] {uri.getLastPathSegment()}, null, null, orden);
		case FOTO:
			return db.rawQuery("SELECT photo AS data15 FROM contacts WHERE _id = ? AND photo IS NOT NULL",
					new String[] {uri.getPathSegments().get(1)});
		default:
			return null;
		}
	}

	/**
	 * Gives null for every URI, while the device's contacts provider answers with the MIME type of
	 * the contacts, phones or photo it names.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Insert, delete and update all throw here, where the device's contacts provider writes the
	 * change.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		throw new UnsupportedOperationException();
	}
}
