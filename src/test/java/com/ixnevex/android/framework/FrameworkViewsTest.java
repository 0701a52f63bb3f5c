/*
 * Each test builds one framework widget inside the activity made in setUp and gives it small
 * anonymous renderers or listeners that put plain strings into TextViews. It then drives the
 * widget through its public methods and checks the visible text through AppHost.texts. Every
 * change is followed by idle, because the widgets lay out and refresh on the main looper; an
 * assertion made without it would read views not yet updated. The headers and findList helpers
 * reach into the view tree for the inner Gallery strip or the dialog's ListView that some
 * assertions need.
 */
package com.ixnevex.android.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableList;
import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableListClickListener;
import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableListGroup;
import com.ixnevex.android.framework.ui.ixnevexExpandableList.IxnevexExpandableListRenderer;
import com.ixnevex.android.framework.ui.ixnevexExpandableListView.IxnevexExpandableListView;
import com.ixnevex.android.framework.ui.ixnevexExpandableListView.IxnevexExpandableListViewModel;
import com.ixnevex.android.framework.ui.ixnevexExpandableListView.IxnevexExpandableListViewRenderer;
import com.ixnevex.android.framework.ui.ixnevexGallery.IxnevexGallery;
import com.ixnevex.android.framework.ui.ixnevexGallery.IxnevexGalleryHeaderRenderer;
import com.ixnevex.android.framework.ui.ixnevexGallery.IxnevexGalleryViewRenderer;
import com.ixnevex.android.framework.ui.manager.dialog.DialogMultiChoice;
import com.ixnevex.android.framework.ui.manager.dialog.DialogMultichoiceListener;
import com.ixnevex.android.host.AppHost;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ixnevex.android.microsoft.wlm.R;

