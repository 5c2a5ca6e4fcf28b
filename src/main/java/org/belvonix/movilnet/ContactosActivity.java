/*
 * Lets the user pick a contact number and returns it to the caller. The contact list is read on a
 * background thread, and the finished adapter is passed through hsendcont to the UI thread, which
 * attaches it and shows the list. A tap puts the chosen TitularContacts in the result under "num"
 * with RESULT_OK and closes the screen.
 */
package org.belvonix.movilnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class ContactosActivity extends Activity {
 		
	ListView lstOpciones;
	/** Se ejecuta cuando el activity es creado por primera vez */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maincontact);
        lstOpciones=(ListView)findViewById(R.id.listViewc1);
        lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				TitularContacts t = (TitularContacts) a.getAdapter().getItem(position);
				Intent result=new Intent();
				result.putExtra("num", t);
				setResult(RESULT_OK, result);
				finish();
				
			}        	
        });
        loadContacts();       
    }
    private void loadContacts(){
    	final ContactosActivity activity=this;
    	Thread thread = new Thread() {
			@Override
			public void run() {
				AdaptadorListContact adapterC = new AdaptadorListContact(activity
						, ContactsManejador.listaContactos(getContentResolver()));
				Message msg = new Message();
				msg.obj = adapterC;
				hsendcont.sendMessage(msg);
			}
		};
		thread.start();
    }
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch the
	 * ListView.
	 */
	Handler hsendcont = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AdaptadorListContact adapter=(AdaptadorListContact)msg.obj;
			if(adapter!=null){
				lstOpciones.setAdapter(adapter);
				lstOpciones.setVisibility(View.VISIBLE);
			}
		}
	};
}
