/*
 * Builds one list row per deal, picking one of three layouts by the deal's id and its location
 * image URL, and fills it with name, distance, description, counts, image and a category strip. A
 * deal whose id is -1 stands for "no deals found" and gets a message instead of deal details.
 * getView inflates a fresh row on every call and stores the row's category image view in a field
 * that setCategoryStrip then reads, so the two must run in that order. Any error while filling is
 * logged and the row is still returned.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.components.ErrorLogger;
import com.ixlafen.android.dealchaat.components.ImageLoader;
import com.ixlafen.android.dealchaat.models.Deal;
import com.ixlafen.android.dealchaat.widgets.IFListView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class DealsListAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<Deal> deals;
	private Facade facade = null;
	private LayoutInflater inflater =null;
	IFListView.NotifySort sortNotifier = null;
	public ImageLoader imageLoader; 
	boolean displayCatIcon = false;
	int i = 0, j = 0;
	/**
	 * Category image of the row getView is building at the moment; setCategoryStrip draws into
	 * this view.
	 */
	private ImageView categoryStrip;
	private String TAG =  "DealsListAdapter";
	
	public DealsListAdapter(Context context,ArrayList<Deal> dealList,IFListView.NotifySort notifier){
		this.sortNotifier = notifier;
		mContext = context;
		deals = dealList;
		facade = new Facade(mContext);
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(mContext);
        
	}
	public void notifyDataSetChanged(){
	    facade.logInfo("DealListAdapter", "notify dataset changed", "totalDeals:="+deals.size());

		super.notifyDataSetChanged();		
	}

	@Override
	public int getCount() {
		return deals.size();
	}

	@Override
	public Object getItem(int position) {
		return deals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * When set to true, the category strip is shown on every row even if the preferred category is
	 * a specific one.
	 */
	public void displayCategory(boolean value){
		displayCatIcon = value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getDealLocation() is read here, outside the try, so every deal must carry a location. A
		// -1 deal gets the no-deal layout only when its location image URL is non-null; a real
		// deal gets the image layout when that URL is non-empty, otherwise the layout without an
		// image.
		View vi = null;
		if(deals.get(position).getDealLocation().getLocationImageUrl()!=null && (!deals.get(position).getDealLocation().getLocationImageUrl().equals("") ||deals.get(position).getDealId() ==-1 )){
			if (deals.get(position).getDealId() ==-1){
				vi = inflater.inflate(R.layout.nodeal_list_item, null);
				ErrorLogger.logInfo(TAG,"getView","nodeal_list_item");
			} else {
				vi = inflater.inflate(R.layout.deal_list_item, null);
				ErrorLogger.logInfo(TAG,"getView","deal list item with");

			}
		} else {
			vi = inflater.inflate(R.layout.deal_list_item_without_image, null);
			ErrorLogger.logInfo(TAG,"getView","deal list item withoutimage");
		}
		
		
		// Errors while filling are caught and logged, and the row, possibly only partly filled, is
		// still returned.
		try{
		if (deals.get(position).getDealId() ==-1){
			TextView txtNoDeal =(TextView)vi.findViewById(R.id.txtNoDeal); // No Deal
			Button changeRadius = (Button)vi.findViewById(R.id.btnChangeRadius);
			// Below a preferred radius of 20 the message comes with a visible button to widen the
			// radius; at 20 or above only the alternate message is set.
			if(facade.getPrefrredRadius(mContext)<20f){
				txtNoDeal.setText(Html.fromHtml(mContext.getString(R.string.no_deal_available_msg)));
				changeRadius.setVisibility(View.VISIBLE);
			}else
				txtNoDeal.setText(Html.fromHtml(mContext.getString(R.string.no_deal_available_msg_alt)));
		} else {
			deals.get(position).getCategory().getCategoryId(); 
		
			TextView txtTitle =(TextView)vi.findViewById(R.id.txtName);
			final TextView txtDescription   =(TextView)vi.findViewById(R.id.txtDescription);
			TextView txtDistance   =(TextView)vi.findViewById(R.id.txtDistance);
			categoryStrip = (ImageView)vi.findViewById(R.id.image_category);
		
			// Title falls back to the brand name when the location name is null or empty.
			if ( deals.get(position).getDealLocation() != null){
				if(deals.get(position).getDealLocation().getLocationName() != null &&
					!deals.get(position).getDealLocation().getLocationName().equals("")){
					txtTitle.setText(deals.get(position).getDealLocation().getLocationName());
					ErrorLogger.logInfo(TAG,"getView",deals.get(position).getDealLocation().getLocationName());

				}else{
					
					txtTitle.setText(deals.get(position).getDealLocation().getBrandName());
					ErrorLogger.logInfo(TAG,"getView",deals.get(position).getDealLocation().getBrandName());

				}
				DecimalFormat oneDForm   = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
				// Rounds the distance to one decimal, e.g. 0.46 formats as "0.5" and then shows as
				// 500mtr, while 2.04 shows as 2.0km. The format writes '.' as the decimal separator
				// in every locale, as Double.valueOf expects when parsing the text back.
				Double distance =  Double.valueOf(oneDForm.format(deals.get(position).getDealLocation().getDistance()));
				String distanceValue = distance+"km";
				// Under one kilometre the rounded value is turned into whole metres, so 0.5
				// becomes 500mtr.
				if (distance<1) {
					int dist = Double.valueOf(distance*1000).intValue();
					distanceValue = dist+"mtr";
				}
				txtDistance.setText(distanceValue);
			}

			facade.logInfo("","createView",deals.get(position).getImageUrl());
			String description = deals.get(position).getDealDescription();
			// Newlines become spaces so the description reads as one paragraph before it is cut.
			description = description.replace("\n"," ");
			txtDescription.setText(description);
			// Once laid out, cut the description to three lines with an ellipsis
			ViewTreeObserver vto = txtDescription.getViewTreeObserver(); 
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			    @Override 
			    public void onGlobalLayout() { 
			        ViewTreeObserver obs = txtDescription.getViewTreeObserver(); 
			        // Removed at once so the listener runs only for the first layout and not again
			        // after the text is shortened.
			        obs.removeGlobalOnLayoutListener(this); 
			        if( txtDescription.getLineCount() > 3 ) { 
			            // getLineEnd(2) is the index just past the third line; three characters
			            // are dropped to make room for "...", so the cut text still fits in three
			            // lines.
			            int lineEndIndex = txtDescription.getLayout().getLineEnd(2); 
			            String text = txtDescription.getText().subSequence(0, lineEndIndex-3) + "..."; 
			            txtDescription.setText(text); 
			        } 
			    } 
			});

			TextView txtLocality   =(TextView)vi.findViewById(R.id.txtLocality);
			String location = deals.get(position).getDealLocation().getLocality();
			// A null, empty or literal "null" locality is shown as blank.
			if(location!=null && !location.equals("") && !location.equals("null"))
				txtLocality.setText(location);
			else
				txtLocality.setText("");
			TextView txtReviewCount   =(TextView)vi.findViewById(R.id.txtReviewCount);
			int reviewCount = deals.get(position).getDealLocation().getReviewCounts();
			// Zero reviews shows nothing, 5 shows "(5)", and above 99 a plus is added, so 150
			// shows "(150+)".
			if(reviewCount!=0)
				txtReviewCount.setText(reviewCount>99?"("+reviewCount+"+)":"("+reviewCount+")");
			else
				txtReviewCount.setText("");
			TextView txtLikes   =(TextView)vi.findViewById(R.id.txtLikeCount);
			txtLikes.setText(String.valueOf(deals.get(position).getLikes()));
			TextView txtDislikes   =(TextView)vi.findViewById(R.id.txtDislikeCount);
			txtDislikes.setText(String.valueOf(deals.get(position).getDislikes()));
			if(deals.get(position).getDealLocation().getLocationImageUrl()!=null && (!deals.get(position).getDealLocation().getLocationImageUrl().equals("") ||deals.get(position).getDealId() ==-1 )){

				ImageView image=(ImageView)vi.findViewById(R.id.list_image);

				imageLoader.DisplayImage(deals.get(position).getDealLocation().getLocationImageUrl(), image,true);
			}else{
				ErrorLogger.logInfo(TAG,"DealsListAdapter","location Image is not available");
			}
			// The strip is shown when the preferred category id is 0 or displayCategory(true) was
			// called; otherwise it is made invisible.
			if ((facade.getPrefrredCategory().getCategoryId()==0 || displayCatIcon)){
				Log.i(TAG, "categoryStrip visible");
				setCategoryStrip(deals.get(position).getCategory().getCategoryId());
			} else {
				Log.i(TAG, "categoryStrip invisible");
				categoryStrip.setVisibility(View.INVISIBLE);
			}
			}
			
		}catch (Exception e){
			
			facade.logError("DealsListAdapter", "getView", e.getMessage());
		}
		return vi;
	}
	/**
	 * Maps category ids 1 to 8 to their strip drawables; any other id leaves the image as the
	 * layout set it. It needs categoryStrip to have been set by getView for the same row.
	 */
	private void setCategoryStrip(int categoryId) {
		try{
			switch (categoryId) {
			case 1:
				categoryStrip.setImageResource(R.drawable.deal_category_strip_1);
				break;
			case 2:
				categoryStrip.setImageResource(R.drawable.deal_category_strip_2);
				break;
			case 3:
				categoryStrip.setImageResource(R.drawable.deal_category_strip_3);
				break;
			case 4:
				categoryStrip.setImageResource(R.drawable.deal_category_strip_4);
				break;
			case 5:
				categoryStrip.setImageResource(R.drawable.deal_category_strip_5);
				break;
			case 6:
				categoryStrip.setImageResource(R.drawable.deal_category_strip_6);
				break;
			case 7:
				categoryStrip.setImageResource(R.drawable.deal_category_strip_7);
				break;
			case 8:
				categoryStrip.setImageResource(R.drawable.deal_category_strip_8);
				break;
			}										
		}catch(Exception e){
            facade.logError("DealsListAdapter", "setCategoryStrip", e.getMessage());

		}

		
	}

}
