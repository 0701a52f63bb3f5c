package com.ixnevex.android.framework.ui.ixnevexExplorer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixnevex.android.framework.core.ImageViewGetBitmapInBackground;
import com.ixnevex.android.framework.utilities.io.UtilIO;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import ixnevex.android.microsoft.wlm.R;

/**
 * Is notified by a listView, manages for it the files, folder, their clicks and their drawings.
 */
public class IxnevexExplorerAdapter
        implements ListAdapter,
        OnItemClickListener
{
    // *************************
    // constants
    // package
    /**
     * The directory representing the root.<br>
     * Created with {@link File#File(java.lang.String)} using the String "/".
     */
    static final File ROOT = new File("/");
    
    static final FilterForFile FILTER_FILE = new FilterForFile();
    
    // private
    /**
     * If we're in folder only mode, we provide this filter to build the list of folders.
     */
    private final static FileFilter FILTER_FOLDER = new FileFilter()
    {
        public boolean accept(File pathname)
        {
            try
            {
                return pathname.isDirectory() && pathname.canRead();
            }
            catch (Exception ex)
            {
                return false;
            }
        }
    };
    /**
     * Comparator allowing us to have folders first and always present child in alphabetical order.
     */
    private final static Comparator<File> COMPARATOR = new Comparator<File>()
    {
        public int compare(File object1, File object2)
        {
            // folders are always first
            boolean isDirectory1 = object1.isDirectory();
            if (isDirectory1 == object2.isDirectory())
                // comparison is done between child of the same type
                return object1.getName().compareToIgnoreCase(object2.getName());

            if (isDirectory1)
                return -1;
            else
                return 1;
        }
    };

    // *************************
    // members
    // private
    /**
     * Current directory being displayed
     */
    private File currentDirectory;
    /**
     * Is that a load mode or a folder selection mode ? If true we are in load mode
     */
    private boolean loadMode;
    /**
     * The list of files available in the current directory.
     */
    private File[] currentContent;
    /**
     * The list of listeners that our parent activity registered to be informed about elements currently managed <br>
     * within the list and their modifications. Never null, but can be empty.
     */
    private ArrayList<DataSetObserver> listeners;
    /**
     * Size of the image previews, -1 until it is known
     */
    private int previewSize;
    /**
     * Listener of this explorer
     */
    private FileSelectionListener fileSelectionListener;
    private int textColor;

    // *************************
    // methods
    // static
    static boolean isImage(File file)
    {
        String fileName = file.getName().toLowerCase();
        return (fileName.endsWith(".bmp") || fileName.endsWith(".jpg") || fileName.endsWith(".png") || fileName.endsWith(".gif"));
    }

    /**
     * Constructor for the IxnevexExplorerAdapter
     * @param resources must not be null
     * @param fileSelectionListener notified of selections and directory changes, must not be null
     * @param loadMode true if we are in load mode, false if we are in folder selection mode
     * @param packageManager must not be null
     * @param textColor to be set for texts, it is not set if color is 0
     */
    public IxnevexExplorerAdapter(Resources resources, FileSelectionListener fileSelectionListener, boolean loadMode, PackageManager packageManager, int textColor)
    {
        // checking arguments
        if (resources == null)
            throw new NullPointerException("resources musn't be null");
        if (fileSelectionListener == null)
            throw new NullPointerException(" fileSelectionListener musn't be null");
        if (packageManager == null)
            throw new NullPointerException("packageManager musn't be null");
        
        this.loadMode = loadMode;
        // null value are not acceptable...
        listeners = new ArrayList<DataSetObserver>();
        previewSize = -1;
        this.fileSelectionListener = fileSelectionListener;
        this.textColor = textColor;

        setCurrentDirectory(ROOT);
    }
    
    private void setImage(File file, ImageViewGetBitmapInBackground previewImage)
    {
        if (file.isDirectory())
            previewImage.setImageResource(R.drawable.ixnevex_explorer_folder);
        else if (IxnevexExplorerAdapter.isImage(file))
            previewImage.setImage(file.getAbsolutePath(), previewSize);
        else
            previewImage.setImageResource(R.drawable.ixnevex_explorer_default);
    }
    
    /**
     * Warns the listeners so that they get the latest modifications
     */
    void refresh()
    {
        for (DataSetObserver dataSetObserver : listeners)
        {
            dataSetObserver.onChanged();
        }
    }
    
    // *************************
    // members
    // ListAdapter
    public boolean areAllItemsEnabled()
    {
        return true;
    }

    public int getCount()
    {
        return currentContent.length;
    }

    /**
     * The current directory
     */
    public File getCurrentDirectory()
    {
        return currentDirectory;
    }

    public Object getItem(int index)
    {
        return currentContent[index];
    }

    public long getItemId(int index)
    {
        return index;
    }

    public int getItemViewType(int index)
    {
        return 1;
    }

    public View getView(int index, View convertView, ViewGroup parent)
    {
        View returnView = convertView;
        // converting view
        if (returnView == null)
        {
            LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            returnView = layoutInflater.inflate(R.layout.ixnevex_explorer_file_renderer, null);
        }
        
        
        // getting the file at the given index
        File file = currentContent[index];
        // filling the view's members
        ImageViewGetBitmapInBackground previewImage = (ImageViewGetBitmapInBackground) returnView.findViewById(R.id.previewImage);
        if(previewSize <= 0)
        	previewSize = previewImage.getHeight();
        this.setImage(file, previewImage);
        
        TextView tv = (TextView) returnView.findViewById(R.id.textFileName);
        tv.setText(file.getName());
        if(textColor != 0)
        	tv.setTextColor(textColor);
        return returnView;
    }

    public int getViewTypeCount()
    {
        return 1;
    }

    /**
     * Moves one level up in the directory tree
     * @return False if we are already at the root, True if we're not.
     */
    public boolean goBack()
    {
        File parent = currentDirectory.getParentFile();
        if(parent == null)
        	return false;
        else
        {
        	// jumping one level up
        	setCurrentDirectory(parent);
        	return true;
        }
    }

    public boolean hasStableIds()
    {
        return false;
    }

    public boolean isEmpty()
    {
        return currentContent.length == 0;
    }

    public boolean isEnabled(int index)
    {
        return true;
    }

    /**
     * Registering a directory to be browsed.
     * @param fileDirectory should be a directory
     */
    public void setCurrentDirectory(File fileDirectory)
    {
        // jumping to the new directory
        if (!fileDirectory.exists() || !fileDirectory.isDirectory())
            throw new IllegalArgumentException("The given file is not a valid directory : " + fileDirectory.getAbsolutePath());
        else
        {
            // directory has changed, we need to refresh the file list
            currentDirectory = fileDirectory;
            // list directories and files as asked by user
            if (loadMode)
                currentContent = fileDirectory.listFiles(IxnevexExplorerAdapter.FILTER_FILE);
            else
                currentContent = fileDirectory.listFiles(IxnevexExplorerAdapter.FILTER_FOLDER);

            if(currentContent == null)
            	currentContent = new File[0];                

            if (currentContent.length > 1)
                // sorting from first folders then files
                Arrays.sort(currentContent, IxnevexExplorerAdapter.COMPARATOR);
            
            // informing the listener (of the GUI) that it should refresh the display
            refresh();
            // updating the view with the new directory
            fileSelectionListener.directoryChange(currentDirectory, canWriteInCurrentDirectory());
        }
    }

    // OnItemClickListener
    public void onItemClick(AdapterView< ? > parent, View view, int index, long id)
    {
        // retrieving the file for the selected item
        File file = currentContent[index];
        
        // opening the file if it's a directory
        if (file.isDirectory())
            setCurrentDirectory(file);
        else
        {
            // if we are in load mode, we notify the listener that file was selected
            if (loadMode)
                fileSelectionListener.fileSelected(file);

        }
    }

    // Adapter observers
    public void registerDataSetObserver(DataSetObserver observer)
    {
        listeners.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer)
    {
        listeners.remove(observer);
    }
    
    /**
     * Is this explorer in load mode.<br>
     * In load mode files can be selected, otherwise only folders are listed.
     * 
     * @return true if it is load mode, false else
     */
    public boolean isLoadMode()
    {
        return loadMode;
    }
    
    /**
     * Check whether the current directory can be written on.
     * @return true if the current directory can be written on
     */
    public boolean canWriteInCurrentDirectory()
    {
    	return UtilIO.canWrite(currentDirectory);
    }
    
    static class FilterForFile implements FileFilter
    {
    	String[] filter;

		public boolean accept(File pathname)
		{
			try
			{
				if (!pathname.canRead())
					return false;
				if(pathname.isDirectory())
					return true;
				
				if(filter == null || filter.length == 0)
					return true;
				
				String fileName = pathname.getName().toLowerCase();
				for (String ext : filter)
					if(fileName.endsWith(ext))
						return true;
				return false;
			}
			catch(Exception ex)
			{
				return false;
			}
		}
    }
}
