/*
 * Drives the launcher screen under Robolectric. Each test builds MovilnetDroidActivity through
 * setup, taps its entries, menu items and dialog buttons with PruebaApp's helpers, and checks the
 * intents it starts, the latest dialog and its preferences. getPreferences(0) is keyed by activity
 * class, so every instance built in one test shares it: one instance can set "numInten" or "lpost"
 * and a later launch reads it. The count written by each launch decides whether the next launch
 * shows the rating prompt.
 */
package org.belvonix.movilnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class MovilnetDroidActivityTest extends PruebaApp {

	/**
	 * setup() runs the whole start-up sequence through resume, so onCreate's prompt and the
	 * contact loading have begun when this returns.
	 */
	private MovilnetDroidActivity abrir() {
		return Robolectric.buildActivity(MovilnetDroidActivity.class).setup().get();
	}

	// Three entries, the ad view, the contacts loaded into contactsAdapter.
	@Test
	public void abreConTresEntradasYCargaLosContactos() {
		// contactsAdapter is static and outlives earlier tests; clearing it makes the wait below
		// see the load started by this launch.
		MovilnetDroidActivity.contactsAdapter = null;
		MovilnetDroidActivity a = abrir();
		assertEquals("Consultar saldo", ((TextView) a.balanceLayout.getChildAt(0)).getText());
		assertEquals("SMS gratis", ((TextView) a.smsLayout.getChildAt(0)).getText());
		assertEquals("Llamadas y códigos", ((TextView) a.callLayout.getChildAt(0)).getText());
		esperar(() -> MovilnetDroidActivity.contactsAdapter != null);
		// Operator numbers only, one entry each, in name order, the primary number first.
		assertEquals(5, MovilnetDroidActivity.contactsAdapter.getCount());
		assertEquals("Ana Pérez", MovilnetDroidActivity.contactsAdapter.getItem(0).getNombre());
		assertEquals("0416-1234567", MovilnetDroidActivity.contactsAdapter.getItem(0).getNumero());
		assertEquals("Móvil", MovilnetDroidActivity.contactsAdapter.getItem(0).getTipo());
		// Item 1 is a second number of Ana Pérez, so a contact with two operator numbers gives two
		// entries, its primary number first; item 2 keeps its stored +58 form.
		assertEquals("0426 7654321", MovilnetDroidActivity.contactsAdapter.getItem(1).getNumero());
		assertEquals("+58 416 5551234", MovilnetDroidActivity.contactsAdapter.getItem(2).getNumero());
		assertEquals("José Martínez", MovilnetDroidActivity.contactsAdapter.getItem(3).getNombre());
	}

	// The ad view of each screen takes its loadAd call.
	@Test
	public void cadaPantallaCargaSuAnuncio() {
		// The assertion message is the class name, so a failure names the screen whose ad view got
		// no loadAd.
		for (Class<? extends Activity> c : Arrays.asList(MovilnetDroidActivity.class, MovinetSmsMain.class,
				MovilnetSmsActivity.class, SaldoActividad.class, SaldoPostActividad.class, CallActividad.class))
			assertNotNull(c.getName(), ((AdView) Robolectric.buildActivity(c).setup().get().findViewById(R.id.adView)).getUltimo());
	}

	// The launch that reads 6 asks for a rating; the first button opens the market.
	@Test
	public void laSextaAperturaPideCalificar() {
		ActivityController<MovilnetDroidActivity> c = Robolectric.buildActivity(MovilnetDroidActivity.class);
		// The controller is never set up; its instance only gives access to the preferences that
		// the launches below write.
		SharedPreferences p = c.get().getPreferences(0);
		for (int i = 1; i <= 5; i++) {
			Robolectric.buildActivity(MovilnetDroidActivity.class).setup();
			// After launch i the stored count is i + 1, so the fifth launch leaves 6 and still
			// shows no dialog.
			assertEquals(i + 1, p.getInt("numInten", 0));
			assertNull(dialogo());
		}
		MovilnetDroidActivity a = abrir();
		Dialog d = dialogo();
		assertEquals("Ayudanos", shadowOf(d).getTitle());
		tocar(d, R.id.dbutton1);
		// The first button stores -1 and opens the app's market page.
		assertEquals(-1, p.getInt("numInten", 0));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("market://details?id=org.belvonix.movilnet", i.getDataString());
		// -1 never asks again.
		abrir();
		// dialogo() still returns the dismissed prompt, so a false isShowing shows that this
		// launch opened none.
		assertFalse(dialogo().isShowing());
	}

	@Test
	public void laSegundaRespuestaVuelveAContarDesdeUno() {
		MovilnetDroidActivity a = abrir();
		// commit() writes at once, so the launch below reads 6 and asks.
		a.getPreferences(0).edit().putInt("numInten", 6).commit();
		abrir();
		tocar(dialogo(), R.id.dbutton2);
		// The second button sets the count back to 1, so the prompt comes back after more
		// launches.
		assertEquals(1, a.getPreferences(0).getInt("numInten", 0));
		assertFalse(dialogo().isShowing());
	}

	// With no line type a balance tap asks for it; then prepaid and postpaid route.
	@Test
	public void elTipoDeLineaEligeLaPantallaDeSaldo() {
		MovilnetDroidActivity a = abrir();
		tocar(a.balanceLayout);
		// With no line type saved, the tap only opens the dialog and starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		Dialog d = dialogo();
		assertEquals("Tipo de Linea", shadowOf(d).getTitle());
		((RadioButton) d.findViewById(R.id.radioButton2)).setChecked(true);
		tocar(d, R.id.dbutton2);
		// The second button drops the choice: postpaid was checked, yet lpost stays unwritten.
		assertFalse(a.getPreferences(0).contains("lpost"));
		tocar(a.balanceLayout);
		d = dialogo();
		((RadioButton) d.findViewById(R.id.radioButton2)).setChecked(true);
		tocar(d, R.id.dbutton1);
		assertTrue(a.getPreferences(0).getBoolean("lpost", false));
		tocar(a.balanceLayout);
		siguiente(a, SaldoPostActividad.class);

		shadowOf(a).clickMenuItem(5);
		d = dialogo();
		assertTrue(((RadioButton) d.findViewById(R.id.radioButton2)).isChecked());
		((RadioButton) d.findViewById(R.id.radioButton1)).setChecked(true);
		assertFalse(((RadioButton) d.findViewById(R.id.radioButton2)).isChecked());
		tocar(d, R.id.dbutton1);
		// Reading with default true proves that lpost was written as false.
		assertFalse(a.getPreferences(0).getBoolean("lpost", true));
		tocar(a.balanceLayout);
		assertEquals(SaldoActividad.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// The options menu and the other two entries.
	@Test
	public void menusYEntradas() {
		MovilnetDroidActivity a = abrir();
		RoboMenu menu = new RoboMenu();
		a.onCreateOptionsMenu(menu);
		assertEquals("Acerca de", menu.findItem(1).getTitle());
		assertEquals("Reportar fallos y sugerencias", menu.findItem(2).getTitle());
		assertEquals("Salir", menu.findItem(3).getTitle());
		assertEquals("Compartir App", menu.findItem(4).getTitle());

		shadowOf(a).clickMenuItem(1);
		Dialog d = dialogo();
		assertEquals("Acerca de", shadowOf(d).getTitle());
		tocar(d, R.id.dbutton2);
		// In the about dialog the second button opens the publisher search and the first opens the
		// app's own page.
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));
		shadowOf(a).clickMenuItem(1);
		tocar(dialogo(), R.id.dbutton1);
		assertEquals("market://details?id=org.belvonix.movilnet", shadowOf(a).getNextStartedActivity().getDataString());

		shadowOf(a).clickMenuItem(2);
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		shadowOf(a).clickMenuItem(4);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("movilnet"));

		tocar(a.smsLayout);
		siguiente(a, MovinetSmsMain.class);
		tocar(a.callLayout);
		siguiente(a, CallActividad.class);
		shadowOf(a).clickMenuItem(3);
		assertTrue(a.isFinishing());
	}
}
