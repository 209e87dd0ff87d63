// Stand-in for RxPermissions 2 (not served): only the members this app calls.
package com.tbruyelle.rxpermissions2;

/** The outcome of one permission request. */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted + '}';
    }
}
