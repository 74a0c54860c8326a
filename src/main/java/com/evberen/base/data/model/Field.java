/*
 * Gson model for one input of the payment form: its name, code and type, whether it is required,
 * the dropdown options as raw JSON text, and the length and pattern rules in FieldTypeInfo. Its
 * setters allow a Field to be built by hand as well as parsed from JSON.
 */
package com.evberen.base.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One input of the card payment form, from an entry of the reply's "fields".
 */
public class Field {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("isMandatory")
    @Expose
    private boolean isMandatory;

    @SerializedName("code")
    @Expose
    private String code;

    /**
     * For a dropdown, the JSON text of an object whose keys are the options.
     */
    @SerializedName("values")
    @Expose
    private String values;

    @SerializedName("fieldType")
    @Expose
    private String fieldType;

    @SerializedName("fieldTypeInfo")
    @Expose
    private FieldTypeInfo fieldTypeInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsMandatory(boolean isMandatory) {
        this.isMandatory = isMandatory;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public FieldTypeInfo getFieldTypeInfo() {
        return fieldTypeInfo;
    }

    public void setFieldTypeInfo(FieldTypeInfo fieldTypeInfo) {
        this.fieldTypeInfo = fieldTypeInfo;
    }
}
