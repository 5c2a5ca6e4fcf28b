package org.belvonix.movilnet;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.belvonix.stubs.ContactosDispositivo;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the stand-ins registered, and the steps a user takes. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

	@Before
	public void instalarContactos() {
		ContactosDispositivo.instalar();
	}

	/** Opens the activity that the given one started last, with that intent. */
	static <T extends Activity> T siguiente(Activity desde, Class<T> clase) {
		Intent i = shadowOf(desde).getNextStartedActivity();
		assertTrue(i.getComponent().getClassName(), i.getComponent().getClassName().equals(clase.getName()));
		return Robolectric.buildActivity(clase, i).setup().get();
	}

	/** Hands the result of the child activity back to the one that started it. */
	static void volver(Activity padre, Activity hija) {
		shadowOf(padre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
	}

	/** Runs the main looper until the condition holds, while worker threads do their part. */
	static void esperar(BooleanSupplier condicion) {
		long fin = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(getMainLooper()).idle();
			if (condicion.getAsBoolean()) return;
			assertTrue("time out", System.currentTimeMillis() < fin);
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Takes the phone's networks down or brings them back. */
	static void red(NetworkInfo.State estado) {
		Context c = RuntimeEnvironment.getApplication();
		for (NetworkInfo n : ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(estado);
	}

	static void tocar(View v) {
		assertTrue(v.performClick());
		shadowOf(getMainLooper()).idle();
	}

	static void tocar(Dialog d, int id) {
		tocar(d.findViewById(id));
	}

	/** Picks the first suggestion in the drop-down; the field then holds its text. */
	static void elegirPrimera(AutoCompleteTextView campo) {
		campo.showDropDown();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		campo.setListSelection(0);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		campo.performCompletion();
	}

	static Dialog dialogo() {
		return ShadowDialog.getLatestDialog();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The last captcha code that the web sites' stand-in printed for the site. */
	static String captcha(String sitio) throws Exception {
		List<String> log = log();
		for (int i = log.size() - 1; i >= 0; i--)
			if (log.get(i).startsWith("captcha " + sitio + ": ")) return log.get(i).substring(10 + sitio.length());
		throw new AssertionError("no captcha");
	}

	static List<String> log() throws Exception {
		return Files.readAllLines(Paths.get("target/sitios.log"));
	}
}
