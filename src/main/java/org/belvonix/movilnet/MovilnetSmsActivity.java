/*
 * Lets the user write a message to one phone number and send it through the movilnet web client,
 * which needs a captcha code for each send. The screen opens either with a contact passed in the
 * "num" extra, which shows the contact header and that conversation's earlier messages, or empty,
 * which loads the phone's contacts into the autocomplete box in the background. The first edit of
 * the message text starts a background captcha download; the hload handler stores the image and
 * updates the send button. Sending checks the number and text, shows the captcha in a dialog, and
 * sends on another thread; hsend finishes the screen with RESULT_OK on success or fetches a new
 * captcha on failure. A saved signature is appended after ", " and counts against a 120-character
 * budget.
 */
package org.belvonix.movilnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class MovilnetSmsActivity extends Activity implements View.OnClickListener{
	Button sendButton;
	ImageButton contactsButton;
	SQLBD database;
	AutoCompleteTextView edit;
	smsmovilnet movilnetClient;
	ImageView imfirma,removeContactImage;
	TextView charCounter;
	ListView lstOpciones;
	RelativeLayout rlin,contactLayout;
	EditText messageText;
	private Titular[] titulares;
	String textFirma="";
	final String sepFirma=", ";
	Bitmap capcha=null;
	/**
	 * Turns true on the first change to the message text and never goes back; until then the send
	 * button stays disabled.
	 */
	boolean actualB1=false;
	/**
	 * The chosen contact, or null when the number is typed into the autocomplete box; enviar reads
	 * the number from here first.
	 */
	TitularContacts numSel=null;
	/**
	 * Conversation whose messages loadList shows; it stays -1 unless the screen was opened with a
	 * contact.
	 */
	long idConver=-1;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainmsj);
        database=new SQLBD(this);
        //recibiendo extras
        try{
        	 // When there are no extras, getExtras() returns null and the call throws; the catch
        	 // leaves numSel null, so the screen starts in manual entry mode.
        	 numSel=(TitularContacts) this.getIntent().getExtras().getSerializable("num");
        }
        catch (Exception e) {
		}
        
        rlin=(RelativeLayout)findViewById(R.id.relativeLayoutin);
        contactLayout=(RelativeLayout)findViewById(R.id.relativeLayoutn);
        edit=(AutoCompleteTextView)findViewById(R.id.editTextin);
        edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView<?> a,View v, int p, long row){
				numSel=(TitularContacts) a.getAdapter().getItem(p);
				llenaEncab();
			}
        });
        lstOpciones=(ListView)findViewById(R.id.LstOpciones);
        registerForContextMenu(lstOpciones);
        removeContactImage=(ImageView)findViewById(R.id.imagecel1);
        removeContactImage.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {remvcont();}
		});
        sendButton=(Button)findViewById(R.id.msjbutton1);
        sendButton.setOnClickListener(this);
        contactsButton=(ImageButton)findViewById(R.id.imageButton1);
        contactsButton.setOnClickListener(this);
        charCounter=(TextView)findViewById(R.id.textView1);
        messageText=(EditText)findViewById(R.id.editText1);
        messageText.addTextChangedListener(new TextWatcher(){
            public void beforeTextChanged(CharSequence s,int start, int count,int after){}
            public void onTextChanged(CharSequence s, int start,int before, int count){}
            public void afterTextChanged(Editable s) {
        		actChar();
        		// Only the first edit starts a captcha download; later edits just refresh the
        		// counter.
        		if(actualB1==false){actualB1=true;loadCapcha();}
        	}
        });
        imfirma=(ImageView)findViewById(R.id.imageView1);
        actFirma();
        // A contact passed in fixes the conversation and shows its history; without one the
        // typed-number box and the contact suggestions are prepared instead.
        if (numSel!=null){
        	idConver=numSel.getId();
        	llenaEncab();
        	loadList();
        }else{
        	remvcont();
        	loadContacts();
        }
        
        actEnviar();
        loadPublic();//carga los ads.
    }
    //carga la publicidad
    private void loadPublic() 
    {
    	AdView adview=(AdView)findViewById(R.id.adView);
    	adview.loadAd(new AdRequest());
    }
    //actualiza el boton enviar
    private void actEnviar()
    {
    	// Three states: before any edit it shows "Enviar" disabled; after an edit with no captcha
    	// yet it shows "Cargar", which loads one; once a captcha is held it shows "Enviar" and
    	// opens the code dialog.
    	if(actualB1==false){
    		sendButton.setText("Enviar");
    		sendButton.setEnabled(false);
    	}else{
    		if (capcha==null)sendButton.setText("Cargar"); else sendButton.setText("Enviar");
    		sendButton.setEnabled(true);
    	}
    }
    //llena la cabecera cuando selecciona un numero
    private void llenaEncab()
    {
    	rlin.setVisibility(View.GONE);
    	contactLayout.setVisibility(View.VISIBLE);
    	TextView tnom=(TextView)findViewById(R.id.textViewn);
    	TextView tnum=(TextView)findViewById(R.id.textViewn2);
    	ImageView timg=(ImageView)findViewById(R.id.imagec1);
    	// The photo is looked up by phone number; when there is none, the default contact drawable
    	// is shown.
    	Bitmap foto=ContactsManejador.loadContactPhoto(getContentResolver(), numSel.getNumero());
    	if (foto!=null) timg.setImageBitmap(foto);
    	else timg.setImageDrawable(getResources().getDrawable(R.drawable.contact));
    	if (numSel.getNombre()!=null)tnom.setText(numSel.getNombre()); else tnom.setText(numSel.getNumero());
    	tnum.setText(numSel.getNumero());
    }
    //elimina un contacto al borrarlo 
    public void remvcont()
    {
		removeContactImage.setVisibility(ImageView.VISIBLE);
		
    	rlin.setVisibility(View.VISIBLE);
    	contactLayout.setVisibility(View.GONE);
    	edit.setText("");
    	
    	
		// Clearing numSel makes enviar take the number from the autocomplete text, which has just
		// been emptied.
		numSel=null;
		edit.requestFocus();
    	
    }
    //metodo para los botones
    public void onClick(View v) {
		if(v==sendButton){
			enviar();
		}else if(v==contactsButton){
			Intent myIntent =new Intent(getApplicationContext(),ContactosActivity.class);
		    startActivityForResult(myIntent, 1);	
		}
	}
    //recibe el contacto elegido
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the ContactosActivity launch in onClick; a cancelled pick leaves
        // the current selection unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
            	numSel=(TitularContacts) data.getExtras().getSerializable("num");
            	llenaEncab();
            }
        }
    }
	//creando el menu de opciones
	//metodo que se ejecuta al llamar al menu opciones
	public boolean onCreateOptionsMenu(Menu menu) {
			menu.add(0, 1, Menu.NONE, "Firma");
			menu.add(0, 2, Menu.NONE, "Volver");
		return true;
	}
	//metodo que se ejecuta al llamar al menu opciones en el listview
	public void onCreateContextMenu(ContextMenu menu, View v,
    ContextMenu.ContextMenuInfo menuInfo) {
	  menu.setHeaderTitle("Opciones de mensaje");
	  menu.add(0,1,Menu.NONE,"Copiar texto del mensaje");
	  menu.add(0,2,Menu.NONE,"Eliminar mensaje");
	}
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch (item.getItemId()) {
			case 1:
				final Dialog dialog = new Dialog(this);
    			dialog.setContentView(R.layout.dialogfirma);
    			dialog.setTitle("Firma Personal");
    			// These are the same private preferences and keys ("cb_firma", "et_firma") that
    			// actFirma reads.
    			final SharedPreferences settings=getPreferences(MODE_PRIVATE);
    			final EditText text=(EditText)dialog.findViewById(R.id.editText1);
    			text.setText(settings.getString("et_firma",""));
    			final CheckBox cb=(CheckBox)dialog.findViewById(R.id.checkBx);
    			cb.setChecked(settings.getBoolean("cb_firma",false));
    			final Button button=(Button)dialog.findViewById(R.id.dbutton1);
    			final Button button2=(Button)dialog.findViewById(R.id.dbutton2);
    			dialog.show();
    			button.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					if (button == v) {
    						SharedPreferences.Editor editor = settings.edit();
    						editor.putBoolean("cb_firma", cb.isChecked());
    						editor.putString("et_firma", text.getText().toString());
    						// Preferences are committed before actFirma runs, so the new signature
    						// and the new length limit take effect at once.
    						editor.commit();
    						dialog.dismiss();
    						actFirma();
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
				break;
			case 2:
				finish();
				break;
		}
		return true;
	}//fin onOptionsItemSelected
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position indexes the current adapter, which is rebuilt from titulares on each
		// loadList.
		final Titular t=(Titular) lstOpciones.getAdapter().getItem(info.position);
		switch (item.getItemId()){
			case 1:
				ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
    			clipboard.setText(t.getTitulo());
    			break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage("Desea eliminar el mensaje?")
    			.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                    	 database.delMsg(t.getId());
                    	 loadList();
                    	 // RESULT_OK tells the screen that started this one that a message was
                    	 // removed, so it can reload its list.
                    	 setResult(RESULT_OK,new Intent());
                     }
    			})
    			.setNegativeButton("No", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                          dialog.cancel();
                     }
    			});
    			AlertDialog alert = builder.create();
    			alert.show();
    			break;
		}
		return true;
	}//fin onContextItemSelected
	//carga la lista de mensajes anteriores
    public void loadList()
    {
    	// The conversation opened with the screen; removing or changing the contact keeps it.
    	titulares=database.getTitulares(idConver);
    	AdaptadorTitulares adaptador=new AdaptadorTitulares(this);
    	lstOpciones.setAdapter(adaptador);
    }
    /**
     * The adapter reads the outer titulares field by position, so loadList must assign that field
     * before it builds the adapter. Each row is inflated fresh rather than reusing convertView.
     */
    public class AdaptadorTitulares extends ArrayAdapter<Object> {
    	Activity context;
    	AdaptadorTitulares(Activity context) {
    		super(context, R.layout.listconversacion, titulares);
    		this.context = context;
    	}
    	public View getView(int position, View convertView, ViewGroup parent) 
    	{
    		View item;
    		item = context.getLayoutInflater().inflate(R.layout.listconversacion, null);
    		TextView lblTitulo = (TextView)item.findViewById(R.id.LblTitulo);
    		lblTitulo.setText(titulares[position].getTitulo());
    		TextView lblSubtitulo = (TextView)item.findViewById(R.id.LblSubTitulo);
    		lblSubtitulo.setText(titulares[position].getSubtitulo());
    		return(item);
    	}
    } 
    //actualiza la firma
    private void actFirma()
    {
    	SharedPreferences settings=getPreferences(MODE_PRIVATE);
        boolean ck=settings.getBoolean("cb_firma",false);
        if (ck){
        	imfirma.setVisibility(ImageView.VISIBLE);
        	textFirma=settings.getString("et_firma","");
        }else {
        	imfirma.setVisibility(ImageView.GONE);
        	textFirma="";
        }
        //actualiza el filtro del texto
        int ch=120-textFirma.length();
        if (textFirma.length()>0){
        	ch=ch-sepFirma.length();
        }
        if (ch<0) ch=0;
        InputFilter[] FilterArray = new InputFilter[1];
        // The length filter replaces any earlier filter, so repeated calls do not stack limits.
        FilterArray[0] = new InputFilter.LengthFilter(ch);
        messageText.setFilters(FilterArray);
        // A signature that takes the whole room leaves a limit of 0. When the new limit is
        // shorter than the current text, the text is cut to fit. That setText call fires
        // afterTextChanged, so the counter is refreshed and the first-edit captcha load can
        // start from here.
        if ((ch-messageText.length()) < 0){
        	messageText.setText(messageText.getText().toString().substring(0,ch));
        }
        actChar();
    }
    //actualiza el numero de caracteres en la pantalla
    private void actChar()
    {
    	int ch;
    	// The counter shows what is left of the 120 characters after the message, the signature
    	// and its separator. For example, 30 typed characters with a 10-character signature show
    	// "(78)".
    	ch=120-messageText.length()-textFirma.length();
    	if(textFirma.length()>0)ch=ch-sepFirma.length();
    	charCounter.setText("("+String.valueOf(ch)+")");
    }
    //inicia el envio de mensaje
    private void enviar()
    {
    	final String numCon;
    	final String msg;
    	
    	// The number and the text are captured here as finals, so edits made while the captcha
    	// dialog is open do not change what is sent.
    	if (numSel!=null){
    		numCon=numSel.getNumero();
    	}else{
    		numCon=edit.getText().toString();
    	}
    	msg=messageText.getText().toString();
    	//si el capcha no está cargado iniciar la carga.
    	if (capcha==null)loadCapcha();
    	else{
    		// All non-digits are stripped before the pattern test, so "0416-123.4567" is tested as
    		// "04161234567".
    		if (!Utilidades.buscaExp(numCon.replaceAll("\\D",""),"(416|426)[0-9]{7}$")){
    			MsgT("Numero telefónico no valido.");
    		}else if(msg.equals("")){
    			MsgT("Por favor, escriba un mensaje.");
    		}else{
    			final Dialog dialog = new Dialog(this);
    			dialog.setContentView(R.layout.dialogcapcha);
    			dialog.setTitle("Ingrese el código");
    			final EditText text=(EditText)dialog.findViewById(R.id.text);
    			final ImageView image=(ImageView)dialog.findViewById(R.id.image);
    			image.setImageBitmap(capcha);
    			final Button button=(Button)dialog.findViewById(R.id.dbutton1);
    			final Button button2=(Button)dialog.findViewById(R.id.dbutton2);
    			dialog.show();
    			button.setOnClickListener(new View.OnClickListener() {
    	            public void onClick(View v) {
    	                if (button == v) {
    	                	String cap=text.getText().toString();
    	                	if(cap.equals("")){
    	                		MsgT("Por favor, escriba el código.");
    	                	}else{
    	                		String firma="";
    	                		if(textFirma.length()>0){
    	                			// The signature follows the text after the separator; "Hola"
    	                			// with signature "Sig" is sent as "Hola, Sig".
    	                			firma=sepFirma+textFirma;
    	                		}
    	                		// The dialog closes right away; the outcome arrives later through
    	                		// hsend.
    	                		sendSms(numCon,msg+firma,cap);
    	                		dialog.dismiss();
    	                	}
    	                }
    			}});
    			button2.setOnClickListener(new View.OnClickListener() {
    	            public void onClick(View v) {
    	                if (button2 == v) {
    	                    dialog.dismiss();
    	                }
    			}});
    			
    		}
    	}
    }//fin enviar
    private void loadCapcha()
    {
    	//comprueba si hay red
		if(!Utilidades.networkAvailable(this)){
			MsgT("No se pudo conectar, debe tener una conexión de datos activa.");
			actEnviar();
		}else{
			sendButton.setEnabled(false);
    		sendButton.setText("...");
    		Thread th=new Thread(){
    			public void run() {
    	    			Message msg = new Message();
    	    			// A fresh client is made for each captcha and kept in movilnetClient;
    	    			// sendSms later uses that same instance, so the code is submitted through
    	    			// the client that fetched the image.
    	    			movilnetClient= new smsmovilnet();
    	    			Bitmap bm=movilnetClient.load();
    	    			msg.obj = bm;
    	    			// The bitmap is handed to hload so that capcha and the button are changed
    	    			// on the UI thread, not on this worker thread.
    	    			hload.sendMessage(msg);
    	    	}
    		};
    		th.start();
		}
    		
    }
    private void loadContacts()
    {
    	final Activity activity = this;
    	Thread lcon = new Thread(){
			public void run() {
				// The contact list is read off the UI thread; only attaching the adapter is passed
				// back through hsendcont.
				AdaptadorListContact adapterC=new AdaptadorListContact(activity, ContactsManejador.listaContactos(getContentResolver()));
            	Message msg = new Message();
            	msg.obj = adapterC;
            	hsendcont.sendMessage(msg);
			}

    	};
    	lcon.start();
    }
    /**
     * These handlers are created when the activity is built on the main thread, so their
     * handleMessage runs there.
     */
    Handler hload=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bitmap bm=(Bitmap)msg.obj;
			// A null image keeps any captcha held from before, so the button can still be in the
			// "Enviar" state after a failed reload.
			if (bm!=null){
				capcha=bm;
			}else{
				MsgT("Servicio no disponible en página de movilnet, " +
						"intentelo luego.");
			}
			actEnviar();
			sendButton.setEnabled(true);
		}
	};
	Handler hsendcont=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			AdaptadorListContact adapter=(AdaptadorListContact)msg.obj;
			if (adapter!=null){
				edit.setAdapter(adapter);			}
		}
	};
	Handler hsend=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Boolean status=(Boolean)msg.obj;
			// On failure the current captcha is not cleared; a new one is requested, and it
			// replaces the old one when it arrives.
			if (status==true){
    			MsgT("Mensaje enviado con exito.");
    			setResult(RESULT_OK,new Intent());
    			finish();
			}else{
				MsgT("Mensaje no enviado, introduzca el código correctamente.");
				loadCapcha();
			}
		}
	};
	private void sendSms(final String num,final String msg,final String cap)
	{
		// The progress dialog is indeterminate and cannot be cancelled, so the user waits until
		// the worker thread dismisses it.
		final ProgressDialog pd = ProgressDialog.show(this,"Enviando","Espere, conectando con movilnet.",true, false);
		Thread sms = new Thread() {
			public void run() {
	    			// The client receives the database, which the result of a send may depend on;
	    			// the worker thread only reports the returned status.
	    			Boolean status=movilnetClient.sendSms(num,msg,cap,database);
	    			Message msg = new Message();
	    			msg.obj = status;
	    			hsend.sendMessage(msg);
	    			pd.dismiss();
	    	}
		};
		sms.start();
	}//fin sendsms
    //muestra mensajes rápidos
	private void MsgT(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
}
