package com.ixnevex.android.framework.ui.ixnevexExpandableList;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ixnevex.android.framework.ui.ixnevexList.FilterIxnevex;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModel;
import com.ixnevex.android.framework.ui.ixnevexList.IxnevexListModelListener;
import com.ixnevex.android.framework.utilities.Debug;
import com.ixnevex.android.framework.utilities.gui.HandleAction;
import com.ixnevex.android.framework.utilities.gui.ManageHandler;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import ixnevex.android.microsoft.wlm.R;

/**
 * IxnevexExpandableList is a list view like widgets but with group of element.<br />
 * Notice that the synchronization of this list isn't garanty.
 *
 */
public class IxnevexExpandableList<GROUP extends IxnevexExpandableListGroup<ELEMENT>, ELEMENT> extends ListView {

  /**
   * 
   * @param context
   * @param attrs
   * @param defStyle
   */
  public IxnevexExpandableList(Context context, AttributeSet attrs, int defStyle) {
    // Attributes are read before the adapter is set because the header and footer are added with
    // addHeaderView and addFooterView, which older ListView versions accept only before
    // setAdapter.
    super(context, attrs, defStyle);
    
    extractAttributes(context,attrs);
    
    initializeIxnevexExpandableList();
  }

  /**
   * 
   * @param context
   * @param attrs
   */
  public IxnevexExpandableList(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    extractAttributes(context,attrs);
    
    initializeIxnevexExpandableList();
  }
  
  /**
   * 
   * @param context
   */
  public IxnevexExpandableList(Context context) {
    super(context);
    
    initializeIxnevexExpandableList();
  }
  
  private void extractAttributes(Context context, AttributeSet attrs){
    
    TypedArray a=context.obtainStyledAttributes(attrs,R.styleable.IxnevexListAttributes);

    // header of this widgets
    int headerID = a.getResourceId(0, 0);
    // getResourceId returns the default 0 when the attribute is absent, so no header is added in
    // that case.
    if (headerID>0){
      header = View.inflate(context, headerID, null);
      // The header is added as not selectable. When a header exists, it shifts every position the
      // item listeners receive by one.
      this.addHeaderView(header, null, false);
    }

    // footer of this widgets
    int footerID = a.getResourceId(1, 0);
    if (footerID>0){
      footer = View.inflate(context, footerID, null);
      this.addFooterView(footer, null, false);
    }
    
    a.recycle();
  }

  /**
   * Do the real work of the IxnevexExpandableList constructor.
   */
  private final void initializeIxnevexExpandableList(){
    
    // the manage Handler
    this.manageHandler = new ManageHandler();
    
    // set the adapter
    adapter = new IxnevexExpandableListAdapter();
    // From here on, the ListView asks this adapter for rows. Header and footer rows are handled by
    // the ListView and never reach getItem.
    this.setAdapter(adapter);
    
    // register in super all case need by the adapter
    super.setOnItemClickListener(adapter);
    super.setOnItemLongClickListener(adapter);
    super.setOnItemSelectedListener(adapter);
    
  }
  
  // the listener when someone click on an element
  /**
   * The listener which is fire on click event.
   */
  public IxnevexExpandableListClickListener<GROUP, ELEMENT> getIxnevexExpandableListClickListener() {
    return adapter.ixnevexExpandableListClickListener;
  }
  public void setIxnevexExpandableListClickListener(
      IxnevexExpandableListClickListener<GROUP, ELEMENT> ixnevexExpandableListClickListener) {
    this.adapter.ixnevexExpandableListClickListener = ixnevexExpandableListClickListener;
  }
  
  // the listener when someone LongClick on an element
  /**
   * The listener which is fire on long click event.
   */
  public IxnevexExpandableListLongClickListener<GROUP, ELEMENT> getIxnevexExpandableListLongClickListener() {
    return adapter.ixnevexExpandableListLongClickListener;
  }
  public void setIxnevexExpandableListLongClickListener(
      IxnevexExpandableListLongClickListener<GROUP, ELEMENT> ixnevexExpandableListLongClickListener) {
    this.adapter.ixnevexExpandableListLongClickListener = ixnevexExpandableListLongClickListener;
  }

