package com.sun.kvem.midp;

/** A tag of the contactless tab's list: its index in the events, its name and description. */
class ContactlessTagInfo {

    final int index;
    final String name;
    final String description;

    ContactlessTagInfo(int index, String name, String description) {
        this.index = index;
        this.name = name;
        this.description = description;
    }

    /** The list shows the name. */
    public String toString() {
        return name;
    }
}
