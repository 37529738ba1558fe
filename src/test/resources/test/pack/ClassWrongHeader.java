/*
 * Some other license.
 */

package test.pack;

/**
 * ClassWrongHeader<br>
 * ClassWrongHeader is just a small smoke test for cosyDist system.
 */
public class ClassWrongHeader {}
