/*
 * Lists eight fixed query words, and tapping one sends it by SMS to the number stored with it,
 * shows a notice and closes the screen. A small holder class keeps the title, destination number
 * and SMS text for each entry. An ArrayAdapter subclass shows each entry's title in a listcall
 * row.
 */
package org.belvonix.movilnet;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class SaldoPostActividad extends Activity{
	
	ListView lstCall;
	public class AdaptadorListCall extends ArrayAdapter<Object> {

		Activity context;
		TitularSaldoPost[] titulares;
		
		public AdaptadorListCall(Activity context, TitularSaldoPost[] titulares) { 
			super(context, R.layout.listcall, titulares);

			this.context = context;
			this.titulares = titulares;
		}

		/**
		 * A fresh row is inflated on every call and only the title is set; the number and text
		 * stay in the holder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			View item = context.getLayoutInflater().inflate(R.layout.listcall, null);

			TextView lblTitulo = (TextView)item.findViewById(R.id.text1);
			lblTitulo.setText(titulares[position].getTitulo());
			return (item); 
		}
	}
	/**
	 * Holds one list entry, with values fixed when it is constructed.
	 */
	public class TitularSaldoPost {

		private String titulo;
		private String numero;
		private String texto;

		public TitularSaldoPost(String titulo, String numero, String texto) 
		{
			this.titulo = titulo;
			this.numero = numero;
			this.texto = texto;
		}

		public String getTitulo() { 
			return titulo;
		}
		public String getNumero() { 
			return numero;
		}
		public String getTexto() { 
			return texto;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsaldopost);

		lstCall = (ListView)findViewById(R.id.listView1);
		
		lstCall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				     	// The adapter was built from the TitularSaldoPost array, so getItem
				     	// returns the holder for the tapped row.
				     	TitularSaldoPost t = (TitularSaldoPost)parent.getAdapter().getItem(position);
				     	SmsManager sms = SmsManager.getDefault();
				     	// The SMS is sent with no sent or delivery intents, so this screen gets no
				     	// report of success or failure.
				     	sms.sendTextMessage(t.getNumero(), null, t.getTexto(), null, null);
				 		MsgT("Espere el sms del operador.");
				 		finish();
			 }
		});

		loadList();
		
		loadPublic();
	}
	private void loadPublic(){
		AdView adview = (AdView)findViewById(R.id.adView);
    	adview.loadAd(new AdRequest());
	}
	private void MsgT(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	private void loadList(){
		// Each entry uses the same word as its title and its SMS body, and all of them go to 611.
		// The array order is the list order.
		TitularSaldoPost[] t = new TitularSaldoPost[8];
		t[0]=new TitularSaldoPost("PLAN", "611","PLAN");
		t[1]=new TitularSaldoPost("SERVICIOS", "611","SERVICIOS");
		t[2]=new TitularSaldoPost("TIEMPO", "611","TIEMPO");
		t[3]=new TitularSaldoPost("MENSAJES", "611","MENSAJES");
		t[4]=new TitularSaldoPost("LDN", "611","LDN");
		t[5]=new TitularSaldoPost("SALDO", "611","SALDO");
		t[6]=new TitularSaldoPost("BS", "611","BS");
		t[7]=new TitularSaldoPost("DATOS", "611","DATOS");

		AdaptadorListCall adaptador = new AdaptadorListCall(this, t);

		lstCall.setAdapter(adaptador);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu has only one item, and it closes the screen.
		menu.add(0, 1, Menu.NONE,"Volver");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			finish();
			break;
		}
		return true;
	}
}
