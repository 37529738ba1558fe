/*
 * Some other license.
 */

package test.pack;

/**
 * InterfaceWrongHeader<br>
 * InterfaceWrongHeader is just a small smoke test for cosyDist system.
 */
public interface InterfaceWrongHeader {}
