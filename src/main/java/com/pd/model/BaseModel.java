/*
 * Subclasses inherit an id that the ORM stores in column _id and assigns itself on insert, so new
 * objects leave it at its default.
 */
package com.pd.model;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

/**
 * Base of the LiteSuits ORM models: the auto-increment primary key of every table.
 */
public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

	@PrimaryKey(AssignType.AUTO_INCREMENT)
	@Column("_id")
	protected long id;
}
