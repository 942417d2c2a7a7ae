package com.apptimize;

/** A condition's operator; its wire form is its name. */
public enum Operator {
    EQUALS, NOT_EQUALS, MATCHES, NOT_MATCHES, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL, IS_TRUE,
    KEY_VALUE_MATCH, IN_LIST, NOT_IN_LIST, INTERSECTS, AND, OR, NOT, IS_UNDEFINED, IS_DEFINED,
    IS_NULL, IS_NOT_NULL, IS_VALID, IS_NOT_VALID, IS_OPERATOR, IS_NOT_OPERATOR, INVALID;

    /** The operator of this wire form, or INVALID. */
    public static Operator fromString(String name) {
        for (Operator operator : values()) {
            if (operator != INVALID && operator.toString().equals(name)) {
                return operator;
            }
        }
        return INVALID;
    }
}
