// The start of the app on this machine, where Robolectric stands in for the phone: it registers
// the stand-ins, opens the launcher activity as the phone would and prints the texts on screen.
package org.belvonix.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.belvonix.movilnet.MovilnetDroidActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Lanzador {

	public static void main(String[] args) {
		// Robolectric's class loader reads the class path from here; the AAR's classes come too.
		System.setProperty("java.class.path", System.getProperty("java.class.path")
				+ java.io.File.pathSeparator + "target/monitor/classes.jar");
		Result r = JUnitCore.runClasses(Lanzador.class);
		for (Failure f : r.getFailures()) System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void abrir() {
		ContactosDispositivo.instalar();
		MovilnetDroidActivity a = Robolectric.buildActivity(MovilnetDroidActivity.class).setup().get();
		shadowOf(getMainLooper()).idle();
		System.out.println("== " + a.getTitle() + " ==");
		imprimir(a.findViewById(android.R.id.content));
	}

	private static void imprimir(View v) {
		if (v instanceof TextView) System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) imprimir(((ViewGroup) v).getChildAt(i));
	}
}