/**
 * The framework's views that no screen shows: IxnevexGallery, IxnevexExpandableListView,
 * IxnevexExpandableList with an empty view and DialogMultiChoice, each placed in a plain activity
 * and driven through its public methods.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkViewsTest {
	/**
	 * Recreated before every test by setUp, so no test sees another's content view.
	 */
	private Activity activity;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so it can hold and lay out
		// a content view.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void galleryShowsHeadersAndTheSelectedElementsView() {
		IxnevexGallery<String, String> gallery = new IxnevexGallery<String, String>(activity);
		gallery.setIxnevexGalleryHeaderRenderer(new IxnevexGalleryHeaderRenderer<String>() {
			// The header layout's root must be a TextView, because updateHeaderView casts the
			// whole view to one.
			public int getHeaderLayout(String header) { return R.layout.framework_default_list_renderer; }
			public void updateHeaderView(View view, String header) { ((TextView) view).setText(header); }
		});
		gallery.setIxnevexGalleryViewRenderer(new IxnevexGalleryViewRenderer<String>() {
			// As for headers, the element layout's root must be a TextView for the cast in
			// updateViewView.
			public int getViewLayout(String viewObject) { return R.layout.im_text_element; }
			public void updateViewView(View view, String viewObject) { ((TextView) view).setText(viewObject); }
		});
		activity.setContentView(gallery);
		// Each addElement pairs a header with the view object shown when that header is current.
		gallery.addElement("Inbox", "3 new messages");
		gallery.addElement("Sent", "nothing sent");
		// A header already shown is not shown twice.
		gallery.addElement("Inbox", "again");
		idle();
		assertEquals(2, gallery.size());
		// Both headers come first, then the current element's view; position 0 is current, and the
		// repeated Inbox did not replace its first object, so it still shows "3 new messages".
		assertEquals("[Inbox, Sent, 3 new messages]", AppHost.texts(gallery).toString());

		// Moving to position 1 swaps only the shown view to Sent's object, while both headers stay
		// in the strip.
		gallery.setCurrentPosition(1);
		idle();
		assertEquals(1, gallery.getCurrentPosition());
		assertEquals("nothing sent", gallery.getCurrentViewObject());
		assertEquals("[Inbox, Sent, nothing sent]", AppHost.texts(gallery).toString());

		// Removing by header drops the header and its view object together, leaving one of each.
		gallery.removeElement("Inbox");
		idle();
		assertEquals("[nothing sent]", gallery.getViewObject().toString());
		assertEquals("[Sent]", headers(gallery).toString());
	}

	@Test
	public void expandableListShowsGroupsAndTheirChildrenAsTheModelChanges() {
		IxnevexExpandableListView<String, String> list = new IxnevexExpandableListView<String, String>(activity);
		list.setIxnevexExpandableListViewRenderer(new IxnevexExpandableListViewRenderer<String, String>() {
			// Group and child layouts must both have TextView roots, because the update methods
			// cast the whole view.
			public int getLayoutForGroup(String group) { return R.layout.ixnevex_expandable_renderer_default; }
			public int getLayoutForChild(String group, String child) { return R.layout.framework_default_list_renderer; }
			public void updateGroupView(View view, String group) { ((TextView) view).setText(group); }
			public void updateChildView(String group, View view, String child) { ((TextView) view).setText(child); }
		});
		activity.setContentView(list);
		// The model belongs to the view, so after idle the view shows model changes without any
		// further call.
		IxnevexExpandableListViewModel<String, String> model = list.getIxnevexExpandableListViewModel();
		model.addGroup("Friends");
		model.addChild(0, "bob");
		model.addChild(0, "carol");
		// addGroup returns the new group's index: Friends took 0, so Work gets 1.
		assertEquals(1, model.addGroup("Work"));
		// Only Friends is expanded, so its children bob and carol are listed between Friends and
		// Work.
		list.expandGroup(0);
		idle();
		assertEquals("[Friends, bob, carol, Work]", AppHost.texts(list).toString());
		// The padding of the first row, the Friends group view, is taken before the model changes
		// and the list redraws.
		int groupPadding = list.getChildAt(0).getPaddingLeft();

		model.removeChild(0, "bob");
		model.removeGroup("Work");
		idle();
		assertEquals("[Friends, carol]", AppHost.texts(list).toString());
		// A group's view gets its extra indent once, however often the list is redrawn.
		assertEquals(groupPadding, list.getChildAt(0).getPaddingLeft());
	}

	@Test
	public void dialogMultiChoiceHandsTheTappedChoiceToItsListener() {
		DialogMultiChoice<String> choice = new DialogMultiChoice<String>(activity);
		// addChoice returns the index the choice takes, counting from 0.
		assertEquals(0, choice.addChoice("Block"));
		assertEquals(1, choice.addChoice("Delete"));
		// Collects the callback's three arguments in order: position, choice and dialog object.
		final List<Object> heard = new ArrayList<Object>();
		choice.setDialogMultichoiceListener(new DialogMultichoiceListener<String>() {
			public void actionChoiceInDialogMultiChoice(int position, String ob, DialogMultiChoice<String> dialog) {
				heard.add(position);
				heard.add(ob);
				heard.add(dialog);
			}
		});
		// The list of choices is only in the window once the dialog is shown and the looper has
		// run.
		AlertDialog dialog = choice.getDialog();
		dialog.show();
		idle();
		ListView list = (ListView) findList(dialog.getWindow().getDecorView());
		assertEquals("[Block, Delete]", AppHost.texts(list).toString());

		// Clicking row 1 picks Delete; the dialog closes itself, and its listener gets the
		// DialogMultiChoice, not the AlertDialog.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(1, heard.get(0));
		assertEquals("Delete", heard.get(1));
		assertSame(choice, heard.get(2));
	}

	@Test
	public void expandableListIgnoresATapOnItsEmptyViewWhileGroupsExist() {
		IxnevexExpandableList<All, String> list = new IxnevexExpandableList<All, String>(activity);
		list.setRenderer(new IxnevexExpandableListRenderer<All, String>() {
			// One platform layout serves for group, element and empty view, so no app layout is
			// needed.
			public int obtainGroupView() { return android.R.layout.simple_list_item_1; }
			public int obtainElementView() { return android.R.layout.simple_list_item_1; }
			public void updateGroupView(View view, All group) { }
			public void updateElementView(View view, String element) { }
			public int getEmptyView() { return android.R.layout.simple_list_item_1; }
		});
		// The group gets no elements, so the list's single row is its empty view.
		list.addGroup(new All());
		final List<Object> heard = new ArrayList<Object>();
		list.setIxnevexExpandableListClickListener(new IxnevexExpandableListClickListener<All, String>() {
			public void actionOnElementClick(IxnevexExpandableList<All, String> l, All group, String element) { heard.add(element); }
			public void actionOnGroupClick(IxnevexExpandableList<All, String> l, All group) { heard.add(group); }
		});
		activity.setContentView(list);
		idle();
		assertEquals(1, list.getCount()); // the empty view's row
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Neither the group nor the element callback fires for the empty view's row.
		assertTrue(heard.isEmpty());
	}

	/** A group that holds every element. */
	static class All extends IxnevexExpandableListGroup<String> {
		/**
		 * Returning true puts every element into this group.
		 */
		public boolean filter(String element) { return true; }
		public String getName() { return "All"; }
	}

	/** Lets the views lay out and delayed refreshes run. */
	private static void idle() {
		// Thirty rounds of 20 ms move the looper on 600 ms in all, so refreshes posted with a
		// delay within that time run.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		}
	}

	private static List<Object> headers(ViewGroup gallery) {
		List<Object> headers = new ArrayList<Object>();
		// Assumes the gallery's first child is the platform Gallery strip that holds the headers;
		// otherwise the cast fails.
		android.widget.Gallery strip = (android.widget.Gallery) gallery.getChildAt(0);
		for (int i = 0; i < strip.getCount(); i++) {
			headers.add(strip.getItemAtPosition(i));
		}
		return headers;
	}

	/**
	 * Searches depth-first in child order and returns the first ListView found, or null if there
	 * is none.
	 */
	private static View findList(View view) {
		if (view instanceof ListView) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findList(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
