/*
 * Backs a contact list with rows of name, number and type, and narrows that list as the user
 * types. The adapter keeps two list references: original, the full set given to the constructor,
 * and titulares, the list rows are drawn from. performFiltering builds a matched and reordered
 * list from original, and publishResults swaps that list into titulares and redraws. getCount,
 * getItem and getView then read whichever list the last filter published.
 */
package org.belvonix.movilnet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

public class AdaptadorListContact  extends ArrayAdapter<TitularContacts> implements Filterable{

	   
	 Activity context;
	 /**
	  * Filtering reads only original and only reassigns titulares, so the full set stays available
	  * for the next search.
	  */
	 ArrayList<TitularContacts> titulares,original; 
	 
	 public AdaptadorListContact(Activity context, ArrayList<TitularContacts> titulares) {
         super(context, R.layout.listcontc, titulares);
	     this.context = context;
	     this.titulares = titulares;
	     this.original=titulares;
	 }
	 @Override
	 public View getView(int position, View convertView, ViewGroup parent) {
	         View item = context.getLayoutInflater().inflate(R.layout.listcontc, null);
	         
	         TextView lblTitulo = (TextView)item.findViewById(R.id.Lblnum);
	         lblTitulo.setText(titulares.get(position).getNombre());
	 
	         TextView lblMsj = (TextView)item.findViewById(R.id.Lblmsj);
	         lblMsj.setText(titulares.get(position).getNumero());
	        
	         TextView lblFecha = (TextView)item.findViewById(R.id.Lblfcha);
	         lblFecha.setText(titulares.get(position).getTipo());
	 
	         return(item);
	 }
	 
	 public int getCount() {
         // Counts titulares rather than the list passed to super, so the row count follows the
         // last filter result; a null list shows no rows.
         return titulares != null ? titulares.size() : 0;
	 }
	 
	 public TitularContacts getItem(int position) {
         return titulares.get(position);
	 }
	 
	 @Override
	 public Filter getFilter() { 
		 Filter nameFilter = new Filter() { 
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) { 

				// A search with no match empties the list; a null constraint (the text cleared)
				// brings back the full one.
				if (results != null && results.values != null) { 
					titulares=(ArrayList<TitularContacts>)results.values;
					notifyDataSetChanged();
				} 
			} 

			@Override
			protected FilterResults performFiltering(CharSequence constraint) { 
				FilterResults results = new FilterResults(); 
				if (constraint != null) { 
					ArrayList<TitularContacts> filtro= new ArrayList<TitularContacts>(); 
					for(int i=0;i<original.size();i++){
						// A contact matches when its lowercased, Utilidades.removeSym-processed
						// name contains the processed query, or when its raw number contains the
						// query as typed; for example, query "416" matches any number containing
						// 416 even if the name does not.
						if(Utilidades.removeSym(original.get(i).getNombre().toLowerCase()).indexOf(Utilidades.removeSym(constraint.toString().toLowerCase()))>=0 
							|| original.get(i).getNumero().indexOf(constraint.toString())>=0)filtro.add(original.get(i));
					}
					//ordenando titulares
					for(int i=0;i<filtro.size()-1;i++){
						for(int j = i+1; j<filtro.size();j++){
							if(Utilidades.buscaValue(Utilidades.removeSym(filtro.get(i).getNombre().toLowerCase()),Utilidades.removeSym(constraint.toString().toLowerCase()))>
							   Utilidades.buscaValue(Utilidades.removeSym(filtro.get(j).getNombre().toLowerCase()),Utilidades.removeSym(constraint.toString().toLowerCase()))
							   ){
								TitularContacts temp=filtro.get(i);
								filtro.set(i,filtro.get(j));
								filtro.set(j, temp);
							}
						}
					}
					results.values = filtro; 
					results.count = filtro.size(); 
				} else {
					results.values = original;
				}
				return results; 
			} 
	  };
		  return nameFilter; 
	  }
}
