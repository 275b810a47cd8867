/*
 * Formats a card number as it is typed: digits only, at most 16, in groups of four separated by
 * spaces, e.g. "4242 4242 4242 4242" (19 characters).
 */
package es.jalberen.jobinpro.resources.creditCard.creditCardEditText;

import android.text.Editable;

import es.jalberen.jobinpro.resources.creditCard.FourDigitsFormat;

public class OtherCardTextWatcher extends FourDigitsFormat {
    private static final int MAX_DIGITS = 16;

    private final CreditCardEditText editText;

    public OtherCardTextWatcher(CreditCardEditText editText) {
        this.editText = editText;
    }

    @Override
    protected boolean keeps(char c) {
        return Character.isDigit(c);
    }

    @Override
    protected int maxChars() {
        return MAX_DIGITS;
    }

    @Override
    protected void onFormatted(Editable s) {
        editText.setSelection(s.length());
    }
}
