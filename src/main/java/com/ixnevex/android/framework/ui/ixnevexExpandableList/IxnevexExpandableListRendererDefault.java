/*
 * Renders groups and elements with one shared layout resource, writing each item's toString text
 * into its TextView root and prefixing group labels with an expansion marker. It returns
 * NO_EMPTY_VIEW (-1), which fails the adapter's greater-than-zero check, so no empty-state row is
 * shown.
 */
package com.ixnevex.android.framework.ui.ixnevexExpandableList;

import android.view.View;
import android.widget.TextView;

import ixnevex.android.microsoft.wlm.R;

public class IxnevexExpandableListRendererDefault<GROUP extends IxnevexExpandableListGroup<ELEMENT>, ELEMENT>
    implements IxnevexExpandableListRenderer<GROUP, ELEMENT> {

  @Override
  public int obtainElementView() {
    return R.layout.ixnevex_expandable_renderer_default;
  }

  @Override
  public int obtainGroupView() {
    return R.layout.ixnevex_expandable_renderer_default;
  }

  @Override
  public void updateElementView(View view, ELEMENT element) {
    // The inflated layout's root must be a TextView, or this cast throws.
    if (element==null){
      ((TextView)view).setText("<null>");
    }else{
      ((TextView)view).setText(element.toString());
    }
  }

  @Override
  public void updateGroupView(View view, GROUP group) {
    // "V" marks an expanded group and ">" a collapsed one.
    if (group==null){
      ((TextView)view).setText("G<null>G");
    }else{
      ((TextView)view).setText((group.isExpand() ? "V" : ">")+"   "+group.toString());
    }
  }

  @Override
  public int getEmptyView() {
    return NO_EMPTY_VIEW;
  }

}
