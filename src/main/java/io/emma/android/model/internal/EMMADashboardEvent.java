/*
 * Holds a server-defined event identified by its token. equals and hashCode use only the token, so
 * two instances with different ids or names but the same token are equal and collide in sets and
 * maps.
 */
package io.emma.android.model.internal;

public class EMMADashboardEvent {

    private int id;
    private String name;
    private String category;
    private int active;
    private String token;

    public EMMADashboardEvent(String token) {
        this.token = token;
    }

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public boolean isActive() {
        // Stored as an int; only 1 counts as active.
        return active == 1;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public boolean isScreenEvent() {
        // The match is case-sensitive, and a null category gives false.
        return getCategory() != null && getCategory().equals("screen");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EMMADashboardEvent that = (EMMADashboardEvent) o;

        return token != null ? token.equals(that.token) : that.token == null;

    }

    @Override
    public int hashCode() {
        return token != null ? token.hashCode() : 0;
    }
}
