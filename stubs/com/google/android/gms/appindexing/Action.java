/*
 * Stand-in for Google Play services' App Indexing Action, which no registry here serves. It only
 * lets the app build the action it hands to AppIndex.
 */
package com.google.android.gms.appindexing;

public final class Action {
    public static final String TYPE_VIEW = "view";
    public static final String STATUS_TYPE_COMPLETED = "completed";

    private Action() {
    }

    public static final class Builder {

        public Builder(String type) {
        }

        public Builder setObject(Thing object) {
            return this;
        }

        public Builder setActionStatus(String status) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
