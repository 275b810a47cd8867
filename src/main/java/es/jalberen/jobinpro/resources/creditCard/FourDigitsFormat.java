/*
 * Shows an IBAN in groups of four characters separated by spaces as it is typed, e.g.
 * "ES91 2100 0418 4502 0005 1332". Callers strip the spaces before sending it.
 */
package es.jalberen.jobinpro.resources.creditCard;

import android.text.Editable;
import android.text.TextWatcher;

public class FourDigitsFormat implements TextWatcher {
    private boolean formatting = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting) return;

        StringBuilder formatted = new StringBuilder();
        int chars = 0;
        for (int i = 0; i < s.length() && chars < maxChars(); i++) {
            char c = s.charAt(i);
            if (keeps(c)) {
                if (chars > 0 && chars % 4 == 0) formatted.append(' ');
                formatted.append(c);
                chars++;
            }
        }

        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            onFormatted(s);
            formatting = false;
        }
    }

    /** The characters kept: an IBAN's letters and digits. */
    protected boolean keeps(char c) {
        return Character.isLetterOrDigit(c);
    }

    protected int maxChars() {
        return Integer.MAX_VALUE;
    }

    protected void onFormatted(Editable s) {
    }
}