  // the listener when someone select an element with the mouse
  /**
   * The listener used when someone select an element with its mouse 
   */
  public IxnevexExpandableListSelectListener<GROUP, ELEMENT> getIxnevexExpandableListSelectListener() {
    return adapter.ixnevexExpandableListSelectListener;
  }
  public void setIxnevexExpandableListSelectListener(
      IxnevexExpandableListSelectListener<GROUP, ELEMENT> ixnevexExpandableListSelectListener) {
    this.adapter.ixnevexExpandableListSelectListener = ixnevexExpandableListSelectListener;
  }
  
  /**
   * The model which contains all element in this list. To modify the content of this list modify 
   * its model. Never call the add, remove etc... function of the adapter, since they modify the 
   * model too and can generate double action.
   */
  public final IxnevexListModel<ELEMENT> getModel() {
    return adapter.ixnevexListModel;
  }
  public final void setModel(IxnevexListModel<ELEMENT> ixnevexListModel) {
    // The adapter is unregistered from the old model before the swap, so changes to the old model
    // stop scheduling refreshes.
    this.adapter.ixnevexListModel.removeIxnevexListModelListener(adapter);
    this.adapter.ixnevexListModel = ixnevexListModel;
    this.adapter.ixnevexListModel.addIxnevexListModelListener(adapter);
    this.adapter.forceRefresh();
  }
  
  /**
   * The renderer of this IxnevexExpandableList which is the object in charge of creating all the view.
   */
  public final IxnevexExpandableListRenderer<GROUP, ELEMENT> getRenderer() {
    return adapter.renderer;
  }
  public final void setRenderer(IxnevexExpandableListRenderer<GROUP, ELEMENT> renderer) {
    if (renderer==null){
      throw new NullPointerException("renderer musn't be null !");
    }
    this.adapter.renderer = renderer;
    this.adapter.forceRefresh();
  }
  

  //////////////////
  // Group ////////
  ////////////////

  /**
   * Add a group to this widgets.
   * @param group the group that we want to add.
   */
  public final void addGroup(GROUP group){
    // A group belongs to at most one list. Adding a group this list already holds removes it and
    // appends it again, so it moves to the end.
    if (group.parent!=null){
      // remove it from its parent
      group.parent.removeGroup(group);
    }
    group.parent = this;
    
    this.adapter.groups.add(group);
    
    // refresh the list since their is a new group
    this.adapter.forceRefresh();
  }
  
  /**
   * Remove a group from this widgets.
   * @param group the group that we want to remove.
   */
  public final void removeGroup(GROUP group){
    group.parent = null;
    this.adapter.groups.remove(group);
    adapter.forceRefresh();
  }
  
  /**
   * A list containing all groups of this widgets.
   * @return All groups.
   */
  public final ArrayList<GROUP> getAllGroups(){
    // This is the live list. Changes made to it directly are shown only after refresh().
    return this.adapter.groups;
  }
  
  /**
   * Use to sort the group's list.
   * @param comparator the comparator used to compare two group
   */
  public final void sortGroup(Comparator<GROUP> comparator){
    int groupNumber = adapter.groups.size();
    // Fewer than two groups need no sorting.
    if (groupNumber<2){
      return;
    }
    
    
    GROUP[] res;
    // The array is typed with the runtime class of the first group. The generic cast cannot be
    // checked.
    res = (GROUP[])Array.newInstance(
                          adapter.groups.get(0).getClass(), groupNumber);
    
    res = adapter.groups.toArray(res);
    
    Arrays.sort(res, comparator);
    
    adapter.groups.clear();
    for(GROUP group : res){
      adapter.groups.add(group);
    }
    
    adapter.forceRefresh();
  }
  
  /**
   * expand the particular group.
   */
  public final void expand(GROUP group){
    if (group.expand){
      // à priori déjà expand.
      return;
    }
    // Groups owned by another list, or by none, are ignored.
    if (group.parent!=this){
      // pas à moi 
      return;
    }
    
    // group expand !!!
    group.expand = true;
    
    adapter.forceRefresh();
  }
  
