package com.ixnevex.android.framework.ui.ixnevexExpandableList;

/**
 * For element selection, the group passed is the one whose row range contains the element. Header
 * and footer rows never reach these methods. actionOnNothingSelect runs whenever the ListView
 * reports nothing selected.
 */
public interface IxnevexExpandableListSelectListener<GROUP extends IxnevexExpandableListGroup<ELEMENT>, ELEMENT> {

  /**
   * Action to actualise the view. (example enable or disable, update the list where the user select an element)
   * @param list list that request an click listener
   * @param group the parent of the element that the user select
   * @param element the element that the user want to select 
   */
  public void actionOnElementSelect(IxnevexExpandableList<GROUP, ELEMENT> list, GROUP group, ELEMENT element);

  /**
   * Action to actualise the view. (example enable or disable, update the list where the user select an element)
   * @param list list that request an click listener
   * @param group the group that user select
   */
  public void actionOnGroupSelect(IxnevexExpandableList<GROUP, ELEMENT> list, GROUP group);
  
  /**
   * Action when nothing is selected
   * @param list list that request an select listener
   */
  public void actionOnNothingSelect(IxnevexExpandableList<GROUP, ELEMENT> list);
}
