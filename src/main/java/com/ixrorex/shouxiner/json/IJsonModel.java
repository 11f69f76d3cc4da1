package com.ixrorex.shouxiner.json;

/**
 * A model that JsonModelParser fills from a JSON object, field by field.
 */
public interface IJsonModel {
}