  /**
   * collapse the particular group.
   */
  public final void collapse(GROUP group){
    if (!group.expand){
      // à priori déjà collapse.
      return;
    }
    if (group.parent!=this){
      // pas à moi 
      return;
    }
    
    // group collapse !!!
    group.expand = false;
    
    adapter.forceRefresh();
  }
  
  /**
   * Create the list of all element contained in the group.
   * @param list an empty list 
   * @return the same list than the parameters, filled with all the element of the group.
   */
  public final List<ELEMENT> obtainListOfElementIn(GROUP group, List<ELEMENT> list){
    if (list==null){
      list = new ArrayList<ELEMENT>();
    }else{
      list.clear();
    }
    
    // Only group.filter is applied here. The list filter, hide and expand are ignored, so the
    // result can differ from the rows shown.
    int numerOfElement = adapter.ixnevexListModel.getSize();
    for(int i=0;i<numerOfElement;i++){
      ELEMENT element = adapter.ixnevexListModel.getElement(i);
      if (group.filter(element)){
        list.add(element);
      }
    }
    
    return list;
  }
  
  /**
   * Count the number of element in the group.
   * @return the number of element in the group.
   */
  public final int countElementOf(GROUP group){
    int number = 0;
    for(int i= adapter.ixnevexListModel.getSize()-1;i>=0;i--){
      ELEMENT element = adapter.ixnevexListModel.getElement(i);
      if (group.filter(element)){
        number++;
      }
    }
    return number;
  }
  
  /**
   * Refresh the whole list.
   */
  public void refresh(){
    this.adapter.forceRefresh();
  }
  
  /**
   * Return all group where this element is visible.
   */
  public ArrayList<GROUP> getGroupsContains(ELEMENT element){
    // Only group.filter is checked. Hidden groups and the list filter are not considered.
    ArrayList<GROUP> returned = new ArrayList<GROUP>();
    
    for(GROUP group : this.adapter.groups){
      if (group.filter(element))
        returned.add(group);
    }
    
    return returned;
  }
  
  //////////////////
  // Adapter //////
  ////////////////
  /**
   * The adapter of this IxnevexExpandableList. Never use !!!
   */
  private IxnevexExpandableListAdapter adapter;
  
  ManageHandler manageHandler;

  /**
   * GO is the countdown a refresh starts from, and REFRESH is subtracted on each tick. With 123
   * and 12, ticks 1 to 10 leave 3 > 0, and tick 11 gives -9, which runs realReferesh.
   */
  private static final int GO = 123;
  private static final int REFRESH = 12;

  /**
   * IxnevexExpandableList view can have a header on its list.
   * This header is never requested in the getItem(position) or other adapter function. In other word,
   * only the element and the group are considered. Never the header or the footer.
   * To change the header's content modify directly the view returned by this function.
   */
  public View getHeader() {
    return header;
  }
  View header;

  /**
   * IxnevexExpandableList view can have a footer on its list.
   * This footer is never requested in the getItem(position) or other adapter function. In other word,
   * only the element and the group are considered. Never the header or the footer.
   * To change the footer's content modify directly the view returned by this function.
   */
  public View getFooter() {
    return footer;
  }
  View footer;


