package com.apptimize;

/** Marks a setting that carries a variable's client-side default rather than the value of a variant. */
public interface DefaultVariant {
}
