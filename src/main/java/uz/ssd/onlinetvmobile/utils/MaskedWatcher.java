/*
 * Reformats an EditText's content against a digit mask on every user edit. beforeTextChanged
 * records whether the edit was a backspace over an inserted separator. afterTextChanged then takes
 * the digits, drops one more digit in that backspace case, lays the digits into the mask, puts the
 * cursor back after the same digit, and reports the length to the listener. The selfChange flag
 * ties these steps together, because the watcher's own replace triggers the same callbacks again.
 */
package uz.ssd.onlinetvmobile.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import uz.ssd.onlinetvmobile.interfaces.ITextWatcher;

/**
 * Formats an input by a mask while the user types. Each '#' of the mask takes one typed digit;
 * every other mask character is inserted by the watcher as soon as a digit follows it. With the
 * mask "### ## ### ## ##", typing 12345 gives "123 45", and the full text is 16 characters long.
 * Non-digits typed by the user and digits beyond the mask are dropped. After every change the
 * listener gets the new text length.
 */
public class MaskedWatcher implements TextWatcher {

    /**
     * Each '#' is a digit slot; every other character is a separator the watcher writes itself.
     */
    private String mask;
    private ITextWatcher listener;

    /**
     * True while this watcher rewrites the text, so the change it makes itself is not formatted
     * again.
     */
    private boolean selfChange = false;

    /**
     * Set in beforeTextChanged when the change removes exactly one character that is not a
     * digit, i.e. a separator the mask inserted.
     */
    private boolean separatorDeleted = false;
    /**
     * The start index of the last change in the text as it was before that change. It is read only
     * when separatorDeleted is set.
     */
    private int deletePosition = 0;

    public MaskedWatcher(String mask, ITextWatcher listener) {
        this.mask = mask;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (selfChange) {
            return;
        }
        // For example, with "123 45" and a backspace removing the space at index 3, count is 1,
        // after is 0 and ' ' is not a digit, so the flag is set. Typing or deleting a digit leaves
        // it false.
        separatorDeleted = count == 1 && after == 0 && !Character.isDigit(s.charAt(start));
        deletePosition = start;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        if (selfChange) {
            return;
        }
        // The flag is set before editable.replace, so the nested callbacks that the replace fires
        // return at once instead of formatting again.
        selfChange = true;

        String text = editable.toString();
        // getSelectionEnd returns -1 when there is no selection. The cursor is then counted as if
        // at the end, but hasCursor stops the watcher from placing a selection later.
        int cursor = Selection.getSelectionEnd(editable);
        boolean hasCursor = cursor >= 0;
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }

        // Collect the digits and how many of them stand before the cursor.
        StringBuilder digits = new StringBuilder();
        int digitsBeforeCursor = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
                if (i < cursor) {
                    digitsBeforeCursor++;
                }
            }
        }

        // Backspace over a separator would only bring it back, so it removes the digit before it.
        if (separatorDeleted) {
            int digitsBefore = 0;
            for (int i = 0; i < deletePosition && i < text.length(); i++) {
                if (Character.isDigit(text.charAt(i))) {
                    digitsBefore++;
                }
            }
            if (digitsBefore > 0) {
                digits.deleteCharAt(digitsBefore - 1);
                if (digitsBeforeCursor >= digitsBefore) {
                    digitsBeforeCursor--;
                }
            }
        }
        // The flag is cleared after use, so it only ever affects the one change it was recorded
        // for.
        separatorDeleted = false;

        String formatted = format(digits.toString());
        if (!formatted.equals(text)) {
            // Replacing only when the text differs avoids a needless edit and a reset of the
            // selection when the user's text already matches the mask.
            editable.replace(0, editable.length(), formatted);
        }

        // Put the cursor right after the same digit it followed before.
        if (hasCursor) {
            // Counting digits rather than characters keeps the cursor correct when separators are
            // added or removed. For example, typing a fourth digit in "123" gives "123 4", and
            // after 4 digits the cursor goes to index 5.
            Selection.setSelection(editable, positionAfterDigits(editable.toString(), digitsBeforeCursor));
        }

        // selfChange is cleared before the listener runs, so any edit the listener makes is
        // formatted like a user edit.
        selfChange = false;

        if (listener != null) {
            listener.onTextSizeChanged(this, editable.length());
        }
    }

    /**
     * Lay the digits into the mask. A mask character other than '#' is written only when another
     * digit follows, so the text never ends with a separator; digits that do not fit are dropped.
     */
    private String format(String digits) {
        StringBuilder result = new StringBuilder();
        int next = 0;
        // The loop ends as soon as the digits run out, so a separator after the last digit is
        // never written. With the mask "### ##", the digits "123" give "123", while "1234" gives
        // "123 4". Digits beyond the mask's last '#' are never read.
        for (int i = 0; i < mask.length() && next < digits.length(); i++) {
            char m = mask.charAt(i);
            if (m == '#') {
                result.append(digits.charAt(next));
                next++;
            } else {
                result.append(m);
            }
        }
        return result.toString();
    }

    /**
     * Index in the text just after its n-th digit (0 when n is 0).
     */
    private static int positionAfterDigits(String text, int n) {
        if (n <= 0) {
            return 0;
        }
        int seen = 0;
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                seen++;
                if (seen == n) {
                    return i + 1;
                }
            }
        }
        // When the text holds fewer than n digits, the cursor goes to the end.
        return text.length();
    }
}
