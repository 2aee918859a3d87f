/*
 * Shows the image paths from the "pathArray" extra in a full-screen ViewPager through
 * FullScreenImageAdapter. The pager opens at the "position" extra and a caption is shown below.
 * Tapping the cancel icon or pressing back closes the screen.
 */
package com.ixlafen.android.dealchaat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlafen.android.dealchaat.activities.support.FullScreenImageAdapter;

public class ShowImage extends Activity implements View.OnClickListener{
    
	private ViewPager viewPager;
    private FullScreenImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        
        viewPager = (ViewPager) findViewById(R.id.pager);
        
        Intent intent = getIntent();
        // Defaults to the first page when no position is passed.
        int position = intent.getIntExtra("position", 0);
        String[] path = intent.getStringArrayExtra("pathArray");
        
        adapter = new FullScreenImageAdapter(ShowImage.this, path);        
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        
        ImageView imgCancel = (ImageView) findViewById(R.id.imageview_cancel_imageviewer);
        imgCancel.setOnClickListener(this);
        
        TextView txtCaption = (TextView) findViewById(R.id.txtCaption);
        
        // The caption is read from the intent's extras bundle, so the intent must carry extras.
        String caption = getIntent().getExtras().getString("caption");
        txtCaption.setText(caption);
    }

	@Override
	public void onClick(View v) {
		// Only the cancel icon is handled; any other view id does nothing.
		switch (v.getId()) {
		case R.id.imageview_cancel_imageviewer:
			finish();
			break;
			
		}
	}
	
	@Override
	public void onBackPressed() {
	    // finish is called before super.onBackPressed, which also finishes the activity.
	    finish();
		super.onBackPressed();
	}
}
