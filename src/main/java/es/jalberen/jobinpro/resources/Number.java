/*
 * Small numeric helpers for prices with tax, rounding, safe parsing, percentages and ratios.
 */
package es.jalberen.jobinpro.resources;

import java.util.Locale;

public class Number {

    public static String calculateIVAString(double amount) {
        // Adds 21% and rounds to a whole number: 100 gives "121", and 10.5 gives 12.705, shown as
        // "13".
        double base_imponible = amount * 1.21;
        return String.format(Locale.FRANCE, "%.0f", base_imponible);
    }

    public static double round2Dec(double amount) {
        // Rounds half-up at the second decimal; 3.14159 becomes 3.14.
        return Math.round(amount * 100.0) / 100.0;
    }

    public static Integer getInteger(String value) {
        // Returns 0 when parsing fails, including for null or empty input, because
        // Integer.parseInt throws NumberFormatException in those cases.
        Integer integer = 0;

        try {
            integer = Integer.parseInt(value);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return integer;
    }

    public static double calcularPorcentaje(double price, int percent) {
        // Example: a price of 80 at 15 percent gives 12.0.
        return (price / 100.0) * (double) percent;
    }

    public static float calculateAverageReview(int count, int alloffers) {
        // Float division; when alloffers is 0 the result is Infinity or NaN rather than an
        // exception.
        return ((float) count / (float) alloffers);
    }
}
