/*
 * Stand-in for the LiteSuits ORM library (com.litesuits.orm): a small object store over Android's
 * SQLiteDatabase with only the parts this app calls.
 */
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a field that refers to other entities; it is kept through a mapping table. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Mapping {
    Relation value();

    /**
     * LiteOrm's Relation also has OneToOne and ManyToMany.
     */
    enum Relation {
        OneToMany, ManyToOne
    }
}
