/*
 * Lets the user pick audio tracks from the device media store, browsing by artist, by album or
 * through all songs on three tabs. The launching intent's MIME type chooses the first view, and
 * the PICK_MULTIPLE action or boolean extra allows more than one pick. Tapping an artist or album
 * row stores its key column and value in itemsFilter and lists only the matching songs. Tapping a
 * song toggles its checkable row and adds or removes the song's content URI string in
 * selectedUris, a set the list adapter reads directly. finish() returns that set, and saved
 * instance state keeps it across recreation.
 */
package com.ixnevex.android.framework.ui.ixnevexMediaGallery;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixnevex.android.framework.ui.ixnevexCustoms.CheckableRelativeLayout;

import java.util.ArrayList;
import java.util.TreeSet;

import ixnevex.android.microsoft.wlm.R;

public class IxnevexMediaGallery extends Activity 
	implements View.OnClickListener, AdapterView.OnItemClickListener {
	// react to these intents for picking one or multiple uris
    public static final String INTENT_ACTION_PICK = "ixnevex.intent.action.PICK";
    /**
     * Also read as the name of a boolean extra in onCreate, so a caller can ask for multiple picks
     * without changing the action.
     */
    public static final String INTENT_ACTION_PICK_MULTIPLE = "ixnevex.intent.action.PICK_MULTIPLE";
    /**
     * Key for the returned selection in the result intent, and for the saved list in the instance
     * state bundle.
     */
    public static final String INTENT_EXTRA_URI = "ixnevex.intent.extra.uri";
    
	private static final Uri URI_AUDIO_ARTISTS = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
	private static final Uri URI_AUDIO_ALBUM = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
	
	// columns of image buckets
	private static final String[] PROJECTION_GALLERY = new String[] {
    	"_id", "_display_name", 
    	"bucket_id", "bucket_display_name"
    };
	
	// columns of the audio tracks
	private static final String[] PROJECTION_AUDIO = new String[] {
        "_id", MediaStore.Audio.Media.TITLE_KEY, 
        "_display_name", MediaStore.Audio.Media.ARTIST_KEY, 
        MediaStore.Audio.Media.ALBUM_KEY, MediaStore.Audio.Media.ALBUM_ID,				
        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION
	};
	
	/**
	 * Index 1 of each bucket projection, the key column, is reused in onItemClick as a column name
	 * in the songs query's selection.
	 */
	private static final String[] PROJECTION_AUDIO_ARTISTS = new String[] {
        MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST_KEY,
        MediaStore.Audio.Artists.ARTIST        
	};	
	
	private static final String[] PROJECTION_AUDIO_ALBUM = new String[] {
		MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_KEY,
		MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
		MediaStore.Audio.Albums.NUMBER_OF_SONGS
	};
	
	/**
	 * When false, each song tap clears earlier selections first, so at most one song stays
	 * selected.
	 */
	private boolean multipleFileMode = true;
	/**
	 * True while artists or albums are listed; it picks the branch in onItemClick and decides what
	 * Back does.
	 */
	private boolean bucketsView = true;
	private ListView listView;
	private TabWidget tabWidget;
	private Cursor bucketsCursor;
	private Cursor allItemsCursor;
	/**
	 * Either null, meaning all songs, or a pair {column, value} that filters the songs query.
	 */
	private String[] itemsFilter;
	/**
	 * Compared by reference in onBackPressed to return to the bucket tab that led to the song
	 * list.
	 */
	private String[] bucketsProjection;
	private View bottombar;
	/**
	 * A sorted set, so each URI is stored once and first() is the single pick in finish().
	 */
	private final TreeSet<String> selectedUris = new TreeSet<String>();
	
	/**
	 * Returns the field itself, so the adapter sees every later change.
	 */
	public TreeSet<String> getSelectedUris(){
		return selectedUris;
	}
	
    @Override
    protected void onCreate(Bundle Instance) {
        super.onCreate(Instance);
        setContentView(R.layout.ixnevex_media_gallery);        
        
        listView = (ListView) findViewById(R.id.ixnevex_media_gallery_list);
        tabWidget = (TabWidget) findViewById(R.id.ixnevex_media_gallery_tabwidget);
		bottombar = findViewById(R.id.ixnevex_media_gallery_bottombar);
		
		bottombar.findViewById(R.id.ixnevex_media_gallery_bottombar_button).setOnClickListener(this);
		
		// Tabs 0, 1 and 2 are the artist, album and song tabs; onClick tells them apart by view
		// id.
		tabWidget.getChildTabViewAt(0).setOnClickListener(this);
		tabWidget.getChildTabViewAt(1).setOnClickListener(this);
		tabWidget.getChildTabViewAt(2).setOnClickListener(this);
		
		String action = getIntent().getAction();
		
		multipleFileMode = INTENT_ACTION_PICK_MULTIPLE.equals(action) || 
			getIntent().getBooleanExtra(INTENT_ACTION_PICK_MULTIPLE, false);						
		
		final String mime = getIntent().resolveType(this);
		
		// Any other type, null included, opens the album list.
		if ("vnd.android.cursor.dir/artistalbum".equals(mime))
			showMusicArtists();
		else if ("vnd.android.cursor.dir/track".equals(mime))
			showMusicSongs();
		else
			showMusicAlbums();
		
		listView.setOnItemClickListener(this);
    }
    
    /**
     * managedQuery ties the cursor's lifecycle to this activity; all rows are returned, sorted by
     * the key column.
     */
    private Cursor getAudioBucketsCursor(Uri tableUri, String[] projection, String selection_key){    	
    	return managedQuery(tableUri, projection, null, null, selection_key);  
    }
    
    /**
     * For a filter {"artist_key", v} the selection is "artist_key = ?" with v bound as its
     * argument; a null filter lists every track sorted by title key.
     */
    private Cursor getAudioFilesCursor(){    
    	// selecting the music    	
		return managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
			PROJECTION_AUDIO, 
			(itemsFilter == null) ? null : itemsFilter[0] + " = ?", 
			(itemsFilter == null) ? null : new String[]{itemsFilter[1]},
			MediaStore.Audio.Media.TITLE_KEY);  
    }
	
	public void onClick(View v) {
		final int id = v.getId();
		
		if (R.id.ixnevex_media_gallery_artisttab == id) {
			itemsFilter = null;
			showMusicArtists();
		} else if (R.id.ixnevex_media_gallery_albumtab == id) {
			itemsFilter = null;
			showMusicAlbums();
		} else if (R.id.ixnevex_media_gallery_songtab == id) {
			itemsFilter = null;
			showMusicSongs();
		} else if (R.id.ixnevex_media_gallery_bottombar_title == id) {
			// The title's listener is set in updateBottombar; an omit of -1 matches no position,
			// so every visible row is unchecked.
			clearSelectedItems(-1);			
			bottombar.setVisibility(View.GONE);
		} else if (R.id.ixnevex_media_gallery_bottombar_button == id) {
			finish();
		}
	}
	
	@Override
	public void finish() {
		// The launching intent is reused as the result, keeping the caller's action and extras.
		final Intent result = getIntent();
		
		// Only a single pick is also set as the intent data; multiple picks go in the extra alone.
		if (1 == selectedUris.size())
			result.setData(Uri.parse(selectedUris.first()));
		
		result.putExtra(INTENT_EXTRA_URI, selectedUris);		
		// Returning with nothing selected reports RESULT_CANCELED.
		setResult(selectedUris.size() > 0 ? RESULT_OK : RESULT_CANCELED, result);
		super.finish();
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		if (bucketsView) {
			bucketsCursor.moveToPosition(position);			
			String column = bucketsProjection[1];
			String filter = bucketsCursor.getString(
				bucketsCursor.getColumnIndexOrThrow(column));
			
			// Because the filter is now non-null, showMusicSongs leaves the artist or album tab
			// highlighted.
			itemsFilter = new String[]{column, filter};
			showMusicSongs();
		} else {
			// Runs before the toggle so the tapped row keeps its own state while every other
			// visible row is unchecked.
			if (!multipleFileMode)
				clearSelectedItems(position);
			
			CheckableRelativeLayout crl = (CheckableRelativeLayout) v;
			crl.toggle();						
			allItemsCursor.moveToPosition(position);
			
			// Column 0 of PROJECTION_AUDIO is _id.
			final long songid = allItemsCursor.getLong(0);
			final Uri songUri = ContentUris.withAppendedId(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songid);
				
			if (crl.isChecked())
				selectedUris.add(songUri.toString());
			else
				selectedUris.remove(songUri.toString());
			
			updateBottombar(selectedUris.size());
		}
	}

	private void updateBottombar(int total){
		bottombar.setVisibility(total > 0  ? View.VISIBLE : View.GONE);
		
		final TextView tv = (TextView) bottombar
			.findViewById(R.id.ixnevex_media_gallery_bottombar_title);

		tv.setText(getResources().getQuantityString(
			R.plurals.ixnevex_media_gallery_files, total, total));
		
		tv.setOnClickListener(this);
	}
	
	private void clearSelectedItems(int omit){
		for (int i = listView.getChildCount()-1; i >= 0; i--) {
			// omit is an adapter position and i a child index, so the first visible position is
			// added before comparing; rows off screen pick up the cleared set when the adapter
			// rebinds them.
			if (listView.getFirstVisiblePosition() + i == omit) continue;
			((CheckableRelativeLayout)listView.getChildAt(i)).setChecked(false);	
		}
		
		selectedUris.clear();
	}

	private void showMusicSongs(){    
		bucketsView = false;        
		// The indexes into PROJECTION_AUDIO give _display_name as label, album_key as image, album
		// as sublabel and duration as info.
		allItemsCursor = getAudioFilesCursor();
		
		listView.setAdapter(new MediaCategoriesAdapter(this, 
			R.layout.ixnevex_media_gallery_item, allItemsCursor, PROJECTION_AUDIO, 
			new int[] {2,4,6,7}));    
		
		if (itemsFilter == null) tabWidget.setCurrentTab(2);
	}
	
	private void showMusicAlbums(){
		bucketsView = true;		
		bucketsProjection = PROJECTION_AUDIO_ALBUM;			
		
		bucketsCursor = getAudioBucketsCursor(
			URI_AUDIO_ALBUM, bucketsProjection, 
			MediaStore.Audio.Albums.ALBUM_KEY);
				
		listView.setAdapter(new MediaCategoriesAdapter(this, 
			R.layout.ixnevex_media_gallery_bucket, bucketsCursor, 
			bucketsProjection, new int[] {2,0,3,4}));
		
		tabWidget.setCurrentTab(1);
	}	
	
	private void showMusicArtists(){    
		bucketsView = true;
		bucketsProjection = PROJECTION_AUDIO_ARTISTS;
		
		bucketsCursor = getAudioBucketsCursor(
			URI_AUDIO_ARTISTS, bucketsProjection,
			MediaStore.Audio.Artists.ARTIST_KEY);
		
		listView.setAdapter(new MediaCategoriesAdapter(this, 
			R.layout.ixnevex_media_gallery_bucket, bucketsCursor, 
			bucketsProjection, new int[] {2,0}));		
		
		tabWidget.setCurrentTab(0);
	}
	
	@TargetApi(5)	
	@Override
	public void onBackPressed() {		
		// From a song list, Back returns to the artist list if that was the last bucket view, and
		// otherwise to albums, including when no bucket list was shown yet.
		if (bucketsView) 				
			super.onBackPressed();
		else if (bucketsProjection == PROJECTION_AUDIO_ARTISTS)
			showMusicArtists();
		else
			showMusicAlbums();
	}
 
	@Override
    protected void onSaveInstanceState(Bundle State) {
        super.onSaveInstanceState(State);    
        // Bundle has no set type, so the set is saved as a string list.
        State.putStringArrayList(INTENT_EXTRA_URI, new ArrayList<String>(selectedUris));
    }
	
	@Override
    protected void onRestoreInstanceState(Bundle State) {
        super.onRestoreInstanceState(State);
        final ArrayList<String> list = State.getStringArrayList(INTENT_EXTRA_URI);
        selectedUris.addAll(list);
        // Restores the bottom bar's visibility and count for the restored selection.
        updateBottombar(selectedUris.size());
    }
}
