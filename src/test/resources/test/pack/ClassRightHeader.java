/*
 * This file is part of cosyDist.
 * Distributed under the cosyDist license.
 */

package test.pack;

/**
 * ClassRightHeader<br>
 * ClassRightHeader is just a small smoke test for cosyDist system.
 */
public class ClassRightHeader {}
