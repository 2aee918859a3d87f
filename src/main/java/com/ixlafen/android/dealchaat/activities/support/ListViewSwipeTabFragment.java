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

/**
 * Swipe tab page that wraps the app's own ListView built from the fragment arguments.
 */
public class ListViewSwipeTabFragment extends Fragment {
    /**
     * The context is held statically and shared by all instances; it is set only in newInstance,
     * so after the process is recreated it is null and onCreateView returns a null view.
     */
    private static Context mContext = null;

	public static Fragment newInstance(Context context,Category subcat,String keyword,ArrayList<DealLocation> locList, int mode) {

        mContext = context;
    	ListViewSwipeTabFragment f = new ListViewSwipeTabFragment(); 
        Bundle args = new Bundle();
        args.putParcelable("subCat", subcat);
        args.putParcelableArrayList("locList", locList);
        args.putInt("mode", mode);
        args.putString("keyword", keyword);
        f.setArguments(args);
        return f;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	int mode = getArguments().getInt("mode");
    	Category subCat = getArguments().getParcelable("subCat");
    	ListView lv = null;
    	
    	ArrayList<DealLocation> locList = getArguments().getParcelableArrayList("locList");
    	String keyword = getArguments().getString("keyword");
    	// Returning null gives the fragment no view.
    	if(mContext != null)
    		lv = new ListView(mContext,subCat,keyword,locList,mode);
        return lv;
    }
}
