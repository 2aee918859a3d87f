/*
 * Binds a list of SubscribedMerchant search results into rows that reuse the manage_item_list
 * layout. Each row shows the merchant name, a logo or the name's initial, and one of two
 * subscription icons. Here the icon shown follows each record's selected flag rather than its
 * status. Each bind installs a ClickListener on the holder. A press on either icon is forwarded
 * with the whole list to the NotifySearchListEvent from the constructor, and a tap then flips that
 * record's selected flag, which decides the icon at the next bind.
 */
package com.ixlafen.android.dealchaat.widgets;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.components.NotifySearchListEvent;
import com.ixlafen.android.dealchaat.models.SubscribedMerchant;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SearchRecyclerAdapter extends RecyclerView.Adapter<SearchRecyclerAdapter.ViewHolder> {

	//Global variables
	public ArrayList<SubscribedMerchant> mListItem;
	/**
	 * May be null, in which case icon presses are ignored.
	 */
	public NotifySearchListEvent notifySearchEvent;
	//--------------

	public SearchRecyclerAdapter(ArrayList<SubscribedMerchant> myItem, NotifySearchListEvent _itemEventListner) {
		this.mListItem = myItem;                
		this.notifySearchEvent = _itemEventListner;
	}

	/**
	 * Inflates the same row layout as the manage list without attaching it; the RecyclerView adds
	 * the row itself.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.manage_item_list, parent, false);

		// create ViewHolder
		ViewHolder viewHolder = new ViewHolder(itemLayoutView);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

		viewHolder.tvtinfo_text.setText(mListItem.get(position).getOrgName().toString());           
		
		
		// An empty logo path selects the initial-letter view, so each record is expected to hold
		// at least an empty string rather than null.
		if(mListItem.get(position).getLogo().isEmpty()) {
			//Text View
			viewHolder.iconImage.setVisibility(View.GONE);

			String upperName = mListItem.get(position).getOrgName().toUpperCase().toString();
			viewHolder.roundTextView.setVisibility(View.VISIBLE);

			// Assumes a non-empty org name, since charAt(0) throws on an empty string; "acme"
			// shows "A".
			char initial = upperName.charAt(0);
			viewHolder.roundTextView.setText(String.valueOf(initial));  
		}
		else {
			viewHolder.roundTextView.setVisibility(View.GONE);
			viewHolder.iconImage.setVisibility(View.VISIBLE);
			//ImageView
			String orgLogoUrl = mListItem.get(position).getLogo();		
			// The logo path is appended to the server base URL. The white logo stands in while
			// loading and on error.
			String logoUrl = DealsLocatorSettings.SERVER_IP + orgLogoUrl;

			Picasso.with(viewHolder.iconImage.getContext())
			.load(logoUrl)
			.placeholder(viewHolder.iconImage.getContext().getResources().getDrawable(R.drawable.whitlogo))
			.error(viewHolder.iconImage.getContext().getResources().getDrawable(R.drawable.whitlogo))
			.into(viewHolder.iconImage);

			viewHolder.roundTextView.setVisibility(View.GONE);
			viewHolder.iconImage.setVisibility(View.VISIBLE);
		}
		
		// A selected record shows the subscribe icon and an unselected one shows the unsubscribe
		// icon. Both visibilities are set because holders are recycled.
		if(!mListItem.get(position).isSelected()) {
			viewHolder.imgUnsubscribe.setVisibility(View.VISIBLE);
			viewHolder.imgSubscribe.setVisibility(View.GONE);
		}
		else {
			viewHolder.imgUnsubscribe.setVisibility(View.GONE);
			viewHolder.imgSubscribe.setVisibility(View.VISIBLE);
		}
		
		   
		// Replaced on every bind. The click's position parameter shadows the bound one, so lookups
		// use the holder's position at press time.
		viewHolder.setClickListener(new ViewHolder.ClickListener() {
			//EVENT: ItemEvent.TAP && ItemEvent.LONGPRESS
			@Override
			public void onClick(View v, int position, String merchantName, ImageView imgSubscribe, ImageView imgUnSubscribe, boolean isLongClick) {
				
				if(notifySearchEvent != null) {
					if(notifySearchEvent instanceof NotifySearchListEvent) {
						if(isLongClick) {
							// A long press forwards the list without changing any selected flag.
							notifySearchEvent.onLongPress(v,position, mListItem, imgSubscribe, imgUnSubscribe);
						}
						else {
							notifySearchEvent.onTap(v, position, mListItem, imgSubscribe, imgUnSubscribe);
						
							//EVENT: Tap					
							//Toggle the selection state
							if(!mListItem.get(position).isSelected()) {
								mListItem.get(position).setSelected(true);
							}
							else {
								mListItem.get(position).setSelected(false);
							}	
						}
					}
				}
			}
		});            
	}

	@Override
	public int getItemCount() {
		return mListItem.size();
	} 

	/**
	 * Finds the row's views once and routes presses on the two subscription icons, not on the
	 * whole row, to the ClickListener set during binding.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
	{
		public TextView roundTextView;
		public ImageView iconImage;
		public TextView tvtinfo_text;
		public RelativeLayout manageListItem;
		public ImageView imgSubscribe;
		public ImageView imgUnsubscribe;
		
		public ClickListener clickListener;

		public ViewHolder(View itemLayoutView) {

			super(itemLayoutView);

			tvtinfo_text = (TextView) itemLayoutView.findViewById(R.id.info_text);
			iconImage = (ImageView) itemLayoutView.findViewById(R.id.icon);
			manageListItem = (RelativeLayout) itemLayoutView.findViewById(R.id.manage_listItem);
			roundTextView = (TextView) itemLayoutView.findViewById(R.id.orgNameTxt);
			
			//Subscribe & UnSubscribe button
			imgSubscribe = (ImageView) itemLayoutView.findViewById(R.id.imgvw_subscribe);
			imgUnsubscribe = (ImageView) itemLayoutView.findViewById(R.id.imgvw_unSubscribe);
			
			//Set Listeners
			imgSubscribe.setOnClickListener(this);
			// Both icons share this holder as their listener, so only the passed view tells the
			// receiver which one was pressed.
			imgSubscribe.setOnLongClickListener(this);
			
			imgUnsubscribe.setOnClickListener(this);
			imgUnsubscribe.setOnLongClickListener(this);
		}
		
		
		@Override
		//EVENT: ItemEvent.LONGPRESS
		public boolean onLongClick(View v) {
			// clickListener is not null-checked, so a bind must precede any press. Returning true
			// consumes the long press so no tap follows it.
			clickListener.onClick(v, getPosition(), tvtinfo_text.getText().toString(), imgSubscribe, imgUnsubscribe, true);
			return true;
		}
		
		@Override
		//EVENT: ItemEvent.TAP
		public void onClick(View v) {
			// The merchant name comes from the displayed text, not from the list.
			clickListener.onClick(v, getPosition(), tvtinfo_text.getText().toString(), imgSubscribe, imgUnsubscribe, false);
		}
		
		

		//Interface => Click Listener 
		public interface ClickListener {
			public void onClick(View v, int position, String merchantName, ImageView imgSubscribe, ImageView imgUnsubscribe, boolean isLongClick);
		}

		public void setClickListener(ClickListener clickListener) {
			this.clickListener = clickListener;
		}
	}
}
