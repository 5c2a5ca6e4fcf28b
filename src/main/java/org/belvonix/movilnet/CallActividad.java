/*
 * Shows a fixed menu of carrier service codes and dials the one tapped. onCreate wires the list
 * click handler and a checkbox whose state is kept in this activity's private preferences, then
 * fills the list and loads an ad banner. A tap turns the entry into a "tel:" URI, using the
 * entry's second code when the box is ticked and the entry has two codes. Three entries instead
 * open a small input dialog that appends a phone number or code to the dial string. Each placed
 * call finishes the activity.
 */
package org.belvonix.movilnet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class CallActividad extends Activity {
 		
	ListView lstCall;
	AdaptadorListContact contactsAdapter=null; 
	CheckBox cb;
	/** Se ejecuta cuando el activity es creado por primera vez */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maincall);
        lstCall=(ListView)findViewById(R.id.listView1);
        lstCall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The adapter is built on the TitularCall array, so each position yields the
				// TitularCall shown there.
				TitularCall t = (TitularCall) a.getAdapter().getItem(position);
				String tel="tel:";
				// With the box ticked, "Consulta saldo" dials *55 instead of *5; single-code
				// entries always use their first code.
				if(cb.isChecked() && t.isMultiNumero())tel+=t.getNumL();
				else tel+=t.getNumN();
				
				// These three entries need user input and are recognised by the complete URI; each
				// has only one code, so the checkbox does not affect this match.
				if(tel.equals("tel:*577")){
					final Dialog dialog = new Dialog(a.getContext());
					dialog.setContentView(R.layout.dialognum);
					dialog.setTitle("Llamame");
					final AutoCompleteTextView text=(AutoCompleteTextView)dialog.findViewById(R.id.editText1);
					// Suggestions come from the adapter held in
					// MovilnetDroidActivity.contactsAdapter.
					text.setAdapter(MovilnetDroidActivity.contactsAdapter);
					text.setHint("Para: ");
					final Button button = (Button)dialog.findViewById(R.id.dbutton1);
					final Button button2 = (Button)dialog.findViewById(R.id.dbutton2);
					dialog.show();

					// if button is clicked, close the custom dialog
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(button==v){
								String num="0";
								// Non-digits are stripped first, so "0416-123 4567" becomes
								// "04161234567"; Utilidades.extraeExp then gets the digits and the
								// pattern, and its result is appended to a leading "0". An
								// unchanged "0" means nothing usable was found.
								num+=Utilidades.extraeExp(text.getText().toString().replaceAll("\\D","")	,"(416|426)[0-9]{7}");
								if(num.equals("0")) MsgT("Numero telefónico no valido.");
								else{
									Intent callIntent = new Intent(Intent.ACTION_CALL);
									callIntent.setData(Uri.parse("tel:*577"+num));
									startActivity(callIntent);
									finish();
								}
								// Runs after both outcomes, so an invalid entry shows the toast
								// and also closes the dialog, and the user must tap the item
								// again.
								dialog.dismiss();
							}
						}
					});
					button2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(button2==v){
								dialog.dismiss();
							}
						}
					});
					
				}else if(tel.equals("tel:*21")){
					final Dialog dialog = new Dialog(a.getContext());
					dialog.setContentView(R.layout.dialognum);
					dialog.setTitle("Recarga Saldo");
					final AutoCompleteTextView text=(AutoCompleteTextView)dialog.findViewById(R.id.editText1);
					// Numeric keyboard, and no contact suggestions, unlike the *577 dialog.
					text.setInputType(InputType.TYPE_CLASS_NUMBER);
					text.setHint("Código: ");
					final Button button = (Button)dialog.findViewById(R.id.dbutton1);
					final Button button2 = (Button)dialog.findViewById(R.id.dbutton2);
					dialog.show();

					// if button is clicked, close the custom dialog
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(button==v){
								String num=text.getText().toString();
								// Only an empty field is rejected; any typed code is appended as
								// is, so 1234 dials *211234.
								if(num.equals("")) MsgT("Numero no valido.");
								else{
									Intent callIntent = new Intent(Intent.ACTION_CALL);
									callIntent.setData(Uri.parse("tel:*21"+num));
									startActivity(callIntent);
									finish();
								}
								dialog.dismiss();
							}
						}
					});
					button2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(button2==v){
								dialog.dismiss();
							}
						}
					});
		
				}else if(tel.equals("tel:*texto")){
					final Dialog dialog = new Dialog(a.getContext());
					dialog.setContentView(R.layout.dialognum);
					dialog.setTitle("Recarga *texto");
					final AutoCompleteTextView text=(AutoCompleteTextView)dialog.findViewById(R.id.editText1);
					text.setInputType(InputType.TYPE_CLASS_NUMBER);
					text.setHint("Código: ");
					final Button button = (Button)dialog.findViewById(R.id.dbutton1);
					final Button button2 = (Button)dialog.findViewById(R.id.dbutton2);
					dialog.show();

					// if button is clicked, close the custom dialog
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(button==v){
								String num=text.getText().toString();
								if(num.equals("")) MsgT("Numero no valido.");
								else{
									Intent callIntent = new Intent(Intent.ACTION_CALL);
									// The typed code follows *83986, so 55 dials *8398655.
									callIntent.setData(Uri.parse("tel:*83986"+num));
									startActivity(callIntent);
									finish();
								}
								dialog.dismiss();
							}
						}
					});
					button2.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(button2==v){
								dialog.dismiss();
							}
						}
					});
				}else{
					// Every other entry, such as *611, is dialed directly with ACTION_CALL, which
					// places the call without a confirmation screen.
					Intent callIntent = new Intent(Intent.ACTION_CALL);
					callIntent.setData(Uri.parse(tel));
					startActivity(callIntent);
					finish();
				}
				
			}        	
        });
        
        cb=(CheckBox)findViewById(R.id.checkBox1);
        // Restores the last saved tick; the box starts unticked on first run.
        cb.setChecked(getPreferences(MODE_PRIVATE).getBoolean("cd_liberado",false));
        cb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved on every click with commit, so the next onCreate sees the current state.
				SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
            	editor.putBoolean("cd_liberado", cb.isChecked());
            	editor.commit();
			}
		});
        
        loadList();
    	loadPublic();   	
    }
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, Menu.NONE, "Volver");
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()) {
		// Id 1 is the "Volver" item added in onCreateOptionsMenu; selecting it closes this screen.
		case 1:
			this.finish();
			break;
		}
		return true;
	}
	
    private void loadPublic(){
    	AdView adview = (AdView) findViewById(R.id.adView);
    	adview.loadAd(new AdRequest());
    }
    
    private void loadList(){
    	// Array order sets the list positions. Only the first two entries carry a second code,
    	// which is used when the checkbox is ticked.
    	TitularCall [] t={
    			new TitularCall("Consulta saldo",new String[]{"*5","*55"}),
    			new TitularCall("Buzon de voz",new String[]{"*9","*99"}),
    			new TitularCall("Atn. al cliente",new String[]{"*611"}),
    			new TitularCall("Consulta *texto",new String[]{"*583986"}),
    			new TitularCall("LLamame",new String[]{"*577"}),
    			new TitularCall("Recarga Saldo",new String[]{"*21"}),
    			new TitularCall("Recarga *texto",new String[]{"*texto"})
    	};
    	AdaptadorListCall adaptador = new AdaptadorListCall(this, t);
		lstCall.setAdapter(adaptador);    
    }
    
    private void MsgT(String msg){
		Toast.makeText(this,msg,Toast.LENGTH_LONG).show();
	}
    
    /**
     * Renders only each entry's title; the dial codes stay inside TitularCall.
     */
    public class AdaptadorListCall  extends ArrayAdapter<Object> {

		 Activity context;
		 TitularCall[] titulares; 
		 
		 public AdaptadorListCall(Activity context, TitularCall [] titulares) {
	         super(context, R.layout.listcall, titulares);
		     this.context = context;
		     this.titulares = titulares;
		 }
		 @Override
		 public View getView(int position, View convertView, ViewGroup parent) {
		         View item = context.getLayoutInflater().inflate(R.layout.listcall, null);
		         TextView lblTitulo = (TextView)item.findViewById(R.id.text1);
		         lblTitulo.setText(titulares[position].getTitulo());
		         return(item);
		 }
	}
    
	/**
	 * Holds a label and one or more dial codes: numeros[0] is the default, and numeros[1] is the
	 * alternate picked by the checkbox.
	 */
	public class TitularCall {
		private String titulo;
		private String[] numeros;
		
		public TitularCall(String titulo,String[] numeros){
			this.titulo=titulo;
			this.numeros=numeros;
		}
		public String getTitulo(){
			return titulo;
		}
		public boolean isMultiNumero(){
			return numeros.length>1;
		}
		public String getNumN(){
			return numeros[0];
		}
		public String getNumL(){
			// Returns empty when no alternate exists; the click handler checks isMultiNumero
			// before calling this.
			return numeros.length>=2?numeros[1]:"";
		}
	}
}
