/*
 * Local stand-in for the Places compatibility library (com.google.android.libraries.places.compat),
 * which no package registry serves. The stand-in autocomplete screen has no place gazetteer: the
 * type filter has nothing to narrow down, and the country is only shown in the screen's title.
 */
package com.google.android.libraries.places.compat;

public class AutocompleteFilter {

    private final String country;

    private AutocompleteFilter(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public static final class Builder {
        private String country;

        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(country);
        }
    }
}
