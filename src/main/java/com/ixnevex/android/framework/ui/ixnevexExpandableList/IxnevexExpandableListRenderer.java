package com.ixnevex.android.framework.ui.ixnevexExpandableList;

import android.view.View;

/**
 * @param <GROUP> the group of all this element
 * @param <ELEMENT> the model of all element that we want to represent graphicly
 */
public interface IxnevexExpandableListRenderer<GROUP extends IxnevexExpandableListGroup<ELEMENT>, ELEMENT> {

  /** Value needed to say that there is no View */
  public static final int NO_EMPTY_VIEW = -1;

  /**
   * Must return the resource needed by a group
   * @return the view id you which you have initialized, including all sub view.
   */
  public int obtainGroupView();
  
  /**
   * Must return the resource needed by a element
   * @return the view id you which you have initialized, including all sub view.
   */
  public int obtainElementView();

  /**
   * Update the view of a group.
   * @param view the view to update
   * @param group the group to display
   */
  public void updateGroupView(View view, GROUP group);

  
  /**
   * Update the view of an element.
   * @param view the view to update
   * @param element the element to display
   */
  public void updateElementView(View view, ELEMENT element);

  
  /**
   * Return the id of the empty view for the list. Yes an empty list can have a template too.
   * 
   * @return the view id of the empty view, or NO_EMPTY_VIEW if there is no empty view.
   */
  public int getEmptyView();
}
