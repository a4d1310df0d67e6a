/*
 * Models an expression whose value is one string. It can also carry a function name and string
 * parameters, read from "function_name" and "function_parameters".
 */
package com.rentalio.flexmls.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SingleValueExpression extends Expression {
	
	private static final String FUNCTION_NAME = "function_name";
	private static final String FUNCTION_PARAMETERS = "function_parameters";
	
	@SerializedName(FUNCTION_NAME)
	private String functionName;
	
	@SerializedName(FUNCTION_PARAMETERS)
	private List<String> functionParameters;

    /**
     * Casts the inherited value, so a value that is not a String throws ClassCastException.
     */
    public String getValue() {
        return (String) value;
    }
	
	public String getFunctionName() {
		return functionName;
	}
	
	public List<String> getFunctionParameters() {
		return functionParameters;
	}
}
