/*
 * Card number field of VinculateCardActivity (layout id etCard). OtherCardTextWatcher keeps its
 * text in groups of four digits.
 */
package es.jalberen.jobinpro.resources.creditCard.creditCardEditText;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CreditCardEditText extends AppCompatEditText {

    public CreditCardEditText(Context context) {
        super(context);
    }

    public CreditCardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditCardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
