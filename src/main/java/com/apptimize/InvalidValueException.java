package com.apptimize;

// A change value that can't be converted.
class InvalidValueException extends Exception {
}
