/*
 * Builds the rows of a deal list, choosing the layout and fill by deal id. Id -1 shows its
 * description as bold black HTML text. A positive id shows the description with like and dislike
 * counts. Any other id shows only the description, with blank lines collapsed, and hides the info
 * block. Each call inflates a new row, errors are logged, and the row is returned either way.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.components.ImageLoader;
import com.ixlafen.android.dealchaat.models.Deal;

import java.util.ArrayList;

public class EstablishmentDealAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<Deal> deals;
	private Facade facade = null;
	private LayoutInflater inflater =null;
	public ImageLoader imageLoader; 
	boolean displayCatIcon = false;
	/**
	 * These view fields hold the views of the row most recently built by getView.
	 */
	private TextView likeCnt;
	private TextView dislikeCnt;
	private ImageView image; 
	private TextView dealDescription;
	private String TAG ="EstablishmentAdapter";
	
	public EstablishmentDealAdapter(Context context,ArrayList<Deal> dealList){
		mContext = context;
		deals = dealList;
		facade = new Facade(mContext);
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(mContext);
        
	}
	public void notifyDataSetChanged(){
	    facade.logInfo("EstablishmentAdapter", "notify dataset changed", "totalDeals:="+deals.size());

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
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = null;
		
		// Only id -1 gets the text-only layout; all other ids share the deal layout.
		if (deals.get(position).getDealId() !=-1){
			vi = inflater.inflate(R.layout.estdeal_list_item, null);
		} else {
			vi = inflater.inflate(R.layout.estdeal_list_text_item, null);
		}

		
		
		
		try{
			
		if (deals.get(position).getDealId() ==-1){
			TextView txtNoDeal =(TextView)vi.findViewById(R.id.txtNoDeal); // No Deal
			txtNoDeal.setTextColor(Color.BLACK);
			// The no-deal text is styled in code: 15 sp, bold, black, with 8 px padding on each
			// side.
			txtNoDeal.setTextSize(15);
			txtNoDeal.setPadding(8, 8, 8, 8);
			txtNoDeal.setTypeface(Typeface.DEFAULT_BOLD);
			txtNoDeal.setText(Html.fromHtml(deals.get(position).getDealDescription()));
		} else {

			dealDescription   =(TextView)vi.findViewById(R.id.txtDescription1);
			// Only a positive id fills in the image view, the like and dislike counts and the
			// single-line description.
			if (deals.get(position).getDealId()>0) {
			
			image=(ImageView)vi.findViewById(R.id.list_image);
			
			String description = deals.get(position).getDealDescription();
			description = description.replace("\n"," ");
			dealDescription.setText(description);
			
			likeCnt   =(TextView)vi.findViewById(R.id.estdeal_like_count);
			dislikeCnt   =(TextView)vi.findViewById(R.id.estdeal_dislike_count);
			
			int likes = deals.get(position).getLikes();
			likeCnt.setText(String.valueOf(likes));
			int dislikes = deals.get(position).getDislikes();
			dislikeCnt.setText(String.valueOf(dislikes));
			
			} else{
				String description = deals.get(position).getDealDescription();
				// In multiline mode this replaces each line holding only spaces or tabs, together
				// with its line break, by a space, so "A\n\nB" becomes "A\n B".
				description = description.replaceAll("(?m)^[ \t]*\r?\n", " ");
				dealDescription.setText(description);				RelativeLayout relativeLayout = (RelativeLayout)vi.findViewById(R.id.linDealInfo);
				relativeLayout.setVisibility(View.GONE);
			}
		
		}
			
			
			
		}catch (Exception e){
			
			// The row is still returned after a logged error, possibly only partly filled.
			facade.logError("EstablishmentAdapter", "getView", e.getMessage());
		}
		return vi;
	}

}
