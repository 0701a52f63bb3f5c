/*
 * Gives other apps read-only access to files picked in the explorer, through content URIs. When
 * started with a PICK action, the explorer returns a URI built by constructUri, whose authority is
 * the package name plus this class's simple name. The URI path is used directly as a file system
 * path by openFile, openAssetFile, query and getType. Delete, insert and update each throw
 * UnsupportedOperationException.
 */
package com.ixnevex.android.framework.ui.ixnevexExplorer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.ixnevex.android.framework.utilities.Debug;

import java.io.File;
import java.io.FileNotFoundException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Minimal content provider to access file send from the ixnevex file explorer through intent.
 */
public class IxnevexExplorerContentProvider extends ContentProvider
{

    private static final String URI_SCHEME = "content";
    /**
     * The order matters: query switches on each requested column's index in this list, so
     * reordering it changes which value each column gets.
     */
    private static final List<String> COLUMNS = Arrays.asList(new String[]
    {
               MediaStore.MediaColumns._ID,//
               MediaStore.MediaColumns.DISPLAY_NAME,//
               MediaStore.MediaColumns.SIZE,//
               MediaStore.MediaColumns.DATA,//
               MediaStore.MediaColumns.DATE_ADDED,//
               MediaStore.MediaColumns.DATE_MODIFIED,//
               MediaStore.MediaColumns.MIME_TYPE
    });

    /**
     * Build an uri for a file given its path and the current package
     * 
     * @param currentPackage package name used to build the authority
     * @param filePath path of the file
     * @return the content uri of the file
     */
    public static Uri constructUri(String currentPackage, String filePath)
    {
        return new Uri.Builder()//
            .scheme(URI_SCHEME)//
            .authority(new StringBuilder(256).append(currentPackage).append(".").append(IxnevexExplorerContentProvider.class.getSimpleName()).toString())//
            .encodedPath(filePath)//
            .build();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        ParcelFileDescriptor returnValue = null;
        try
        {
            // The requested mode is not consulted; the descriptor is always opened read-only.
            returnValue = ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        catch (FileNotFoundException ex)
        {
            // A missing file is reported again with a generic message.
            throw new FileNotFoundException("Supplied Uri doesn't match any file");
        }
        catch (Exception ex)
        {
            // Any other failure is only logged, and the method returns null.
            Debug.printv(ex);
        }

        return returnValue;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
    {
        AssetFileDescriptor returnValue = null;
        try
        {
            String path = uri.getPath();
            File file = new File(path);
            ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            // The descriptor covers the whole file, from offset 0 for its current length in bytes.
            returnValue = new AssetFileDescriptor(parcelFileDescriptor, 0, file.length());
        }
        catch (FileNotFoundException ex)
        {
            throw new FileNotFoundException("Supplied Uri doesn't match any file");
        }
        catch (Exception ex)
        {
            Debug.printv(ex);
        }

        return returnValue;
    }

    @Override
    public boolean onCreate()
    {
        // There is nothing to set up, and returning true reports that the provider loaded.
        return true;
    }

    /**
     * Unsupported operation
     * 
     * @throws UnsupportedOperationException
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public String getType(Uri uri)
    {
        // The type comes only from the path's extension, not from the file's contents.
        return getMimeType(uri.getPath());
    }

    /**
     * Unsupported operation
     * 
     * @throws UnsupportedOperationException
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Retrieve data and construct a cursor from them.

        String path = uri.getPath();
        File file = new File(path);
        // A file that is missing or unreadable is rejected before any cursor is built.
        if (!file.canRead())
            throw new InvalidParameterException("uri not supported by this provider");

        // A null projection means all seven columns, in COLUMNS order.
        if (projection == null)
            projection = IxnevexExplorerContentProvider.COLUMNS.toArray(new String[0]);
        int columnSize = projection.length;
        ArrayList<Object> returnValuesList = new ArrayList<Object>(columnSize);

        for (int i = 0; i < columnSize; i++)
        {
            // indexOf gives -1 for a name that is not in COLUMNS, so the default case fills that
            // column with null.
            final int columnToDo = IxnevexExplorerContentProvider.COLUMNS.indexOf(projection[i]);
            switch (columnToDo)
            {
            case 0: // id
                // The _ID value is the column's position in the projection. For example,
                // projection {DISPLAY_NAME, _ID} gives _ID the value 1.
                returnValuesList.add(Integer.valueOf(i));
            break;
            case 1: // file name
                returnValuesList.add(file.getName());
            break;
            case 2: // size
                returnValuesList.add(Long.valueOf(file.length()));
            break;
            case 3: // path
                returnValuesList.add(path);
            break;
            case 4: // DATE_ADDED
                // lastModified is in milliseconds and is divided down to seconds, so 5500 becomes
                // 5. DATE_MODIFIED gets the same value.
                returnValuesList.add(Long.valueOf(file.lastModified() / 1000));
            break;
            case 5: // DATE_MODIFIED
                returnValuesList.add(Long.valueOf(file.lastModified() / 1000));
            break;
            case 6: // mimetype
                returnValuesList.add(getMimeType(path));
            break;
            default:
                // unknown column returns null
                returnValuesList.add(null);
            break;
            }
        }

        // The cursor holds exactly one row, describing the single file.
        MatrixCursor result = new MatrixCursor(projection, 1);
        result.addRow(returnValuesList.toArray());
        return result;
    }

    /**
     * Unsupported operation
     * 
     * @throws UnsupportedOperationException
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    private static String getMimeType(String filePath)
    {
        // "/sdcard/a.png" gives the extension "png" and then "image/png". An extension with no
        // known mapping yields null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(filePath));
    }

}
