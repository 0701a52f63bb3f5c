package com.ixnevex.android.framework.ui.ixnevexExplorer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnevex.android.framework.ui.ixnevexCustoms.SeparatorView;
import com.ixnevex.android.framework.utilities.Debug;

import java.io.File;

import ixnevex.android.microsoft.wlm.R;

/**
 * Provide a ixnevex themed file chooser.<br>
 * Lets you easily attach to an activity a file selector.<br>
 * Here is how you get the answer in onActivityResult:<br>
 * 
 * <pre>
 * if (requestCode == 1234 && data != null)
 * {
 *     String filePath = data.getDataString();
 * }
 * </pre>
 * 
 * As you can see the path of the selected {@link File} is sent back as an {@link Intent} data and<br>
 * can be retrieved using {@link Intent#getDataString()}.<br>
 * For those who prefer key-value pairs (used in a {@link Bundle}), the path of the {@link File} can be retrieved using
 * a {@link String} constant: {@link #SELECTED_PATH}.<br>
 */
public class IxnevexExplorer
        extends Activity
        implements FileSelectionListener,
        OnClickListener
{
    // *************************
    // constants
    // Public
    /**
     * Flag indicating whether we load files or folder.<br>
     * If it is given through startActivity's intent, expects a boolean value.<br>
     * If true we are in load files mode, if false we are in folder selection mode<br>
     * Default value: true
     */
    public static final String LOAD_MODE = "LOAD_MODE";
    
    /**
     * Path of a directory we will start browsing.<br>
     * If it is given through startActivity's intent, expects a String value.<br>
     * Default value : null
     */
    public static final String START_PATH = "START_PATH";
    
    /**
     * Value that we can retrieve from the startActivity's intent on the way back.<br>
     * The value gotten is a String representing the user selection: The path can be a path to a file or a
     * path for a folder, depending on the selection mode (see {@link #LOAD_MODE})<br>
     * If the user closed the {@link IxnevexExplorer} without selecting anything, no value is returned.
     */
    public static final String SELECTED_PATH = "SELECTED_PATH";
    
    /**
     * Key to specify the extensions used for filtering files.<br>
     * If it is given through startActivity's intent, expects a {@link String} array value.<br>
     */
    public static final String FILTER_LIST = "FILTER_LIST";
    
    /**
     * Banner picture.<br>
     * If it is given through startActivity's intent, expects a int.<br>
     * Default value : 0, the banner is left unchanged
     */
    public static final String BANNER_ID = "BANNER_ID";
    
    /**
     * the background color.<br>
     * If it is given through startActivity's intent, expects a int.<br>
     * Default value: 0, the background is left unchanged
     */
    public static final String BACKGROUND_ID = "BACKGROUND_ID";

    /**
     * the color for texts.<br>
     * If it is given through startActivity's intent, expects a int.<br>
     * Default value: 0, the text color is left unchanged
     */
    public static final String TEXT_COLOR_ID = "TEXT_COLOR_ID";
    // Private
    private static final String SHARED_PATH = "IxnevexExplorerLastPath";
    
    /**
     * A few extensions image to be used for filtering
     */
    public static final String[] FILTER_IMAGE = new String[] {".jpg",".png",".bmp",".gif"};
    /**
     * A few extensions video to be used for filtering
     */
    public static final String[] FILTER_VIDEO = new String[] {".3gp", ".mp4", ".webm", ".avi", ".mpeg", ".mpg", ".mpe", ".m4v", ".mkv", ".mov", ".wmv" };
    
    // *************************
    // members
    // Private
    private IxnevexExplorerAdapter ixnevexExplorerAdapter;
    private File selectedFile;
    private boolean useContentResolver = false;

    // *************************
    // methods
    // Public
    // Activity
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.ixnevex_explorer);
        
        // default values
        boolean loadMode = true;
        String startPath = null;
        int textColorId = 0;
        
        // retrieving data from intent
        Intent intent = getIntent();
        if (intent != null)
        {
            String action = intent.getAction();

            // is the intent supposed to open a specific file type ?
            if (action != null && ("android.intent.action.GET_CONTENT".equals(action) || "android.intent.action.PICK".equals(action)))
            {
                useContentResolver = "android.intent.action.PICK".equals(action);

                loadMode = true;
                this.setBackgroundColor(android.R.color.white);

                String type = intent.resolveType(this);
                if ("vnd.android.cursor.dir/image".equals(type) || "image/*".equals(type))
                    IxnevexExplorerAdapter.FILTER_FILE.filter = FILTER_IMAGE;
                else if ("vnd.android.cursor.dir/video".equals(type) || "video/*".equals(type))
                    IxnevexExplorerAdapter.FILTER_FILE.filter = FILTER_VIDEO;
                else
                    IxnevexExplorerAdapter.FILTER_FILE.filter = null;
            }
            else
            {
                // loading info transmitted through intent extra
                loadMode = intent.getBooleanExtra(IxnevexExplorer.LOAD_MODE, true);
                startPath = intent.getStringExtra(IxnevexExplorer.START_PATH);
                IxnevexExplorerAdapter.FILTER_FILE.filter = intent.getStringArrayExtra(IxnevexExplorer.FILTER_LIST);
                this.setBanner(intent.getIntExtra(IxnevexExplorer.BANNER_ID, 0));
                this.setBackgroundColor(intent.getIntExtra(IxnevexExplorer.BACKGROUND_ID, 0));
                textColorId = intent.getIntExtra(IxnevexExplorer.TEXT_COLOR_ID, 0);
                this.setTextColor(textColorId);
            }
        }
        
        selectedFile = null;
        ixnevexExplorerAdapter = new IxnevexExplorerAdapter(getResources(), this, loadMode, this.getPackageManager(), textColorId == 0 ? textColorId : getResources().getColor(textColorId));
        
        // loading stored value if we didn't get any through intent
        if (startPath == null)
            startPath = this.getPreferences(MODE_PRIVATE).getString(IxnevexExplorer.SHARED_PATH, null);

        // button saver is displayed only in folder mode
        View v = findViewById(R.id.buttonSaveHere);
        if (loadMode)
            v.setVisibility(View.GONE);
        else
        {
        	v.setVisibility(View.VISIBLE);
        	v.setEnabled(ixnevexExplorerAdapter.canWriteInCurrentDirectory());
	        v.setOnClickListener(this);
        }

        findViewById(R.id.imageBack).setOnClickListener(this);
        findViewById(R.id.imageBack).setVisibility(View.INVISIBLE);
        findViewById(R.id.buttonCancel).setOnClickListener(this);
        SeparatorView s = (SeparatorView)findViewById(R.id.separator);
        s.setWide(1);
        s.setColor(Color.BLACK);
        
        ListView listView = (ListView) findViewById(R.id.listFile);
        listView.setAdapter(ixnevexExplorerAdapter);
        listView.setOnItemClickListener(ixnevexExplorerAdapter);
        
        if (startPath != null)
        {
            final File directory = new File(startPath);
            if (directory.exists() && directory.isDirectory())
                listView.postDelayed(new Runnable()
                {

                    public void run()
                    {
                        ixnevexExplorerAdapter.setCurrentDirectory(directory);
                    }
                }, 123);
        }
    }
    
    /**
     * We override this method so that we can provide a behavior a bit less violent than the default "close".<br>
     * When pushed once, we simply go back one folder until we arrive at the root.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && ixnevexExplorerAdapter.goBack())
            return true;
        return super.onKeyDown(keyCode, event);
    }

    // FileSelectionListener
    public void fileSelected(File file)
    {
        selectedFile = file;
        goodBye(true);
    }
    
    // utilities
    private void goodBye(boolean success)
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            if (success)
            {
                File currentDirectory = ixnevexExplorerAdapter.getCurrentDirectory();
                if (selectedFile != null)
                {
                    intent.putExtra(IxnevexExplorer.SELECTED_PATH, selectedFile.getAbsolutePath());
                    if (useContentResolver)
                        intent.setData(IxnevexExplorerContentProvider.constructUri(this.getPackageName(), selectedFile.getPath()));
                    else
                        intent.setData(Uri.fromFile(selectedFile));
                }
                else
                {
                    intent.putExtra(IxnevexExplorer.SELECTED_PATH, currentDirectory.getAbsolutePath());
                    intent.setData(Uri.fromFile(currentDirectory));
                }
                SharedPreferences sharedPreferences = this.getPreferences(MODE_PRIVATE);
                Editor edit = sharedPreferences.edit();
                edit.putString(IxnevexExplorer.SHARED_PATH, currentDirectory.getAbsolutePath());
                edit.commit();
                
                setResult(RESULT_OK, intent);
            }
            else
                setResult(RESULT_CANCELED);
        }
        Debug.printv("Returning data: ", intent != null ? intent.getDataString() : "<no intent>");
        finish();
    }

    // FileSelectionListener
    public void directoryChange(File dir, boolean canWriteOnIt)
    {
        // updating first panel
        ((TextView)findViewById(R.id.textCurrentDirectory)).setText(dir.getAbsolutePath());
        
        findViewById(R.id.buttonSaveHere).setEnabled(canWriteOnIt);
        
        if (dir.getParent() == null)
            findViewById(R.id.imageBack).setVisibility(View.INVISIBLE);
        else
            findViewById(R.id.imageBack).setVisibility(View.VISIBLE);
        
        // directory is sorted, we can have the top directory displayed
        ((ListView) findViewById(R.id.listFile)).setSelection(0);
    }

    // OnClickListener
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.imageBack)
            ixnevexExplorerAdapter.goBack();
        else
            goodBye(id == R.id.buttonSaveHere);
    }
    
    /**
     * Set the banner picture.
     * @param bannerID resource id of the banner picture, ignored if 0
     */
    public void setBanner(int bannerID)
    {
    	if(bannerID != 0)
    		((ImageView)findViewById(R.id.imageBanner)).setImageResource(bannerID);
    }
    
    /**
     * Set the color used for the background
     * @param color resource id of the color, ignored if 0
     */
    public void setBackgroundColor(int color)
    {
    	if(color != 0)
    	{
	    	int back = getResources().getColor(color);
	    	ListView lv = (ListView) findViewById(R.id.listFile);
	    	lv.setBackgroundColor(back);
	    	lv.setCacheColorHint(back);
	    	lv.setDividerHeight(0);
	    	findViewById(R.id.layout_directory).setBackgroundColor(back);
	    	findViewById(R.id.linearButtonPanel).setBackgroundColor(back);
    	}
    }
    
    /**
     * Set the color used for the texts
     * @param color resource id of the color, ignored if 0
     */
    public void setTextColor(int color)
    {
    	if(color != 0)
    	{
	    	TextView tv = (TextView) findViewById(R.id.textCurrentDirectory);
	    	int fore = getResources().getColor(color);
	    	tv.setTextColor(fore);
    	}
    }
}
