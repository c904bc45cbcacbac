/*
 * Declares no fields or methods, so an instance carries no data.
 */
package com.ms.engage.model;

public class MangoReferences {
}
