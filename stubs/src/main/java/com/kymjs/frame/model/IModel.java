/* Stand-in for TheMVP's com.kymjs.frame.model.IModel: marker interface for models. */
package com.kymjs.frame.model;

public interface IModel {
}
