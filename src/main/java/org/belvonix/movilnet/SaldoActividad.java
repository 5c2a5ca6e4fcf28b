/*
 * Checks a line's balance against the operator's web page and shows the HTML that comes back. The
 * phone number, code, last page, its date and an optional sald_idgsm value are kept in the
 * activity's private preferences. On start the screen either asks for the number and code or shows
 * the cached page, then fetches a captcha image on a worker thread. Pressing the button queries by
 * sald_idgsm when it is set; otherwise it asks for the captcha text and queries with number, code
 * and captcha. Worker threads post their results to the hload and hsend handlers, which update the
 * screen on the main thread.
 */
package org.belvonix.movilnet;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class SaldoActividad extends Activity implements View.OnClickListener{
	Button consultButton;
	TextView balanceText;
	WebView webView;

	saldoMovilnet saldoService = new saldoMovilnet();

	/**
	 * Holds the last captcha image received. It stays null until a load succeeds, and a failed
	 * load keeps the previous image.
	 */
	Bitmap capcha = null;
	/**
	 * Stays false until the first captcha load starts, and while it is false actConsultar keeps
	 * the button disabled.
	 */
	boolean actualB2 = false;
	/**
	 * Places the WebView's zoom controls along the bottom of the content frame; onCreate adds them
	 * hidden.
	 */
	private static final FrameLayout.LayoutParams ZOOM_PARAMS = new 
	             FrameLayout.LayoutParams(
	                     ViewGroup.LayoutParams.FILL_PARENT,
	                     ViewGroup.LayoutParams.WRAP_CONTENT,
	                     Gravity.BOTTOM);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainsaldo);
		
		consultButton = (Button)findViewById(R.id.button1);
		consultButton.setOnClickListener(this);
		balanceText = (TextView)findViewById(R.id.textView2);
		balanceText.setText("");
		webView = (WebView)findViewById(R.id.webView1);
		FrameLayout contentView = (FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content);
		View zoom = webView.getZoomControls();
		contentView.addView(zoom, ZOOM_PARAMS);
		zoom.setVisibility(View.GONE);

		String cache=getPreferences(MODE_PRIVATE).getString("sald_cache", "");
		String num=getPreferences(MODE_PRIVATE).getString("sald_num", "");
		String cod=getPreferences(MODE_PRIVATE).getString("sald_cla", "");
		String fecha= getPreferences(MODE_PRIVATE).getString("sald_date","");
		// A missing number or code opens the data dialog. Otherwise the last saved page, if there
		// is one, is shown with its saved date.
		if(num.equals("") || cod.equals(""))
			loaddialogsald();
		else if(!cache.equals(""))
			showCachedResult(cache,Utilidades.fotmatfechaL(fecha));
	
		// This runs while actualB2 is still false, so the button starts disabled. loadCapcha then
		// shows "..." on it or, with no network, turns it into an enabled "Cargar".
		actConsultar();
		loadCapcha();
		loadPublic();
	}
	private void loadPublic(){
		AdView adview = (AdView)findViewById(R.id.adView);
    	adview.loadAd(new AdRequest());
	}
	@Override 
	public void onClick(View v) { 
		if(consultButton == v){
			loaddialogcap();
		}
	}
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item 1 reopens the data dialog and item 2 closes the screen.
        menu.add(0, 1, Menu.NONE,"Cambiar datos");
        menu.add(0, 2, Menu.NONE,"Volver");
        return true;
    }
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
        	loaddialogsald();
            break; 
        case 2:
			finish();
			break;
        }
        return true;
    }
	/**
	 * The button state comes from two flags. Before any captcha load it reads "Consultar" and is
	 * disabled. After that it reads "Cargar" while no captcha is held and "Consultar" once one is,
	 * and it is enabled in both cases.
	 */
	private void actConsultar(){
		if(!actualB2){
			consultButton.setText("Consultar");
			consultButton.setEnabled(false);
		}
		else{
			if(capcha == null)
				consultButton.setText("Cargar");
			else
				consultButton.setText("Consultar");
			consultButton.setEnabled(true);
		}
	}
	private void showCachedResult(String res, String fecha) {
		// loadData reads its content as URL-encoded, so the page is escaped first and characters
		// such as % or # in the HTML are not taken as URL syntax.
		String s = Uri.encode(res);
		webView.loadData(s, "text/html", "iso-8859-1");
		webView.setVisibility(View.VISIBLE);
		balanceText.setText(fecha);
	}
	private void borrarweb(){
		webView.setVisibility(View.INVISIBLE);
		balanceText.setText("");
	}
    private void loaddialogcap(){
    	final String idGsm = getPreferences(MODE_PRIVATE).getString("sald_idgsm", "");
		// A stored sald_idgsm skips the captcha entirely. Without one, a missing captcha starts a
		// new load, and missing credentials reopen the data dialog before any captcha prompt is
		// shown.
		if (!idGsm.equals(""))
		{
			consultar(idGsm);
		}
    	else if(capcha == null)
    		loadCapcha();
    	else if(getPreferences(MODE_PRIVATE).getString("sald_num", "").equals("")
					||getPreferences(MODE_PRIVATE).getString("sald_cla", "").equals(""))
    	{
    		MsgT("LLene los datos solicitados.");
    		loaddialogsald();
    	}
    	else{
    	final Dialog dialog = new Dialog(this);
    	dialog.setContentView(R.layout.dialogcapcha);
    	dialog.setTitle("Ingrese el código");

    	final EditText text = (EditText)dialog.findViewById(R.id.text);
    	text.setInputType(InputType.TYPE_CLASS_NUMBER);
    	ImageView image = (ImageView) dialog.findViewById(R.id.image);
    	image.setImageBitmap(capcha);
    	final Button button = (Button)dialog.findViewById(R.id.dbutton1);
    	final Button button2 = (Button)dialog.findViewById(R.id.dbutton2);

    	dialog.show();
    	button.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			if(button == v){
    				String cn = text.getText().toString();
    				if(cn.length()==0)
						MsgT("Introduzca el codigo solicitado.");
    				else{
    					// The stored number and code are read again here, not captured when the
    					// dialog opened.
    					consultar(getPreferences(MODE_PRIVATE).getString("sald_num", ""),
    							getPreferences(MODE_PRIVATE).getString("sald_cla", ""),
    									text.getText().toString());
    					dialog.dismiss();
    				}
    			}
    		}
    	});
    	button2.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			if(button2 == v)
    				dialog.dismiss();
    		}
    	});
    	}
    }
    private void loaddialogsald(){
    	final Dialog dialog = new Dialog(this);
    	dialog.setContentView(R.layout.dialogsaldo);
    	dialog.setTitle("Introducir Datos");
    	final SharedPreferences settings = getPreferences(MODE_PRIVATE);
    	final EditText textn = (EditText)dialog.findViewById(R.id.editText1);
    	textn.setText(settings.getString("sald_num", ""));
    	final EditText textc = (EditText)dialog.findViewById(R.id.editText2);
    	textc.setText(settings.getString("sald_cla", ""));
    	textc.setInputType(InputType.TYPE_CLASS_NUMBER);
    	textc.setTransformationMethod(PasswordTransformationMethod.getInstance());
    	final Button button = (Button)dialog.findViewById(R.id.dbutton1);
    	final Button button2 = (Button)dialog.findViewById(R.id.dbutton2);
    	final Button button3 = (Button)dialog.findViewById(R.id.dbutton3);
    	
    	dialog.show();
    	button.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			if(button == v){
    				String cn = textn.getText().toString();
    				// The pattern accepts an optional leading 0, the prefix 416 or 426, at most
    				// one non-digit separator and then seven digits. For example, "04161234567"
    				// and "416-1234567" pass, while "0412 1234567" fails on the prefix.
    				if(!Utilidades.buscaExp(cn, "^0?(416|426)\\D?[0-9]{7}$"))
    					MsgT("Numero telefónico no valido.");
    				else if(textc.getText().toString().length()<4)
    					MsgT("Código no valido.");
    				else{
    					// Number and code are saved. Cached page, date and sald_idgsm belong to the
    					// previous number, so they are cleared when the number changes.
    					SharedPreferences.Editor editor = settings.edit();
    					if(!(settings.getString("sald_num", "").equals(textn.getText().toString()))){
    						editor.putString("sald_cache", "");
    						editor.putString("sald_date", "");
    						editor.putString("sald_idgsm", "");
    					}
    					editor.putString("sald_num", textn.getText().toString());
    					editor.putString("sald_cla", textc.getText().toString());
    					editor.commit();
    					dialog.dismiss();
    				}
    			}
    		}
    	});
    	button2.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			if(button2 == v){
    				dialog.dismiss();
    			}
    		}
    	});
    	button3.setOnClickListener(new View.OnClickListener() { 
    		public void onClick(View v) {
    			if(button3 == v){
					// Clears all five saved keys and hides the shown page, so the next start opens
					// the data dialog again.
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("sald_num", "");
					editor.putString("sald_cla", "");
					editor.putString("sald_cache", "");
					editor.putString("sald_date", "");
					editor.putString("sald_idgsm", "");
					editor.commit();
					borrarweb();
					MsgT("Datos Borrados.");
    				dialog.dismiss();
    			}
    		}
    	});
    }
	private void loadCapcha() {
		// The flag is set before the network check, so even a failed attempt lets the button show
		// "Cargar" and retry.
		actualB2 = true;
		if(!Utilidades.networkAvailable(this)){
			MsgT("No se pudo conectar, debe tener una conexión de datos activa.");
			actConsultar();
		}
		else{
			consultButton.setEnabled(false);
			consultButton.setText("...");
			new Thread(){
	        	public void run() {
			        Message msg = new Message();
	        		// A new service object is created for each captcha. The following consultar
	        		// calls use that same object; before the first load, the one made with the
	        		// activity serves the GSM query.
	        		saldoService = new saldoMovilnet();
	        		Bitmap c = saldoService.load();
	        		msg.obj = c;
	        		hload.sendMessage(msg);
	        	}
	        }.start();
		}
	}
     /**
      * The handler is created with the activity on the main thread, so handleMessage runs there
      * and can touch views. The button is enabled whether or not a bitmap arrived, so the user can
      * retry with "Cargar".
      */
     Handler hload = new Handler(){
         public void handleMessage(Message msg){
        	 Bitmap bm = (Bitmap)msg.obj;
        	 if(bm != null){
        		 capcha = bm;
        	 }
        	 else
        		 MsgT("Servicio no disponible en página de movilnet, intentelo luego.");
        	 actConsultar();
        	 consultButton.setEnabled(true);
         }
     };
	private void consultar(final String idGsm)
 	{
		final ProgressDialog pd = ProgressDialog.show(this, "Enviando", 
  			  "Espere, conectando con movilnet.", true,false);
  	  
  	  new Thread(){
  		 public void run() {
  			 // This query uses only the stored sald_idgsm, and its string result goes through
  			 // hsend just like the captcha-based query.
  			 String res = saldoService.consultar(idGsm);
   			 Message msg = new Message();
  			 msg.obj = res;
   			 hsend.sendMessage(msg);
  			 pd.dismiss();
  		 }
  	  }.start();
  }
	private void consultar(final String num, final String cod, final String cap){
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		final ProgressDialog pd = ProgressDialog.show(this, "Enviando", 
				  "Espere, conectando con movilnet.", true,false);
		  
		  new Thread(){
			  public void run() {
	     		// The number is passed through Utilidades.getCod and Utilidades.getNum. The
	     		// preferences object goes to the service along with the code and the captcha text.
	     		String res = saldoService.consultar(settings, Utilidades.getCod(num),
	     														Utilidades.getNum(num),
	     														cod,
	     														cap);
				Message msg = new Message();
				msg.obj = res;
				hsend.sendMessage(msg);
				pd.dismiss();
			  }
		  }.start();
	}
	Handler hsend = new Handler(){
		public void handleMessage(Message msg){
			String res = msg.obj.toString();
			// There are three outcomes. An empty string is a connection failure, and text without
			// "</html>" is shown as the service's message; both of these start a new captcha load.
			// A full page is cached with the current date and then displayed.
			if(!res.equals("")){
				if(res.indexOf("</html>")<0){
					MsgT(res);
					loadCapcha();
				}else{
					SharedPreferences settings = getPreferences(MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("sald_cache", res);
					String fecha = Utilidades.getDate();
					editor.putString("sald_date", fecha);
					editor.commit();
					showCachedResult(res, Utilidades.fotmatfechaL(fecha));
				}
			}
			else{
				MsgT("Error en la conexión, intentelo otra vez.");
				loadCapcha();
			}
		}
	};
    private void MsgT(String msg) {
 	   Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
}
