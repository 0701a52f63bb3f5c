package com.ixnevex.android.framework.ui.ixnevexExpandableList;

import java.util.ArrayList;
import java.util.List;

/**
 * ELEMENT are all the element of this list
 *
 */
public abstract class IxnevexExpandableListGroup<ELEMENT> {

  /**
   * The parent of this group
   */
  IxnevexExpandableList parent;
  
  /**
   * The number of element that this group contains
   */
  int count;
  
  
  /**
   * A new group starts expanded and visible. It shows nothing until it is added to a list.
   */
  public IxnevexExpandableListGroup() {
    super();
    
    this.count = 0;
    this.expand = true;
    this.hide = false;
  }
  
  /**
   * Expand this group. It's critical to not spend too much time on this function to be sure that the ui is fluide ! 
   * The expand or collapsed function is call by the framework on the gui thread.<br>
   * No action is done if the group is already expand
   */
  public final void expand(){
    // On a group with no list, this does nothing and leaves the flag unchanged.
    if (!expand && this.parent!=null){
      this.parent.expand(this);
      expand = true;
    }
  }
  
  /**
   * Collapse this group. It's critical to not spend too much time on this function to be sure that the ui is fluide ! 
   * The expand or collapsed function is call by the framework on the gui thread.<br>
   * No action is done if the group is already collapse.
   */
  public final void collapse(){
    if (expand && this.parent!=null){
      this.parent.collapse(this);
      expand = false;
    }
  }
  
  /**
   * Change the state of this group to its opposite. Collapse a group if it's expand or 
   * expand it if it's collapsed.
   */
  public final void changeExpandState(){
    if (this.expand)
      collapse();
    else
      expand();
  }
  
  /**
   * true if this group is expand
   */
  boolean expand;
  
  /**
   * if the group is expanded
   */
  public final boolean isExpand(){
    return this.expand;
  }
  
  /**
   * Decides membership. An element can pass several groups and appears under each one. This method
   * runs for every element and group on every refresh and lookup.
   */
  public abstract boolean filter(ELEMENT element);
  
  /**
   * Return the name of this group. The group itself holds no name, each kind of group gives its
   * own.
   */
  public abstract String getName();
  
  
  /**
   * Count the number of element of this panel. If the group isn't associated with a list,
   * 0 is always returned.<br />
   * This method is corresponding to the filter methode used to filter object.
   */
  public final int countNumberOfElement(){
    // Only filter is applied. The list filter and the hide state do not change this count.
    if (parent==null)
      return 0;
    return parent.countElementOf(this);
  }
  
  /**
   * Put all of element belonging to this element into the list and return it.<br />
   * Note that the parameter can be null, a new list is then created.
   * This method is corresponding to the filter methode used to filter object.
   * @param list the list that you want the method to fill.
   * @return the list parameter after having fill it.
   */
  public final List<ELEMENT> listOfElement(List<ELEMENT> list){
    if (list==null){
      list = new ArrayList<ELEMENT>();
    }else{
      list.clear();
    }
    
    if (parent!=null){
      parent.obtainListOfElementIn(this, list);
    }
    
    return list;
  }
  
  /**
   * Return true if the group is hided.
   */
  public boolean isHide() {
    return hide;
  }
  /**
   * Hide or unhide this group.
   */
  public void setHide(boolean hide) {
    if (this.hide==hide)
      return;
    // On a group with no list, the hide flag is left unchanged.
    if (this.parent==null)
      return;
    
    this.hide = hide;
    this.parent.refresh();
  }
  boolean hide;
  
}
