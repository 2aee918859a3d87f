/*
 * Renders a list of Promo notifications as RecyclerView rows grouped under date headers. Each row
 * shows the organisation's logo or initial, its name and description, a category color bar, and a
 * read or unread style. onBindViewHolder decides per row whether to show a header by comparing its
 * creation date with the previous promo's. It turns the date into "Today", "Yesterday" or a
 * formatted date, and writes the header flag back into the shared Promo objects. Taps and long
 * presses anywhere on a row reach the NotifyNotificationItemListener from the constructor through
 * a ClickListener that each bind installs on the holder. A tap also flips the promo's selected
 * flag, and the next bind treats a selected promo as read.
 */
package com.ixlafen.android.dealchaat.widgets;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.R;
import com.ixlafen.android.dealchaat.components.NotifyNotificationItemListener;
import com.ixlafen.android.dealchaat.models.Promo;
import com.ixlafen.android.dealchaat.utilities.Utils;
import com.ixlafen.android.dealchaat.utilities.DealsLocatorSettings;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NotificationRecyclerAdapter extends RecyclerView.Adapter<NotificationRecyclerAdapter.ViewHolder> {
	
	
	//Global variables
	private int lastPosition = -1;
	/**
	 * Held by reference from the caller. A null entry skips all binding, so the recycled holder
	 * keeps whatever it showed before.
	 */
	private ArrayList<Promo> mPromos;
	
	/**
	 * May be null, in which case row taps and long presses are ignored.
	 */
	private NotifyNotificationItemListener mNotificationItemListener;
	
	
	public NotificationRecyclerAdapter(ArrayList<Promo> _promos, NotifyNotificationItemListener _notificationItemListener) {
		this.mPromos = _promos;
		this.mNotificationItemListener = _notificationItemListener;
	}

	/**
	 * Inflates without attaching to parent, because the RecyclerView adds the row itself; parent
	 * only supplies matching layout params.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View itemLayoutView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.notification_list_row, parent, false);

		// create ViewHolder
		ViewHolder viewHolder = new ViewHolder(itemLayoutView);
		return viewHolder;
	}
	
	//Bind the view
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
		
			Promo promo= mPromos.get(position);
			if(promo!= null) {
				
				String orgName= promo.getOrganisationName();
				String orgLogo= promo.getOrganisationLogo();
				String promoDetail= promo.getPromoDesc(); 
				
				
				String promoDate= promo.getCreationDate();
				int isNew= promo.isNewPromo();
				//Date with Difference between Current Date
				int checkDateDiff= Utils.getDateDifference(promoDate);
				String formattedDate= "";
				
				if(checkDateDiff == 0) {
					formattedDate= "Today";
				}
				else if(checkDateDiff == 1) {
					formattedDate= "Yesterday";
				}
				else if(checkDateDiff > 1) {
					//Format date as : "MMMM, dd yyyy" i.e August, 24 2015
					formattedDate= Utils.formatDate(promoDate, "MMMM, dd yyyy");
					// When formatting returns null, the raw creation date string is shown instead.
					formattedDate = (formattedDate == null) ? promoDate : formattedDate;
				}
				//If date(section) is same as the previous promo's then remove header else add header;
				//the first row has none before it, so a header shows whatever order rows are bound in
				String sectionHeaderDate = (position > 0 && mPromos.get(position - 1) != null) ? mPromos.get(position - 1).getCreationDate() : "";
				// Dates are compared as raw strings ignoring case, so promos in one section must
				// carry identical creation date text. For example, if rows 0 and 1 share a date,
				// row 0 gets a header (compared with "") and row 1 gets none.
				if(!sectionHeaderDate.equalsIgnoreCase(promoDate)) {
					// The flag is stored on the shared Promo and read straight back just below.
					mPromos.get(position).setHeaderRequired(true);
				}
				else {
					mPromos.get(position).setHeaderRequired(false);
				}	
				//:Check for section header flag (Header Required)
				if(mPromos.get(position).isHeaderRequired()) {
					viewHolder.txtSectionHeader.setVisibility(View.VISIBLE);
					viewHolder.txtSectionHeader.setText(formattedDate);
				}
				else {
					viewHolder.txtSectionHeader.setVisibility(View.GONE);
				}
				
				
				// Assumes orgLogo is non-null and orgName is non-empty; substring(0, 1) takes the
				// first character, so "acme" shows "A".
				if(orgLogo.isEmpty()) {
					//Text View
					viewHolder.txtvw_orgLogo.setText(orgName.substring(0, 1).toUpperCase()); 	
					
					viewHolder.txtvw_orgLogo.setVisibility(View.VISIBLE);
					viewHolder.imgvw_orgLogo.setVisibility(View.GONE);
				}
				else {
					//ImageView
					String logoUrl = DealsLocatorSettings.SERVER_IP + orgLogo;
					
					Picasso.with(viewHolder.imgvw_orgLogo.getContext())
					.load(logoUrl)
					.placeholder(viewHolder.imgvw_orgLogo.getContext().getResources().getDrawable(R.drawable.whitlogo))
					.error(viewHolder.imgvw_orgLogo.getContext().getResources().getDrawable(R.drawable.whitlogo))
					.into(viewHolder.imgvw_orgLogo);
					
					// Both visibilities are reset here because the holder may be recycled from a
					// row that took the other branch.
					viewHolder.txtvw_orgLogo.setVisibility(View.GONE);
					viewHolder.imgvw_orgLogo.setVisibility(View.VISIBLE);
				}
								
				final RelativeLayout.LayoutParams nameLayoutParam = (RelativeLayout.LayoutParams) viewHolder.txtvw_orgName.getLayoutParams();
				// The rule is added to the view's existing params, placing the name right of the
				// logo wrapper; setLayoutParams then makes the view lay out again.
				nameLayoutParam.addRule(RelativeLayout.RIGHT_OF, R.id.notificationItemLogo);
				viewHolder.txtvw_orgName.setText(orgName);
				viewHolder.txtvw_orgName.setLayoutParams(nameLayoutParam);
				
				final RelativeLayout.LayoutParams detailLayoutParam = (RelativeLayout.LayoutParams) viewHolder.txtvw_promoDetail.getLayoutParams();
				detailLayoutParam.addRule(RelativeLayout.RIGHT_OF, R.id.notificationItemLogo);
				// The description sits right of the logo wrapper and below the organisation name.
				detailLayoutParam.addRule(RelativeLayout.BELOW, R.id.organizationNameTxt);
				viewHolder.txtvw_promoDetail.setText(promoDetail);
				viewHolder.txtvw_promoDetail.setLayoutParams(detailLayoutParam);
				
				//Background color => Promo Category ID
				ArrayList<Integer> catagoriesColor = new ArrayList<>();
				// Eight colors; their list order is the index that getPromoCategoryID - 1 selects
				// below (category 1 takes the first).
				catagoriesColor.add(viewHolder.recycleItemLayout.getContext().getResources().getColor(R.color.notify_category_1));
				catagoriesColor.add(viewHolder.recycleItemLayout.getContext().getResources().getColor(R.color.notify_category_2));
				catagoriesColor.add(viewHolder.recycleItemLayout.getContext().getResources().getColor(R.color.notify_category_3));
				catagoriesColor.add(viewHolder.recycleItemLayout.getContext().getResources().getColor(R.color.notify_category_4));
				catagoriesColor.add(viewHolder.recycleItemLayout.getContext().getResources().getColor(R.color.notify_category_5));
				catagoriesColor.add(viewHolder.recycleItemLayout.getContext().getResources().getColor(R.color.notify_category_6));
				catagoriesColor.add(viewHolder.recycleItemLayout.getContext().getResources().getColor(R.color.notify_category_7));
				catagoriesColor.add(viewHolder.recycleItemLayout.getContext().getResources().getColor(R.color.notify_category_8));
				
				//Apply color according to promo Category ID
				viewHolder.catagory_color.setBackgroundColor(catagoriesColor.get(mPromos.get(position).getPromoCategoryID() - 1));
				
				// A promo looks unread only while isNewPromo returns 1 and it has not been tapped.
				// Once its selected flag is set, the next bind shows the read style even though
				// isNewPromo is unchanged.
				if(isNew == 1 && mPromos.get(position).isSelected() == false) {
                    viewHolder.imgvw_readUnread.setImageDrawable(viewHolder.imgvw_readUnread.getContext().getResources().getDrawable(R.drawable.unread));
                    
                    viewHolder.imgvw_readUnread.setVisibility(View.VISIBLE);  
                                                                                               
                    int unreadColor = viewHolder.recycleItemLayout.getContext().getResources().getColor(R.color.pisting_for_it);
                    viewHolder.recycleItemLayout.setBackgroundColor(unreadColor);
                    
                    
                  //Change icon background
                    viewHolder.txtvw_orgLogo.setBackgroundResource(R.drawable.oval_text_bg_w);                 
				}
				else {
					
					// Read style hides the unread marker and uses separator_color as the row
					// background.
					viewHolder.imgvw_readUnread.setVisibility(View.GONE);  
                    viewHolder.recycleItemLayout.getContext().getResources().getColor(R.color.action_bg_color);
                    
					int readColor = viewHolder.recycleItemLayout.getContext().getResources().getColor(R.color.separator_color);
					
					viewHolder.recycleItemLayout.setBackgroundColor(readColor);
					//Change icon background
                    viewHolder.txtvw_orgLogo.setBackgroundResource(R.drawable.oval_text_bg_w); 
				}
				
				// Installed on every bind, replacing the previous row's listener. _position comes
				// from the holder at press time rather than from the bound position.
				viewHolder.setClickListener(new ViewHolder.ClickListener() {
					
					@Override
					public void onClick(View v, int _position, boolean isLongClick) {
						
						if(mNotificationItemListener != null) {
							
							if(mNotificationItemListener instanceof NotifyNotificationItemListener) {
								
								if(isLongClick) {
									// A long press passes the promo to the listener without
									// changing its flags.
									mNotificationItemListener.onLongPressedListener(mPromos.get(_position), _position);
								}
								else {
									
									// The flag flips before onClickListener runs, so the listener
									// sees the new state. The row's look changes only when it is
									// next bound, since this adapter makes no notify call of its
									// own.
									if(!mPromos.get(_position).isSelected()) {
										mPromos.get(_position).setSelected(true);
									}
									else {
										mPromos.get(_position).setSelected(false);
									}
									
									mNotificationItemListener.onClickListener(mPromos.get(_position), _position);
								}
							}
						}						
					}
				});
			}
	}

	@Override
	public int getItemCount() {
		return mPromos.size();
	}
	
	/**
	 * Holds the row's views and sends taps and long presses anywhere on the row layout to the
	 * ClickListener set during binding.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
	{
		public TextView txtSectionHeader;
		public ImageView imgvw_orgLogo;
		public TextView txtvw_orgLogo;
		public TextView txtvw_orgName;
		public TextView txtvw_promoDetail;
		public ImageView imgvw_readUnread;
		public TextView catagory_color;
		public RelativeLayout recycleItemLayout;
		public LinearLayout logoWrapper;
		
		public ClickListener vwHolderClickListener;

		public ViewHolder(View itemLayoutView) {

			super(itemLayoutView);

			txtSectionHeader = (TextView) itemLayoutView.findViewById(R.id.notificationSectionName);
			imgvw_orgLogo = (ImageView) itemLayoutView.findViewById(R.id.organizationLogo);
			txtvw_orgLogo = (TextView) itemLayoutView.findViewById(R.id.organizationNameInitial);
			txtvw_orgName = (TextView) itemLayoutView.findViewById(R.id.organizationNameTxt);
			txtvw_promoDetail = (TextView) itemLayoutView.findViewById(R.id.promosDetailTxt);
			imgvw_readUnread = (ImageView) itemLayoutView.findViewById(R.id.imgvw_readUnread);
			catagory_color = (TextView) itemLayoutView.findViewById(R.id.imgvw_catagory_color);
			recycleItemLayout = (RelativeLayout) itemLayoutView.findViewById(R.id.recyclerItemLayout);
			// notificationItemLogo is also the anchor for the RIGHT_OF rules applied during
			// binding.
			logoWrapper = (LinearLayout) itemLayoutView.findViewById(R.id.notificationItemLogo); 
			
			//Add listeners
			recycleItemLayout.setOnClickListener(this);
			// The holder itself listens, turning Android's view callbacks into ClickListener calls
			// that carry its current position.
			recycleItemLayout.setOnLongClickListener(this);
		}
		
		@Override
		//EVENT: ItemEvent.LONGPRESS
		public boolean onLongClick(View v) {
			// A long press that arrives before any bind has set a listener is still consumed but
			// reported to no one.
			if(vwHolderClickListener != null) {
				if(vwHolderClickListener instanceof ClickListener) {
					vwHolderClickListener.onClick(v, getPosition(), true);
				}
			}
			// Returning true consumes the long press, so no tap follows it.
			return true;
		}

		@Override
		//EVENT: ItemEvent.TAP
		public void onClick(View v) {
			// As in onLongClick, a tap with no listener set does nothing.
			if(vwHolderClickListener != null) {
				if(vwHolderClickListener instanceof ClickListener) {
					vwHolderClickListener.onClick(v, getPosition(), false);
				}
			}
		}

		//Interface 
		public interface ClickListener {
			public void onClick(View v, int position, boolean isLongClick);
		}

		public void setClickListener(ClickListener clickListener) {
			this.vwHolderClickListener = clickListener;
		}
	}
}