  /**
   * Set a filter 
   * @param filter
   */
  public void setFilter(FilterIxnevex<ELEMENT> filter) {
    this.adapter.filter = filter;
    this.adapter.forceRefresh();
  }
  /**
   * this adapter is used to create the group view and element view
   */
  class IxnevexExpandableListAdapter implements ListAdapter, IxnevexListModelListener<ELEMENT>,
      OnItemClickListener, OnItemLongClickListener, OnItemSelectedListener{

    
    /**
     * The number of element with this adapter (see getCount()) category.
     */
    private int count;
    /**
     * The number of element on the list.
     */
    private int elementCount;
    /**
     * The filter to apply to couple of (group model) before asking the renderer to render it.
     */
    FilterIxnevex<ELEMENT> filter;
    
    IxnevexExpandableListClickListener<GROUP, ELEMENT> ixnevexExpandableListClickListener;
    
    IxnevexExpandableListLongClickListener<GROUP, ELEMENT> ixnevexExpandableListLongClickListener;
    
    IxnevexExpandableListSelectListener<GROUP, ELEMENT> ixnevexExpandableListSelectListener;
    
    /**
     * The temps left before doing the refresh.
     */
    long timeLeft;
    /**
     * Decrease the time left and do the real refresh once it's elapsed.
     */
    private HandleAction<Object> delayedRefresh = new HandleAction<Object>(){
      @Override
      public void doAction(int what, Object obj) {
        // Every forceRefresh resets timeLeft to GO while this chain keeps ticking. A burst of
        // model changes therefore ends in a single realReferesh, eleven ticks after the last
        // change.
        timeLeft -= REFRESH;
        if (timeLeft>0){
          IxnevexExpandableList.this.manageHandler.doAction(delayedRefresh, 0, null, REFRESH);
        }else{
          realReferesh();
        }
      }
    };

    private ELEMENT[] array;
    
    
    public IxnevexExpandableListAdapter(){
      this.ixnevexListModel.addIxnevexListModelListener(this);
      this.listeners = new ArrayList<DataSetObserver>();
      this.groups = new ArrayList<GROUP>();
      this.renderer = new IxnevexExpandableListRendererDefault<GROUP,ELEMENT>();
    }
    
    private ReentrantLock lock = new ReentrantLock();
    
    private AtomicBoolean isGroup = new AtomicBoolean();
    
    /**
     * Mark the list as needing a refresh and schedule it.
     */
    public void forceRefresh(){
      // some model has changed so a refresh is needed
      lock.lock();
      {
        this.needRefresh = true;
      }
      lock.unlock();
      refresh();
    }
    
    /**
     * If the list became invalid, there's only one method to call : <br/>
     * - the model has changed (new element, remove element, modify element) <br/> 
     */
    public void refresh(){
      lock.lock();
      // Without a handler, needRefresh stays true, so a later call can still schedule the refresh.
      if (needRefresh && IxnevexExpandableList.this.manageHandler!=null){
        // A refresh is needed 
        needRefresh = false; // since now the refresh is done
        lock.unlock();
        
        
        // A timeLeft of zero or less means no tick is pending, so a new chain must be started.
        // Otherwise the running chain picks up the reset value.
        boolean isOldTimeLeftNull = this.timeLeft<=0;
        
        // Obtain the time of the end of operation.
        this.timeLeft = GO;
        if (isOldTimeLeftNull){
          // the renderer is waiting, so we must relaunch it
          IxnevexExpandableList.this.manageHandler.doAction(
                                      delayedRefresh, 0, null, REFRESH);          
        }
      }else{
        lock.unlock();
      }
    }
    
    /**
     * Do the refresh of the list. After finished this function, the list is sure valid.
     */
    void realReferesh(){
      // Each visible group is one row. An expanded group adds one row per model element that
      // passes both group.filter and the list filter. Two visible groups, the first expanded with
      // 3 matches and the second collapsed, give count 5 and elementCount 3. An element that
      // matches two groups is counted in both.
      int newCount = 0;
      
      // obtain the number of elements
      elementCount = 0;
      int numberOfModel = ixnevexListModel.getSize();
      for(GROUP group : groups){
        // A count of -1 marks a hidden group. getItem skips it because any position is greater
        // than -1, and it subtracts count + 1 = 0.
        group.count = -1;
        if (!group.hide){
          newCount++;
          group.count = 0;
          if(group.expand){
            for(int j=0;j<numberOfModel;j++){
              if(group.filter(ixnevexListModel.getElement(j))){
                // appartient au groupe
                if (filter==null || filter.isVisible(ixnevexListModel.getElement(j))){
                  newCount++;
                  elementCount++;
                  group.count++;
                }
              }// fin if appartient au groupe
            }         
          }
        }
      }// end for hidden
      
      // Only the publication of count and the snapshot is done under the lock. The counting above
      // is not.
      lock.lock();
      {
        try{
          this.count = newCount;
          
          // create a temps array
          array = ixnevexListModel.toArray();
          
          /// Fire all listeners of the change
          for(DataSetObserver listener : listeners)
            listener.onChanged();
        }catch(Exception e){
          Debug.printException(e);
        }catch(Error e){
          Debug.printException(e);
        }
      }
      lock.unlock();
    }
    
    @Override
    public boolean areAllItemsEnabled() {
      return false;
    }

    @Override
    public boolean isEnabled(int arg0) {      
      return true;
    }

    @Override
    public int getCount() {
      refresh();
      int i;
      lock.lock();
      {
        i = count;
      }
      lock.unlock();
      // When no element row is visible and the renderer gives an empty layout, the list shows a
      // single row for the empty view, even if groups exist.
      if (elementCount==0 && renderer.getEmptyView()>0){
        i=1;
      }
      return i;
    }

    /**
     * Maps a flat row position to a group or an element. As side effects it sets isGroup and
     * select, which the callers read right after the call. With group A (count 2) and group B
     * (count 1), rows 0 to 4 are A, A's first element, A's second element, B, and B's element.
     */
    @Override
    public Object getItem(int position) {
      if (array==null){
        // realReferesh runs only after the countdown, so array can still be null below. In that
        // case the result is null.
        forceRefresh();
      }
      
      refresh();
      
      if (array==null){
        return null;
      }
      
      if (elementCount==0 && renderer.getEmptyView()>0){
        return null;
      }
      
      Object returned = null;
      lock.lock();
      
      try{
        isGroup.getAndSet(false);
        select = null;

        // return the good object
        if (groups.isEmpty()){
          // The finally below releases the lock on this early return as well.
          return null;
        }
        
        int i=0;
        int size = groups.size();
        select = groups.get(i);
        // A collapsed group (count 0) is skipped at the cost of one row, which is its group row.
        while(position>select.count && i<size){
          position -= select.count + 1; // le + 1 correspond au groupe
          i++;
          if (i<size)
            select = groups.get(i);
        }
        
        if (position==0){
          isGroup.getAndSet(true);
          returned = select;
        }else{
          int numberOfModel = ixnevexListModel.getSize();
          for(int j=0;j<numberOfModel;j++){
            ELEMENT element = array[j];
            if(select.filter(element)){
              // appartient au groupe
              if (filter==null || filter.isVisible(element)){
                // Elements that are hidden by the list filter do not use up a position.
                position--;
              }
              if (position<=0){
                returned = element;
                break;
              }
            }// fin if appartient au groupe
          }// end for on the object
        }
      }catch(Exception e){
        Debug.printException(e);
        returned = null;
      }catch(Error e){
        Debug.printException(e);
        returned = null;
      }finally{
        lock.unlock();
      }
      
      return returned;
    }
    
    
    /**
     * The id is the layout resource of the row, not a per-item value. That is why hasStableIds
     * returns false. The id is -1 when no item is found.
     */
    @Override
    public long getItemId(int position) {
      refresh();
      
      if (elementCount==0 && renderer.getEmptyView()>0){
        return renderer.getEmptyView();
      }
      
      // get the good object
      Object obj = getItem(position);
      long res = -1;
      boolean isGroup = this.isGroup.get();

      if (obj!=null){
        if (isGroup){
          res = renderer.obtainGroupView();
        }else{
          res= renderer.obtainElementView();
        }
      }

      return res;
    }

    /**
     * The view types 0 (group), 1 (element) and 2 (empty view) must stay below getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
      
      refresh();

      int res=-1;      
      
      if (elementCount==0 && renderer.getEmptyView()>0){
        if (header==null && footer==null){// only the empty view
          return 2;
        }
      }


      // get the good object
      getItem(position);
      boolean isGroup = this.isGroup.get();

      if (isGroup){
        res = 0;
      }else{
        res = 1;
      }
      
      return res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      
      refresh();
      
      if (elementCount==0 && renderer.getEmptyView()>0){
        // The empty view is inflated again on each call, and convertView is ignored.
        View view = LayoutInflater.from(IxnevexExpandableList.this.getContext()).inflate(
            renderer.getEmptyView(), null);
        return view;
      }
      
      // get the good object
      Object obj = getItem(position);
      boolean isGroup = this.isGroup.get();

      // A recycled convertView is reused only for a row of the same view type, so the layout
      // matches the type chosen here.
      if (convertView==null){
        LayoutInflater layoutInflater = LayoutInflater.from(IxnevexExpandableList.this.getContext());
        if (isGroup){
          convertView = layoutInflater.inflate(renderer.obtainGroupView(), null);
        }else{
          convertView = layoutInflater.inflate(renderer.obtainElementView(), null);
        }
      }
      
      // update the view
      if (isGroup){
        renderer.updateGroupView(convertView,(GROUP)obj);
      }else{
        renderer.updateElementView(convertView,(ELEMENT)obj);
      }
      
      return convertView;
    }

    @Override
    public int getViewTypeCount() {
      return 3;
    }

    @Override
    public boolean hasStableIds() {
      return false;
    }

    @Override
    public boolean isEmpty() {
      refresh();
      return count==0;
    }

    private ArrayList<DataSetObserver> listeners;
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
      listeners.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
      listeners.remove(observer);
    }

    IxnevexListModel<ELEMENT> ixnevexListModel = new IxnevexListModel<ELEMENT>();
    
    ArrayList<GROUP> groups;
    
    
    IxnevexExpandableListRenderer<GROUP, ELEMENT> renderer;
    
    private boolean needRefresh = true;
    
    private GROUP select;

    @Override
    public void ixnevexListModelChanged(IxnevexListModel<ELEMENT> model, int changeCod) {
      forceRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // if there something happen only if click an existing object
      if (IxnevexExpandableList.this.header!=null){
        if (position==0)
          return; // the header is click !!!
        position--; // don't forget the header
      }

      // Positions at or beyond count are footer rows and are ignored, as is the empty view's row.
      if (position<count && !(elementCount==0 && renderer.getEmptyView()>0)){
        // the position is a correct click too !
        Object obj = getItem(position);
        
        if (!isGroup.get()){
          if(ixnevexExpandableListClickListener!=null){
            ixnevexExpandableListClickListener.actionOnElementClick(
                IxnevexExpandableList.this, select, (ELEMENT)obj);
          }
        }else{
          if(ixnevexExpandableListClickListener!=null){
            ixnevexExpandableListClickListener.actionOnGroupClick(
                IxnevexExpandableList.this, (GROUP)obj);
          }
          // expand the group...
          ((GROUP)obj).changeExpandState();
        }
      }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      // if there something happen only if click an existing object
      if (IxnevexExpandableList.this.header!=null){
        if (position==0)
          return false; // the header is click !!!
        position--; // don't forget the header
      }
      
      boolean consumed = false;
      if (position<count && !(elementCount==0 && renderer.getEmptyView()>0)){
        if(ixnevexExpandableListLongClickListener!=null){
          Object obj = getItem(position);
          if (isGroup.get()){
            consumed = ixnevexExpandableListLongClickListener.actionOnGroupLongClick(
                IxnevexExpandableList.this, (GROUP)obj);
            
          }else{
            consumed = ixnevexExpandableListLongClickListener.actionOnElementLongClick(
                             IxnevexExpandableList.this, select, (ELEMENT)obj);
          }
        }
      }
      // Returning false when no listener is set, or when the row is the header or footer, leaves
      // the long click unconsumed.
      return consumed;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // if there something happen only if click an existing object
      if (IxnevexExpandableList.this.header!=null){
        if (position==0)
          return; // the header is click !!!
        position--; // don't forget the header
      }

      if (position<count && !(elementCount==0 && renderer.getEmptyView()>0)){
        if(ixnevexExpandableListSelectListener!=null){
          Object obj = getItem(position);
          
          if (isGroup.get()){
            ixnevexExpandableListSelectListener.actionOnGroupSelect(
                IxnevexExpandableList.this, (GROUP)obj);
          }else{
            if (ixnevexExpandableListSelectListener!=null){
              ixnevexExpandableListSelectListener.actionOnElementSelect(
                  IxnevexExpandableList.this, select, (ELEMENT)obj);
            }
          }
        }
      }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
      if(ixnevexExpandableListSelectListener!=null){
        ixnevexExpandableListSelectListener.actionOnNothingSelect(
            IxnevexExpandableList.this);
      }
    }
  }
}
