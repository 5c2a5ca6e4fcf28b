/*
 * Main screen that sends taps on three panels to the balance, SMS and call screens, shows an ad
 * banner, asks for a market rating after several launches, and preloads a contacts adapter in the
 * background. The balance panel picks its target screen from two booleans, "lpre" and "lpost",
 * kept in the activity's private preferences. Until one of them is true, it opens the line-type
 * dialog that writes them. The same preferences hold the launch counter used by the rating prompt.
 * The contacts adapter lands in a static field that other classes can read.
 */
package org.belvonix.movilnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class MovilnetDroidActivity extends Activity {
	LinearLayout balanceLayout;
	LinearLayout smsLayout;
	LinearLayout callLayout;
	/**
	 * Set only by hsendcont, so it is null until the background contact load finishes. Being
	 * static, it keeps the last adapter after this activity instance is gone.
	 */
	static AdaptadorListContact contactsAdapter =null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
   	 
        balanceLayout = (LinearLayout) findViewById(R.id.lLs1);
        balanceLayout.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				// "lpre" is checked first, so if both flags were true the prepaid balance screen
				// wins. With neither set, only the dialog opens and the user must tap the panel
				// again after saving.
				if (getPreferences(MODE_PRIVATE).getBoolean("lpre", false)){
					Intent myIntent =new Intent(getApplicationContext(),SaldoActividad.class);
					startActivity(myIntent);}
				else if(getPreferences(MODE_PRIVATE).getBoolean("lpost", false)){
					Intent myIntent =new Intent(getApplicationContext(),SaldoPostActividad.class);
					startActivity(myIntent);
					}
				else loaddialoglinea();
			}
		});

        smsLayout = (LinearLayout) findViewById(R.id.lLs2);
        smsLayout.setOnClickListener(new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent =new Intent(getApplicationContext(), MovinetSmsMain.class);
				startActivity(myIntent);
			}
		});
        
        callLayout= (LinearLayout) findViewById(R.id.lLsni);
        callLayout.setOnClickListener(new LinearLayout.OnClickListener() {
        	public void onClick(View v) {
        		Intent myIntent =new Intent(getApplicationContext(),CallActividad.class);
				startActivity(myIntent);
        	}
        });
        loadPublic();
        loadAnuncio();
        loadContacts();
    }

	private void loadContacts() {
    	
		new Thread() {
			public void run() {
				// Contacts are read off the main thread. The result goes through the handler so
				// that contactsAdapter is assigned on the UI thread.
				final AdaptadorListContact adapterC=new AdaptadorListContact(MovilnetDroidActivity.this,ContactsManejador.listaContactos(getContentResolver()));
				Message msg = new Message();
				msg.obj=adapterC;
				// hsendcont is created during field initialization on the main thread, which is
				// why its handleMessage runs there.
				hsendcont.sendMessage(msg);
			}
		}.start();
	}

