package com.ixnevex.android.framework.ui.ixnevexExpandableList;

/**
 * actionOnGroupClick runs before the list toggles the group's expand state. The element callback
 * receives the group whose row range contains the element.
 */
public interface IxnevexExpandableListClickListener<GROUP extends IxnevexExpandableListGroup<ELEMENT>, ELEMENT> {
  
  /**
   * Action on click on one element
   * @param list list that request an click listener
   * @param group the parent of the element that the user click on
   * @param element the element that the user want to click on
   */
  public void actionOnElementClick(IxnevexExpandableList<GROUP, ELEMENT> list, GROUP group, ELEMENT element);
  
  /**
   * Action on click on one group
   * @param list list that request an click listener
   * @param group the group that user click on
   */
  public void actionOnGroupClick(IxnevexExpandableList<GROUP, ELEMENT> list, GROUP group);
}
