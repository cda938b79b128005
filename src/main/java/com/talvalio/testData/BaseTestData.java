/*
 * Empty common parent type shared by the static JSON fixture classes.
 */
package com.talvalio.testData;

public class BaseTestData {
}
