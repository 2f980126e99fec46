/*
 * Declares an empty marker interface that has no methods to implement.
 */
package com.calrefen.pinhuo.interfaces;

public interface InitActivityInterface {
}
