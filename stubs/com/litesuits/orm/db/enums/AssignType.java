/*
 * Stand-in for the LiteSuits ORM library (com.litesuits.orm): a small object store over Android's
 * SQLiteDatabase with only the parts this app calls.
 */
package com.litesuits.orm.db.enums;

/** How a primary key gets its value: set by the caller, or by SQLite on insert. */
public enum AssignType {
    BY_MYSELF, AUTO_INCREMENT
}
