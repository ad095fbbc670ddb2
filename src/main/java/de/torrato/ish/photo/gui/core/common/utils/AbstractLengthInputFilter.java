package de.torrato.ish.photo.gui.core.common.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Base for input filters that keep a field at most maxLength chars. Subclasses call clipToLength
 * and add their own checks.
 */
public abstract class AbstractLengthInputFilter implements InputFilter {
    private final Context context;
    private final int maxLength;

    public AbstractLengthInputFilter(Context context, int maxLength) {
        this.context = context;
        this.maxLength = maxLength;
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Try to clip the source token to fit the max length
     *
     * @param source      The token to be inserted
     * @param sourceStart The starting index in the token to be inserted
     * @param sourceEnd   The end index+1 in the token to be inserted
     * @param dest        The text the new content should be inserted into
     * @param destStart   The starting position in dest to replace the character at
     * @param destEnd     The end index in dest of the text to replace
     * @return The clipped char sequence. Returns `""` if the token cannot be clipped
     * and `null` if there is no need to clip the token or the char sequence in any other case.
     */
    protected CharSequence clipToLength(CharSequence source, int sourceStart, int sourceEnd, Spanned dest, int destStart, int destEnd) {
        CharSequence charSequence = null;

        // This is the room left once the replaced range is removed. Example: maxLength 8 with a
        // 6-char dest replacing 1 char gives keep = 8 - 5 = 3.
        int keep = maxLength - (dest.length() - (destEnd - destStart));

        if (keep <= 0) {
            // With no room left, the whole insertion is dropped.
            charSequence = "";
        } else if (keep >= sourceEnd - sourceStart) {
            // keep original
        } else {
            // Example: keep 3 with sourceStart 0 cuts a 5-char source to its first 3 chars.
            int newEnd = (sourceStart + keep);
            // A surrogate pair is never split. If the last kept char starts a pair it is dropped
            // too, and if that leaves nothing the result is "".
            if (Character.isHighSurrogate(source.charAt(newEnd - 1))) {
                if (--newEnd == sourceStart) {
                    charSequence = "";
                }
            }
            if (charSequence == null) {
                charSequence = source.subSequence(sourceStart, newEnd);
            }

        }

        return charSequence;
    }

    protected String getErrorText(int stringId, Object... formatArgs) {
        return getContext() == null ? null : getContext().getString(stringId, formatArgs);
    }

    protected int getMaxLength() {
        return maxLength;
    }
}
