/*
 * Pairs a string resource for a context menu label with the id that identifies its action, and
 * predefines the shared entries as constants. Add, block, unblock, delete, profile, gallery, photo
 * and file explorer each exist once as these constants. The label is resolved on every
 * getContextMenuString call through the resources of Proxy.PROXY.serviceManager. It therefore
 * follows the current resources and needs that manager to be set.
 */
package com.ixnevex.android.cores.im.core;

import com.ixnevex.android.framework.proxy.Proxy;

import ixnevex.android.microsoft.wlm.R;

public class CoreIMContextMenu {

	/**
	 * String resource id of the label, not the text itself.
	 */
	private int contextMenuValue;
	private int contextMenuID;

	public static final CoreIMContextMenu ContextMenuAdd = new CoreIMContextMenu(
			R.string.im_context_menu_add,
			R.id.CORE_IM_CONTEXT_MENU_ADD);
	public static final CoreIMContextMenu ContextMenuBlock = new CoreIMContextMenu(
			R.string.im_context_menu_block,
			R.id.CORE_IM_CONTEXT_MENU_BLOCK);
	public static final CoreIMContextMenu ContextMenuUnblock = new CoreIMContextMenu(
			R.string.im_context_menu_unblock,
			R.id.CORE_IM_CONTEXT_MENU_UNBLOCK);
	public static final CoreIMContextMenu ContextMenuDelete = new CoreIMContextMenu(
			R.string.im_context_menu_delete,
			R.id.CORE_IM_CONTEXT_MENU_DELETE);
	public static final CoreIMContextMenu ContextMenuProfile = new CoreIMContextMenu(
			R.string.im_context_menu_profile,
			R.id.CORE_IM_CONTEXT_MENU_PROFILE);
	public static final CoreIMContextMenu ContextMenuOpenGallery = new CoreIMContextMenu(
			R.string.im_context_menu_open_gallery,
			R.id.CORE_IM_CONTEXT_MENU_OPEN_GALLERY);
	public static final CoreIMContextMenu ContextMenuTakePhoto = new CoreIMContextMenu(
			R.string.im_context_menu_take_photo,
			R.id.CORE_IM_CONTEXT_MENU_TAKE_PHOTO);
	public static final CoreIMContextMenu ContextMenuFileExplorer = new CoreIMContextMenu(
			R.string.im_context_menu_file_explorer,
			R.id.CORE_IM_CONTEXT_MENU_FILE_EXPLORER);

	public CoreIMContextMenu(int contextMenu,
			int IDcontextMenu) {
		contextMenuValue = contextMenu;
		contextMenuID = IDcontextMenu;
	}

	public final String getContextMenuString() {
		return Proxy.PROXY.serviceManager.getResources().getString(
				contextMenuValue);
	}

	public final int getContextMenuID() {
		return contextMenuID;
	}
}
