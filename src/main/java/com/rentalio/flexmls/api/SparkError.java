/*
 * Error payload whose fields match the JSON keys "error" and "error_description" by their Java
 * names.
 */
package com.rentalio.flexmls.api;

public class SparkError {
    private String error;
    private String error_description;

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return error_description;
    }
}
