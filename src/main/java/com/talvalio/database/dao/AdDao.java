/*
 * Declares an empty class with no fields or methods.
 */
package com.talvalio.database.dao;

public class AdDao {
}
