/*
 * Empty base for models that makes them IModel and Serializable, so they can be put in intents and
 * bundles.
 */
package com.brimefen.portal.lty.base;

import com.kymjs.frame.model.IModel;

import java.io.Serializable;

public abstract class BaseModel implements IModel, Serializable {



}