// Receives the contact adapter built on the background thread
Handler hsendcont = new Handler() {
	// contactsAdapter stays null until this runs, so code reading it must handle null right after
	// launch.
	public void handleMessage(Message msg){
		contactsAdapter=(AdaptadorListContact)msg.obj;
	}
};
	

	private void loadAnuncio() {
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		final SharedPreferences.Editor editor = settings.edit();
		// Launch counter; -1 means the user already went to the market page
		int numInten= settings.getInt("numInten", 1);
		// Worked example: the default is 1 and each launch stores one more, so launches one to
		// five store 2 through 6, and the sixth launch reads 6 and shows the dialog. A stored -1
		// fails this test, so neither counting nor the prompt ever happens again.
		if (numInten>=0) {
			// The counter is not changed while the dialog is shown, so closing it with back brings
			// it up again on the next launch.
			if (numInten>5) {
				final Dialog dialog = new Dialog(MovilnetDroidActivity.this);
				dialog.setContentView(R.layout.dialoganuncio);
				dialog.setTitle("Ayudanos");
		
				final Button button = (Button) dialog.findViewById(R.id.dbutton1);
				final Button button2 = (Button) dialog.findViewById(R.id.dbutton2);
				dialog.show();
		
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (button == v) {
							editor.putInt("numInten", -1);
							editor.commit();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=org.belvonix.movilnet"));
							startActivity(intent);
							dialog.dismiss();
							}
						}
				});
		
				button2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (button2 == v) {
							// Resetting to 1 makes the prompt return after another five launches.
							editor.putInt("numInten", 1);
							editor.commit();
							dialog.dismiss();
						}
					}
				});
			}
			else {
				editor.putInt("numInten", numInten+1);
				editor.commit();
			}
		}
	}

	private void loadPublic() {
    	AdView adview = (AdView) findViewById(R.id.adView);
    	 adview.loadAd(new AdRequest());
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Items appear in the order added, not by id. onOptionsItemSelected switches on these ids,
		// so any id changed here must be changed in its case too.
		menu.add(0, 1, Menu.NONE,"Acerca de");
		menu.add(0, 5, Menu.NONE,"Tipo de Linea");
		menu.add(0, 2, Menu.NONE,"Reportar fallos y sugerencias");
		menu.add(0, 4, Menu.NONE,"Compartir App");
		menu.add(0,3,Menu.NONE,"Salir");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every path returns true, including ids not handled here, so the selection is always
		// reported as consumed.
		switch (item.getItemId()) {
        case 1:
        	final Dialog dialog = new Dialog(this);
 			dialog.setContentView(R.layout.dialodacerca);
 			dialog.setTitle("Acerca de");
 			final Button button = (Button) dialog.findViewById(R.id.dbutton1);
 			final Button button2 = (Button) dialog.findViewById(R.id.dbutton2);
 			dialog.show();
 			
 			button.setOnClickListener(new View.OnClickListener() {
 				public void onClick(View v) {
 					if (button == v) {
 							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=org.belvonix.movilnet"));
							startActivity(intent);
							dialog.dismiss();
 					}
 				}
 			});
 			button2.setOnClickListener(new View.OnClickListener() {
 				public void onClick(View v) {
 					if (button2 == v) {
 						Intent intent = new Intent(Intent.ACTION_VIEW);
 						// Unlike the first button, this one opens a market search for the
 						// publisher's other apps rather than this app's page.
 						intent.setData(Uri.parse("market://search?q=pub:\"ExamplePublisher\""));
 						startActivity(intent);
 						dialog.dismiss();
					}
 				}
 			});
 			break;
        case 2:
            Intent iSendMail= new Intent(Intent.ACTION_SEND);
			iSendMail.setType("plain/text");
			iSendMail.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@example.com" });
			iSendMail.putExtra(Intent.EXTRA_SUBJECT, "Reporte fallo o sugerencia Movilnet Droid");
			startActivity(iSendMail);
        	break;
        case 3:
			finish();
            break;
        case 4:
        	Intent sendIntent = new Intent(Intent.ACTION_SEND);
        	sendIntent.setType("text/plain");
        	sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Movilnet Droid");
        	sendIntent.putExtra(Intent.EXTRA_TEXT, "Si eres usuario movilnet y android, descarga del Market la aplicación #MovilnetDroid http://bit.ly/pBBLzA");
        	// createChooser shows the app picker every time instead of letting a remembered
        	// default handle the share.
        	startActivity(Intent.createChooser(sendIntent, "Compartir a través de"));
        	break;
        case 5: loaddialoglinea();
		break;
		}
		return true;
	}
	
	/**
	 * The radio buttons start from the stored flags. The first button saves both flags from the
	 * current radio states, and the second closes without saving. Saving with neither checked
	 * stores both false, so the balance panel keeps opening this dialog.
	 */
	private void loaddialoglinea() {
		final Dialog dialog = new Dialog(MovilnetDroidActivity.this);
		dialog.setContentView(R.layout.dialoglinea);
		dialog.setTitle("Tipo de Linea");
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		final RadioButton rpre = (RadioButton) dialog.findViewById(R.id.radioButton1);
		rpre.setChecked(settings.getBoolean("lpre", false));
		final RadioButton rpost = (RadioButton) dialog.findViewById(R.id.radioButton2);
		rpost.setChecked(settings.getBoolean("lpost", false));
		final Button button = (Button) dialog.findViewById(R.id.dbutton1);
		final Button button2 = (Button) dialog.findViewById(R.id.dbutton2);
		dialog.show();

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (button == v) {
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("lpre", rpre.isChecked());
					editor.putBoolean("lpost", rpost.isChecked());
					editor.commit();
					dialog.dismiss();
					}
				}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (button2 == v) {
					dialog.dismiss();
				}
			}
		});
	}
    
}
