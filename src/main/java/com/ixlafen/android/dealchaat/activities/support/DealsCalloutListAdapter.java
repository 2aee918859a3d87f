/*
 * Supplies the rows of a deal callout list built from one DealGroup. The constructor decides
 * whether rows stand for categories or for locations, and getCount caps the number of rows.
 * getView inflates either a data row or, at position 3, an options row. A selected group always
 * yields one row describing its selected deal.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.components.ImageLoader;
import com.ixlafen.android.dealchaat.models.DealGroup;
import com.ixlafen.android.dealchaat.widgets.IFListView;

public class DealsCalloutListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private Context mContext;
	private DealGroup deals;
	private Facade facade = null;
	public ImageLoader imageLoader;
	private boolean isCategory=true;
	IFListView.NotifySort sortNotifier=null;
	
	 public DealsCalloutListAdapter(Context c, DealGroup _dealGroup) {
		
		mContext = c;
		deals=_dealGroup;
		facade = new Facade(mContext);
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(mContext);	
		
		// if deals are group of category, show category infomation
		// else selected category is only one, show always location info.
		if(deals.getTotalCategories()==1 && deals.getTotalDealLocation()>1){
			
			isCategory=false;
		}else{
			
			isCategory=true;
		}			
	}
	 
	public int getCount() {
		int n=0;
		if(deals.isSelected()){
			n=1;
		}else {
			if(isCategory){
				n=deals.getTotalCategories();
			}else{
				n=deals.getTotalDealLocation();
			}
		}
		// Counts above 3 become 4: three data rows plus the options row at position 3. With 7
		// locations getCount returns 4; with exactly 3 it returns 3, and no options row appears.
		if(n>3)
			n=4;
		return n;
	}

	public Object getItem(int position) {
		// Returns the position boxed as the item; rows are read from the DealGroup directly.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	 public View getView(final int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        // A new row is inflated on every call, so convertView is never reused.
	        if(position == 3){
	        	vi = inflater.inflate(R.layout.callout_item_options, null);
	        }
	        else{
	        	vi = inflater.inflate(R.layout.callout_item, null);
	            try{
		            TextView txtTitle = (TextView) vi.findViewById(R.id.textTitle);		
		            TextView txtNumber = (TextView) vi.findViewById(R.id.textNumber);		            
		            TextView txtDescription = (TextView) vi.findViewById(R.id.textDescription);
	            	if(deals.isSelected()){
	            		String name="";
	            		// The location name falls back to the brand name when it is null or empty;
	            		// the same rule picks the titles in the other branches.
	            		if(deals.getDealLocations().get(0).getLocationName()==null||deals.getDealLocations().get(0).getLocationName().equals(""))
	            			name=name + deals.getDealLocations().get(0).getBrandName()+":";
	            		else
	            			name=name + deals.getDealLocations().get(0).getLocationName()+":";
	            		
	            		String discount="";
	    				if (deals.getSelectedDeal()!=null)
	            		 discount= " : "+deals.getSelectedDeal().getDealDescription();
	    				
	    				// Descriptions longer than 200 characters are cut to their first 100
	    				// followed by "...".
	    				if(discount.length()>200)
	    					discount = discount.substring(0, 100)+"...";
	    				name=name+discount;
	    				
	            		txtTitle.setText(name);
	            		
	            		// The selected case has a single row, so position is 0 here.
	            		txtDescription.setText(deals.getDealLocations().get(position).getLocationAddress());
	            		txtNumber.setVisibility(View.GONE);
	            	
	            	}else if(isCategory){
	            		 if(deals.getTotalCategories()==1&&deals.getTotalDealLocation()==1) {
	            			 
	            			 if(deals.getDealLocations().get(0).getLocationName()==null||deals.getDealLocations().get(0).getLocationName().equals("")){
		            			 txtTitle.setText(deals.getDealLocations().get(0).getBrandName());
		            		 }else{
		            			 txtTitle.setText(deals.getDealLocations().get(0).getLocationName());
		            			 txtNumber.setText(String.valueOf(deals.getCategoryDealCount(deals.getCategories().get(position).getCategoryId())));
		            		 }
	            			 // Whichever title was chosen, the number shows the deal count of the
	            			 // category at this position.
	            			 txtNumber.setText(String.valueOf(deals.getCategoryDealCount(deals.getCategories().get(position).getCategoryId())));
	            		 }
	            		 else{
	            			 txtTitle.setText(deals.getCategories().get(position).getCategoryName());
	       				 	 txtNumber.setText(String.valueOf(deals.getCategoryDealCount(deals.getCategories().get(position).getCategoryId())));
	            		 } 
	        			       			         			    
					}else{
						if(deals.getDealLocations().get(position).getLocationName()==null||deals.getDealLocations().get(position).getLocationName().equals(""))
						txtTitle.setText(deals.getDealLocations().get(position).getBrandName());
						else
						txtTitle.setText(deals.getDealLocations().get(position).getLocationName());
						
						// In location mode the number is the count of deals at that location,
						// looked up by location id.
						txtNumber.setText(String.valueOf(deals.getLocationDealCount(deals.getDealLocations().get(position).getLocationId())));
					} 
				} catch (Exception e) {
					// Errors are logged, and the partly filled row is still returned.
					facade.logError("DealsListViewAdapter", "getView",e.getMessage());
				}
	        }	
	        
	    	return vi;
	 }
	 

}
