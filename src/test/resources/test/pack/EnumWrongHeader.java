/*
 * Some other license.
 */

package test.pack;

/**
 * EnumWrongHeader<br>
 * EnumWrongHeader is just a small smoke test for cosyDist system.
 */
public enum EnumWrongHeader {;}
