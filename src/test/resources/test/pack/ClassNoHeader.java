package test.pack;

/**
 * ClassNoHeader<br>
 * ClassNoHeader is just a small smoke test for cosyDist system.
 */
public class ClassNoHeader {}
