/*
 * Wraps the links that Linkify finds in a TextView so that a click first asks an
 * IxnevexURLspanClickListener whether to open the link now. addLinks swaps each URLSpan for an
 * IxnevexURLspan over the same range with the same flags. onClick records the clicked View so that
 * goAddress can open the URL through the base URLSpan, either at once or later when the listener
 * holds it.
 */
package com.ixnevex.android.framework.utilities.text;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

public final class IxnevexURLspan extends URLSpan {

    /**
     * Runs Linkify, then replaces each URLSpan found with a IxnevexURLspan, so clicks go through
     * the listener first.
     */
    public final static void addLinks(TextView textView, int match,
            IxnevexURLspanClickListener ixnevexURLspanClickListener) {
        boolean linkifyTransform = false;
        CharSequence charSequence = textView.getText();
        Spannable spannable;
        if (charSequence instanceof Spannable) {
            spannable = (Spannable) charSequence;
        } else {
            // Text that is not Spannable is copied, so the flag makes sure the copy is set back on
            // the TextView.
            spannable = SpannableString.valueOf(charSequence);
            linkifyTransform = true;
        }
        Linkify.addLinks(spannable, match);
        URLSpan[] urlSpans = spannable.getSpans(0, spannable.length(),
                URLSpan.class);
        IxnevexURLspan ixnevexURLspan;
        int spanStart;
        int spanEnd;
        int spanFlags;
        for (URLSpan urlSpan : urlSpans) {
            spanStart = spannable.getSpanStart(urlSpan);
            spanEnd = spannable.getSpanEnd(urlSpan);
            spanFlags = spannable.getSpanFlags(urlSpan);
            // The plain span is removed before the replacement is set, so each link range holds
            // only one URL span.
            spannable.removeSpan(urlSpan);
            ixnevexURLspan = new IxnevexURLspan(urlSpan,
                    ixnevexURLspanClickListener);
            spannable.setSpan(ixnevexURLspan, spanStart, spanEnd, spanFlags);
            // Any image span inside a link's range is removed, leaving just the text there.
            for (ImageSpan imageSpan : spannable.getSpans(spanStart, spanEnd,
                    ImageSpan.class)) {
                spannable.removeSpan(imageSpan);
            }

        }
        MovementMethod movementMethod = textView.getMovementMethod();
        // Without LinkMovementMethod, a TextView does not pass clicks to its spans; the check is
        // skipped when links are set as not clickable.
        if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod))
                && textView.getLinksClickable()) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (linkifyTransform) {
            textView.setText(spannable);
        }
    }

    private View lastClickView = null;
    private IxnevexURLspanClickListener ixnevexURLspanClickListener = null;

    public IxnevexURLspan(URLSpan urlSpan,
            IxnevexURLspanClickListener ixnevexURLspanClickListener) {
        super(urlSpan.getURL());
        this.ixnevexURLspanClickListener = ixnevexURLspanClickListener;
    }

    @Override
    public final void onClick(View viewCliked) {
        lastClickView = viewCliked;
        final boolean canGo;
        // With a null listener, a click never opens the link.
        if (ixnevexURLspanClickListener != null
                && ixnevexURLspanClickListener.canGoAddressNow(this)) {
            canGo = true;
        } else {
            canGo = false;
        }
        if (canGo) {
            goAddress();
        }
    }

    public final void goAddress() {
        // Passes the View from the latest onClick to the base URLSpan click handling.
        super.onClick(lastClickView);
    }

}
