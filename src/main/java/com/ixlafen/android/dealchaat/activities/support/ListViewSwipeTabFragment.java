/*
 * Hosts a project ListView, not Android's, and builds it only from the fragment's arguments.
 * newInstance packs a subcategory, keyword, location list and mode into a Bundle, and onCreateView
 * reads them back under the same keys.
 */
package com.ixlafen.android.dealchaat.activities.support;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlafen.android.dealchaat.ListView;
import com.ixlafen.android.dealchaat.models.Category;
import com.ixlafen.android.dealchaat.models.DealLocation;

import java.util.ArrayList;

public class ListViewSwipeTabFragment extends Fragment {
	/**
	 * The context parameter is neither stored nor put in the Bundle.
	 */
	public static Fragment newInstance(Context context,Category subcat,String keyword,ArrayList<DealLocation> locList, int mode) {

    	ListViewSwipeTabFragment f = new ListViewSwipeTabFragment(); 
        Bundle args = new Bundle();
        // Keys must match those read in onCreateView; Category and DealLocation have to be
        // Parcelable to be stored.
        args.putParcelable("subCat", subcat);
        args.putParcelableArrayList("locList", locList);
        args.putInt("mode", mode);
        args.putString("keyword", keyword);
        f.setArguments(args);
        return f;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Bundle.getInt returns 0 if "mode" was never set.
    	int mode = getArguments().getInt("mode");
    	Category subCat = getArguments().getParcelable("subCat");
    	ListView lv = null;
    	
    	ArrayList<DealLocation> locList = getArguments().getParcelableArrayList("locList");
    	String keyword = getArguments().getString("keyword");
    	// The list is built on the activity the fragment is attached to, also after a restore.
    	lv = new ListView(getActivity(),subCat,keyword,locList,mode);
        return lv;
    }
}
