/*
 * Shows a strip of five tab buttons and, in a frame below them, the content view of the selected
 * tab, with every icon, label, background, content layout and click hook supplied by an
 * IxnevexTabViewRenderer. init inflates the button layout, wires one shared click listener and
 * installs the default renderer; setIxnevexTabViewRenderer then fills the buttons and shows tab 0.
 * A click goes through actionClick to setActualTab and runSetActualTab, which keep one view per
 * index in tabs and track the index on screen in currentTab. The update and enable methods change
 * one button after setup, by index 0 to 4.
 */
package com.ixnevex.android.framework.ui.ixnevexTabManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnevex.android.framework.capptain.Analytics;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.gui.HandleAction;
import com.ixnevex.android.framework.utilities.gui.ManageHandler;

import ixnevex.android.microsoft.wlm.R;

/**
 * IxnevexTabManager is a Widget which implant a composite View on a layout
 * Xml example :
 * <pre>
 * &lt;com.ixnevex.android.framework.ui.ixnevexTabManager.IxnevexTabManager
 *	android:layout_width="fill_parent"
 *	android:layout_height="wrap_content"
 *	android:id="@+id/ixnevexTabManager"
 *	android:layout_alignParentBottom="true"/&gt;
 * </pre> 
 */
public class IxnevexTabManager extends android.widget.RelativeLayout
{
	//
	// Constructors
	//
	public IxnevexTabManager(Context context)
	{
		// Each of the three constructors calls init right after its super constructor, so the
		// buttons and the default renderer exist however the widget is created.
		super(context);
		init();
	}
	public IxnevexTabManager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	public IxnevexTabManager(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	ManageHandler manageHandler;
	private void init()
	{
		// tabs must be allocated before setIxnevexTabViewRenderer at the end of init, which clears
		// tabs and indexes it through setActualTab(0).
		manageHandler = new ManageHandler();
		currentTab = 0;
		tabs = new View[5];
		// One listener serves all five buttons; it tells them apart only by the id of the clicked
		// view.
		ListenerManager listenerManager = new ListenerManager();
		// The buttons are inflated into this widget before any findViewById call, which would
		// return null without them.
		LayoutInflater.from(getContext()).inflate(R.layout.ixnevex_tab_manager, this);
		findViewById(R.id.ixnevexBtn0).setOnClickListener(listenerManager);
		findViewById(R.id.ixnevexBtn1).setOnClickListener(listenerManager);
		findViewById(R.id.ixnevexBtn2).setOnClickListener(listenerManager);
		findViewById(R.id.ixnevexBtn3).setOnClickListener(listenerManager);
		findViewById(R.id.ixnevexBtn4).setOnClickListener(listenerManager);
		setIxnevexTabViewRenderer(new DefaultIxnevexTabViewRenderer());
	}
	//
	// Listener management
	//
	private class ListenerManager implements View.OnClickListener
	{
		public void onClick(View view)
		{
			actionClick(view.getId());
		}
	}
	
	void actionClick(int id)
	{  
		Debug.println(Debug.TYPE_INFO, "TabManager","button clicked is "+id);  	  	
		// i starts at 0, so ixnevexBtn0 and any id not matched below both select tab 0.
		int i = 0;
		if (id == R.id.ixnevexBtn1)
		{
			i = 1;
		}
		else if (id == R.id.ixnevexBtn2)
		{
			i = 2;
		}
		else if (id == R.id.ixnevexBtn3)
		{
			i = 3;
		}
		else if (id == R.id.ixnevexBtn4)
		{
			// Tab 4 is handed to the renderer and the method returns, so currentTab and the frame
			// are left unchanged; with the default renderer a tap on tab 4 has no visible effect.
			ixnevexTabViewRenderer.tab4isClicked();
			return;
		}
		// The Analytics call runs only when tab 0 is picked by a click, not when setActualTab is
		// called directly.
		if(i == 0){
			Analytics.getInstance().startActivity("Profile");
	    }
		setActualTab(i);
	}
	
	//
	// The Ixnevex Tab View Renderer
	//
	private IxnevexTabViewRenderer ixnevexTabViewRenderer;
	public void setIxnevexTabViewRenderer(IxnevexTabViewRenderer ixnevexTabViewRenderer)
	{
		// The renderer is stored first because setActualTab(0) at the end reads it through
		// runSetActualTab.
		this.ixnevexTabViewRenderer = ixnevexTabViewRenderer;
		// For each index 0 to 4 the icon is hidden, then shown only for a real resource ID; on
		// NO_TEXT_NO_IMAGE the renderer gets updateTabImageView instead. With the default renderer
		// all five icons stay GONE and updateTabImageView runs five times.
		int id = ixnevexTabViewRenderer.getImage(0);
		ImageView img = (ImageView)findViewById(R.id.ixnevexTabIconBtn0);
		img.setVisibility(View.GONE);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
			img.setVisibility(View.VISIBLE);
			img.setImageResource(id);
		}
		else{
			// Only tab 0 receives its RelativeLayout here; tabs 1 to 4 are passed null.
			ixnevexTabViewRenderer.updateTabImageView(0,(RelativeLayout)findViewById(R.id.ixnevexLayout0));
		}
		id = ixnevexTabViewRenderer.getImage(1);
		img = (ImageView)findViewById(R.id.ixnevexTabIconBtn1);
		img.setVisibility(View.GONE);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
			img.setVisibility(View.VISIBLE);
			img.setImageResource(id);
		}
		else{
			ixnevexTabViewRenderer.updateTabImageView(1,null);
		}
		id = ixnevexTabViewRenderer.getImage(2);
		img = (ImageView)findViewById(R.id.ixnevexTabIconBtn2);
		img.setVisibility(View.GONE);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
			img.setVisibility(View.VISIBLE);
			img.setImageResource(id);
		}
		else{
			ixnevexTabViewRenderer.updateTabImageView(2,null);
		}
		id = ixnevexTabViewRenderer.getImage(3);
		img = (ImageView)findViewById(R.id.ixnevexTabIconBtn3);
		img.setVisibility(View.GONE);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
			img.setVisibility(View.VISIBLE);
			img.setImageResource(id);
		}
		else{
			ixnevexTabViewRenderer.updateTabImageView(3,null);
		}
		id = ixnevexTabViewRenderer.getImage(4);
		img = (ImageView)findViewById(R.id.ixnevexTabIconBtn4);
		img.setVisibility(View.GONE);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
			img.setVisibility(View.VISIBLE);
			img.setImageResource(id);
		}
		else{
			ixnevexTabViewRenderer.updateTabImageView(4,null);
		}
		// A background is only set for a real resource ID; NO_TEXT_NO_IMAGE leaves the button's
		// current background in place, so a background set by an earlier renderer stays.
		id = ixnevexTabViewRenderer.getBackGround(0);
		RelativeLayout background = (RelativeLayout)findViewById(R.id.ixnevexBtn0);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
		      background.setBackgroundResource(id);
		}

		id = ixnevexTabViewRenderer.getBackGround(1);
		background = (RelativeLayout)findViewById(R.id.ixnevexBtn1);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
		      background.setBackgroundResource(id);
		}
		
		id = ixnevexTabViewRenderer.getBackGround(2);
		background = (RelativeLayout)findViewById(R.id.ixnevexBtn2);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
		      background.setBackgroundResource(id);
		}
		
		id = ixnevexTabViewRenderer.getBackGround(3);
		background = (RelativeLayout)findViewById(R.id.ixnevexBtn3);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
		      background.setBackgroundResource(id);
		}
		
		id = ixnevexTabViewRenderer.getBackGround(4);
		background = (RelativeLayout)findViewById(R.id.ixnevexBtn4);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
		      background.setBackgroundResource(id);
		}
		
		// Labels start GONE and are shown only for a string resource; the default renderer gives
		// tabs 0 to 4 the strings ixnevexTabManagerTab0 to ixnevexTabManagerTab4.
		id = ixnevexTabViewRenderer.getText(0);
		TextView txtId = (TextView)findViewById(R.id.ixnevexTabTextBtn0);
		txtId.setVisibility(View.GONE);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
			txtId.setVisibility(View.VISIBLE);
			txtId.setText(id);
		}

		id = ixnevexTabViewRenderer.getText(1);
		txtId = (TextView)findViewById(R.id.ixnevexTabTextBtn1);
		txtId.setVisibility(View.GONE);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
			txtId.setVisibility(View.VISIBLE);
			txtId.setText(id);
		}

		id = ixnevexTabViewRenderer.getText(2);
		txtId = (TextView)findViewById(R.id.ixnevexTabTextBtn2);
		txtId.setVisibility(View.GONE);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
			txtId.setVisibility(View.VISIBLE);
			txtId.setText(id);
		}

		id = ixnevexTabViewRenderer.getText(3);
		txtId = (TextView)findViewById(R.id.ixnevexTabTextBtn3);
		txtId.setVisibility(View.GONE);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
			txtId.setVisibility(View.VISIBLE);
			txtId.setText(id);
		}

		id = ixnevexTabViewRenderer.getText(4);
		txtId = (TextView)findViewById(R.id.ixnevexTabTextBtn4);
		txtId.setVisibility(View.GONE);
		if (id != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
			txtId.setVisibility(View.VISIBLE);
			txtId.setText(id);
		}
		
		// Dropping the cached views makes each tab inflate again from the new renderer's layout
		// the next time it is shown.
		for (int i = tabs.length - 1; i >= 0; --i)
		{
			tabs[i] = null;
		}
		// Because tabs[0] is now null, runSetActualTab skips the hide step and inflates tab 0
		// afresh.
		setActualTab(0);

		
	}
	//
	// Tab management
	//  The Actual Tab is 0..4 for tab[0]..tab[4]
	//
	private int currentTab;
	/**
	 * Holds one view per tab index, inflated when the tab is first shown and null until then or
	 * after a renderer change; currentTab always indexes it.
	 */
	private View[] tabs;
	public void setActualTab(int tabIndex)
	{
		// Only indexes 0 to 4 fit tabs and the five buttons; any other value is rejected before
		// state changes.
		if(tabIndex < 0 || tabIndex > 4)
		{
			throw new IllegalArgumentException("tabIndex must be in [0, 4], not " + tabIndex);
		}
		runSetActualTab(tabIndex);
	}
	/*
		Handler action which switches to the tab given as id
	*/
	HandleAction<Object> handleSetActualTab = new HandleAction<Object>()
	{
		@Override
		public void doAction(int id, Object parameters) {
			// Goes straight to runSetActualTab without the range check of setActualTab, so the id
			// must already be 0 to 4.
			runSetActualTab(id);
		}
	};
	void runSetActualTab(int tabIndex)
	{
		// hide the previous tab
		if (tabs[currentTab] != null)
		{
			tabs[currentTab].setVisibility(View.GONE);
		}
		// currentTab changes before the new view is built, so getCurrentTab already returns the
		// new index inside initializeView and updateViewView.
		currentTab = tabIndex;
		
		// show the actual tab
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.ixnevexTabFrameLayout);
		// The frame holds only the shown tab; removing all views detaches the old one, since
		// addView throws if a cached view still has a parent.
		frameLayout.removeAllViews();
		if (tabs[tabIndex] == null)
		{
			// Inflation and initializeView happen once per index, updateViewView on every show.
			// Showing tab 2 first calls getViewLayout(2), initializeView and updateViewView;
			// showing it again later calls only updateViewView.
			tabs[tabIndex] = LayoutInflater.from(getContext()).inflate(ixnevexTabViewRenderer.getViewLayout(tabIndex), null);
			ixnevexTabViewRenderer.initializeView(tabs[tabIndex], tabIndex);
		}
		ixnevexTabViewRenderer.updateViewView(tabs[tabIndex], tabIndex);
		frameLayout.addView(tabs[tabIndex]);
		// A cached view may have been set GONE when its tab was left, so it is made visible again
		// here.
		tabs[tabIndex].setVisibility(View.VISIBLE);
	}
	
	
	//
	// All others things
	//
	private Object tag;
	@Override
	public Object getTag()
	{
		// The tag lives in this object's own field, so getTag and setTag here do not use the tag
		// storage of View.
		return tag;
	}
	@Override
	public void setTag(Object tag)
	{
		this.tag = tag;
	}
	/**
	 * Changing visibility of tab
	 * @param tabIndex  : index of tab must be between 0 and 4
	 * @param visibility : the visibility to set
	 */
	public void setTabVisible(int tabIndex,int visibility) 
	{
		// Sets VISIBLE, INVISIBLE or GONE on the whole button; an index outside 0 to 4 does
		// nothing.
		switch (tabIndex) 
		{
			case 0 : findViewById(R.id.ixnevexBtn0).setVisibility(visibility);
					 break;
			case 1 : findViewById(R.id.ixnevexBtn1).setVisibility(visibility);
					 break;
			case 2 : findViewById(R.id.ixnevexBtn2).setVisibility(visibility);
					 break;
			case 3 : findViewById(R.id.ixnevexBtn3).setVisibility(visibility);
					 break;
			case 4 : findViewById(R.id.ixnevexBtn4).setVisibility(visibility);
					 break;	
		}
	}
	/**
	 * Changing Enable state of tab
	 * @param tabIndex : index of tab must be between 0 and 4
	 * @param isEnable :  the enable state to set
	 *  
	*/
	public void setTabEnable(int tabIndex,boolean isEnable)
	{
		// A disabled button does not run its click listener, so actionClick is not reached for it;
		// an index outside 0 to 4 does nothing.
		switch (tabIndex) 
		{
			case 0 : findViewById(R.id.ixnevexBtn0).setEnabled(isEnable);
					 break;
			case 1 : findViewById(R.id.ixnevexBtn1).setEnabled(isEnable);
					 break;
			case 2 : findViewById(R.id.ixnevexBtn2).setEnabled(isEnable);
					 break;
			case 3 : findViewById(R.id.ixnevexBtn3).setEnabled(isEnable);
					 break;
			case 4 : findViewById(R.id.ixnevexBtn4).setEnabled(isEnable);
					 break;
		}
	}
	/**
	 * Changing the text to a tab
	 * @param tabIndex : index of tab must be between 0 and 4
	 * @param newText : new text to set in tab
	 * 
	*/
	public void updateTabText(int tabIndex, CharSequence newText ) 
	{
		TextView txtId = null;
		switch (tabIndex) 
		{
			case 0 : txtId = (TextView)findViewById(R.id.ixnevexTabTextBtn0);
					 break;
			case 1 : txtId = (TextView)findViewById(R.id.ixnevexTabTextBtn1);
					 break;
			case 2 : txtId = (TextView)findViewById(R.id.ixnevexTabTextBtn2);
					 break;
			case 3 : txtId = (TextView)findViewById(R.id.ixnevexTabTextBtn3);
					 break;
			case 4 : txtId = (TextView)findViewById(R.id.ixnevexTabTextBtn4);
					 break;
		}
		// A null text leaves the label GONE; an index outside 0 to 4 leaves txtId null and this
		// call throws NullPointerException.
		txtId.setVisibility(View.GONE);
		if (newText != null)
		{
			txtId.setVisibility(View.VISIBLE);
			txtId.setText(newText);
		}	
	}
	/**
	 * Changing the icon to a tab
	 * @param tabIndex : index of tab must be between 0 and 4
	 * @param iconResId : new icon to set in tab
	 * 
	*/
	public void updateTabIcon(int tabIndex, int iconResId) 
	{
		ImageView img = null;
		switch (tabIndex) 
		{
		case 0 : img = (ImageView)findViewById(R.id.ixnevexTabIconBtn0);
				 break;
		case 1 : img = (ImageView)findViewById(R.id.ixnevexTabIconBtn1);
				 break;
		case 2 : img = (ImageView)findViewById(R.id.ixnevexTabIconBtn2);
				 break;
		case 3 : img = (ImageView)findViewById(R.id.ixnevexTabIconBtn3);
				 break;
		case 4 : img = (ImageView)findViewById(R.id.ixnevexTabIconBtn4);
				 break;
		}
		// NO_TEXT_NO_IMAGE hides the icon, any other value shows it with that resource; an index
		// outside 0 to 4 leaves img null and this call throws NullPointerException.
		img.setVisibility(View.GONE);
		if (iconResId != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
			img.setVisibility(View.VISIBLE);
			img.setImageResource(iconResId);
		}
		
	}
	/**
	 * changing the background of the tab
	 * @param tabIndex : index of tab must be between 0 and 4
	 * @param backGroundResId : new background id to set
	 */
	public void updateTabBackGround(int tabIndex, int backGroundResId)
	{
		RelativeLayout background = null;
		switch (tabIndex) 
		{
			case 0 : background = (RelativeLayout)findViewById(R.id.ixnevexBtn0);
					 break;
			case 1 : background = (RelativeLayout)findViewById(R.id.ixnevexBtn1);
					 break;
			case 2 : background = (RelativeLayout)findViewById(R.id.ixnevexBtn2);
					 break;
			case 3 : background = (RelativeLayout)findViewById(R.id.ixnevexBtn3);
					 break;
			case 4 : background = (RelativeLayout)findViewById(R.id.ixnevexBtn4);
					 break;
		}
		// NO_TEXT_NO_IMAGE leaves the current background as it is rather than clearing it.
		if (backGroundResId != IxnevexTabViewRenderer.NO_TEXT_NO_IMAGE)
		{
		      background.setBackgroundResource(backGroundResId);
		}

	}
	/**
	 * Refresh the current tab
	 * 
	 */
	public void refreshCurrentTab()
	{
		// Runs the same switch to the index already shown: the cached view is detached and
		// re-added and updateViewView runs again, while initializeView does not.
		setActualTab(currentTab);
	}
	/**
	 * get the current displayed tab
	 * @return
	 *   int index of tab
	 * 
	 */
	public int getCurrentTab()
	{
		// Always 0 to 4, starting at 0 and changed only by runSetActualTab.
		return currentTab;
	}
}
