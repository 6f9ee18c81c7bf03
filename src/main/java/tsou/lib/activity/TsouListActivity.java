/*
 * Picks and shows a list screen from the intent's type, type id and channel extras. Views are
 * found by reflection: a class named from type, type id and channel is tried first, then the name
 * without the channel, and a default list view built from the intent is used if neither loads.
 * Some menu channels get a menu view instead. After the content is set, a search button may be
 * shown; it opens the search screen with a search type and channel stored in shared static fields.
 */
package tsou.lib.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Constructor;

import tsou.lib.base.TsouViewActivity;
import tsou.lib.config.StaticConstant;
import tsou.lib.config.TsouConfig;
import tsou.lib.config.TypeConstant;
import tsou.lib.util.HelpClass;
import tsou.lib.view.BaseView;
import tsou.lib.view.MenuView;
import tsou.lib.view.TsouListView;

public class TsouListActivity extends TsouViewActivity {

	/**
	 * Filled by init from intent extras; type, type id and channel are never null after init, but
	 * the title may be.
	 */
	private String mType, mTypeID, mChid, mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        init();
                       
        // Only a menu type with type id "0" can lead to the menu view; every other combination
        // goes through the reflected lookup.
        if (TypeConstant.MENU.equals(mType) && "0".equals(mTypeID)) {
        	// These channels show a list view; every other menu channel shows the menu
        	if (HelpClass.isEqual(mChid, "70838", 
        										"70798",
        										"70845")) {
        		if (HelpClass.isEqual(mChid, "70845")) {
            		// Channel 70845 is forced to type id "2", so the reflected class names built
            		// below end in 2 or 2_70845.
            		mTypeID = "2";
            	}
                // Example: type "news", type id "1", channel "9" gives "tsou.view.ListNews1", and
                // "tsou.view.ListNews1_9" is tried before it in injectView.
                String className = "tsou.view.List" + HelpClass.firstLetterToUpper(mType) + mTypeID;
                String className1 = "tsou.view.List" + HelpClass.firstLetterToUpper(mType) + mTypeID + "_" + mChid;
                injectView(className1, className);

                // injectView leaves mView null when no class loads, so the generic list view is
                // the fallback.
                if (mView == null) mView = new TsouListView(mContext, getIntent());
                setContentView(mView.getView());
        	} else {
        		mView = new MenuView(mContext);
                setContentView(mView.getView());
        	}
        } else {
        	String className = "tsou.view.List" + HelpClass.firstLetterToUpper(mType) + mTypeID;
            String className1 = "tsou.view.List" + HelpClass.firstLetterToUpper(mType) + mTypeID + "_" + mChid;
            injectView(className1, className);

            if (mView == null) mView = new TsouListView(mContext, getIntent());
            setContentView(mView.getView());
        }
        
        // The default list holds only "0" and is used when no search channels are configured.
        String[] tmpStrings = {"0"}; 
        if(TsouConfig.HAVE_SEARCH_BUTTON!=null){
        	tmpStrings = TsouConfig.HAVE_SEARCH_BUTTON;
        }
        // Published in a static field so code outside this activity can reach its search button.
        StaticConstant.btn_search = btn_search;
              // Search button for configured channels, the image and product channels, and non-menu lists of app 2065
               if ((HelpClass.isEqual(mChid, tmpStrings)||
                		HelpClass.isEqual(mChid, "103112", "103105", "103106", "103107","103108", "103109","103110","103111")||
                		(TsouConfig.APP_CID.equals("2065")&&!mType.equals(TypeConstant.MENU)))  && !"搜索".equals(mTitle)){
             btn_search.setVisibility(View.VISIBLE);
             btn_search.setOnClickListener(new View.OnClickListener() {
                   
                   @Override
                   public void onClick(View v) {
                 // searchType and searchChid below are static too, so they keep values from
                 // earlier screens unless overwritten in this listener.
                 TsouConfig.IS_MENU_SEARCH_ALL = false;
                 Intent intent = new Intent(mContext, MainSearchActivity.class);
                 intent.putExtra("ExtraHasBack", true);
              // image search
              if (HelpClass.isEqual(mChid, "103112")){
              	StaticConstant.searchType = TypeConstant.IMAGE;
  				}
  				else if(HelpClass.isEqual(mChid, "103105", "103106", "103107","103108", "103109","103110","103111")){
  					StaticConstant.searchType = TypeConstant.PRODUCT;
  				}
  				// Non-menu lists override the channel-based choice with their own type and
  				// channel, so a product channel of another type searches under mType.
  				if (!mType.equals(TypeConstant.MENU)) {
  					StaticConstant.searchType = mType;
  					StaticConstant.searchChid = mChid;
  				}
                 intent.putExtra("ExtraChid", StaticConstant.searchChid);
                 startActivity(intent);
                   }
             });
         }
	
	}


	/**
	 * Tries the names in order and stops at the first that loads, casts to BaseView, has a public
	 * Context constructor and constructs. Any exception skips to the next name. Does nothing if
	 * mView is already set.
	 */
	private void injectView(String... className) {
		for (int i = 0; i < className.length; i++) {
			if (mView != null) break;
			Class<? extends BaseView> clazz;
			try {
				clazz = (Class<? extends BaseView>) Class.forName(className[i]);
				Constructor<? extends BaseView> constructor;
				constructor = clazz.getConstructor(Context.class);
				mView = constructor.newInstance(mContext);
			} catch (Exception e) {}
		}
	}


	private void init() {
		Intent intent = getIntent();
        mType = intent.getStringExtra("ExtraType");
        mTypeID = intent.getStringExtra("ExtraTypeID");
        mChid = intent.getStringExtra("ExtraChid");
        mTitle = intent.getStringExtra("ExtraTitle");
        
        // Missing extras become empty strings, so the name building and equals calls in onCreate
        // never meet null.
        mType = mType == null ? "" : mType;
        mTypeID = mTypeID == null ? "" : mTypeID;
        mChid = mChid == null ? "" : mChid;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the view reference when the activity is destroyed.
		mView = null;
	}

}
