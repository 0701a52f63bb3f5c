/*
 * Keeps a disk cache of contact avatars and drives their downloads. A single manager keeps one
 * pending AvatarTransfer per contact id. Avatar-available events either reuse a stored file with
 * the same hash or start a FileTransfer download. When a download finishes, the file is copied
 * into private storage under a hash-based name, its bitmap is cached, the listener is told, and
 * the file is recorded in the database. TABLE_AVATARS holds one row per file, and TABLE_HASH_GATE
 * links a service type, community and contact id to one of those rows. initialize must run before
 * getInstance returns anything, and destroy closes the database and clears the instance.
 */
package com.ixnevex.android.framework.filetransfer;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ixnevex.android.framework.core.IxnevexService;
import com.ixnevex.android.framework.core.ServiceDescription;
import com.ixnevex.android.framework.database.ColumnDescription;
import com.ixnevex.android.framework.database.Database;
import com.ixnevex.android.framework.proxy.Proxy;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.Utilities;
import com.ixnevex.android.framework.utilities.cache.BitmapCacheElement;
import com.ixnevex.android.framework.utilities.cache.Cache;
import com.ixnevex.android.framework.utilities.io.UtilIO;
import com.ixnevex.android.transport.MIMMPCommand;
import com.ixnevex.android.transport.Parameter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class AvatarTransferManager implements FileTransferListener {
	private final transient static String TAG = "AvatarTransferManager";

	private static final transient String COLUMN_SERVICE_TYPE = "ServiceType";
	private static final transient String COLUMN_COMMUNITY = "Community";
	private static final transient String COLUMN_CONTACT_ID = "ContactID";
	private static final transient String COLUMN_HASH = "Hash";
	private static final transient String COLUMN_AVATAR = "AvatarID";
	private static final transient String COLUMN_AVATAR_FILE = "AvatarFile";
	private static final transient String COLUMN_LAST_USE = "LastUse";
	private static final transient String COLUMN_LENGTH = "Length";

	private static final transient ColumnDescription DESCRIPTION_SERVICE_TYPE = new ColumnDescription(
			COLUMN_SERVICE_TYPE, 0),
			DESCRIPTION_COMMUNITY = new ColumnDescription(COLUMN_COMMUNITY,
					0),
			DESCRIPTION_HASH = new ColumnDescription(COLUMN_HASH,
					1),
			DESCRIPTION_AVATAR = new ColumnDescription(COLUMN_AVATAR,
					0),
			DESCRIPTION_CONTACT_ID = new ColumnDescription(COLUMN_CONTACT_ID,
					1),
			DESCRIPTION_AVATAR_FILE = new ColumnDescription(COLUMN_AVATAR_FILE,
					1),
			DESCRIPTION_LAST_USE = new ColumnDescription(COLUMN_LAST_USE,
					2),
			DESCRIPTION_LENGTH = new ColumnDescription(COLUMN_LENGTH,
					0);

	/**
	 * Hash-gate rows point at avatar rows through COLUMN_AVATAR, which holds the avatar row's
	 * ixnevex_row_id; both tables also carry the file hash.
	 */
	private static final transient String TABLE_HASH_GATE = "IxnevexAvatarsTableHashGate";
	private static final transient String TABLE_AVATARS = "IxnevexAvatarsTableAvatars";
	public static final transient int PURGE_AVATAR_ID = 44718;

	/**
	 * PROCESSING_TIMEOUT is 120000 ms (two minutes) and is used by reaskOldNotFinish. MAXIMUM_SIZE
	 * is 2097152, the ceiling purgeAvatars compares against the sum of the Length column.
	 */
	private static final transient long PROCESSING_TIMEOUT = 1000 * 60 * 2, MAXIMUM_SIZE = 1024 * 1024 * 2;
	/**
	 * Column positions within the QUERY_* projections below; they must stay in step with the array
	 * order there, or the getLong and getString calls read the wrong column.
	 */
	private static final transient int QUERY_FIND_AVATAR_ID_ROW = 0;
	private static final transient int QUERY_FIND_AVATAR_ID_FILE = 1;
	private static final transient int QUERY_AVATAR_LENGTH_ID_ROW = 0;
	private static final transient int QUERY_AVATAR_LENGTH_ID_FILE = 1;
	private static final transient int QUERY_AVATAR_LENGTH_ID_LENGTH = 2;

	private static final transient String[] QUERY_AVATAR_LENGTH = {
			"ixnevex_row_id", COLUMN_AVATAR_FILE, COLUMN_LENGTH },
			QUERY_AVATAR_ID = { COLUMN_AVATAR },
			QUERY_AVATAR_FILE = { COLUMN_AVATAR_FILE },
			QUERY_FIND_AVATAR = { "ixnevex_row_id", COLUMN_AVATAR_FILE };

	/**
	 * Only initialize creates this instance, and only destroy resets it to null.
	 */
	private static transient AvatarTransferManager MANAGER = null;

	/**
	 * Later calls keep the existing instance, so the database is opened only once per instance.
	 */
	public final static void initialize() {
		if (MANAGER == null)
			MANAGER = new AvatarTransferManager();
	}

	/**
	 * Returns null before initialize has run or after destroy.
	 */
	public static final AvatarTransferManager getInstance() {
		return MANAGER;
	}

	/**
	 * Opens the avatar database through Proxy.PROXY.serviceManager and declares both tables, so
	 * the proxy's service manager must already be set when initialize runs.
	 */
	private AvatarTransferManager() {
		super();

		database = new Database(Proxy.PROXY.serviceManager,
				"IxnevexAvatarsCacheDatabase");
		database.createTable(TABLE_HASH_GATE, DESCRIPTION_SERVICE_TYPE,
				DESCRIPTION_COMMUNITY, DESCRIPTION_HASH, DESCRIPTION_AVATAR,
				DESCRIPTION_CONTACT_ID);
		database.createTable(TABLE_AVATARS, DESCRIPTION_HASH,
				DESCRIPTION_AVATAR_FILE, DESCRIPTION_LAST_USE,
				DESCRIPTION_LENGTH);
	}

	/**
	 * Pending transfers keyed by contact id, with at most one per contact; an empty id is used for
	 * the user's own avatar.
	 */
	private final transient Map<String, AvatarTransfer> transfers = new HashMap<String, AvatarTransfer>();
	private transient Database database = null;

	/**
	 * Trims the cache when the total stored length exceeds MAXIMUM_SIZE. Exceptions are logged,
	 * not rethrown.
	 */
	public final void purgeAvatars() {
		try {
			if (this.database == null) {
				Log.i(AvatarTransferManager.TAG,
						"Purge avatars has stopped -> database is null");
				return;
			}

			long size = this.database.sum(TABLE_AVATARS, COLUMN_LENGTH);

			// Example: files of 1.5 MiB, 1 MiB and 0.8 MiB sum to 3.3 MiB, so trimming starts.
			if (size <= AvatarTransferManager.MAXIMUM_SIZE)
				return;

			// Ascending LastUse order puts the least recently used avatars first, so those are
			// deleted first.
			final Cursor cursor = this.database.select(TABLE_AVATARS,
					AvatarTransferManager.QUERY_AVATAR_LENGTH, null,
					Utilities.concatenate(COLUMN_LAST_USE, " ASC"));

			if (cursor != null)
				try {
					int length = cursor.getCount();
					int indice = 0;
					long[] index = new long[length];

					// Continuing the example, removing the 1.5 MiB file leaves 1.8 MiB, which
					// stops the loop. The length > 1 check keeps the most recent row even if the
					// total is still over the limit.
					while (size > AvatarTransferManager.MAXIMUM_SIZE
							&& length > 1 && cursor.moveToNext()) {
						size -= cursor
								.getLong(AvatarTransferManager.QUERY_AVATAR_LENGTH_ID_LENGTH);

						UtilIO
								.delete(new File(
										cursor
												.getString(AvatarTransferManager.QUERY_AVATAR_LENGTH_ID_FILE)));

						index[indice++] = cursor
								.getLong(AvatarTransferManager.QUERY_AVATAR_LENGTH_ID_ROW);
						length--;
					}

					// Skipped when nothing was removed, so no empty IN () clause is ever built.
					if (indice > 0) {
						// The template is built once and then formatted per column. For example,
						// ids {3, 7} give "ixnevex_row_id IN (3, 7)" for the avatars table and
						// "AvatarID IN (3, 7)" for the hash gate.
						final StringBuilder buffer = new StringBuilder(
								"%s IN (").append(index[0]);

						for (int i = 1; i < indice; i++)
							buffer.append(", ").append(index[i]);

						buffer.append(')');

						final String delete = buffer.toString();
						// Avatar rows go first, then every hash-gate link whose AvatarID points at
						// a removed row, so no link is left pointing at a deleted file.
						this.database.delete(TABLE_AVATARS, String.format(
								delete, "ixnevex_row_id"));
						this.database.delete(TABLE_HASH_GATE, String.format(
								delete, COLUMN_AVATAR));
					}
				} finally {
					// Runs even if a delete throws, and the outer catch then logs the error.
					cursor.close();
				}
		} catch (Exception e) {
			Log.i(AvatarTransferManager.TAG,
					"Error while purge table of avatars", e);
		}
	}

	/**
	 * The name comes from a hash of the downloaded file's content, so identical images map to one
	 * file in the private avatars directory, and insertAvatar then finds the same row by path.
	 */
	private final File computeAvatarFile(FileTransfer fileTransfer) {
		return UtilIO.getOrCreatePrivateFile(Proxy.PROXY.serviceManager,
				"avatars", String.format("avatar_%s", UtilIO
						.computeFileHash(fileTransfer.file)));
	}

	/**
	 * Builds a single command 213 that lists every requested contact id and sends it once. A
	 * pending transfer with transferId 0 has had no availability event yet and is dropped. A
	 * pending transfer with an id has its download restarted. Either way, the pending transfer is
	 * then replaced by a new one with a fresh start time and the requested size.
	 */
	public final void askAvatar(ServiceDescription service,
			AvatarTransferListener listener, int width, int height,
			String... contactsId) {
		final boolean oneAvatar = 1 == contactsId.length;
		final MIMMPCommand command = new MIMMPCommand(213, new Parameter[0]);

		for (String contactId : contactsId) {
			AvatarTransfer avatarTransfer = this.transfers.get(contactId);

			if (avatarTransfer != null)
				if (avatarTransfer.transferId == 0)
					this.transfers.remove(contactId);
				else
					FileTransferManager.getFileTransferManager().download(
							FileTransfer.createDownloadFileTransfer(
									avatarTransfer.service,
									avatarTransfer.transferId,
									avatarTransfer.fileHash,
									avatarTransfer.fileLength,
									avatarTransfer.width, avatarTransfer.height,
									avatarTransfer.contentType, MANAGER));

			avatarTransfer = new AvatarTransfer(service, contactId, listener);
			avatarTransfer.width = width;
			avatarTransfer.height = height;
			// Only a request for exactly one empty contact id is marked as the user's own avatar.
			avatarTransfer.isMyAvatar = oneAvatar
					&& TextUtils.isEmpty(contactId);

			this.transfers.put(contactId, avatarTransfer);
			command.appendParameter(Parameter
					.createStringParameter(contactId));
		}

		Proxy.PROXY.sendCommand(service, command);
	}

	/**
	 * Re-asks for every transfer pending longer than PROCESSING_TIMEOUT. For example, one started
	 * 130000 ms ago exceeds 120000 and is re-asked, which gives it a new start time. Each contact
	 * gets its own command.
	 */
	public final void reaskOldNotFinish() {
		final long currentTime = System.currentTimeMillis();

		// iterate over a copy: askAvatar modifies the transfers map
		for (AvatarTransfer avatarTransfer : new ArrayList<AvatarTransfer>(this.transfers.values()))
			if (currentTime - avatarTransfer.timeStart > AvatarTransferManager.PROCESSING_TIMEOUT)
				this.askAvatar(avatarTransfer.service, avatarTransfer.listener,
						avatarTransfer.width, avatarTransfer.height,
						avatarTransfer.contactId);
	}

	/**
	 * Two-step lookup: the hash-gate row matching hash, community and service type gives an avatar
	 * row id, and that avatar row gives the file path. Any contact's link with that hash matches,
	 * and the first row wins. Returns null for an empty hash, no match, or an id of 0 or less.
	 */
	public final String getAvatarPath(String fileHash, ServiceDescription service) {
		if (!TextUtils.isEmpty(fileHash)) {
			Cursor cursor = this.database.select(TABLE_HASH_GATE,
			        AvatarTransferManager.QUERY_AVATAR_ID, Utilities
			                .createWhereAnd(COLUMN_HASH, fileHash, COLUMN_COMMUNITY, service.community, COLUMN_SERVICE_TYPE, service.serviceType));

			if (cursor != null)
				try {
					long id = cursor.moveToNext() ? cursor.getLong(0) : -1;

					if (id > 0) {
						cursor.close();
						cursor = this.database.select(
						        TABLE_AVATARS,
						        AvatarTransferManager.QUERY_AVATAR_FILE,
						        Utilities.createWhereAnd("ixnevex_row_id", id));

						if (cursor != null && cursor.moveToNext())
							return cursor.getString(0);
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
		}

		return null;
	}

	/**
	 * Same lookup, but also restricted to one contact; an empty contactId means the service login,
	 * that is, the user's own avatar.
	 */
	public final String getAvatarPath(String fileHash, String contactId, ServiceDescription service) {
		if (!TextUtils.isEmpty(fileHash)) {
			Cursor cursor = this.database.select(
					TABLE_HASH_GATE,
					AvatarTransferManager.QUERY_AVATAR_ID,
					Utilities.createWhereAnd(COLUMN_HASH, fileHash,
											 COLUMN_CONTACT_ID, TextUtils.isEmpty(contactId) ? service.getLogin() : contactId,
											 COLUMN_COMMUNITY, service.community,
											 COLUMN_SERVICE_TYPE, service.serviceType));

			if (cursor != null)
				try {
					final long id = cursor.moveToNext() ? cursor.getLong(0)
							: -1;

					if (id > 0) {
						cursor.close();
						cursor = this.database.select(
								TABLE_AVATARS,
								AvatarTransferManager.QUERY_AVATAR_FILE,
								Utilities.createWhereAnd("ixnevex_row_id", id));

						if (cursor != null && cursor.moveToNext())
							return cursor.getString(0);
					}
				} finally {
					if (cursor != null)
						cursor.close();
				}
		}

		return null;
	}

	
	/**
	 * Finds a contact's current avatar regardless of hash. Unlike the hash-based lookups, an id of
	 * 0 is accepted here; a missing row gives -1 and returns null.
	 */
	public final String getAvatarPath(ServiceDescription service, String contactId) {
		Cursor cursor = this.database.select(
		        TABLE_HASH_GATE,
		        AvatarTransferManager.QUERY_AVATAR_ID,
		        Utilities.createWhereAnd(COLUMN_CONTACT_ID, TextUtils.isEmpty(contactId) ? service.getLogin() : contactId,
		                COLUMN_COMMUNITY, service.community,
		                COLUMN_SERVICE_TYPE, service.serviceType));
		
		if (cursor != null)
			try {
				final long id = cursor.moveToNext() ? cursor.getLong(0)
						: -1;

				if (id >= 0) {
					cursor.close();
					cursor = this.database.select(
							TABLE_AVATARS,
							AvatarTransferManager.QUERY_AVATAR_FILE,
							Utilities.createWhereAnd("ixnevex_row_id", id));

					if (cursor != null && cursor.moveToNext())
						return cursor.getString(0);
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}
		
		return null;
	}

	/**
	 * Reuses an already stored file for a contact whose announced hash is known locally. Returns
	 * null when no avatar row has this hash.
	 */
	public final String updateAvatar(String avatarHash, String contactId, ServiceDescription service) {
		Cursor cursor = this.database.select(TABLE_AVATARS, QUERY_FIND_AVATAR, Utilities.createWhereAnd(COLUMN_HASH, avatarHash));

		if (cursor != null)
			try {
				if (!cursor.moveToNext())
					return null;

				ContentValues values = new ContentValues();
				// Refreshing LastUse moves this avatar to the back of purgeAvatars' deletion
				// order.
				values.put(COLUMN_LAST_USE, System.currentTimeMillis());

				// update last use of the avatar
				this.database.update(TABLE_AVATARS, values, Utilities.createWhereAnd("ixnevex_row_id", cursor.getLong(QUERY_FIND_AVATAR_ID_ROW)), null);
				values.clear();

				// update the link between avatar and contact
				values.put(COLUMN_HASH, avatarHash);
				values.put(COLUMN_COMMUNITY, service.community);
				values.put(COLUMN_SERVICE_TYPE, service.serviceType);
				values.put(COLUMN_CONTACT_ID, TextUtils.isEmpty(contactId) ? service.getLogin() : contactId);
				values.put(COLUMN_AVATAR, cursor.getLong(QUERY_FIND_AVATAR_ID_ROW));

				// The where clause has no hash, so each contact keeps one link, which is replaced
				// when their avatar changes.
				this.database.insertOrUpdate(TABLE_HASH_GATE, values, Utilities.createWhereAnd(COLUMN_SERVICE_TYPE, service.serviceType, COLUMN_COMMUNITY, service.community, COLUMN_CONTACT_ID, TextUtils.isEmpty(contactId) ? service.getLogin() : contactId));

				// return the avatar file path
				return cursor.getString(QUERY_FIND_AVATAR_ID_FILE);
			} finally {
				if (cursor != null)
					cursor.close();
			}

		return null;
	}

	/**
	 * With forMine true the filter leaves the hash out and matches one contact's link whatever
	 * hash it holds; with false it also requires the transfer's hash. An empty contact id falls
	 * back to the service login.
	 */
	private final String createWhere(boolean forMine, AvatarTransfer avatarTransfer) {
		return forMine ? Utilities.createWhereAnd(COLUMN_SERVICE_TYPE,
				avatarTransfer.service.serviceType, COLUMN_COMMUNITY,
				avatarTransfer.service.community, COLUMN_CONTACT_ID,
				!TextUtils.isEmpty(avatarTransfer.contactId) ? avatarTransfer.contactId : avatarTransfer.service.getLogin())
				: Utilities.createWhereAnd(COLUMN_SERVICE_TYPE,
						avatarTransfer.service.serviceType, COLUMN_COMMUNITY,
						avatarTransfer.service.community, COLUMN_HASH,
						avatarTransfer.fileHash, COLUMN_CONTACT_ID,
						!TextUtils.isEmpty(avatarTransfer.contactId) ? avatarTransfer.contactId : avatarTransfer.service.getLogin());
	}

	/**
	 * Returns the stored file for the transfer's hash, or null when no file has that hash and a
	 * download is needed.
	 */
	private final File getAvatarFile(AvatarTransfer avatarTransfer) {
		final Cursor cursor = this.database.select(TABLE_AVATARS,
				AvatarTransferManager.QUERY_AVATAR_FILE, Utilities.createWhereAnd(COLUMN_HASH,
								avatarTransfer.fileHash));

		if (cursor != null)
			try {
				return cursor.moveToNext() ? new File(cursor.getString(0))
						: null;
			} finally {
				if (cursor != null)
					cursor.close();
			}

		return null;
	}

	/**
	 * Upserts the avatar row keyed by absolute path, setting hash, last use and length, and then
	 * upserts the contact's hash-gate link to that row's id. Since file names derive from content
	 * hashes, a repeated image updates its existing row instead of adding one.
	 */
	private final void insertAvatar(AvatarTransfer avatarTransfer, File file) {
		final long fileLength = file.length();
		final String avatarFile = file.getAbsolutePath();

		long id = -1;
		ContentValues values = new ContentValues();
		Cursor cursor = this.database.select(TABLE_AVATARS,
				AvatarTransferManager.QUERY_FIND_AVATAR, Utilities
						.createWhereAnd(COLUMN_AVATAR_FILE, avatarFile));

		if (cursor != null && cursor.moveToNext())
			id = cursor.getLong(AvatarTransferManager.QUERY_FIND_AVATAR_ID_ROW);

		if (cursor != null)
			cursor.close();

		values.put(COLUMN_AVATAR_FILE, avatarFile);
		values.put(COLUMN_HASH, avatarTransfer.fileHash);
		values.put(COLUMN_LAST_USE, System.currentTimeMillis());
		values.put(COLUMN_LENGTH, fileLength);

		// A new row's id comes from the insert, so the link written below always refers to the
		// current avatar row.
		if (id < 0)
			id = this.database.insert(TABLE_AVATARS, values);
		else
			this.database.update(TABLE_AVATARS, values, Utilities.createWhereAnd("ixnevex_row_id", id), null);

		values.clear();

		values.put(COLUMN_SERVICE_TYPE, avatarTransfer.service.serviceType);
		values.put(COLUMN_COMMUNITY, avatarTransfer.service.community);
		values.put(COLUMN_HASH, avatarTransfer.fileHash);
		values.put(COLUMN_AVATAR, id);
		values.put(COLUMN_CONTACT_ID, !TextUtils.isEmpty(avatarTransfer.contactId) ? avatarTransfer.contactId : avatarTransfer.service.getLogin());

		this.database.insertOrUpdate(TABLE_HASH_GATE, values, this.createWhere(true, avatarTransfer));
	}

	/**
	 * Handles an avatar announcement whose parameters are: 0 transfer id, 1 contact id (trimmed),
	 * 2 file hash, 3 content type, 4 file length. An unknown service session is only logged. The
	 * method always returns true.
	 */
	public final boolean avatarAvailabaleEvent(final MIMMPCommand event) {
		String contactId = event.getParameter(1).obtainStringValue().trim();
		AvatarTransfer avatarTransfer = this.transfers.get(contactId);

		// get the ixnevexService to inform if an error append.
		IxnevexService serv = Proxy.PROXY.serviceManager
				.getIxnevexServiceWithServiceSession(event.serviceSessionID);

		if (serv == null) {
			Debug.println(Log.INFO, AvatarTransferManager.TAG, String.format(
					"Unknown mapping for serviceId = [%d], event = [%s]",
					event.serviceSessionID, event.serializeProtocolInText()));
		} else {
			if (avatarTransfer == null) {
				avatarTransfer = new AvatarTransfer(
						serv.getServicedDescription(), contactId, serv
								.getAvatarTransferListener());
				// An unsolicited avatar gets a 0 by 0 size, not the constructor's -1 default.
				avatarTransfer.height = avatarTransfer.width = 0;

				// store avatar
				this.transfers.put(contactId, avatarTransfer);
			}

			// The user's own avatar is an empty contact id or one equal to the service login.
			avatarTransfer.isMyAvatar = TextUtils.isEmpty(contactId)
					|| TextUtils.equals(avatarTransfer.service.getLogin(),
							contactId);

			avatarTransfer.transferId = event.getParameter(0)
					.obtainIntegerValue();
			avatarTransfer.fileHash = event.getParameter(2).obtainStringValue();
			avatarTransfer.contentType = event.getParameter(3)
					.obtainStringValue();
			avatarTransfer.fileLength = event.getParameter(4)
					.obtainIntegerValue();

			final File avatar = this.getAvatarFile(avatarTransfer);

			// A known hash skips the download. The listener is told at once, and the stored row is
			// refreshed, which also refreshes its LastUse.
			if (avatar != null) {
				avatarTransfer.avatar = avatar.getAbsolutePath();

				if (avatarTransfer.listener != null)
					avatarTransfer.listener.avatarTransferDone(avatarTransfer);

				this.transfers.remove(contactId);
				this.insertAvatar(avatarTransfer, avatar);
			} else {
				FileTransfer fileTransfer = FileTransfer
						.createDownloadFileTransfer(avatarTransfer.service,
								avatarTransfer.transferId,
								avatarTransfer.fileHash,
								avatarTransfer.fileLength,
								avatarTransfer.width, avatarTransfer.height,
								avatarTransfer.contentType, MANAGER);
				// Carries the contact id on the file transfer so the service's
				// canDownloadAvatarImmediately check can see whose avatar it is.
				fileTransfer.contactId = avatarTransfer.contactId;

				// The user's own avatar always downloads. Other contacts' avatars download only if
				// the service allows it; otherwise the transfer stays pending in the map.
				if (avatarTransfer.isMyAvatar
						|| serv.canDownloadAvatarImmediately(fileTransfer))
					FileTransferManager.getFileTransferManager().download(
							fileTransfer);
			}
		}

		return true;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// /// FILE TRANSFER LISTENER //////////////////////////////////////////////
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public final void fileTransferInviteAppend(FileTransfer fileTransfer) {
	}

	/**
	 * Invite, invite-response, progress and upload-done events carry nothing the avatar cache
	 * needs and are ignored.
	 */
	@Override
	public final void fileTransferInviteResponseAppend(FileTransfer fileTransfer, boolean accept) {
	}

	@Override
	public final void fileTransferProgress(FileTransfer fileTransfer, float percentage) {
	}

	/**
	 * Finds the pending transfer by transferId with a linear scan. It moves the download to its
	 * hash-named file, caches the bitmap under that path so getAvatarBitmap hits, notifies the
	 * listener, and records the file in the database.
	 */
	@Override
	public final void fileTransferDone(FileTransfer fileTransfer) {
		for (AvatarTransfer avatarTransfer : this.transfers.values()) {
			if (fileTransfer.transferId == avatarTransfer.transferId) {
				// The hash reported by the finished download replaces the one from the
				// availability event.
				avatarTransfer.fileHash = fileTransfer.fileHash;

				final File file = this.computeAvatarFile(fileTransfer);

				try {
					UtilIO.copyFiles(fileTransfer.file, file);
					UtilIO.delete(fileTransfer.file);
					fileTransfer.file = file;
				} catch (IOException e) {
					Log.e(AvatarTransferManager.TAG,
							"Copy avatar file failed", e);
					// The transfer is still in the map here, so fileTransferFailed finds it, tells
					// the listener and removes it.
					this.fileTransferFailed(fileTransfer);
					return;
				}

				avatarTransfer.avatar = file.getAbsolutePath();
				Cache.CACHE_BITMAP.store(avatarTransfer.avatar,
						new BitmapCacheElement(file));

				if (avatarTransfer.listener == null)
					Debug.println(Log.ERROR, AvatarTransferManager.TAG,
							"Hey you must override : public AvatarTransferListener getAvatarTransferListener() in your IxnevexService");
				else
					avatarTransfer.listener.avatarTransferDone(avatarTransfer);

				this.transfers.remove(avatarTransfer.contactId);
				this.insertAvatar(avatarTransfer, file);

				// Required after removing from the map being iterated; continuing the HashMap
				// iteration would throw ConcurrentModificationException.
				break;
			}
		}
	}

	@Override
	public final void fileUploadDone(FileTransfer fileTransfer) {
	}

	@Override
	public final void fileTransferFailed(FileTransfer fileTransfer) {
		// Tells the matching transfer's listener of the failure and drops the transfer without
		// touching the database; the break again prevents iterating after removal.
		for (AvatarTransfer avatarTransfer : this.transfers.values()) {
			if (fileTransfer.transferId == avatarTransfer.transferId) {
				if (avatarTransfer.listener == null)
					Debug.println(Log.ERROR, AvatarTransferManager.TAG,
							"Hey you must override : public AvatarTransferListener getAvatarTransferListener() in your IxnevexService");
				else
					avatarTransfer.listener.avatarTransferFailed(avatarTransfer);

				this.transfers.remove(avatarTransfer.contactId);
				break;
			}
		}
	}

	/**
	 * A cancel is handled exactly like a failure.
	 */
	@Override
	public final void fileTransferCancel(FileTransfer fileTransfer,
			String contactId) {
		this.fileTransferFailed(fileTransfer);
	}

	/**
	 * Close the manager and all the database
	 */
	public final void destroy() {
		// Closing and clearing the database means a later purgeAvatars call only logs and returns
		// instead of querying.
		if (this.database != null) {
			this.database.closeDatabase();
			this.database = null;
		}
		// Clearing the instance lets a later initialize build a new manager with a newly opened
		// database and no pending transfers.
		AvatarTransferManager.MANAGER = null;
	}
}
