package org.belvonix.movilnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.AutoCompleteTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSmsManager;

/** Calls and postpaid queries. */
public class LlamadasTest extends PruebaApp {

	private MovilnetDroidActivity principal;

	private CallActividad abrir() {
		principal = Robolectric.buildActivity(MovilnetDroidActivity.class).setup().get();
		tocar(principal.callLayout);
		return siguiente(principal, CallActividad.class);
	}

	private static String marcado(CallActividad c) {
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		return i.getDataString();
	}

	/** Taps an entry that asks for a number in a dialog and types it there. */
	private static Dialog pedir(CallActividad c, int entrada, String titulo, String texto) {
		shadowOf(c.lstCall).performItemClick(entrada);
		Dialog d = dialogo();
		assertEquals(titulo, shadowOf(d).getTitle());
		((AutoCompleteTextView) d.findViewById(R.id.editText1)).setText(texto);
		tocar(d, R.id.dbutton1);
		return d;
	}

	// A tap dials the code and closes; the check box picks the second code and is saved.
	@Test
	public void marcaElCodigoYElSegundoConLaCasilla() {
		CallActividad c = abrir();
		assertEquals(7, c.lstCall.getAdapter().getCount());
		shadowOf(c.lstCall).performItemClick(0);
		assertEquals("tel:*5", marcado(c));
		assertTrue(c.isFinishing());

		c = abrir();
		tocar(c.cb);
		assertTrue(c.getPreferences(0).getBoolean("cd_liberado", false));
		shadowOf(c.lstCall).performItemClick(1);
		assertEquals("tel:*99", marcado(c));
		c = abrir();
		assertTrue(c.cb.isChecked());
		// An entry with one code dials it either way.
		shadowOf(c.lstCall).performItemClick(2);
		assertEquals("tel:*611", marcado(c));
	}

	// "LLamame" with a typed number, with a chosen suggestion, and with an invalid number.
	@Test
	public void llamameMarcaElNumeroValido() {
		CallActividad c = abrir();
		esperar(() -> MovilnetDroidActivity.contactsAdapter != null);
		pedir(c, 4, "Llamame", "0412 1234567");
		assertEquals("Numero telefónico no valido.", toast());
		assertNull(shadowOf(c).getNextStartedActivity());
		assertFalse(c.isFinishing());

		pedir(c, 4, "Llamame", "(0426) 111-2233");
		assertEquals("tel:*57704261112233", marcado(c));
		assertTrue(c.isFinishing());

		c = abrir();
		shadowOf(c.lstCall).performItemClick(4);
		AutoCompleteTextView t = (AutoCompleteTextView) dialogo().findViewById(R.id.editText1);
		assertEquals(MovilnetDroidActivity.contactsAdapter, t.getAdapter());
		// The suggestion chosen puts its number, here stored as +58, in the field.
		t.setText("carl");
		esperar(() -> MovilnetDroidActivity.contactsAdapter.getCount() == 1);
		elegirPrimera(t);
		assertEquals("+58 416 5551234", t.getText().toString());
		tocar(dialogo(), R.id.dbutton1);
		assertEquals("tel:*57704165551234", marcado(c));
	}

	// Both recharges dial the code typed after theirs; an empty code is refused.
	@Test
	public void recargasMarcanElCodigoEscrito() {
		CallActividad c = abrir();
		pedir(c, 5, "Recarga Saldo", "");
		assertEquals("Numero no valido.", toast());
		assertNull(shadowOf(c).getNextStartedActivity());
		pedir(c, 5, "Recarga Saldo", "123456");
		assertEquals("tel:*21123456", marcado(c));
		c = abrir();
		pedir(c, 6, "Recarga *texto", "");
		assertEquals("Numero no valido.", toast());
		pedir(c, 6, "Recarga *texto", "987");
		assertEquals("tel:*83986987", marcado(c));
		shadowOf(abrir()).clickMenuItem(1);
	}

	// A keyword goes by SMS to 611, with a toast, and the screen closes.
	@Test
	public void postpagoEnviaLaPalabraPorSms() {
		MovilnetDroidActivity m = Robolectric.buildActivity(MovilnetDroidActivity.class).setup().get();
		m.getPreferences(0).edit().putBoolean("lpost", true).commit();
		tocar(m.balanceLayout);
		SaldoPostActividad p = siguiente(m, SaldoPostActividad.class);
		assertEquals(8, p.lstCall.getAdapter().getCount());
		shadowOf(p.lstCall).performItemClick(5);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("611", sms.getDestinationAddress());
		assertEquals("SALDO", sms.getText());
		assertEquals("Espere el sms del operador.", toast());
		assertTrue(p.isFinishing());
	}
}
