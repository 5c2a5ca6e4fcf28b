/*
 * Shows the list of saved conversations from SQLBD and opens the compose screen from it. Tapping a
 * conversation passes its id, name and number in the "num" extra. Tapping the header layout or
 * choosing "Nuevo" opens the screen with no extra. Every launch uses request code 1, and any
 * RESULT_OK return rebuilds the list, so sends and deletions made there show up here. A long press
 * offers to delete a whole conversation after confirmation.
 */
package org.belvonix.movilnet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class MovinetSmsMain extends Activity {
	SQLBD bd;
	ListView lstMain;
	RelativeLayout rl1;
	TitularMain[] titulares;
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainsms);
        bd=new SQLBD(this);
        lstMain=(ListView)this.findViewById(R.id.Lstmain);
        registerForContextMenu(lstMain);
        lstMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick (AdapterView<?> a,View v, int p, long row){
				Intent myIntent =new Intent(getApplicationContext(),MovilnetSmsActivity.class);
				TitularMain t=(TitularMain) a.getAdapter().getItem(p);
				// The conversation id goes in as the contact's id; the compose screen stores it as
				// idConver and loads that conversation's messages with it.
				myIntent.putExtra("num", new TitularContacts(t.getId(),t.getNombre(), t.getNumero(),null));
				startActivityForResult(myIntent, 1);
		}});
        rl1=(RelativeLayout)this.findViewById(R.id.relativeLayout1);
        rl1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent =new Intent(getApplicationContext(),MovilnetSmsActivity.class);
			    startActivityForResult(myIntent, 1);
			}
		});
        loadList();
        loadPublic();//carga los ads.
    }
    //carga la publicidad
    private void loadPublic() 
    {
    	AdView adview=(AdView)findViewById(R.id.adView);
    	adview.loadAd(new AdRequest());
    }
    public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, Menu.NONE, "Nuevo");
		menu.add(0, 2, Menu.NONE, "Volver");
	return true;
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v,
    ContextMenu.ContextMenuInfo menuInfo) {
	  menu.setHeaderTitle("Opciones");
	  menu.add(0,1,Menu.NONE,"Eliminar conversación");
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				Intent myIntent =new Intent(getApplicationContext(),MovilnetSmsActivity.class);
			    startActivityForResult(myIntent, 1);
				break;
			case 2:
				finish();
				break;
		}
		return true;
	}//fin onOptionsItemSelected
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final TitularMain t=(TitularMain) lstMain.getAdapter().getItem(info.position);
		switch (item.getItemId()){
			case 1:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
    			builder.setMessage("Desea eliminar la conversación?")
    			.setPositiveButton("Si", new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                    	 // The list is rebuilt right after the delete so the removed row
                    	 // disappears; the stale array is not edited in place.
                    	 bd.delConv(t.getId());
                    	 loadList();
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
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
            	// Cancelled or failed returns leave the list as it was.
            	loadList();
            }
        }
    }
    //Carga lista main
    private void loadList(){
    	// The array is replaced as a whole, and the new adapter built next reads it through the
    	// titulares field.
    	titulares=bd.getListMain(getContentResolver());
    	AdaptadorListMain adaptador=new AdaptadorListMain(this);
    	lstMain.setAdapter(adaptador);
    }
    public class AdaptadorListMain extends ArrayAdapter<Object> {
    	Activity context;
    	public AdaptadorListMain(Activity context) {
    		super(context, R.layout.listmain, titulares);
    		this.context = context;
    	}
    	public View getView(int position, View convertView, ViewGroup parent) {
    		View item;
    		// A new row view is inflated for every position instead of reusing convertView.
    		item = context.getLayoutInflater().inflate(R.layout.listmain, null);
    		TextView lblTitulo = (TextView)item.findViewById(R.id.Lblnum);
    		lblTitulo.setText(titulares[position].getTitulo());
    		TextView lblMsj = (TextView)item.findViewById(R.id.Lblmsj);
    		lblMsj.setText(titulares[position].getMsj());
    		TextView lblFecha = (TextView)item.findViewById(R.id.Lblfcha);
    		lblFecha.setText(titulares[position].getFecha());
    		ImageView lblImage = (ImageView)item.findViewById(R.id.Lblimage1);
    		// When a conversation has no image, the ImageView keeps whatever the row layout gives
    		// it.
    		if (titulares[position].getImage()!=null)lblImage.setImageBitmap(titulares[position].getImage());
    		return(item);
    	}
    } 
}
