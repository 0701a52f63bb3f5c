/*
 * Binds media store cursor rows to checkable row layouts for the gallery activity. The constructor
 * resolves up to four columns, label, image, sublabel and info, where each entry of `to` is an
 * index into the `from` projection rather than a view id. getView fills the row's text and formats
 * the info value as a song count or a track length. On the bucket layout it loads album art into
 * the thumbnail. On the track layout it restores the check from the activity's selection set and
 * makes the info text start playback.
 */
package com.ixnevex.android.framework.ui.ixnevexMediaGallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.ixnevex.android.framework.ui.ixnevexCustoms.CheckableRelativeLayout;
import com.ixnevex.android.framework.utilities.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.util.TreeSet;

import ixnevex.android.microsoft.wlm.R;

public class MediaCategoriesAdapter extends SimpleCursorAdapter {
	private final Context context;	
	private final Cursor cursor;
	private final int layout;
	private final LayoutInflater inflater;	
	private final ContentResolver contentResolver;
	private final int labelColIndex;
	private final int imageColIndex;
	private final int sublabelColIndex;
	private final int infoColIndex;
	private final TreeSet<String> selectedUris;
	private final boolean bucketMode;	
	/**
	 * getAlbumArt appends the row's id to this base.
	 */
	private final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    /**
     * One static options object serves every decode and every adapter instance.
     */
    private static final BitmapFactory.Options bitmapOptionsCache = new BitmapFactory.Options();
	
	public MediaCategoriesAdapter (Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;		
		// The context must be a IxnevexMediaGallery. The adapter holds that activity's own set, so
		// it sees every selection change without being told.
		this.selectedUris = ((IxnevexMediaGallery)context).getSelectedUris();
		// The layout alone selects bucket or track behaviour throughout getView.
		this.bucketMode = (layout == R.layout.ixnevex_media_gallery_bucket);
		this.layout = layout;
		this.cursor = c;
		this.inflater = (LayoutInflater) 
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentResolver = context.getContentResolver();
		// With PROJECTION_AUDIO_ALBUM and {2,0,3,4}, from[2] is the album column, so the label
		// index is its position in the cursor.
		this.labelColIndex = cursor.getColumnIndexOrThrow(from[to[0]]);
		// Entries missing from a shorter `to` array leave the index at -1.
		this.imageColIndex = (to.length > 1) ? 
			cursor.getColumnIndexOrThrow(from[to[1]]) : -1;
		this.sublabelColIndex = (to.length > 2) ? 
			cursor.getColumnIndexOrThrow(from[to[2]]) : -1;
		this.infoColIndex = (to.length > 3) ? 
			cursor.getColumnIndexOrThrow(from[to[3]]) : -1;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view keeps its old check state, so the track branch sets it again below.
		CheckableRelativeLayout row = (convertView == null) ? 
			(CheckableRelativeLayout) inflater.inflate(layout, null) : 
				(CheckableRelativeLayout) convertView;		
		TextView line1 = (TextView) row.findViewById(R.id.ixnevex_media_gallery_item_line1);
		TextView line2 = (TextView) row.findViewById(R.id.ixnevex_media_gallery_item_line2);
		TextView line3 = (TextView) row.findViewById(R.id.ixnevex_media_gallery_item_info);
		
		if (cursor.getCount() <= position) {
			row = null;
		} else if (!cursor.moveToPosition(position)) {
			Debug.printv("not found: ", position);
		} else {
			// Update the primary text caption for the list item.
			line1.setText(cursor.getString(labelColIndex));
			
			if (sublabelColIndex > 0) {
				// Update the secondary text caption for the list item.
				line2.setText(cursor.getString(sublabelColIndex));
			}
			
			if (infoColIndex > 0) {
				// The value is a song count in bucket mode and milliseconds in track mode. For
				// example, 185000 ms becomes 185 s and shows as "03:05". A null or non-numeric
				// value leaves the text empty.
				try {
					int value = Integer.valueOf(cursor.getString(infoColIndex));
					
					// Update the text for file counter or file length
					line3.setText(bucketMode ? 
							context.getResources().getQuantityString(
								R.plurals.ixnevex_media_gallery_tracks, value, value) : 
									DateUtils.formatElapsedTime(value / 1000));
				} catch (NumberFormatException e) {
					line3.setText("");
				}
			}
			
			// Track rows get a play icon under the info text; a resource id of 0 removes any icon
			// left on a recycled bucket row.
			line3.setCompoundDrawablesWithIntrinsicBounds(
				0, 0, 0, bucketMode ? 0 : R.drawable.miyowamediagallery_play);
			
			if (bucketMode) {				
				// Bucket Mode ...
				ImageView thumbnail = (ImageView) 
					row.findViewById(R.id.ixnevex_media_gallery_item_thumbnail);
				// The value in the image column is appended to the album art URI.
				long album_id = cursor.getLong(imageColIndex);
				Bitmap bm = getAlbumArt(album_id);
				
				// With no decodable art, a stock placeholder is shown.
				if (bm != null)
					thumbnail.setImageBitmap(bm);
				else
					thumbnail.setImageResource(android.R.drawable.gallery_thumb);
					
			} else {
				// Tracks Mode ...
				final long songid = cursor.getLong(0);
				final Uri songUri = ContentUris.withAppendedId(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songid);
				
				// The check is taken from the shared set on every bind, so it follows the song and
				// not the recycled view.
				row.setChecked(selectedUris.contains(songUri.toString()));
				
				// A new listener is bound each time, so the info text plays the song now shown in
				// the row.
				line3.setOnClickListener(new View.OnClickListener(){					
					// uses the default Music Player.
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(songUri, "audio/*");
						context.startActivity(intent);						
					}
				});
			}
		}
		
		return row;
	}
		
	// Example of loading photo thumbnails
	private void photoThumbnail(){
		Cursor thumb = MediaStore.Images.Thumbnails.queryMiniThumbnail(
				contentResolver, cursor.getInt(imageColIndex), 
				MediaStore.Images.Thumbnails.MICRO_KIND, 
				new String[]{MediaStore.Images.Thumbnails.DATA});

		Log.d("thumb", cursor.getInt(imageColIndex) + " " + thumb.getCount());

		if (thumb.moveToFirst()) {
			byte[] buf = thumb.getBlob(
				thumb.getColumnIndex(MediaStore.Images.Thumbnails.THUMB_DATA));
			BitmapDrawable bitmap_drawable = new BitmapDrawable(
				BitmapFactory.decodeByteArray(buf, 0, buf.length));
			
			Log.d("thumb", bitmap_drawable.getMinimumWidth() + "");
		}
	}
	
	// loads an album image from a given album_id
	private Bitmap getAlbumArt(long album_id) {
		Bitmap bm = null;
		Uri uri = ContentUris.withAppendedId(albumArtUri, album_id);
		
		if (uri != null) {
			InputStream in = null;
			try {
				in = contentResolver.openInputStream(uri);
				// Any failure, such as an album with no art, leaves bm null.
				bm = BitmapFactory.decodeStream(in, null, bitmapOptionsCache);
		    } catch (Exception e) {		    	
		    } finally {
		        // The stream is closed whether or not decoding succeeded; errors while closing are
		        // ignored.
		        try {
		            if (in != null)
		                in.close();
		        } catch (IOException e) {
		        }
		    }
		}
		
		return bm;
	}
}
