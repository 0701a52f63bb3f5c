package com.ixnevex.android.framework.ui.ixnevexExpandableList;

/**
 * A long click on the header or footer never reaches these methods. The returned value becomes the
 * ListView's long-click result.
 */
public interface IxnevexExpandableListLongClickListener<GROUP extends IxnevexExpandableListGroup<ELEMENT>, ELEMENT> {

  /**
   * Action on long click on one element
   * @param list list that request an click listener
   * @param group the parent of the element that the user click on
   * @param element the element that the user want to click on
   * @return true, if the event was consumed, false otherwise
   */
  public boolean actionOnElementLongClick(IxnevexExpandableList<GROUP, ELEMENT> list, GROUP group, ELEMENT element);
  
  /**
   * Action on long click on one group
   * @param list list that request an click listener
   * @param group the group that user click on
   * @return true, if the event was consumed, false otherwise
   */
  public boolean actionOnGroupLongClick(IxnevexExpandableList<GROUP, ELEMENT> list, GROUP group);
}
