/*
 * Declares no members; a type other classes may implement or name.
 */
package com.bravador.dinhunter;

public interface Constants {
}
