package org.belvonix.movilnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SaldoTest extends PruebaApp {

	/** From the launcher, with the line saved as prepaid. */
	private SaldoActividad abrir() {
		MovilnetDroidActivity m = Robolectric.buildActivity(MovilnetDroidActivity.class).setup().get();
		m.getPreferences(0).edit().putBoolean("lpre", true).commit();
		tocar(m.balanceLayout);
		return siguiente(m, SaldoActividad.class);
	}

	private static void datos(String numero, String clave) {
		Dialog d = dialogo();
		assertEquals("Introducir Datos", shadowOf(d).getTitle());
		((EditText) d.findViewById(R.id.editText1)).setText(numero);
		((EditText) d.findViewById(R.id.editText2)).setText(clave);
		tocar(d, R.id.dbutton1);
	}

	/** Taps "Consultar" once the captcha is there and types the code in its dialog. */
	private static void consultar(SaldoActividad s, String codigo) {
		esperar(() -> s.capcha != null && s.consultButton.isEnabled());
		assertEquals("Consultar", s.consultButton.getText());
		tocar(s.consultButton);
		Dialog d = dialogo();
		assertEquals("Ingrese el código", shadowOf(d).getTitle());
		((EditText) d.findViewById(R.id.text)).setText(codigo);
		tocar(d, R.id.dbutton1);
	}

	private static void esperarPagina(SaldoActividad s) {
		esperar(() -> s.webView.getVisibility() == View.VISIBLE);
	}

	private static String pagina(SaldoActividad s) {
		return Uri.decode(shadowOf(s.webView).getLastLoadData().data);
	}

	private static void esperarAviso(SaldoActividad s, Bitmap captchaAnterior, String aviso) {
		esperar(() -> aviso.equals(toast()) && s.capcha != captchaAnterior && s.consultButton.isEnabled());
	}

	// The data dialog checks and saves; "Borrar" clears all; "Cambiar datos" reopens it.
	@Test
	public void elDialogoDeDatosValidaGuardaYBorra() {
		SaldoActividad s = abrir();
		SharedPreferences p = s.getPreferences(0);
		datos("0412-1234567", "1234");
		assertEquals("Numero telefónico no valido.", toast());
		datos("0416 1234567", "123");
		assertEquals("Código no valido.", toast());
		assertTrue(dialogo().isShowing());
		datos("04161234567", "1234");
		assertFalse(dialogo().isShowing());
		assertEquals("04161234567", p.getString("sald_num", ""));
		assertEquals("1234", p.getString("sald_cla", ""));

		p.edit().putString("sald_cache", "<html></html>").putString("sald_idgsm", "id=x").commit();
		shadowOf(s).clickMenuItem(1);
		datos("0426-7654321", "4321");
		assertEquals("", p.getString("sald_cache", "?"));
		assertEquals("", p.getString("sald_idgsm", "?"));
		shadowOf(s).clickMenuItem(1);
		tocar(dialogo(), R.id.dbutton3);
		assertEquals("Datos Borrados.", toast());
		for (String k : new String[] {"sald_num", "sald_cla", "sald_cache", "sald_date", "sald_idgsm"})
			assertEquals(k, "", p.getString(k, "?"));
		assertEquals(View.INVISIBLE, s.webView.getVisibility());
		shadowOf(s).clickMenuItem(2);
		assertTrue(s.isFinishing());
	}

	// The portal's balance page, shown with its date, and again from the cache on reopening.
	@Test
	public void consultaElSaldoYLoGuarda() throws Exception {
		SaldoActividad s = abrir();
		datos("0416-1234567", "1234");
		consultar(s, "");
		assertEquals("Introduzca el codigo solicitado.", toast());
		((EditText) dialogo().findViewById(R.id.text)).setText(captcha("portal"));
		tocar(dialogo(), R.id.dbutton1);
		esperarPagina(s);
		assertTrue(pagina(s).contains("Bs. 25,50"));
		assertTrue(pagina(s).contains("<style type=\"text/css\">"));
		assertTrue(s.balanceText.getText().toString().startsWith("Hoy "));

		SaldoActividad otra = abrir();
		assertEquals(View.VISIBLE, otra.webView.getVisibility());
		assertTrue(pagina(otra).contains("Bs. 25,50"));
		assertTrue(otra.balanceText.getText().toString().startsWith("Hoy "));
	}

	// A wrong captcha code, then a wrong account code, each with a new captcha; a corrected
	// code for the same number is kept and then answers.
	@Test
	public void codigosErradosDanSuAvisoYOtroCaptcha() throws Exception {
		SaldoActividad s = abrir();
		datos("0416-5551234", "1111");
		consultar(s, "x");
		Bitmap c1 = s.capcha;
		esperarAviso(s, c1, "Código de Seguridad no coincide. Por favor intente otra vez.");
		String codigo = captcha("portal");
		consultar(s, codigo);
		esperarAviso(s, s.capcha, "Combinacion de usuario y claves invalidos. Será bloqueado al tercer intento.");
		assertNotEquals(codigo, captcha("portal"));
		assertEquals(View.INVISIBLE, s.webView.getVisibility());

		shadowOf(s).clickMenuItem(1);
		datos("0416-5551234", "9999");
		consultar(s, captcha("portal"));
		esperarPagina(s);
		assertTrue(pagina(s).contains("Bs. 3,75"));
	}

	// A GSM line: the portal redirects with an id, which is kept and answers later queries
	// without a captcha.
	@Test
	public void laLineaGsmGuardaSuIdYNoPideCaptcha() throws Exception {
		SaldoActividad s = abrir();
		datos("0426-7654321", "4321");
		esperar(() -> s.capcha != null);
		consultar(s, captcha("portal"));
		esperarPagina(s);
		assertTrue(pagina(s).contains("marca gratis *5"));
		assertTrue(pagina(s).contains("Bs. 12,00"));
		String id = s.getPreferences(0).getString("sald_idgsm", "");
		assertTrue(id, id.matches("id=\\w+"));

		SaldoActividad otra = abrir();
		otra.webView.setVisibility(View.INVISIBLE);
		esperar(() -> otra.consultButton.isEnabled());
		tocar(otra.consultButton);
		// No captcha dialog: the last one shown is the query's progress.
		assertTrue(dialogo() instanceof ProgressDialog);
		esperarPagina(otra);
		assertTrue(pagina(otra).contains("marca gratis *5"));

		// Opened offline, the kept id answers once the network is back.
		red(NetworkInfo.State.DISCONNECTED);
		SaldoActividad sinRed = abrir();
		assertEquals("Cargar", sinRed.consultButton.getText());
		red(NetworkInfo.State.CONNECTED);
		sinRed.webView.setVisibility(View.INVISIBLE);
		tocar(sinRed.consultButton);
		esperarPagina(sinRed);
		assertTrue(pagina(sinRed).contains("Bs. 12,00"));
	}
}
