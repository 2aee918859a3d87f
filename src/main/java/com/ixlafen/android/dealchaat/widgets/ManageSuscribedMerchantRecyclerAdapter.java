/*
 * Binds a list of SubscribedMerchant records into RecyclerView rows. Each row shows the merchant
 * name, either a logo image or the name's first letter in a round text view, and one of two
 * subscription icons chosen by the record's status. Each bind gives the row's ViewHolder a fresh
 * ClickListener. Taps and long presses on either icon go from the ViewHolder to that listener,
 * which looks up the OrgId and forwards the event to the NotifyManageSubscriptionListEvent given
 * at construction. A tap also flips the record's selected flag, which the binding here never
 * reads.
 */
package com.ixlafen.android.dealchaat.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.components.NotifyManageSubscriptionListEvent;
import com.ixlafen.android.dealchaat.models.SubscribedMerchant;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ManageSuscribedMerchantRecyclerAdapter extends RecyclerView.Adapter<ManageSuscribedMerchantRecyclerAdapter.ViewHolder> {

	//Global variables
	public ArrayList<SubscribedMerchant> mListItem;
	/**
	 * May be null, in which case presses on the icons are ignored.
	 */
	public NotifyManageSubscriptionListEvent notifyItemEventListener;
	//--------------

	public ManageSuscribedMerchantRecyclerAdapter(ArrayList<SubscribedMerchant> myItem, NotifyManageSubscriptionListEvent _itemEventListner) {
		this.mListItem = myItem;
		this.notifyItemEventListener = _itemEventListner;
	}

	/**
	 * Inflates without attaching to parent, because the RecyclerView adds the row itself; parent
	 * is passed only so the row gets matching layout params.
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


		// - replace the contents of the view with the item at this position
		viewHolder.tvtinfo_text.setText(mListItem.get(position).getOrgName().toString());


		// An empty logo path selects the initial-letter view, so each record is expected to hold
		// at least an empty string here rather than null.
		if(mListItem.get(position).getLogo().isEmpty()) {
			//Text View
			viewHolder.iconImage.setVisibility(View.GONE);

			String upperName = mListItem.get(position).getOrgName().toUpperCase().toString();
			viewHolder.roundTextView.setVisibility(View.VISIBLE);

			// Assumes a non-empty org name, since charAt(0) throws on an empty string; for example
			// "acme" is upper-cased to "ACME" and shows "A".
			char initial = upperName.charAt(0);
			viewHolder.roundTextView.setText(String.valueOf(initial));  
		}
		else {
			//ImageView
			String orgLogoUrl = mListItem.get(position).getLogo();		
			// The logo field is a path appended to the server base URL, so it is expected to start
			// with its own separator.
			String logoUrl = DealsLocatorSettings.SERVER_IP + orgLogoUrl;

			Picasso.with(viewHolder.iconImage.getContext())
			.load(logoUrl)
			.placeholder(viewHolder.iconImage.getContext().getResources().getDrawable(R.drawable.whitlogo))
			.error(viewHolder.iconImage.getContext().getResources().getDrawable(R.drawable.whitlogo))
			.into(viewHolder.iconImage);

			// Both branches set both visibilities because a recycled holder may still carry the
			// other branch's state.
			viewHolder.roundTextView.setVisibility(View.GONE);
			viewHolder.iconImage.setVisibility(View.VISIBLE);

		}
		//Status: 1 => Subscribed; 0 => UnSubscribed
		int status = mListItem.get(position).getStatus();		
		// Only a status of exactly 1 shows the subscribe icon; 0 or any other value shows the
		// unsubscribe icon.
		if(status == 1){
			viewHolder.imgUnsubscribe.setVisibility(View.GONE);
			viewHolder.imgSubscribe.setVisibility(View.VISIBLE);
		}
		else {
			viewHolder.imgSubscribe.setVisibility(View.GONE);
			viewHolder.imgUnsubscribe.setVisibility(View.VISIBLE);
		}
		// The listener is replaced on every bind. The click's own position parameter shadows the
		// bound position, so lookups use the holder's position at the moment of the press.
		viewHolder.setClickListener(new ViewHolder.ClickListener() {
			//EVENT: ItemEvent.TAP && ItemEvent.LONGPRESS
			@Override
			public void onClick(View v, int position, String merchantName, ImageView imgSubscribe, ImageView imgUnSubscribe, boolean isLongClick) {
				//Retrieve OrgId at particular position
				String OrgId = mListItem.get(position).getOrgId().toString();


				if(notifyItemEventListener != null) {
					if(notifyItemEventListener instanceof NotifyManageSubscriptionListEvent) {
						if(isLongClick) {
							// A long press only forwards the event and leaves the selected flag
							// unchanged.
							notifyItemEventListener.onLongPress(v,position, merchantName, OrgId, imgSubscribe, imgUnSubscribe);
						}
						else {
							notifyItemEventListener.onTap(v, position, merchantName, OrgId, imgSubscribe, imgUnSubscribe);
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
	 * Finds the row's views once and routes taps and long presses on the two subscription icons,
	 * not on the whole row, to the ClickListener set during binding.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
	{
		public ImageView iconImage;
		public TextView tvtinfo_text;
		public RelativeLayout manageListItem;
		public TextView roundTextView;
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
			// receiver which icon was pressed.
			imgSubscribe.setOnLongClickListener(this);
			
			imgUnsubscribe.setOnClickListener(this);
			imgUnsubscribe.setOnLongClickListener(this);
		}
		

		@Override
		//EVENT: ItemEvent.LONGPRESS
		public boolean onLongClick(View v) {
			// clickListener is not null-checked, so setClickListener must have run in
			// onBindViewHolder before any press arrives. Returning true consumes the long press so
			// Android does not also deliver a tap.
			clickListener.onClick(v, getPosition(), tvtinfo_text.getText().toString(), imgSubscribe, imgUnsubscribe, true);
			return true;
		}

		@Override
		//EVENT: ItemEvent.TAP
		public void onClick(View v) {
			// The merchant name is taken from the text currently displayed in tvtinfo_text, not
			// read again from the list.
			clickListener.onClick(v, getPosition(), tvtinfo_text.getText().toString(), imgSubscribe, imgUnsubscribe, false);
		}

		//Interface 
		public interface ClickListener {
			public void onClick(View v, int position, String merchantName, ImageView imgSubscribe, ImageView imgUnsubscribe, boolean isLongClick);
		}

		public void setClickListener(ClickListener clickListener) {
			this.clickListener = clickListener;
		}
	}
}
