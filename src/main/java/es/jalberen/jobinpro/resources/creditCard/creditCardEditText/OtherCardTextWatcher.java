/*
 * Formats a card number as it is typed: digits only, at most 16, in groups of four separated by
 * spaces, e.g. "4242 4242 4242 4242" (19 characters).
 */
package es.jalberen.jobinpro.resources.creditCard.creditCardEditText;

import android.text.Editable;
import android.text.TextWatcher;

public class OtherCardTextWatcher implements TextWatcher {
    private static final int MAX_DIGITS = 16;

    private final CreditCardEditText editText;
    private boolean formatting = false;

    public OtherCardTextWatcher(CreditCardEditText editText) {
        this.editText = editText;
    }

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
        int digits = 0;
        for (int i = 0; i < s.length() && digits < MAX_DIGITS; i++) {
            char c = s.charAt(i);
            if (Character.isDigit(c)) {
                if (digits > 0 && digits % 4 == 0) formatted.append(' ');
                formatted.append(c);
                digits++;
            }
        }

        if (!formatted.toString().equals(s.toString())) {
            formatting = true;
            s.replace(0, s.length(), formatted);
            editText.setSelection(s.length());
            formatting = false;
        }
    }
}
