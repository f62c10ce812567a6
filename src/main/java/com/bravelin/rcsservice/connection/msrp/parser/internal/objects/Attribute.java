/*
 * Constants naming the two halves of an attribute: name and value.
 */
package com.bravelin.rcsservice.connection.msrp.parser.internal.objects;

public enum Attribute {
    NAME,
    VALUE
}
