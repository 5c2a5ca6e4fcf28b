/*
 * Covers the SMS part of the app: the conversation list MovinetSmsMain, the compose screen
 * MovilnetSmsActivity, the contact picker and the SQLBD tables they read. Screens are opened by
 * real taps starting at the launcher and checked with siguiente, so each test follows the intents
 * the app builds. Sending has a fixed order: an edit loads the captcha, the send button enables
 * once it arrives, and the code typed into its dialog comes from the sites log through
 * captcha("sms"), where the sent text is then checked. Some tests write rows with SQLBD directly
 * before opening the list.
 */
package org.belvonix.movilnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SmsTest extends PruebaApp {

	/**
	 * Starts from the launcher so the list receives the intent that the SMS entry builds.
	 */
	private MovinetSmsMain abrirLista() {
		MovilnetDroidActivity m = Robolectric.buildActivity(MovilnetDroidActivity.class).setup().get();
		tocar(m.smsLayout);
		return siguiente(m, MovinetSmsMain.class);
	}

	private MovilnetSmsActivity nuevo(MovinetSmsMain lista) {
		tocar(lista.rl1);
		return siguiente(lista, MovilnetSmsActivity.class);
	}

	/** Types the number and the text; the first edit loads the captcha. */
	private void escribir(MovilnetSmsActivity a, String numero, String texto) {
		a.edit.setText(numero);
		a.messageText.setText(texto);
		// The captcha loads off the main thread, so the wait idles the looper until the picture is
		// set and the button is enabled.
		esperar(() -> a.capcha != null && a.sendButton.isEnabled());
		assertEquals("Enviar", a.sendButton.getText());
	}

	private void enviar(MovilnetSmsActivity a, String codigo) {
		tocar(a.sendButton);
		Dialog d = dialogo();
		assertEquals("Ingrese el código", shadowOf(d).getTitle());
		((EditText) d.findViewById(R.id.text)).setText(codigo);
		tocar(d, R.id.dbutton1);
	}

	private static View fila(ListView lista, int i) {
		// A row is built straight from the adapter with no recycled view, so no layout pass is
		// needed to read it.
		return lista.getAdapter().getView(i, null, lista);
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Long-presses a row and picks an entry of its context menu. */
	private static void menuContextual(ListView lista, int fila, String entrada) {
		// populateItems lays the rows out so that getChildAt finds the row. The long press opens
		// the context menu as an AlertDialog, whose entries are matched by text; the test fails
		// with the entry's name if none matches.
		shadowOf(lista).populateItems();
		assertTrue(lista.getChildAt(fila).performLongClick());
		ShadowAlertDialog menu = shadowOf((AlertDialog) dialogo());
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i).toString().equals(entrada)) {
				menu.clickOnItem(i);
				return;
			}
		throw new AssertionError(entrada);
	}

	private static void confirmar() {
		// Presses the positive button of the latest alert, which is the confirmation that the
		// delete entries open.
		tocar(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	// The message goes through the site with the captcha's code, is stored and reloads the list.
	@Test
	public void enviaElMensajeYLoGuardaEnSuConversacion() throws Exception {
		MovinetSmsMain lista = abrirLista();
		// Each test starts with an empty database, so the list has no rows yet.
		assertEquals(0, lista.lstMain.getAdapter().getCount());
		MovilnetSmsActivity a = nuevo(lista);
		assertFalse(a.sendButton.isEnabled());
		escribir(a, "0416-1234567", "Hola, it's ok: ñandú");
		enviar(a, captcha("sms"));
		esperar(a::isFinishing);
		assertEquals("Mensaje enviado con exito.", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The log shows the text without accents ("ñandú" became "nandu"), and the stored message
		// on the list uses that same form.
		assertTrue(log().contains("SMS 0416-1234567: Hola, it's ok: nandu"));

		// volver passes the RESULT_OK back, after which the list shows the new conversation.
		volver(lista, a);
		View f = fila(lista.lstMain, 0);
		assertEquals("Ana Pérez", texto(f, R.id.Lblnum));
		assertEquals("Hola, it's ok: nandu", texto(f, R.id.Lblmsj));
	}

	// The send's error paths: each is refused before anything is sent; a wrong code brings a new captcha.
	@Test
	public void rechazaNumeroTextoYCodigoNoValidos() throws Exception {
		MovilnetSmsActivity a = nuevo(abrirLista());
		// A 0412 number is refused before the code dialog opens.
		escribir(a, "0412-1234567", "hola");
		tocar(a.sendButton);
		assertEquals("Numero telefónico no valido.", toast());
		// Spaces in the number are accepted; the empty text is refused next.
		a.edit.setText("0426 765 4321");
		a.messageText.setText("");
		tocar(a.sendButton);
		assertEquals("Por favor, escriba un mensaje.", toast());
		a.messageText.setText("hola");
		enviar(a, "");
		assertEquals("Por favor, escriba el código.", toast());
		// An empty code keeps the dialog open for another try.
		assertTrue(dialogo().isShowing());

		Bitmap primera = a.capcha;
		String codigo = captcha("sms");
		tocar(dialogo(), R.id.dbutton2);
		// Picks a code that cannot match the logged one: 11111 when the real code is 00000,
		// otherwise 00000.
		enviar(a, codigo.equals("00000") ? "11111" : "00000");
		// A wrong code brings a new captcha; the wait compares picture references and then checks
		// the button.
		esperar(() -> a.capcha != primera && a.sendButton.isEnabled());
		assertEquals("Mensaje no enviado, introduzca el código correctamente.", toast());
		assertNotEquals(codigo, captcha("sms"));
		assertFalse(a.isFinishing());
		// The new picture's code goes through.
		enviar(a, captcha("sms"));
		esperar(a::isFinishing);
		assertTrue(log().contains("SMS 0426-7654321: hola"));
	}

	@Test
	public void sinRedAvisaYNoCargaElCaptcha() {
		MovilnetSmsActivity a = nuevo(abrirLista());
		// With the network down before the first edit, the captcha load fails at once: a toast
		// appears, the button reads "Cargar" and no picture is set.
		red(NetworkInfo.State.DISCONNECTED);
		a.messageText.setText("hola");
		assertEquals("No se pudo conectar, debe tener una conexión de datos activa.", toast());
		assertEquals("Cargar", a.sendButton.getText());
		assertNull(a.capcha);
	}

	// Suggestions by name and number, the header, clearing it, and the contact picker; a
	// contact stored as +58 is sent to its operator prefix.
	@Test
	public void eligeElContactoPorSugerenciaOEnLaLista() throws Exception {
		MovilnetSmsActivity a = nuevo(abrirLista());
		// The suggestions adapter is set after the contacts load, so the test waits for it.
		esperar(() -> a.edit.getAdapter() != null);
		AdaptadorListContact sugerencias = (AdaptadorListContact) a.edit.getAdapter();
		a.edit.setText("ma");
		esperar(() -> sugerencias.getCount() == 2);
		// A name that starts with the text comes before one with a word that starts with it.
		assertEquals("Martha Ruiz", sugerencias.getItem(0).getNombre());
		assertEquals("José Martínez", sugerencias.getItem(1).getNombre());
		a.edit.setText("dia");
		esperar(() -> sugerencias.getCount() == 1);
		// Digits filter by number, here matching Ana's second number.
		a.edit.setText("7654");
		esperar(() -> sugerencias.getItem(0).getNumero().equals("0426 7654321"));
		elegirPrimera(a.edit);
		assertEquals("0426 7654321", a.edit.getText().toString());
		// Choosing a suggestion hides the input row and shows a header with the contact's name,
		// the chosen number and a photo.
		assertEquals(View.GONE, a.rlin.getVisibility());
		assertEquals("Ana Pérez", ((TextView) a.findViewById(R.id.textViewn)).getText());
		assertEquals("0426 7654321", ((TextView) a.findViewById(R.id.textViewn2)).getText());
		assertNotNull(((ImageView) a.findViewById(R.id.imagec1)).getDrawable());
		tocar(a.removeContactImage);
		assertEquals(View.VISIBLE, a.rlin.getVisibility());
		// Removing the contact clears numSel and the field and brings the input row back.
		assertNull(a.numSel);
		assertEquals("", a.edit.getText().toString());

		tocar(a.contactsButton);
		ContactosActivity c = siguiente(a, ContactosActivity.class);
		esperar(() -> c.lstOpciones.getAdapter() != null);
		// The picker lists the same five operator numbers as the launcher's adapter.
		assertEquals(5, c.lstOpciones.getAdapter().getCount());
		// Row 2 is Carlos Díaz, stored as +58 416 5551234.
		shadowOf(c.lstOpciones).performItemClick(2);
		assertTrue(c.isFinishing());
		volver(a, c);
		assertEquals("Carlos Díaz", ((TextView) a.findViewById(R.id.textViewn)).getText());

		a.messageText.setText("x");
		esperar(() -> a.capcha != null && a.sendButton.isEnabled());
		enviar(a, captcha("sms"));
		esperar(a::isFinishing);
		// The +58 number goes out as 0416-5551234: the country code is replaced by a leading 0 and
		// a hyphen follows the four-digit prefix.
		assertTrue(log().contains("SMS 0416-5551234: x"));
	}

	// The counter, and the signature that takes its room and cuts the text.
	@Test
	public void laFirmaAcortaElLimite() {
		MovilnetSmsActivity a = nuevo(abrirLista());
		assertEquals("(120)", a.charCounter.getText());
		a.messageText.setText("hola");
		// Each typed character takes one place: 120 − 4 = 116.
		assertEquals("(116)", a.charCounter.getText());
		shadowOf(a).clickMenuItem(1);
		Dialog d = dialogo();
		assertEquals("Firma Personal", shadowOf(d).getTitle());
		((EditText) d.findViewById(R.id.editText1)).setText("Ana");
		((CheckBox) d.findViewById(R.id.checkBx)).setChecked(true);
		tocar(d, R.id.dbutton1);
		// An enabled signature costs its length plus 2: 116 − (3 + 2) = 111 with "hola" still
		// typed.
		assertEquals("(111)", a.charCounter.getText());
		assertEquals(View.VISIBLE, a.imfirma.getVisibility());
		a.messageText.setText(new String(new char[130]).replace('\0', 'a'));
		// The text is cut at the room left, 120 − 5 = 115, and the counter reads zero.
		assertEquals(115, a.messageText.length());
		assertEquals("(0)", a.charCounter.getText());

		// Saved for the next message; turned off, the whole 120 come back.
		MovilnetSmsActivity otro = nuevo(abrirLista());
		// A new screen with empty text shows 115, so the signature and its check box were saved.
		assertEquals("(115)", otro.charCounter.getText());
		shadowOf(otro).clickMenuItem(1);
		((CheckBox) dialogo().findViewById(R.id.checkBx)).setChecked(false);
		tocar(dialogo(), R.id.dbutton1);
		assertEquals("(120)", otro.charCounter.getText());
		assertEquals(View.GONE, otro.imfirma.getVisibility());
		// A signature longer than the whole room leaves none for the text.
		otro.messageText.setText("hola");
		shadowOf(otro).clickMenuItem(1);
		((EditText) dialogo().findViewById(R.id.editText1)).setText(new String(new char[119]).replace('\0', 'f'));
		((CheckBox) dialogo().findViewById(R.id.checkBx)).setChecked(true);
		// A 119-character signature costs 121, more than 120, so the typed text is cleared and
		// nothing more can be typed.
		tocar(dialogo(), R.id.dbutton1);
		assertEquals("", otro.messageText.getText().toString());
		otro.messageText.setText("x");
		assertEquals(0, otro.messageText.length());
	}

	// Conversations newest first with name, count, last text, short date and photo.
	@Test
	public void listaLasConversacionesYLasBorra() {
		MovilnetDroidActivity m = Robolectric.buildActivity(MovilnetDroidActivity.class).setup().get();
		SQLBD bd = new SQLBD(m);
		// newConver returns the id of an existing number's conversation, so "uno" and "dos" share
		// one conversation and the list counts 2.
		bd.newMsg(bd.newConver("04260000000"), "antiguo");
		long ana = bd.newConver("0416-1234567");
		bd.newMsg(ana, "uno");
		bd.newMsg(bd.newConver("0416-1234567"), "dos");
		SQLiteDatabase db = bd.open();
		// SQLite's datetime modifier moves "antiguo" back one day, so its row shows "Ayer".
		db.execSQL("UPDATE mensaje SET fecha_msj = datetime(fecha_msj, ?) WHERE body_msj = ?",
				new Object[] {"-1 day", "antiguo"});
		db.close();

		tocar(m.smsLayout);
		MovinetSmsMain lista = siguiente(m, MovinetSmsMain.class);
		// Conversations are ordered by their newest message, so Ana's comes first.
		assertEquals(2, lista.lstMain.getAdapter().getCount());
		View f = fila(lista.lstMain, 0);
		assertEquals("Ana Pérez (2)", texto(f, R.id.Lblnum));
		assertEquals("dos", texto(f, R.id.Lblmsj));
		// A date from today shows the time as hh:mm followed by more text.
		assertTrue(texto(f, R.id.Lblfcha).matches("\\d\\d:\\d\\d.+"));
		// Only a number linked to a contact gets a photo; the bare number has none.
		assertNotNull(lista.titulares[0].getImage());
		f = fila(lista.lstMain, 1);
		assertEquals("04260000000", texto(f, R.id.Lblnum));
		assertEquals("Ayer", texto(f, R.id.Lblfcha));
		assertNull(lista.titulares[1].getImage());

		shadowOf(lista.lstMain).performItemClick(0);
		Intent i = shadowOf(lista).getNextStartedActivity();
		// The "num" extra carries the conversation id as the TitularContacts id.
		assertEquals(ana, ((TitularContacts) i.getSerializableExtra("num")).getId());
		shadowOf(lista).clickMenuItem(1);
		assertNull(shadowOf(lista).getNextStartedActivity().getExtras());

		menuContextual(lista.lstMain, 1, "Eliminar conversación");
		confirmar();
		assertEquals(1, lista.lstMain.getAdapter().getCount());
		// Deletion removes the conversation from the database too, not only from the adapter.
		assertEquals(1, bd.getListMain(m.getContentResolver()).length);
		shadowOf(lista).clickMenuItem(2);
		assertTrue(lista.isFinishing());
	}

	// A list past the cursor's first window loads whole: each message count leaves open the
	// shared handle that the list is still reading.
	@Test
	public void unaListaLargaCargaEntera() {
		SQLBD bd = new SQLBD(RuntimeEnvironment.getApplication());
		String largo = new String(new char[20000]).replace('\0', 'x');
		// Numbers 04161000000 to 04161000299 are all distinct, so each pass makes its own
		// conversation. 300 bodies of 20000 characters overflow one CursorWindow, so the cursor
		// refills while getListMain counts messages.
		for (int i = 0; i < 300; i++) bd.newMsg(bd.newConver("0416" + (1000000 + i)), largo);
		assertEquals(300, bd.getListMain(RuntimeEnvironment.getApplication().getContentResolver()).length);
	}

	// The conversation with long dates; copy a text, delete a message.
	@Test
	public void laConversacionCopiaYBorraMensajes() {
		SQLBD bd = new SQLBD(RuntimeEnvironment.getApplication());
		bd.newMsg(bd.newConver("0416-1234567"), "uno");
		bd.newMsg(bd.newConver("0416-1234567"), "dos");
		MovinetSmsMain lista = abrirLista();
		shadowOf(lista.lstMain).performItemClick(0);
		MovilnetSmsActivity a = siguiente(lista, MovilnetSmsActivity.class);
		assertEquals("Ana Pérez", ((TextView) a.findViewById(R.id.textViewn)).getText());
		// Messages run oldest first, so row 1 is "dos", and its subtitle uses the long date form.
		View f = fila(a.lstOpciones, 1);
		assertEquals("dos", texto(f, R.id.LblTitulo));
		assertTrue(texto(f, R.id.LblSubTitulo).startsWith("Hoy "));

		menuContextual(a.lstOpciones, 0, "Copiar texto del mensaje");
		assertEquals("uno", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		menuContextual(a.lstOpciones, 0, "Eliminar mensaje");
		confirmar();
		assertEquals(1, a.lstOpciones.getAdapter().getCount());
		assertEquals("dos", texto(fila(a.lstOpciones, 0), R.id.LblTitulo));
		// RESULT_OK is set after a delete, so the list screen that opened this one receives an OK
		// result.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// With the contact taken off, the conversation on screen still deletes.
		tocar(a.removeContactImage);
		menuContextual(a.lstOpciones, 0, "Eliminar mensaje");
		confirmar();
		assertEquals(0, a.lstOpciones.getAdapter().getCount());
	}
}
