package com.ibm.de.ish.photo.gui.core.utils.expandableText;

import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ibm.de.ish.photo.gui.core.AppResources.ColorIds;
import com.ibm.de.ish.photo.gui.core.AppResources.FormattedStringIds;
import com.ibm.de.ish.photo.gui.core.PhotoApplication;

/**
 * Adds a clickable "more" / "less" link to a TextView.
 * On clicking of the link the text gets expanded or reduced.
 *
 */
public class ExpandableTextHelper {

    private static final String moreText = PhotoApplication.getAppContext().getString(FormattedStringIds.more);
    private static final String lessText = PhotoApplication.getAppContext().getString(FormattedStringIds.less);
    private boolean expanded = true;
    private TextView textView;
    private CharSequence text;
    private int lineCount;
    private ExpandListener expandListener;

    /**
     * The text is kept as given. Call attach() before any link can appear, because the line count
     * is only read once the view reports a scroll change.
     */
    public ExpandableTextHelper(TextView textView, String text) {
        this.textView = textView;
        this.text = text;
    }

    /**
     * Find all URL spans and replace them with a ClickableSpan.
     *
     * @param strBuilder The string builder that holds all spans
     */
    private void makeLinksClickable(SpannableStringBuilder strBuilder) {
        // Only the "more"/"less" markup carries URL spans. The stored text comes in as a plain
        // String, so it has none.
        URLSpan[] urls = strBuilder.getSpans(0, strBuilder.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeSpanClickable(strBuilder, span);
        }
    }

    /**
     * Replace the given span with a ClickableSpan.
     *
     * @param strBuilder The string builder that holds all spans
     * @param span       The span to be replaced
     */
    private void makeSpanClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Read the range and flags before removing the span. Once the span is removed they can no
        // longer be looked up.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        // Replaces the URL behaviour: a click toggles the state and rebuilds the text instead of
        // opening a link.
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Link is clicked toggle the expanded boolean
                expanded = !expanded;
                // The listener is told the new state only after the text has been rebuilt.
                updateText();
                if (expandListener != null) {
                    expandListener.onExpandChanged(expanded);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                // The accent colour is looked up again on every draw of the span.
                int linkColor = ContextCompat.getColor(PhotoApplication.getAppContext(), ColorIds.accent_color);
                ds.setColor(linkColor);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Format the given text and apply it to the textView
     */
    private void updateText() {
        textView.setText(buildText());
    }

    /**
     * Format the given text depending on the expanded flag.
     * While the flag is set, the text is cut after the second line and the link "more" is appended.
     * Otherwise all text followed by the link "less" is visible.
     *
     * @return formatted text
     */
    private CharSequence buildText() {
        CharSequence buildText;
        // lineCount stays 0 until the one-time scroll callback has run, so until then the text is
        // shown unchanged with no link. Text of one or two lines never gets a link.
        if (text == null || lineCount <= 2) {
            // If no text or less than 3 lines the text does not consume the 2 line threshold to display
            // the expansion links
            buildText = text;
        } else {
            // A true flag means the shortened form with "more". A false flag means the full text
            // with "less".
            if (expanded) {
                // Cut the text after the second line and, if possible, leave room for the "more" link.
                int endIndex = textView.getLayout().getLineEnd(1);
                CharSequence linksString = Html.fromHtml(moreText);
                // Cuts the link length plus two characters off the end of the second line, if that
                // leaves anything. Example: the line ends at 80 and the link is 4 characters, so
                // the cut is at 74. If the result would be 0 or less, the full two lines are kept.
                if (endIndex - 2 - linksString.length() > 0) {
                    endIndex = endIndex - 2 - linksString.length();
                }
                SpannableStringBuilder spannable = new SpannableStringBuilder(text, 0, endIndex);
                spannable.append(linksString);
                makeLinksClickable(spannable);
                buildText = spannable;
            } else {
                // Show all text and add the "less" link
                Spanned linksString = Html.fromHtml(lessText);
                SpannableStringBuilder spannable = new SpannableStringBuilder(text, 0, text.length());
                spannable.append(linksString);
                makeLinksClickable(spannable);
                buildText = spannable;
            }
        }
        return buildText;
    }

    /**
     * Attach this helper with following method.
     * The link is only clickable if this method is called first.
     * Requirements are an attached TextView and the given text.
     */
    public void attach() {
        // Without LinkMovementMethod the ClickableSpan would never get touch events.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setClickable(true);

        // The listener removes itself on its first call, so line counting and the first build
        // happen once per attach.
        textView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Remove this one time scroll listener. All following calculations happen one time.
                textView.getViewTreeObserver().removeOnScrollChangedListener(this);
                // Store current line count and update spannable string to reflect changes
                lineCount = textView.getLineCount();
                updateText();
            }
        });
    }

    public void setExpandListener(ExpandListener expandListener){
        this.expandListener = expandListener;
    }

    /**
     * This does not rebuild the text. It takes effect on the next build, either from the scroll
     * callback or from a link click.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

}
